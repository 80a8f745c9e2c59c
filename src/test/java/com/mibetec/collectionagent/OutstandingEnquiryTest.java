/*
 * Drives the outstanding-dues enquiry screen through the app's menus and checks the listed dues
 * against the test service's data. openEnquiry reaches the screen. waitForDues blocks until the
 * dues list has a new adapter with laid-out rows. rows flattens every adapter item into one
 * space-separated string so a whole list can be compared at once. The first test saves a receipt
 * through the service before opening the screen, so the dues shown must include it. The second
 * switches the mode spinner and hands each previous adapter to waitForDues, so an old list is
 * never read as the new one.
 */
package com.mibetec.collectionagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetec.collectionagent.models.Utilities;
import com.mibetec.collectionagent.models.WebServices;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OutstandingEnquiryTest extends AppTestBase {

    /**
     * Goes main view, collection-agent menu, enquiry screen, waiting for each activity to start
     * before clicking in it.
     */
    private static OutstandingEnquiry_Activity openEnquiry(MainView main) {
        click(main, R.id.btn_collectionAgentWise);
        click(waitForStarted(CollectionAgentWise_Activity.class), R.id.btn_OutstandingEntry);
        return waitForStarted(OutstandingEnquiry_Activity.class);
    }

    /** Waits for a new list of dues and gives it. */
    private static RecyclerView waitForDues(Activity screen, final RecyclerView.Adapter before) {
        final RecyclerView rows = (RecyclerView) screen.findViewById(R.id.outstanding_Tbllyt);
        waitFor(new Until() {
            public boolean done() {
                // Comparing against the adapter held before means a mode switch counts only once
                // the list has been given a new adapter; with null, any adapter counts. Requiring
                // children as well waits until rows are laid out, which the row clicks in the
                // tests need.
                return rows.getVisibility() == View.VISIBLE && rows.getAdapter() != before && rows.getChildCount() > 0;
            }
        });
        return rows;
    }

    /** Each row's cells: GrpRef, pending instalments, due, penalty, others, total. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<String>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Binding each position into a fresh holder of view type 0 reads every item the
            // adapter has, including any not laid out on screen, rather than only the visible
            // children.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            rows.add(text(row, R.id.common_grpRef_Tv) + " " + text(row, R.id.common_pendInst_Tv) + " "
                    + text(row, R.id.common_due_Tv) + " " + text(row, R.id.common_penality_Tv) + " "
                    + text(row, R.id.common_others_Tv) + " " + text(row, R.id.common_total_Tv));
        }
        return rows;
    }

    @Test
    public void chitRefShowsTheDuesLeftAfterASavedReceiptWithTheirBreakdown() throws Exception {
        MainView main = login();
        // 2150 on GRP01-101 (due 10350, penalty 150): 150 pays the penalty, 2000 the subscription
        JSONObject saved = post("ReceiptInsert", "ReceiptRequest", new JSONObject().put("Enl_ID", "101")
                .put("TRNumber", "3").put("Rect_Amt", "2150").put("Penalties", 150).put("Others", 0)
                .put("PayMode", 0).put("TrMode", 0).put("Agnt_ID", 11));
        // Checking the result here makes a failed save fail at once rather than show up later as a
        // wrong due.
        assertEquals("Success", saved.getJSONObject("ReceiptInsertResult").getString("Result"));

        OutstandingEnquiry_Activity screen = openEnquiry(main);
        pick((AutoCompleteTextView) screen.findViewById(R.id.outStanding_autoCompl), "GRP01-101");
        RecyclerView dues = waitForDues(screen, null);
        // 10350 less the 2000 subscription leaves 8350 over 2 pending instalments; the penalty
        // column is 0 because the 150 cleared it, and others is 0, so the total is also 8350.
        assertEquals("[GRP01-101 2 8350 0 0 8350]", rows(dues).toString());
        assertEquals("Ravi Shankar", text(screen.getWindow().getDecorView(), R.id.oustanding_SubName_txtvwe));

        // Clicking the row opens the breakdown dialog; the wait looks for its total field so that
        // an earlier dialog is not taken for it.
        dues.getChildAt(0).performClick();
        waitFor(new Until() {
            public boolean done() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.total_tv) != null;
            }
        });
        Dialog popup = ShadowDialog.getLatestDialog();
        TableLayout instalments = (TableLayout) popup.findViewById(R.id.chit_refwise_outstanding_Tbl);
        // Three instalments are still owed, and the third and last of them is due 4250 net.
        assertEquals(3, instalments.getChildCount());
        View last = instalments.getChildAt(2);
        assertEquals("6 Dec 2025 4250", text(last, R.id.inst_number_Tv) + " " + text(last, R.id.month_Tv) + " "
                + text(last, R.id.net_due_Tv));
        View sums = popup.getWindow().getDecorView();
        // 100 of the November instalment is already paid
        assertEquals("8,450", text(sums, R.id.due_textView));
        assertEquals("LessAtCr", text(sums, R.id.lessAtcr_title_tv));
        assertEquals("-100", text(sums, R.id.lessAtcr_item_tv));
        // 8,450 gross less the 100 already paid gives 8,350 net, the same figure as the list row's
        // total.
        assertEquals("8,350", text(sums, R.id.netdue_textView));
        assertEquals("8,350", text(sums, R.id.total_tv));
        // Close must dismiss the dialog.
        popup.findViewById(R.id.close_btn).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void groupPersonAndAllModesEachShowTheirChits() throws Exception {
        OutstandingEnquiry_Activity screen = openEnquiry(login());
        Spinner mode = (Spinner) screen.findViewById(R.id.outstanding_spr);

        // Group Wise: every agent's chits in the group
        mode.setSelection(1);
        // The first adapter the list gets is the group's, so null is passed as the previous one.
        pick((AutoCompleteTextView) screen.findViewById(R.id.outStanding_grpAutoCompl), "GRP02");
        RecyclerView dues = waitForDues(screen, null);
        assertEquals("[GRP02-103 2 2700 40 0 2740, GRP02-105 4 6700 300 0 7000, GRP02-111 3 4700 0 0 4700]",
                rows(dues).toString());

        // Person Wise: the member's chits, found after the member's address
        mode.setSelection(2);
        pick((AutoCompleteTextView) screen.findViewById(R.id.outStanding_personAutoCompl), "Ravi Shankar");
        // Passing the group list's adapter forces a wait for the person's own list instead of
        // reading the group rows again.
        dues = waitForDues(screen, dues.getAdapter());
        assertEquals("[GRP01-101 3 10350 150 0 10500, GRP02-103 2 2700 40 0 2740, GRP01-104 2 5350 0 50 5400]",
                rows(dues).toString());

        // All: the agent's own chits only
        mode.setSelection(3);
        // All mode loads on selection alone, with nothing to pick.
        dues = waitForDues(screen, dues.getAdapter());
        List<String> all = rows(dues);
        assertEquals("GRP01-101 3 10350 150 0 10500", all.get(0));
        // A chit with nothing owed still gets a row, with every column 0.
        assertEquals("GRP01-102 0 0 0 0 0", all.get(1));
        assertTrue(all.contains("DLY01-106 4 400 0 0 400"));
        // A chit of another agent in a shared group must not be listed.
        assertFalse(all.toString().contains("GRP02-111"));
        // a paid-up chit has no instalments to break down
        dues.getChildAt(1).performClick();
        waitForToast("Their is no Data");
    }
}
