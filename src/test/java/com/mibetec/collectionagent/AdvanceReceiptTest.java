/*
 * Drives the advance receipt screen as an agent would. openAdvance logs in and opens it from the
 * collection menu, and each test fills and saves it. The save's print screen, chosen by the
 * "Printer" preference, is started so that PrinterStandIn can pick it and return the printed text.
 * Other tests cover the field checks and the person-type switch.
 */
package com.mibetec.collectionagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.amigos.AmigosPrintActivity;
import com.epson.receiptprint.EPSONPrintActivity;
import com.example.admin.printtst.BluetoothChat;
import com.mibetec.collectionagent.models.Utilities;
import com.renratra.pride.PrintActivity;
import com.renratra.pride.PrinterStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AdvanceReceiptTest extends AppTestBase {

    private AdvanceReceipt_Activity openAdvance() {
        click(openCollection(), R.id.btn_Collcetionsadvancereci);
        final AdvanceReceipt_Activity advance = waitForStarted(AdvanceReceipt_Activity.class);
        // Both are set only after the server's replies arrive, so picking earlier would find no
        // list.
        waitFor(new Until() {
            public boolean done() {
                // the groups and the first person list have both loaded
                Spinner groups = (Spinner) advance.findViewById(R.id.advanceReci_groupname_spr);
                AutoCompleteTextView person = (AutoCompleteTextView) advance.findViewById(R.id.advanceReciEty_person_actv);
                return groups.getAdapter() != null && person.getOnItemClickListener() != null;
            }
        });
        return advance;
    }

    @Test
    public void cashAdvanceForUpcomingGroupSavesAndPrints() throws Exception {
        PrinterStandIn printer = new PrinterStandIn();
        AdvanceReceipt_Activity advance = openAdvance();
        Spinner groups = (Spinner) advance.findViewById(R.id.advanceReci_groupname_spr);
        // Position 1 must be the upcoming group NEW01 from the server's seed data.
        assertEquals("NEW01", groups.getItemAtPosition(1).toString());
        groups.setSelection(1);
        pick(advance, R.id.advanceReciEty_person_actv, "Ravi Shankar");
        type(advance, R.id.advancereciEty_subscription_edttxt, "8000");
        type(advance, R.id.advanceReciEty_others_edttxt, "100");
        // The screen fills in the receipt amount as subscription plus charges: 8000 + 100 = 8100.
        assertEquals("8100", ((EditText) advance.findViewById(R.id.advanceReciEty_reciAmount_edttxt)).getText().toString());
        click(advance, R.id.advanceReciEty_save_btn);
        waitForToast("Saved Successfully");

        // No "Printer" preference is set in this test, and the save opens BluetoothChat.
        String receipt = printed(printer, waitForStarted(BluetoothChat.class));
        assertTrue(receipt, receipt.contains("ADVANCE RECEIPT") && receipt.contains("Group : NEW01")
                && receipt.contains("Name : Ravi Shankar") && receipt.contains("Charges : 100") && receipt.contains("Total : 8100"));

        // A print request that gets no reply prints no earlier receipt.
        server.drop("ReceiptPrintFormatNew");
        // Saved again on the same screen with a new amount; no print screen is started before the
        // failure toast is awaited.
        type(advance, R.id.advancereciEty_subscription_edttxt, "1000");
        click(advance, R.id.advanceReciEty_save_btn);
        waitForToast("Print Failed..");
    }

    @Test
    public void chequeAdvanceForNewPersonSavesAndPrintsOnTheChosenPrinter() throws Exception {
        PrinterStandIn printer = new PrinterStandIn();
        // "1" leads to AmigosPrintActivity, and renratraAndEpsonFollowSettingsOrder covers "2" and
        // "3".
        Utilities.savePref(RuntimeEnvironment.getApplication(), "Printer", "1");
        AdvanceReceipt_Activity advance = openAdvance();
        ((Spinner) advance.findViewById(R.id.advancereci_prsnstatus_spr)).setSelection(1);
        ((Spinner) advance.findViewById(R.id.advanceReci_payMode_spr)).setSelection(1);
        // This pick overload waits until the new-person list holds that exact name. The id-based
        // one only waits for a click listener, which the earlier list already had.
        pick((AutoCompleteTextView) advance.findViewById(R.id.advanceReciEty_person_actv), "Vijay Anand");
        // Cheque mode needs a number, a date and a bank, and the receipt joins the number and date
        // after "Chq/Ref".
        type(advance, R.id.advanceReciEty_chqNo_edttxt, "778812");
        type(advance, R.id.advanceReciEty_chqDate_edttxt, "20/12/2025");
        type(advance, R.id.advanceReciEty_Bank_edttxt, "Canara Bank");
        type(advance, R.id.advancereciEty_subscription_edttxt, "5000");
        click(advance, R.id.advanceReciEty_save_btn);
        waitForToast("Saved Successfully");

        String receipt = printed(printer, waitForStarted(AmigosPrintActivity.class));
        // No group was selected, and the receipt shows "All Groups".
        assertTrue(receipt, receipt.contains("Group : All Groups") && receipt.contains("Name : Vijay Anand")
                && receipt.contains("Mode : Cheque") && receipt.contains("Chq/Ref : 778812 20/12/2025"));
    }

    @Test
    public void renratraAndEpsonFollowSettingsOrder() {
        AdvanceReceipt_Activity advance = openAdvance();
        pick(advance, R.id.advanceReciEty_person_actv, "Ravi Shankar");
        // printers[i] must open screens[i], and each round saves again on the same screen with a
        // fresh amount.
        String[] printers = {"2", "3"};
        Class<?>[] screens = {PrintActivity.class, EPSONPrintActivity.class};
        for (int i = 0; i < printers.length; i++) {
            Utilities.savePref(advance, "Printer", printers[i]);
            type(advance, R.id.advancereciEty_subscription_edttxt, "1000");
            click(advance, R.id.advanceReciEty_save_btn);
            // asSubclass turns the Class<?> into the Activity type that waitForStarted requires.
            // Only the start is checked here; nothing is printed.
            waitForStarted(screens[i].asSubclass(Activity.class));
        }
    }

    @Test
    public void newPersonTypeDropsThePersonPickedBefore() {
        AdvanceReceipt_Activity advance = openAdvance();
        pick(advance, R.id.advanceReciEty_person_actv, "Ravi Shankar");
        final AutoCompleteTextView person = (AutoCompleteTextView) advance.findViewById(R.id.advanceReciEty_person_actv);
        // Kept to see when the screen swaps in the new-person list.
        final ListAdapter existing = person.getAdapter();
        ((Spinner) advance.findViewById(R.id.advancereci_prsnstatus_spr)).setSelection(1);
        waitFor(new Until() {
            public boolean done() {
                // An identity check: it is done once a different adapter is installed.
                return person.getAdapter() != existing;
            }
        });
        type(advance, R.id.advancereciEty_subscription_edttxt, "1000");
        click(advance, R.id.advanceReciEty_save_btn);
        // The name picked before no longer counts, so the save is refused.
        waitForToast("Please Select Person Name");
    }

    @Test
    public void missingFieldsShowTheirMessages() {
        AdvanceReceipt_Activity advance = openAdvance();
        // Each save adds one more field, so each shows the next check's message: person, then
        // subscription, then cheque number.
        click(advance, R.id.advanceReciEty_save_btn);
        waitForToast("Please Select Person Name");

        pick(advance, R.id.advanceReciEty_person_actv, "Ravi Shankar");
        click(advance, R.id.advanceReciEty_save_btn);
        // Subscription and cheque problems show as field errors, not as toasts.
        assertEquals("Please enter subScription",
                ((EditText) advance.findViewById(R.id.advancereciEty_subscription_edttxt)).getError().toString());

        ((Spinner) advance.findViewById(R.id.advanceReci_payMode_spr)).setSelection(1);
        type(advance, R.id.advancereciEty_subscription_edttxt, "1000");
        click(advance, R.id.advanceReciEty_save_btn);
        assertEquals("Please enter Cheque Number",
                ((EditText) advance.findViewById(R.id.advanceReciEty_chqNo_edttxt)).getError().toString());
    }
}
