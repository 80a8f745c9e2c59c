/*
 * Robolectric tests that menu tiles, options items and logout reach their screens, that a blocked
 * login or a missing network stops a tile with a toast, and that the chosen printer survives
 * reopening settings. Screens started one after another are settled between steps: settle waits
 * until no thread named "Thread-" is alive and the main looper has been idled, so one screen's
 * background calls finish before the next click.
 */
package com.mibetec.collectionagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Spinner;

import com.mibetec.collectionagent.models.Utilities;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MenusTest extends AppTestBase {

    @Test
    public void collectionMenuOpensEachTilesScreen() {
        CollectionAgentWise_Activity menu = collectionMenu(login());
        // Tiles are opened in turn on the same menu, each settled before the next.
        open(menu, R.id.btn_RecipientEntry, RecipientEntry_Activity.class);
        open(menu, R.id.cosreceipt, COSReceiptActivity.class);
        open(menu, R.id.btn_SelfChitRecipientEntry, SelfchitReciEntry_Activity.class);
        open(menu, R.id.btn_OutstandingEntry, OutstandingEnquiry_Activity.class);
        open(menu, R.id.btn_SelfChitOutstandingEntry, SelfchitOutStandingEnquiry_Activity.class);
        open(menu, R.id.btn_MemberGroupEnquiry, MemberGroup_Activity.class);
        open(menu, R.id.btn_CollcetionsTillNow, CollectionTillNow_Activity.class);
        open(menu, R.id.btn_Collcetionsadvancereci, AdvanceReceipt_Activity.class);
    }

    @Test
    public void blockedAgentIsStoppedAtReceiptTiles() {
        // This login's receipt tiles give the pending-remittance toast instead of opening.
        CollectionAgentWise_Activity menu = collectionMenu(loginAs("ramesh", "ramesh123"));
        click(menu, R.id.btn_RecipientEntry);
        waitForToast("Collection stopped: previous remittance pending");
        // Clears the first toast so the second wait cannot pass on it.
        ShadowToast.reset();
        click(menu, R.id.cosreceipt);
        waitForToast("Collection stopped: previous remittance pending");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void selfChitTileNeedsTheNetwork() {
        CollectionAgentWise_Activity menu = collectionMenu(login());
        ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(menu, R.id.btn_SelfChitRecipientEntry);
        waitForToast("Please check your Internet Connection");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void businessMenuOpensEachTilesScreen() {
        MainView main = login();
        click(main, R.id.btn_businessAgentWise);
        BusinessAgentWise_Activity menu = waitForStarted(BusinessAgentWise_Activity.class);
        open(menu, R.id.btn_NewlyCommencedGroups, NewlyCommencedGrps_Activity.class);
        open(menu, R.id.btn_VacantChitsLists, VacantChitsLists_Activity.class);
        open(menu, R.id.btn_memberRegistration, MemberRegistrationActivity.class);
    }

    @Test
    public void optionsMenuOpensTheOtherScreens() {
        MainView main = login();
        shadowOf(main).clickMenuItem(R.id.main_settings);
        waitForStarted(SettingsActivity.class);
        // Settling after each start lets that screen's threads finish before the main screen is
        // driven again.
        settle();
        shadowOf(main).clickMenuItem(R.id.main_appointments);
        waitForStarted(MyTodayAppoint_Activity.class);
        settle();
        shadowOf(main).clickMenuItem(R.id.main_visits);
        waitForStarted(VisitsEntryAppoint_Activity.class);
        settle();
    }

    @Test
    public void collectionMenuLogsOut() {
        CollectionAgentWise_Activity menu = collectionMenu(login());
        shadowOf(menu).clickMenuItem(R.id.main_logout);
        waitForStarted(Login_Activity.class);
        // Logout removes the saved Login preference, so loading it with a null default gives null.
        assertNull(Utilities.loadPref(menu, "Login", null));
    }

    @Test
    public void settingsKeepsTheChosenPrinter() {
        MainView main = login();
        shadowOf(main).clickMenuItem(R.id.main_settings);
        final SettingsActivity settings = waitForStarted(SettingsActivity.class);
        ((Spinner) settings.findViewById(R.id.spinner1)).setSelection(2);
        waitFor(new Until() {
            public boolean done() {
                return "2".equals(Utilities.loadPref(settings, "Printer", null));
            }
        });
        // Back closes settings; reopening it checks that the spinner is set from the saved
        // preference.
        settings.onBackPressed();
        shadowOf(main).clickMenuItem(R.id.main_settings);
        SettingsActivity again = waitForStarted(SettingsActivity.class);
        // Idles the main looper so a posted selection is applied before the spinner is read;
        // position 2 shows as "Renratra Bluetooth Device".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Renratra Bluetooth Device", ((Spinner) again.findViewById(R.id.spinner1)).getSelectedItem());
        assertEquals("2", Utilities.loadPref(again, "Printer", null));
    }

    private static CollectionAgentWise_Activity collectionMenu(MainView main) {
        click(main, R.id.btn_collectionAgentWise);
        return waitForStarted(CollectionAgentWise_Activity.class);
    }

    /** Clicks a tile and lets the screen it starts finish the calls of its onCreate. */
    private static void open(Activity menu, int tile, Class<? extends Activity> screen) {
        click(menu, tile);
        waitForStarted(screen);
        settle();
    }

    /** Lets the screen's worker threads finish and their results reach the screen. */
    private static void settle() {
        waitFor(new Until() {
            public boolean done() {
                // The looper is idled only when no worker runs; idling can deliver results that
                // start new threads, so busy is checked again after it.
                if (busy()) {
                    return false;
                }
                shadowOf(Looper.getMainLooper()).idle();
                return !busy();
            }
        });
    }

    /** The screens' workers are plain new Thread()s, named Thread-N. */
    private static boolean busy() {
        // Every live thread's name is checked; default-named new Thread()s match, but so would any
        // other thread given such a name.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-")) {
                return true;
            }
        }
        return false;
    }
}
