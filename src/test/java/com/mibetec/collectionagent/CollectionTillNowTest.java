/*
 * Robolectric tests of the collections-till-now screen, which lists the agent's receipts in a
 * detail table and a summary table and prints the non-updated ones. Every filter change rebuilds a
 * table, so waitForRows compares the title row with the one seen before to tell a fresh table from
 * the old one. Filters come from the mode and status spinners, the TR number box with btn_trNum,
 * the chit picker and the date dialog; the last test runs under a German locale to check the date
 * text.
 */
package com.mibetec.collectionagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.example.admin.printtst.BluetoothChat;
import com.renratra.pride.PrinterStandIn;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class CollectionTillNowTest extends AppTestBase {

    private static CollectionTillNow_Activity openCollections() {
        MainView main = login();
        click(main, R.id.btn_collectionAgentWise);
        click(waitForStarted(CollectionAgentWise_Activity.class), R.id.btn_CollcetionsTillNow);
        return waitForStarted(CollectionTillNow_Activity.class);
    }

    /** Waits for the table to be rebuilt (a title row other than the one before) with this many rows, and gives the first. */
    private static View waitForRows(final TableLayout table, final View title, final int rows) {
        waitFor(new Until() {
            public boolean done() {
                // The row count alone is not enough, since the old table may already hold rows + 1
                // children; a different title view shows it was rebuilt, and a null title accepts
                // the first build. With rows 0 the returned child is null.
                return table.getVisibility() == View.VISIBLE && table.getChildCount() == rows + 1
                        && table.getChildAt(0) != title;
            }
        });
        return table.getChildAt(1);
    }

    /**
     * Joins seven cells with spaces in the order mode, TR number, reference, subscription,
     * penalty, others and total, as in "Cash 4 DLY01-106 300 0 0 300".
     */
    private static String detail(View row) {
        return text(row, R.id.Collec_mode_Tv) + " " + text(row, R.id.Collec_trNo_Tv) + " "
                + text(row, R.id.Collec_GrpRef_Tv) + " " + text(row, R.id.Collec_SubAmt_Tv) + " "
                + text(row, R.id.Collec_Penalty_Tv) + " " + text(row, R.id.Collec_Others_Tv) + " "
                + text(row, R.id.Collec_Total_Tv);
    }

    @Test
    public void listsTheSavedReceiptsInDetailAndSummary() {
        CollectionTillNow_Activity screen = openCollections();
        TableLayout detail = (TableLayout) screen.findViewById(R.id.collList_Detail_tbl);
        // at start: the agent's non-updated receipts up to today
        assertEquals("Cash 4 DLY01-106 300 0 0 300", detail(waitForRows(detail, null, 1)));

        ((Spinner) screen.findViewById(R.id.coll_mode_spr)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.coll_status_spr)).setSelection(2);
        // With mode 1 and status 2 chosen, this click produces a summary of 4400 cash and 4200
        // cheque, 8600 in all.
        click(screen, R.id.btn_trNum);
        View summary = waitForRows((TableLayout) screen.findViewById(R.id.collList_Summary_tbl), null, 1);
        assertEquals("4400 4200 8600", text(summary, R.id.collcet_Cash_Tv) + " "
                + text(summary, R.id.collcet_Cheque_Tv) + " " + text(summary, R.id.collcet_ttl_Tv));
    }

    @Test
    public void filtersByTrNumberChitAndDate() {
        CollectionTillNow_Activity screen = openCollections();
        TableLayout detail = (TableLayout) screen.findViewById(R.id.collList_Detail_tbl);
        waitForRows(detail, null, 1);
        ((Spinner) screen.findViewById(R.id.coll_status_spr)).setSelection(2);

        // The current title is kept so the next wait can tell the rebuilt table apart.
        View title = detail.getChildAt(0);
        type(screen, R.id.coll_trNo_edttxt, "7");
        click(screen, R.id.btn_trNum);
        assertEquals("Cheque 7 GRP01-102 4200 0 0 4200", detail(waitForRows(detail, title, 1)));

        title = detail.getChildAt(0);
        // Picking a chit rebuilds the table without a button click, and its result, TR 3, is not
        // narrowed by the 7 still in the TR box.
        pick((AutoCompleteTextView) screen.findViewById(R.id.coll_grpref_actv), "GRP01-101");
        assertEquals("Cash 3 GRP01-101 4100 0 0 4100", detail(waitForRows(detail, title, 1)));
        title = detail.getChildAt(0);

        // up to the day before that receipt
        click(screen, R.id.collecTill_ChangeDate_imgvew);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 10 is November: 27 Nov 2025, the text then expected
        // in the date box.
        picker.updateDate(2025, 10, 27);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Zero data rows, only a new title, because the receipt is dated after the chosen day.
        waitForRows(detail, title, 0);
        assertEquals("27 Nov 2025", text(screen.getWindow().getDecorView(), R.id.coll_date_edttxt));
    }

    @Test
    public void printsTheNonUpdatedCollectionOnThePrinter() throws Exception {
        CollectionTillNow_Activity screen = openCollections();
        PrinterStandIn printer = new PrinterStandIn();
        click(screen, R.id.print_btn);
        String printed = printed(printer, waitForStarted(BluetoothChat.class));
        assertTrue(printed, printed.contains("NON-UPDATED COLLECTION"));
        assertTrue(printed, printed.contains("5004 DLY01-106 300"));
        assertTrue(printed, printed.contains("Total : 300"));

        // A print request that gets no reply prints no earlier collection.
        server.drop("ReceiptPrintFormatNew");
        // The second print runs after the reply was dropped and must end in the failed-print
        // toast.
        click(screen, R.id.print_btn);
        waitForToast("Print Failed..");
    }

    @Test
    @Config(qualifiers = "de")
    public void startDateIsInThePickersEnglishFormOnAnyDevice() {
        // Under the "de" qualifier the date box must still use English month names, matching today
        // formatted with Locale.ENGLISH.
        assertEquals(new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(new Date()),
                text(openCollections(), R.id.coll_date_edttxt));
    }
}
