/*
 * Registers members through the business-agent menu and checks the registration form's area
 * lookup, field checks, age and saved data. openRegistration logs in and reaches the form, and
 * error reads a field's error text, or null when none is set. One test finds the saved member
 * again on the list screen by name and date. Another reads the saved name straight back from the
 * service with a direct post.
 */
package com.mibetec.collectionagent;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RegistrationTest extends AppTestBase {

    private MemberRegistrationActivity openRegistration() {
        // Each test starts from a fresh login and waits for each activity before clicking in it.
        click(login(), R.id.btn_businessAgentWise);
        click(waitForStarted(BusinessAgentWise_Activity.class), R.id.btn_memberRegistration);
        return waitForStarted(MemberRegistrationActivity.class);
    }

    private static String error(MemberRegistrationActivity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        // getError gives null when no error is set, and this keeps it null rather than turning it
        // into text.
        return error == null ? null : error.toString();
    }

    @Test
    public void registrationWithAreaIsSavedAndListed() {
        final MemberRegistrationActivity screen = openRegistration();
        // Picking an area fills pincode, district and state after a lookup, so the test waits on
        // the pincode first.
        pick((AutoCompleteTextView) screen.findViewById(R.id.mbrRegis_Area_auto), "Peelamedu");
        waitFor(new Until() {
            public boolean done() {
                return "641004".equals(((EditText) screen.findViewById(R.id.mbrRegis_pincode_edttxt)).getText().toString());
            }
        });
        assertEquals("Coimbatore", ((EditText) screen.findViewById(R.id.mbrRegis_District_edttxt)).getText().toString());
        assertEquals("Tamil Nadu", ((EditText) screen.findViewById(R.id.mbrRegis_State_edttxt)).getText().toString());
        type(screen, R.id.mbrRegis_FirstName_edttxt, "Nirmala");
        type(screen, R.id.mbrRegis_lastName_edttxt, "Devi");
        type(screen, R.id.mbrRegis_emailid_edttxt, "nirmala@mail.com");
        type(screen, R.id.mbrRegis_mobilenum_edttxt, "9876501234");
        click(screen, R.id.mbrRegis_saveBtn);
        waitForToast("Saved Successfully");

        click(screen, R.id.mbrRegis_GoToListBtn);
        MemeberRegistrationGoToListActivity list = waitForStarted(MemeberRegistrationGoToListActivity.class);
        type(list, R.id.mbrRegis_prsnname_edttxt, "nirmala");
        // Today's date as dd/MM/yyyy goes in as the from-date; a fixed locale keeps the digits and
        // field order independent of the device.
        type(list, R.id.mbrregis_fromdate_edttxt, new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(new Date()));
        click(list, R.id.applyButton);
        final TableLayout table = (TableLayout) list.findViewById(R.id.gotolist_Tbllyt);
        waitFor(new Until() {
            public boolean done() {
                // The table fills only after Apply.
                return table.getChildCount() > 0;
            }
        });
        // Two children, and the match is read from the second.
        assertEquals(2, table.getChildCount());
        TableRow row = (TableRow) table.getChildAt(1);
        assertEquals("Nirmala Devi", ((TextView) row.findViewById(R.id.mbrList_Name_Txtvew)).getText().toString());
        assertEquals("Peelamedu", ((TextView) row.findViewById(R.id.mbrList_place_Txtvew)).getText().toString());
        assertEquals("9876501234", ((TextView) row.findViewById(R.id.mbrList_Cellno_Txtvew)).getText().toString());
    }

    @Test
    public void aNameInTamilReachesTheServiceUnchanged() throws Exception {
        MemberRegistrationActivity screen = openRegistration();
        type(screen, R.id.mbrRegis_FirstName_edttxt, "நிர்மலா");
        type(screen, R.id.mbrRegis_mobilenum_edttxt, "9876501234");
        click(screen, R.id.mbrRegis_saveBtn);
        waitForToast("Saved Successfully");
        // The list is read straight from the service, and the newest member is its last entry.
        JSONArray members = post("MemberRegistration_List", "MemberListRequest", new JSONObject())
                .getJSONArray("MemberRegistration_ListResult");
        // The Tamil first name must come back character for character, so no step on the way lost
        // or replaced the non-ASCII text.
        assertEquals("நிர்மலா", members.getJSONObject(members.length() - 1).getString("Name"));
    }

    @Test
    public void registrationChecksShowTheirMessages() {
        MemberRegistrationActivity screen = openRegistration();
        type(screen, R.id.mbrRegis_mobilenum_edttxt, "9876501234");
        click(screen, R.id.mbrRegis_saveBtn);
        // Only the first name is missing here, since the mobile number is valid, so its error is
        // the one shown.
        assertEquals("Please enter your First Name", error(screen, R.id.mbrRegis_FirstName_edttxt));

        type(screen, R.id.mbrRegis_FirstName_edttxt, "Nirmala");
        type(screen, R.id.mbrRegis_emailid_edttxt, "nirmala.mail.com");
        click(screen, R.id.mbrRegis_saveBtn);
        assertEquals("invalid mail Id", error(screen, R.id.mbrRegis_emailid_edttxt));

        // The bad email is cleared so the short mobile number is the only failure.
        type(screen, R.id.mbrRegis_emailid_edttxt, "");
        type(screen, R.id.mbrRegis_mobilenum_edttxt, "98765");
        click(screen, R.id.mbrRegis_saveBtn);
        assertEquals("Enter valid Mobile number", error(screen, R.id.mbrRegis_mobilenum_edttxt));

        // a domain with more parts, capitals and no .com is a valid address too
        type(screen, R.id.mbrRegis_emailid_edttxt, "Nirmala.Devi@Mail.Example.co.in");
        type(screen, R.id.mbrRegis_mobilenum_edttxt, "9876501234");
        click(screen, R.id.mbrRegis_saveBtn);
        waitForToast("Saved Successfully");
    }

    @Test
    public void ageCountsOnlyTheBirthdaysAlreadyPassed() {
        MemberRegistrationActivity screen = openRegistration();
        // born 30 years ago tomorrow (on 31 December that is 1 January, a birthday passed)
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -30);
        born.add(Calendar.DAY_OF_MONTH, 1);
        // The date is set through the picker dialog and its OK button, as a user would set it.
        click(screen, R.id.mbregis_ChangeDate_imgvew);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String day = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(born.getTime());
        final EditText dob = (EditText) screen.findViewById(R.id.mbrRegis_dob_edttxt);
        // The field updates after the dialog closes; once it shows the day, the age has been
        // worked out, and with the 30th birthday falling tomorrow only 29 full years have passed.
        waitFor(new Until() {
            public boolean done() {
                return day.equals(dob.getText().toString());
            }
        });
        // the age sent as Pr_Age
        assertEquals(29, screen.age);
    }
}
