/*
 * Drives the self-chit receipt and outstanding-enquiry screens through the app's own views. Each
 * receipt test opens the collection menu, picks a member on the entry screen with 5000 in hand,
 * opens the receipt popup from the first chit row and acts on it. The helpers must run in that
 * order: openEntry gives the screen, openPopup needs its list loaded, goAndSave needs the popup,
 * and balanceOnReturn reads the screen after a pause and resume. Replies come back asynchronously,
 * so each step waits on a view condition or a toast before it goes on.
 */
package com.mibetec.collectionagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.amigos.AmigosPrintActivity;
import com.mibetec.collectionagent.models.Utilities;
import com.renratra.pride.PrinterStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SelfChitTest extends AppTestBase {

    @Before
    public void noBalanceYet() {
        // A static field can keep its value from an earlier test, so it is cleared before each one
        // and every test starts with the balance flag off.
        Utilities.remainBalence = false;
    }

    /** Opens self-chit receipt entry from the menu and picks Ravi Shankar with 5000 in hand. */
    private SelfchitReciEntry_Activity openEntry(CollectionAgentWise_Activity menu) {
        // The 5000 typed into the entry screen is the cash in hand that later receipts come off;
        // the enquiry test reaches its own screen through a different menu button.
        click(menu, R.id.btn_SelfChitRecipientEntry);
        SelfchitReciEntry_Activity entry = waitForStarted(SelfchitReciEntry_Activity.class);
        pick(entry, R.id.slfReciEty_person_actv, "Ravi Shankar");
        type(entry, R.id.slfReciEty_Amount_edtxt, "5000");
        return entry;
    }

    /** Taps his self chit GRP02-103 and returns the receipt popup. */
    private static Dialog openPopup(SelfchitReciEntry_Activity entry) {
        final RecyclerView rows = (RecyclerView) entry.findViewById(R.id.recycler_view);
        waitFor(new Until() {
            public boolean done() {
                // The rows load in the background, so the test waits until the adapter is set and
                // row 0 has been bound; reading row 0 any earlier would give a null view holder.
                return rows.getAdapter() != null && rows.findViewHolderForAdapterPosition(0) != null;
            }
        });
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("GRP02-103", ((TextView) row.findViewById(R.id.slfEty_grpRef_Tv)).getText().toString());
        assertTrue(row.findViewById(R.id.content_layout).performClick());
        // The click opens the receipt popup as a dialog, and the latest dialog Robolectric saw is
        // that popup.
        return ShadowDialog.getLatestDialog();
    }

    /** Types the amount, fetches its penalty with Go and saves. */
    private static void goAndSave(final Dialog popup, String amount) {
        ((EditText) popup.findViewById(R.id.reciEty_reciAmount_edttxt)).setText(amount);
        // Go asks for the penalty on the typed amount. Saving before it only gives the "Please
        // click the Go button" toast, as the checks test shows, so the wait on the mandatory
        // penalty field must come before the save.
        tap(popup, R.id.recptamtwise_penalty_btn);
        waitFor(new Until() {
            public boolean done() {
                return ((EditText) popup.findViewById(R.id.mandotory_reciEty_penality_edttxt)).getText().length() > 0;
            }
        });
        tap(popup, R.id.reciEty_saveBtn);
    }

    /** Back from the printer screen, as Android resumes the entry screen. */
    private static String balanceOnReturn(SelfchitReciEntry_Activity entry) {
        // Pausing and then resuming the entry screen replays what Android does on return from the
        // print screen, so the screen's resume code recomputes the balance row that is read next.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(entry);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(entry);
        assertEquals(View.VISIBLE, entry.findViewById(R.id.balence_row).getVisibility());
        return ((TextView) entry.findViewById(R.id.Balance_Amount_txt)).getText().toString();
    }

    /**
     * A performClick of false means no click listener ran, so a tap on a missing or unwired button
     * fails here and not at a later wait.
     */
    private static void tap(Dialog popup, int id) {
        assertTrue(popup.findViewById(id).performClick());
    }

    @Test
    public void selfChitReceiptSavesLowersTheBalanceAndPrints() throws Exception {
        PrinterStandIn printer = new PrinterStandIn();
        SelfchitReciEntry_Activity entry = openEntry(openCollection());
        Utilities.savePref(entry, "Printer", "1"); // Amigos, as Settings saves it
        Dialog popup = openPopup(entry);
        ((Spinner) popup.findViewById(R.id.selfReci_payMode_spr)).setSelection(1);
        goAndSave(popup, "1000");
        waitForToast("Saved Successfully");

        // The Printer pref of "1" routes the save to this print activity, and the receipt text it
        // prints must carry the chit, penalty, total and balance lines.
        String receipt = printed(printer, waitForStarted(AmigosPrintActivity.class));
        assertTrue(receipt, receipt.contains("Chit Ref : GRP02-103") && receipt.contains("Penalty : 5")
                && receipt.contains("Total : 1000") && receipt.contains("Balance Due : 1705"));
        // 5000 in hand less the 1000 receipt leaves 4000.
        assertEquals("4000", balanceOnReturn(entry));

        // The next receipt keeps the cash mode and comes off what is left; a print request that
        // gets no reply prints no earlier receipt.
        server.drop("ReceiptPrintFormatNew");
        popup = openPopup(entry);
        // The second popup hides the pay-mode row because the cash mode is kept from the first
        // receipt.
        assertEquals(View.GONE, popup.findViewById(R.id.paymode_layout).getVisibility());
        goAndSave(popup, "1000");
        waitForToast("Print Failed..");
        // The print failed, yet the receipt still counts: 4000 less another 1000 gives 3000.
        assertEquals("3000", balanceOnReturn(entry));
    }

    @Test
    public void popupChecksShowTheirMessages() {
        Dialog popup = openPopup(openEntry(openCollection()));
        tap(popup, R.id.recptamtwise_penalty_btn);
        // Go with no amount is refused. Next, 6000 is more than the 5000 typed on the entry
        // screen, so Go is refused again and the penalty stays empty, which is why the save that
        // follows asks for Go.
        waitForToast("Please enter Recipient Amount");
        ((EditText) popup.findViewById(R.id.reciEty_reciAmount_edttxt)).setText("6000");
        tap(popup, R.id.recptamtwise_penalty_btn);
        waitForToast("Please Do Not Cross your Enterd Amount ");
        tap(popup, R.id.reciEty_saveBtn);
        waitForToast("Please click the Go button");

        goAndSave(popup, "1000");
        // With the spinner left at its default mode, the save stops at the cheque number field,
        // and its error text is what is checked.
        assertEquals("Please enter Cheque Number",
                ((EditText) popup.findViewById(R.id.reciEty_chqNo_edttxt)).getError().toString());
    }

    @Test
    public void typedPenaltyStaysWhenTheAmountChanges() throws Exception {
        CollectionAgentWise_Activity menu = openCollection();
        // an agent who types the penalty
        Utilities.savePref(menu, "Login",
                new JSONObject(Utilities.loadPref(menu, "Login", "")).put("IsPenality", "false").toString());
        // The Login pref is rewritten with IsPenality set to "false" before the entry screen
        // opens, so the popup takes a typed penalty and does not fetch one with Go.
        Dialog popup = openPopup(openEntry(menu));
        ((EditText) popup.findViewById(R.id.reciEty_reciAmount_edttxt)).setText("1000");
        ((EditText) popup.findViewById(R.id.reciEty_penality_edttxt)).setText("50");
        ((EditText) popup.findViewById(R.id.reciEty_reciAmount_edttxt)).setText("2000");
        // After the amount changes from 1000 to 2000, the typed penalty of 50 is kept, so the
        // subscription becomes 2000 - 50 = 1950 (it was 950 for 1000).
        assertEquals("1950", ((EditText) popup.findViewById(R.id.self_reciEty_subscription_edttxt)).getText().toString());
    }

    @Test
    public void enquiryShowsThePickedMembersDues() {
        click(openCollection(), R.id.btn_SelfChitOutstandingEntry);
        SelfchitOutStandingEnquiry_Activity enquiry = waitForStarted(SelfchitOutStandingEnquiry_Activity.class);
        pick(enquiry, R.id.selfOutsta_pers_actv, "Ravi Shankar");
        final TableLayout table = (TableLayout) enquiry.findViewById(R.id.selfChit_outStand_tbl);
        waitFor(new Until() {
            public boolean done() {
                // Four children are the heading row plus one row for each of the three chits, so
                // the loop reads child i + 1 to skip the heading.
                return table.getChildCount() == 4;
            }
        });
        // The expected texts start with a space because the table cells show them that way.
        String[] refs = {" GRP01-101", " GRP02-103", " GRP01-104"};
        String[] totals = {" 10500", " 2740", " 5400"};
        for (int i = 0; i < refs.length; i++) {
            View row = table.getChildAt(i + 1);
            assertEquals(refs[i], ((TextView) row.findViewById(R.id.common_grpRef_Tv)).getText().toString());
            assertEquals(totals[i], ((TextView) row.findViewById(R.id.common_total_Tv)).getText().toString());
        }
    }
}
