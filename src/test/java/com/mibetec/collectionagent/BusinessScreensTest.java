/*
 * Robolectric tests of the business menu screens: each test logs in through AppTestBase, opens a
 * screen from a menu tile or an options item, waits for it to start, and checks the text its views
 * show once loaded. Table screens are read through rows, which flattens every data row into
 * pipe-separated cells so that a whole table is compared as one string.
 */
package com.mibetec.collectionagent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;

public class BusinessScreensTest extends AppTestBase {

    /**
     * Logs in and taps the business tile, then returns the started menu so each test can tap its
     * own tile on it.
     */
    private BusinessAgentWise_Activity openBusinessMenu() {
        click(login(), R.id.btn_businessAgentWise);
        return waitForStarted(BusinessAgentWise_Activity.class);
    }

    /** Waits for the table's title row and rows, and gives each row's cells as one line. */
    private static String rows(final TableLayout table, int... cells) {
        // The wait ends as soon as the table has any child, so it relies on the title row and data
        // rows being added together; a table filled in steps could be read half built.
        waitFor(new Until() {
            public boolean done() {
                return table.getChildCount() > 0;
            }
        });
        StringBuilder out = new StringBuilder();
        // Starts at 1 to skip the title row at index 0. Each cell ends with '|' and each row with
        // a newline, so two rows of four cells read "a|b|c|d|\ne|f|g|h|\n".
        for (int i = 1; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            for (int cell : cells) {
                // Every listed id must be found in each row; a missing one gives null here and
                // getText then throws.
                out.append(((TextView) row.findViewById(cell)).getText()).append('|');
            }
            out.append('\n');
        }
        return out.toString();
    }

    @Test
    public void newlyCommencedGroupsListTheUpcomingGroups() {
        click(openBusinessMenu(), R.id.btn_NewlyCommencedGroups);
        NewlyCommencedGrps_Activity screen = waitForStarted(NewlyCommencedGrps_Activity.class);
        // The leading space in each row's first cell is part of the expected text as the screen
        // shows it.
        assertEquals(" 200000| 25| 8000| 60000|\n 100000| 20| 5000| 30000|\n",
                rows((TableLayout) screen.findViewById(R.id.newly_comm_tbl), R.id.newly_comm_chitAmtTV,
                        R.id.newly_comm_insatlTV, R.id.newly_comm_subAmtTV, R.id.newly_comm_maxAmtTV));
    }

    @Test
    public void vacantChitsListTheFreeTicketsOfTheAgentsBranch() {
        click(openBusinessMenu(), R.id.btn_VacantChitsLists);
        VacantChitsLists_Activity screen = waitForStarted(VacantChitsLists_Activity.class);
        // A group's vacant ticket numbers sit comma-separated in one cell, with their count in the
        // last cell; NEW01 lists 14 numbers and so shows a count of 14.
        assertEquals(" GRP01| 14, 18| 2|\n GRP02| 9| 1|\n NEW01| 1, 2, 4, 5, 7, 8, 10, 12, 15, 16, 19, 21, 23, 25| 14|\n",
                rows((TableLayout) screen.findViewById(R.id.vacant_chit_tbl), R.id.vacc_chit_grp_Tv,
                        R.id.vacc_chit_drctVact_Tv, R.id.vacc_chit_count_Tv));
    }

    @Test
    public void visitEntryShowsThePickedChitsMember() {
        final MainView main = login();
        // Visits are reached from the main screen's options menu, not from a tile.
        shadowOf(main).clickMenuItem(R.id.main_visits);
        final VisitsEntryAppoint_Activity screen = waitForStarted(VisitsEntryAppoint_Activity.class);
        pick((AutoCompleteTextView) screen.findViewById(R.id.visit_grpRef_actv), "GRP02-105");
        // Only the enquiry name field is waited on; the other fields are read after it with no
        // wait of their own, so the test expects them to be filled by then.
        waitFor(new Until() {
            public boolean done() {
                return text(screen, R.id.visit_enqName_tv).length() > 0;
            }
        });
        assertEquals("Arun Prakash", text(screen, R.id.visit_name_tv));
        assertEquals("Arun Prakash", text(screen, R.id.visit_enqName_tv));
        assertEquals("9790034567", text(screen, R.id.visit_pheNo_tv));
        assertEquals("22, Mill Road, Peelamedu - 641004", text(screen, R.id.visit_adrs_tv));
    }

    @Test
    public void todaysAppointmentsShowTheCompanyHeader() {
        // The appointments item is clicked on the business menu's own options menu, so that menu
        // must offer main_appointments too.
        shadowOf(openBusinessMenu()).clickMenuItem(R.id.main_appointments);
        MyTodayAppoint_Activity screen = waitForStarted(MyTodayAppoint_Activity.class);
        assertEquals("Demo Chits Pvt Ltd", text(screen, R.id.person_name));
    }
}
