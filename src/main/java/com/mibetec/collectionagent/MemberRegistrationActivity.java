/*
 * Drives an agent's member registration screen, from filling in the form to posting it to the chit
 * service. It fills three spinners with fixed choices and starts a background load of the area
 * list, which becomes the suggestion list of the area field. Picking an area sets cityId and
 * fetches that area's district, state, country and pin code, which fill the address fields and the
 * id fields. Saving checks the form, builds a MemberRegistrationRequest JSON from the views, those
 * ids, the computed age and the branch and agent ids in the stored login, then posts it on a
 * worker thread. Each of the three network calls runs on its own Thread and hands its result back
 * through the shared handler, so views are only changed on the main thread, and the shared
 * progress dialog is shown before each call and dismissed when its result arrives.
 */
package com.mibetec.collectionagent;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetec.collectionagent.models.GetAddressBasedAreaIdResult;
import com.mibetec.collectionagent.models.GetAreaAutoFill;
import com.mibetec.collectionagent.models.GoToList;
import com.mibetec.collectionagent.models.Utilities;
import com.mibetec.collectionagent.models.WebServices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberRegistrationActivity extends BaseActivity {

    Spinner mbrRegis_FirstName_Spinner, mbrRegis_Gender_Spinner,
            mbrRegis_soOrDo_Spinner;
    EditText mbrRegis_lastName_EditText;
    EditText mbrRegis_FirstName_EditText;
    EditText mbrRegis_soOrDo_EditText;
    EditText mbrRegis_DOB_Edittext;
    EditText mbrRegis_Address1_EditText, mbrRegis_Address2_EditText,
            mbrRegis_Address3_EditText;
    EditText mbrRegis_District_EditText;
    EditText mbrRegis_State_EditText, mbrRegis_PinCode_EditText;
    EditText mbrRegis_Country_EditText;
    /**
     * Whole years of age, set by the date picker callback and sent as Pr_Age; it keeps its default
     * 0 if no birth date has been picked.
     */
    int age;
    EditText mbrRegis_Email_Edittext, mbrRegis_MobNum_Edittext,
            mbrRegis_Remarks_EditText;
    int Gender;
    Button Button_mbrRegisSave, Button_mbrRegisGoToList;
    TextView accountsCoy_subPaid_TextView, accountsCoy_subPayable_TextView,
            accountsCoy_Penalty_TextView, accountsCoy_TotalDue_TextView;
    AutoCompleteTextView mbrregisarea_actvv;
    Spinner recipiMode_Spinner, reciEnryPayMode_Spinner;
    EditText mbrRegis_pincode_EditText;
    /**
     * Member id returned by the most recent successful save; it is set but not read elsewhere in
     * this class.
     */
    int pr_ID;
    Button btn_mbrRegis_cancleBtn;
    /**
     * Created while the activity is constructed on the main thread, so the Runnables the worker
     * threads post to it run on that thread and may touch views.
     */
    private Handler handler = new Handler();

    /**
     * Reset to today's date each time the calendar icon is tapped, then overwritten with the date
     * the user picks.
     */
    int mYear;
    int mDay;
    int mMonth;

    /**
     * One dialog shared by the area load, the area lookup and the save; each shows it before
     * starting its thread and dismisses it in the Runnable posted back.
     */
    private ProgressDialog dialog;
    /**
     * Set in onCreate before any request is started; every service URL in this class is this value
     * plus an operation name.
     */
    private String Baseurl;
    /**
     * Area list from the service; null until the background load finishes, and still null if that
     * load returned nothing, in which case the area field is never set up.
     */
    protected List<GetAreaAutoFill> autofillitems;
    private List<GetAreaAutoFill> Areas = new ArrayList<GetAreaAutoFill>();
    private List<String> AreaValues = new ArrayList<String>();
    /**
     * Ids of the chosen area's address, filled by updateAreaId and updateAllFields and sent
     * unchanged by saveMemberRegis; until an area is chosen they keep their default 0.
     */
    int mbrRegisCountryId, mbrRegisStateId, mbrRegisDistrictId,cityId;
    /**
     * Pin code from the area lookup, not from the pin code text field, so typing in that field
     * does not change what is sent; it is null until an area is chosen, and org.json's put drops a
     * key whose value is null, so Pr_Pin is then left out of the request.
     */
    String mbrRegisPinCodeId;
    protected GoToList selectedGoToListData;
    private List<GoToList> autoFillInformations = new ArrayList<GoToList>();
    protected List<GoToList> memberlistitems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.member_registration);
        getSupportActionBar().setTitle("Member Registration");
        displayActionBar();
        setupHeader();

        // Joins the scheme stored under URLSecure, the fixed "://m." prefix, the host stored under
        // BaseUrl and the service path into the root for all requests.
        Baseurl = Utilities.loadPref(MemberRegistrationActivity.this, "URLSecure", "")
                + "://m."
                + Utilities.loadPref(MemberRegistrationActivity.this, "BaseUrl", "")
                + "/ChitcareServices.svc";

        ((TextView) findViewById(R.id.person_name)).setText(Utilities
                .loadPref(this, "PERSONNAME", ""));

        // Initialize progress
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        // Cancelable, so the user can close the dialog with Back while a request is still running;
        // the thread carries on and its posted Runnable still calls dismiss.
        dialog.setCancelable(true);

        // First name spinner
        mbrRegis_FirstName_Spinner = (Spinner) findViewById(R.id.mbrRegis_FirstName_spr);
        // The label at the chosen position is sent as Pr_Honor, so the strings here are the values
        // the service receives.
        String[] titleItems = new String[]{"Mr", "Ms", "Mrs"};

        ArrayAdapter<String> titleAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, titleItems) {
        };
        titleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mbrRegis_FirstName_Spinner.setAdapter(titleAdapter);
        // The chosen title is read straight from the spinner when saving, so this listener does
        // nothing with it.
        mbrRegis_FirstName_Spinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {

                        int firstname_index = mbrRegis_FirstName_Spinner
                                .getSelectedItemPosition();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        // First Name edittext
        mbrRegis_FirstName_EditText = (EditText) findViewById(R.id.mbrRegis_FirstName_edttxt);

        // last Name edittext
        mbrRegis_lastName_EditText = (EditText) findViewById(R.id.mbrRegis_lastName_edttxt);

        // S/O or D/O spinner
        mbrRegis_soOrDo_Spinner = (Spinner) findViewById(R.id.mbrRegis_soOrDo_spr);

        // Gender Spinner
        mbrRegis_Gender_Spinner = (Spinner) findViewById(R.id.mbrRegis_gender_spr);
        String[] genderItems = new String[]{"Male", "Female"};

        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, genderItems) {
        };
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mbrRegis_Gender_Spinner.setAdapter(genderAdapter);
        mbrRegis_Gender_Spinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {

                        int gender_index = mbrRegis_Gender_Spinner
                                .getSelectedItemPosition();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        // S/O,D/o EditText
        mbrRegis_soOrDo_EditText = (EditText) findViewById(R.id.mbrRegis_soOrDo_edttxt);
        // These labels go to the S/O or D/O spinner found above; on save the chosen label, a space
        // and the typed relation name are joined into Pr_So.
        String[] soOrDoItems = new String[]{"S/O", "D/O"};

        ArrayAdapter<String> soOrDoAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, soOrDoItems) {
        };
        soOrDoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mbrRegis_soOrDo_Spinner.setAdapter(soOrDoAdapter);
        mbrRegis_soOrDo_Spinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        // Date Of Birth Edittext
        mbrRegis_DOB_Edittext = (EditText) findViewById(R.id.mbrRegis_dob_edttxt);

        ImageView mbRegis_changeDate_imgvew = (ImageView) findViewById(R.id.mbregis_ChangeDate_imgvew);
        mbRegis_changeDate_imgvew
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the picker on today's date each time, because the fields passed to
                        // the dialog below are refreshed here before it is built.
                        Calendar calendar = Calendar.getInstance();
                        mYear = calendar.get(Calendar.YEAR);
                        mMonth = calendar.get(Calendar.MONTH);
                        mDay = calendar.get(Calendar.DAY_OF_MONTH);

                        DatePickerDialog datePickerDialog = new DatePickerDialog(
                                MemberRegistrationActivity.this,
                                new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePicker view,
                                                          int year, int monthOfYear, int dayOfMonth) {
                                        Calendar newDate = Calendar.getInstance();
                                        newDate.set(Calendar.YEAR, year);
                                        // monthOfYear is zero-based, the same as Calendar.MONTH,
                                        // so it can be set without adjustment.
                                        newDate.set(Calendar.MONTH, monthOfYear);
                                        newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                        // Produces the text sent as Pr_DOB: two-digit day,
                                        // two-digit month and four-digit year separated by
                                        // slashes.
                                        SimpleDateFormat dateFormatter = new SimpleDateFormat(
                                                "dd/MM/yyyy", Locale.FRANCE);

                                        mbrRegis_DOB_Edittext
                                                .setText(dateFormatter.format(newDate
                                                        .getTime()));
                                        mDay = dayOfMonth;
                                        mMonth = monthOfYear;
                                        mYear = year;
                                        Calendar c = Calendar.getInstance();
                                        int curYear = c.get(Calendar.YEAR);
                                        int curMonth = c.get(Calendar.MONTH);
                                        int curDate = c.get(Calendar.DAY_OF_MONTH);

                                        // Subtracts the years, then takes one off when the
                                        // birthday has not yet come this year; for example, a year
                                        // difference of 34 with the birth month index 7 and the
                                        // current month index 2 gives 34, then 33.
                                        age = (curYear - year);
                                        // No birthday yet this year
                                        if (monthOfYear > curMonth || (monthOfYear == curMonth && dayOfMonth > curDate)) {
                                            age--;
                                        }
                                    }
                                }, mYear, mMonth, mDay);

                        datePickerDialog.show();
                    }
                });

        // Address1 Editext
        mbrRegis_Address1_EditText = (EditText) findViewById(R.id.mbrRegis_Address1_edttxt);

        // Address2 Editext
        mbrRegis_Address2_EditText = (EditText) findViewById(R.id.mbrRegis_Address2_edttxt);

        // Address3 Editext
        mbrRegis_Address3_EditText = (EditText) findViewById(R.id.mbrRegis_Address3_edttxt);

        // District Edittext
        mbrRegis_District_EditText = (EditText) findViewById(R.id.mbrRegis_District_edttxt);

        // State Edittext
        mbrRegis_State_EditText = (EditText) findViewById(R.id.mbrRegis_State_edttxt);

        // Country Edittext
        mbrRegis_Country_EditText = (EditText) findViewById(R.id.mbrRegis_Country_edttxt);

        // Pincode Edittext
        mbrRegis_PinCode_EditText = (EditText) findViewById(R.id.mbrRegis_pincode_edttxt);

        // Email Edittext
        mbrRegis_Email_Edittext = (EditText) findViewById(R.id.mbrRegis_emailid_edttxt);

        // MobNumber Edittext
        mbrRegis_MobNum_Edittext = (EditText) findViewById(R.id.mbrRegis_mobilenum_edttxt);

        // Remarks Edittext
        mbrRegis_Remarks_EditText = (EditText) findViewById(R.id.mbrRegis_remarks_edttxt);

        // Starts the area list load in the background; the area field only gets its suggestions
        // and click listener once that load returns a list.
        setupAreaSpinner();

        Button_mbrRegisSave = (Button) findViewById(R.id.mbrRegis_saveBtn);
        Button_mbrRegisSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Nothing is sent unless doValidation passes; it stops at the first failing field
                // and shows the error only on that field.
                if (doValidation()) {
                    saveMemberRegis();
                }
            }
        });

        Button_mbrRegisGoToList = (Button) findViewById(R.id.mbrRegis_GoToListBtn);
        Button_mbrRegisGoToList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the member list screen; any exception while starting it is printed and
                    // the user stays on this form.
                    Intent i = new Intent(getApplicationContext(),
                            MemeberRegistrationGoToListActivity.class);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btn_mbrRegis_cancleBtn = (Button) findViewById(R.id.mbrRegis_cancleBtn);
        btn_mbrRegis_cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only text is cleared; spinner selections, age and the area ids set by
                // updateAreaId and updateAllFields keep their last values.
                mbrRegis_Address1_EditText.setText("");
                mbrRegis_Address2_EditText.setText("");
                mbrRegis_Address3_EditText.setText("");
                mbrRegis_District_EditText.setText("");
                mbrRegis_State_EditText.setText("");
                mbrRegis_Country_EditText.setText("");
                mbrRegis_PinCode_EditText.setText("");
                mbrRegis_Email_Edittext.setText("");
                mbrRegis_MobNum_Edittext.setText("");
                mbrRegis_Remarks_EditText.setText("");
                mbrRegis_DOB_Edittext.setText("");
                mbrRegis_FirstName_EditText.setText("");
                mbrRegis_lastName_EditText.setText("");
                mbrRegis_soOrDo_EditText.setText("");
                // The area field only exists once the area list has loaded
                if (mbrregisarea_actvv != null) {
                    mbrregisarea_actvv.setText("");
                }

            }
        });
    }

    protected boolean doValidation() {

        if (mbrRegis_FirstName_EditText.getText().length() == 0) {
            mbrRegis_FirstName_EditText.setError("Please enter your First Name");
            return false;
        }
        if (mbrRegis_Email_Edittext.getText().length() != 0) {
            if (!mbrRegis_Email_Edittext.getText().toString()
                    .matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")) {
                mbrRegis_Email_Edittext.setError("invalid mail Id");
                return false;
            }
        }
        if (!mbrRegis_MobNum_Edittext.getText().toString()
                .matches("[0-9]{10}")) {
            mbrRegis_MobNum_Edittext.setError("Enter valid Mobile number");
            return false;
        } else if (mbrRegis_MobNum_Edittext.getText().length() == 0) {
            mbrRegis_MobNum_Edittext
                    .setError("Please enter Valid 10 digit mobile Number");
            return false;
        } else
            return true;

    }

    /**
     * Builds the request from the current views and fields and posts it to
     * MemberRegistration_Insert on a new thread. The response is handled on the main thread, where
     * a positive Pr_ID means success: the form is cleared, the id is kept in pr_ID and the result
     * object is stored. Any JSON error while building the request is printed and no request is
     * sent.
     */
    protected void saveMemberRegis() {
        // Show Loading
        dialog.show();

        final JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            // The stored Login value must be JSON holding Brn_Id and AgentId; if it is not, or a
            // key is missing, a JSONException jumps to the catch at the end and the thread is
            // never started.
            JSONObject jsonLogin = new JSONObject(Utilities.loadPref(getApplicationContext(), "Login", ""));

            data.put("Brn_ID", jsonLogin.getInt("Brn_Id"));
            // getSelectedItem is not null here because the fixed, non-empty adapters always have a
            // selection.
            data.put("Pr_Honor", mbrRegis_FirstName_Spinner.getSelectedItem().toString());
            data.put("Pr_First", mbrRegis_FirstName_EditText.getText().toString());
            data.put("Pr_Last", mbrRegis_lastName_EditText.getText().toString());
            data.put("Pr_So", mbrRegis_soOrDo_Spinner.getSelectedItem().toString() + " " + mbrRegis_soOrDo_EditText.getText().toString());
            // Sends the position, not the label: 0 for Male, 1 for Female, following the
            // genderItems order. Reordering that array changes the values sent.
            data.put("Pr_Gender", mbrRegis_Gender_Spinner.getSelectedItemPosition());
            data.put("Pr_DOB",
                    mbrRegis_DOB_Edittext.getText().toString());
            data.put("Pr_Age", age);
            data.put("Pr_Address", mbrRegis_Address1_EditText.getText().toString());
            data.put("Pr_Address1", mbrRegis_Address2_EditText.getText().toString());
            data.put("Pr_Address2", mbrRegis_Address3_EditText.getText().toString());
            data.put("Pr_CountryId", mbrRegisCountryId);
            data.put("Pr_StateId", mbrRegisStateId);
            data.put("Pr_DistrictId", mbrRegisDistrictId);
            data.put("Pr_CityId", cityId);
            data.put("Pr_Pin", mbrRegisPinCodeId);
            data.put("Pr_Email", mbrRegis_Email_Edittext.getText().toString());
            data.put("Pr_Cell", mbrRegis_MobNum_Edittext.getText().toString());
            // Constant 0 for every new registration; no field on this form sets it.
            data.put("Pr_Status", 0);
            data.put("pr_Remarks", mbrRegis_Remarks_EditText.getText()
                    .toString());
            data.put("CreatedBy",jsonLogin.getInt("AgentId"));
            json.put("MemberRegistrationRequest", data);

            // The post runs off the main thread because Android does not allow network calls on
            // it; only the final string crosses back through the handler.
            Thread reg = new Thread() {
                @Override
                public void run() {
                    final String response = WebServices.postRequest(Baseurl
                            + "/MemberRegistration_Insert", json, MemberRegistrationActivity.this);

                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Dismissed before any checks, so the dialog closes whatever the
                            // outcome.
                            dialog.dismiss();

                            // A null response is reported as a connection problem; nothing else is
                            // retried or kept.
                            if (response == null) {
                                Toast.makeText(getApplicationContext(),
                                        "Check Your Internet Connection",
                                        Toast.LENGTH_LONG).show();

                            } else {
                                try {
                                    JSONObject jsonObj = new JSONObject(response);
                                    // Success needs both the result object and a Pr_ID above 0; a
                                    // response without the result, or with Pr_ID 0 or below, shows
                                    // "Saving failed", while a result that lacks Pr_ID throws and
                                    // is only printed by the catch below.
                                    if (jsonObj
                                            .has("MemberRegistration_InsertResult")
                                            && jsonObj.getJSONObject(
                                            "MemberRegistration_InsertResult").getInt(
                                            "Pr_ID") > 0) {
                                        Toast.makeText(getApplicationContext(),
                                                "Saved Successfully",
                                                Toast.LENGTH_LONG).show();
                                        // Clears the same text fields as the cancel button after a
                                        // successful save; spinners, age and area ids keep their
                                        // values.
                                        mbrRegis_FirstName_EditText.setText("");
                                        mbrRegis_lastName_EditText.setText("");
                                        mbrRegis_soOrDo_EditText.setText("");
                                        mbrRegis_DOB_Edittext.setText("");
                                        mbrRegis_Address1_EditText.setText("");
                                        mbrRegis_Address2_EditText.setText("");
                                        mbrRegis_Address3_EditText.setText("");
                                        mbrRegis_District_EditText.setText("");
                                        mbrRegis_State_EditText.setText("");
                                        mbrRegis_Country_EditText.setText("");
                                        mbrRegis_PinCode_EditText.setText("");
                                        mbrRegis_Email_Edittext.setText("");
                                        mbrRegis_MobNum_Edittext.setText("");
                                        mbrRegis_Remarks_EditText.setText("");
                                        if (mbrregisarea_actvv != null) {
                                            mbrregisarea_actvv.setText("");
                                        }

                                        pr_ID = jsonObj.getJSONObject(
                                                "MemberRegistration_InsertResult")
                                                .getInt("Pr_ID");

                                        // Saves the whole result object as a JSON string under the
                                        // Membersave key.
                                        Utilities
                                                .savePref(
                                                        getApplicationContext(),
                                                        "Membersave",
                                                        jsonObj.getJSONObject(
                                                                "MemberRegistration_InsertResult")
                                                                .toString());

                                    } else {
                                        Toast.makeText(getApplicationContext(),
                                                "Saving failed ", Toast.LENGTH_LONG)
                                                .show();

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            };
            reg.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the area list on a worker thread and builds the area field from it once it arrives.
     * If the service returns null the dialog is dismissed and nothing else happens, with no
     * message shown.
     */
    private void setupAreaSpinner() {
        dialog.show();
        try {
            final JSONObject json = new JSONObject();
            JSONObject data = new JSONObject();

            data.put("Key", "");
            // The request body wraps the key object under AreaAutoFillRequest.
            json.put("AreaAutoFillRequest", data);

            Thread area_spn = new Thread() {
                @Override
                public void run() {
                    // Assigned on the worker thread and read in the posted Runnable, which runs
                    // only after this assignment.
                    autofillitems = WebServices.getAreaAutoFIllData(json,
                            MemberRegistrationActivity.this, Baseurl);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();

                            if (autofillitems != null) {
                                getMemberAutocompleteTextView();
                            }
                        }
                    });
                }
            };
            area_spn.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the area names, in list order, into an adapter for the area field and sets the click
     * handling that leads to updateAreaId. Must only be called once autofillitems is not null.
     */
    protected void getMemberAutocompleteTextView() {

        List<String> arrayLists = new ArrayList<String>();
        for (GetAreaAutoFill areainfo : autofillitems) {
            arrayLists.add(areainfo.getName());
        }

        ArrayAdapter<String> Area_Adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line,
                arrayLists);

        // The only place this field is assigned, which is why the clear code elsewhere checks it
        // for null.
        mbrregisarea_actvv = (AutoCompleteTextView) findViewById(R.id.mbrRegis_Area_auto);
        // Suggestions appear after the first typed character.
        mbrregisarea_actvv.setThreshold(1);
        mbrregisarea_actvv.setAdapter(Area_Adapter);
        mbrregisarea_actvv
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0,
                                            View v, int arg2, long arg3) {

                        try {
                            // Looks the area up by the text the click put in the field instead of
                            // by the clicked position, because the adapter's filtering makes that
                            // position an index into the filtered list, not into autofillitems.
                            GetAreaAutoFill data = getSelectedInfoByName(mbrregisarea_actvv
                                    .getText().toString());
                            // A null result means the text matched no area name, so the id lookup
                            // is not started.
                            if (data == null) {
                                mbrregisarea_actvv
                                        .setError("Please select Person Name");
                            } else {
                                updateAreaId(data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                });

    }

    /**
     * Linear search with an exact, case-sensitive match; with duplicate names the first in list
     * order wins, and null is returned when nothing matches.
     */
    private GetAreaAutoFill getSelectedInfoByName(String name) {
        for (GetAreaAutoFill areainfo : autofillitems) {
            if (name.equals(areainfo.getName())) {
                return areainfo;
            }
        }
        return null;
    }

    /**
     * Sends the chosen area's id to GetAddressBasedAreaId and, on a usable response, fills the
     * address fields and ids through updateAllFields. A null response shows a connection message;
     * a response without GetAddressBasedAreaIdResult changes nothing.
     */
    protected void updateAreaId(final GetAreaAutoFill data) {

        dialog.show();
        final JSONObject json = new JSONObject();

        try {
            JSONObject jsonAreaId = new JSONObject();
            jsonAreaId.put("id", data.getID());
            // Set before the request, so cityId holds the new area even when the lookup fails and
            // the other ids keep their old values.
            cityId = data.getID();
            json.put("AreaIDRequest", jsonAreaId);

            Thread ThreadMembers = new Thread() {
                private GetAddressBasedAreaIdResult info;

                @Override
                public void run() {
                    final String response = WebServices.postRequest(Baseurl
                            + "/GetAddressBasedAreaId", json, MemberRegistrationActivity.this);

                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            dialog.dismiss();

                            try {
                                if (response == null) {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "Please check your Internet Connection",
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    try {
                                        JSONObject jsonObj = new JSONObject(response);
                                        // Only this key is checked; a response without it leaves
                                        // the fields as they were and shows no message.
                                        if (jsonObj
                                                .has("GetAddressBasedAreaIdResult")) {
                                            // Built from the nested result object; a parse error
                                            // there is caught by the inner catch and printed.
                                            info = new GetAddressBasedAreaIdResult(
                                                    jsonObj.getJSONObject("GetAddressBasedAreaIdResult"));
                                            if (info != null) {
                                                updateAllFields(info);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    });

                }

            };
            ThreadMembers.start();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Copies the lookup result into the district, state, country and pin code text fields and
     * keeps their ids for saveMemberRegis. Concatenating with an empty string turns each value
     * into text whatever its type. The pin code is kept as text in mbrRegisPinCodeId, which is
     * what the save sends, not the text field.
     */
    private void updateAllFields(GetAddressBasedAreaIdResult info) {
        mbrRegis_District_EditText.setText("" + info.getDistName());
        mbrRegis_State_EditText.setText("" + info.getStateName());
        mbrRegis_Country_EditText.setText("" + info.getCountryName());
        mbrRegis_PinCode_EditText.setText("" + info.getPincode());

        mbrRegisDistrictId = info.getDistId();
        mbrRegisStateId = info.getStateId();
        mbrRegisCountryId = info.getCountryId();
        mbrRegisPinCodeId = info.getPincode();
    }

}
