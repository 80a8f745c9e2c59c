/*
 * Robolectric tests of the COS receipt screen: each opens it from the collection menu, picks a
 * chit from the popup list that typing a reference brings up, waits for its dues row, then enters
 * an amount and a mode and saves. The Printer preference, set before the screen opens, decides
 * which print activity the save starts, and printed reads what that activity sent to the
 * PrinterStandIn. Other tests check refusals: the agent's collection limit, a blocked chit, a
 * missing amount and a penalty above the chit's cap.
 */
package com.mibetec.collectionagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.amigos.AmigosPrintActivity;
import com.epson.receiptprint.EPSONPrintActivity;
import com.example.admin.printtst.BluetoothChat;
import com.mibetec.collectionagent.models.Utilities;
import com.renratra.pride.PrinterStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class COSReceiptTest extends AppTestBase {

    /** Logs in and opens COS Receipt from the collection menu. */
    private static COSReceiptActivity openCOS() {
        MainView main = login();
        click(main, R.id.btn_collectionAgentWise);
        CollectionAgentWise_Activity menu = waitForStarted(CollectionAgentWise_Activity.class);
        click(menu, R.id.cosreceipt);
        return waitForStarted(COSReceiptActivity.class);
    }

    /** Types the start of a reference and taps grpRef in the dropdown list. */
    private static COSReceiptActivity pick(COSReceiptActivity cos, String typed, final String grpRef) {
        type(cos, R.id.grp_ref_edttxt, typed);
        // A one-element array lets the anonymous Until store the row it finds, since a local
        // variable cannot be assigned from inside the inner class.
        final View[] row = new View[1];
        waitFor(new Until() {
            public boolean done() {
                // Each poll reads the latest popup window afresh, because the list can be rebuilt
                // as results arrive; the wait ends only once a row whose whole text equals grpRef
                // is shown.
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                if (popup != null && popup.isShowing()) {
                    ViewGroup list = (ViewGroup) popup.getContentView().findViewById(R.id.warehouse_recycleview);
                    for (int i = 0; i < list.getChildCount(); i++) {
                        // An exact match is needed because the typed prefix can list several
                        // references, such as "OLD01-11" bringing up more than OLD01-112.
                        if (((TextView) list.getChildAt(i)).getText().toString().equals(grpRef)) {
                            row[0] = list.getChildAt(i);
                        }
                    }
                }
                return row[0] != null;
            }
        });
        // performClick returns true only when a click listener handled the tap, so this also
        // checks the row was wired.
        assertTrue(row[0].performClick());
        return cos;
    }

    /** Picks the COS chit OLD01-108 and waits for its dues. */
    private static COSReceiptActivity pick108(final COSReceiptActivity cos) {
        // "OLD0" is a prefix that brings up the dropdown holding OLD01-108.
        pick(cos, "OLD0", "OLD01-108");
        waitFor(new Until() {
            public boolean done() {
                // Two children means the title row plus the single dues row of this chit.
                return ((TableLayout) cos.findViewById(R.id.reciEntry_Tbl)).getChildCount() == 2;
            }
        });
        return cos;
    }

    /**
     * Position 1 prints as Cheque and 2 as NEFT/RTGS; both use the same cheque number, date and
     * bank fields filled here.
     */
    private static void chequeMode(COSReceiptActivity cos, int position) {
        ((Spinner) cos.findViewById(R.id.recipiMode_spr)).setSelection(position);
        type(cos, R.id.reciEty_chqNo_edttxt, "456789");
        type(cos, R.id.reciEty_chqDate_edttxt, "20/12/2025");
        type(cos, R.id.reciEty_bank_edttxt, "Canara Bank");
    }

    @Test
    public void findingACosChitShowsItsDues() {
        COSReceiptActivity cos = pick108(openCOS());
        assertEquals("Geetha Ramanathan", text(cos, R.id.name_refTv));
        View row = ((TableLayout) cos.findViewById(R.id.reciEntry_Tbl)).getChildAt(1);
        assertEquals("OLD01-108", text(row, R.id.common_grpRef_Tv));
        assertEquals("250", text(row, R.id.common_pendInst_Tv));
        assertEquals("7500", text(row, R.id.common_due_Tv));
        // The others charge fills both the others and the amount boxes.
        assertEquals("250", text(cos, R.id.reciEty_others_edttxt));
        assertEquals("250", text(cos, R.id.reciEty_reciAmount_edttxt));
    }

    @Test
    public void cashReceiptSavesAndPrintsOnIPrint() throws Exception {
        PrinterStandIn printer = new PrinterStandIn();
        // Printer "0" sends the print to BluetoothChat; the preference is saved before the screen
        // opens.
        Utilities.savePref(RuntimeEnvironment.getApplication(), "Printer", "0");
        COSReceiptActivity cos = pick108(openCOS());
        type(cos, R.id.reciEty_reciAmount_edttxt, "1250");
        // 1250 less the 250 others charge leaves 1000 as the subscription.
        assertEquals("1000", text(cos, R.id.reciEty_subscription_edttxt));
        click(cos, R.id.reciEty_saveBtn);
        BluetoothChat chat = waitForStarted(BluetoothChat.class);
        // A successful save empties the reference field for the next receipt.
        assertEquals("", text(cos, R.id.grp_ref_edttxt));
        String printed = printed(printer, chat);
        // Balance due 6500 is the 7500 due less the 1000 subscription paid; passing printed as the
        // message shows the whole receipt when the check fails.
        assertTrue(printed, printed.contains("COS RECEIPT") && printed.contains("Chit Ref : OLD01-108")
                && printed.contains("Others : 250") && printed.contains("Total : 1250")
                && printed.contains("Balance Due : 6500"));

        // A print request that gets no reply prints no earlier receipt.
        server.drop("ReceiptPrintFormatNew");
        // The same chit is picked again on the screen left open, and the same amount saved; this
        // time only the failed-print toast is expected.
        pick108(cos);
        type(cos, R.id.reciEty_reciAmount_edttxt, "1250");
        click(cos, R.id.reciEty_saveBtn);
        waitForToast("Print Failed..");
    }

    @Test
    public void chequeReceiptSavesAndPrintsOnAmigos() throws Exception {
        PrinterStandIn printer = new PrinterStandIn();
        Utilities.savePref(RuntimeEnvironment.getApplication(), "Printer", "1");
        COSReceiptActivity cos = pick108(openCOS());
        chequeMode(cos, 1);
        type(cos, R.id.reciEty_reciAmount_edttxt, "3250");
        click(cos, R.id.reciEty_saveBtn);
        String printed = printed(printer, waitForStarted(AmigosPrintActivity.class));
        // 3250 less the 250 others charge is a 3000 subscription, and 7500 less 3000 leaves 4500
        // due.
        assertTrue(printed, printed.contains("Mode : Cheque\nChq/Ref : 456789 20/12/2025\nBank : Canara Bank")
                && printed.contains("Total : 3250\nBalance Due : 4500"));
    }

    @Test
    public void neftReceiptSavesAndPrintsOnEpson() throws Exception {
        PrinterStandIn printer = new PrinterStandIn();
        Utilities.savePref(RuntimeEnvironment.getApplication(), "Printer", "3");
        COSReceiptActivity cos = pick108(openCOS());
        chequeMode(cos, 2);
        type(cos, R.id.reciEty_reciAmount_edttxt, "7750");
        click(cos, R.id.reciEty_saveBtn);
        String printed = printed(printer, waitForStarted(EPSONPrintActivity.class));
        // 7750 less 250 is 7500, the whole due, so the balance printed is 0.
        assertTrue(printed, printed.contains("Mode : NEFT/RTGS") && printed.contains("Balance Due : 0"));
    }

    @Test
    public void cashOverTheCollectionLimitIsRefused() {
        COSReceiptActivity cos = pick108(openCOS());
        // The agent's limit of 25000 less the 300 cash not yet updated leaves 24700.
        type(cos, R.id.reciEty_reciAmount_edttxt, "24701");
        click(cos, R.id.reciEty_saveBtn);
        waitForToast("Exceeded Receipt Amount");
    }

    @Test
    public void blockedChitShowsItsReasonAndIsCleared() {
        // Typing "OLD01-11" and picking OLD01-112 brings a toast with the block reason; the screen
        // then empties the reference and hides the member name.
        final COSReceiptActivity cos = pick(openCOS(), "OLD01-11", "OLD01-112");
        waitForToast("Decree filed on this chit. Collect at the branch office");
        assertEquals("", text(cos, R.id.grp_ref_edttxt));
        assertEquals(View.GONE, cos.findViewById(R.id.name_refTv).getVisibility());
    }

    @Test
    public void saveWithoutAmountOrWithTooMuchPenaltyIsRefused() {
        COSReceiptActivity cos = pick108(openCOS());
        chequeMode(cos, 1);
        // With cheque mode and no amount the error is set on the amount field itself rather than
        // shown as a toast.
        type(cos, R.id.reciEty_reciAmount_edttxt, "");
        click(cos, R.id.reciEty_saveBtn);
        assertEquals("Please enter Amount", ((EditText) cos.findViewById(R.id.reciEty_reciAmount_edttxt)).getError().toString());

        // IsPenality "true": the penalty is typed in the mandatory row, without the amount-wise Go button.
        assertEquals(View.VISIBLE, cos.findViewById(R.id.mandatory_penalty_tablerow).getVisibility());
        assertEquals(View.GONE, cos.findViewById(R.id.recptamtwise_penalty_btn).getVisibility());
        // A chit with notice charges takes no penalty above 100.
        ((Spinner) cos.findViewById(R.id.recipiMode_spr)).setSelection(0);
        type(cos, R.id.reciEty_reciAmount_edttxt, "1250");
        type(cos, R.id.mandotory_reciEty_penality_edttxt, "150");
        click(cos, R.id.reciEty_saveBtn);
        // The error appears on reciEty_penality_edttxt, not on the mandatory field the value was
        // typed into, and it is polled for since it may come after a server reply.
        final EditText penalty = (EditText) cos.findViewById(R.id.reciEty_penality_edttxt);
        waitFor(new Until() {
            public boolean done() {
                return penalty.getError() != null;
            }
        });
        assertEquals("Please enter Penality or contact head office", penalty.getError().toString());
        // No activity was started, so the refused save opened no print screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
