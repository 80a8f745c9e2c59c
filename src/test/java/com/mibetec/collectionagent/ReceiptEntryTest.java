/*
 * Exercises the receipt entry screen end to end: finding a chit by typed reference, by scan or by
 * pay mode, fetching the penalty with the Go button, saving cash, cheque and daily receipts, and
 * filling the place from the location services. The helpers run in one order: openReceiptEntry
 * reaches the screen, matches types into the reference field and waits for the dropdown, choose
 * clicks a listed reference, and outstandingRow waits for the dues row that shows the pick has
 * loaded. Saves are checked by toast, by the printout handed to BluetoothChat, and by picking the
 * chit again to see the lowered due. PlaceGeocoder and gps share a static address list that the
 * location tests fill before clicking.
 */
package com.mibetec.collectionagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.admin.printtst.BluetoothChat;
import com.example.admin.printtst.Variables;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.mibetec.collectionagent.models.Utilities;
import com.renratra.pride.PrinterStandIn;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class ReceiptEntryTest extends AppTestBase {

    /** The geocoder's answer for any place: Robolectric's own Geocoder shadow only answers the instance that a test holds. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static, so every Geocoder instance the app creates gets the same answer; gps clears and
         * refills it for each test.
         */
        static List<Address> places = new ArrayList<Address>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns the whole list whatever the coordinates and maxResults.
            return places;
        }
    }

    /**
     * Runs before each test because refname is static, so one test's value would otherwise carry
     * into the next.
     */
    @Before
    public void freshProcess() {
        // A new app process starts with no rejected reference.
        Utilities.refname = 0;
    }

    /**
     * Goes main view, collection-agent menu, receipt entry, waiting for each activity to start
     * before clicking in it.
     */
    private static RecipientEntry_Activity openReceiptEntry(MainView main) {
        click(main, R.id.btn_collectionAgentWise);
        CollectionAgentWise_Activity menu = waitForStarted(CollectionAgentWise_Activity.class);
        click(menu, R.id.btn_RecipientEntry);
        return waitForStarted(RecipientEntry_Activity.class);
    }

    /** The list in the dropdown of matches, once it shows. */
    private static RecyclerView shownMatches() {
        // A one-element array lets the anonymous Until hand back the popup it found, since a
        // captured local variable cannot be reassigned inside it.
        final PopupWindow[] popup = new PopupWindow[1];
        waitFor(new Until() {
            public boolean done() {
                popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                // Only a showing popup counts, so a dismissed dropdown from an earlier pick is not
                // used.
                return popup[0] != null && popup[0].isShowing();
            }
        });
        // The matches list sits in the popup's content view, not in the activity.
        return (RecyclerView) popup[0].getContentView().findViewById(R.id.warehouse_recycleview);
    }

    private static RecyclerView matches(RecipientEntry_Activity entry, String typed) {
        // Typing into the reference field is what opens the dropdown.
        type(entry, R.id.grp_ref_edttxt, typed);
        return shownMatches();
    }

    private static void choose(RecyclerView matches, String grpRef) {
        // Only laid-out children are searched and compared by their whole text, so the reference
        // must match exactly and be visible.
        for (int i = 0; i < matches.getChildCount(); i++) {
            if (((TextView) matches.getChildAt(i)).getText().toString().equals(grpRef)) {
                // performClick returns true only when a click listener handled it, so this also
                // proves the item is clickable.
                assertTrue(matches.getChildAt(i).performClick());
                return;
            }
        }
        throw new AssertionError(grpRef + " not listed");
    }

    /** Waits for the outstanding row that shows the due, and returns it. */
    private static View outstandingRow(RecipientEntry_Activity entry, final String due) {
        final RecyclerView rows = (RecyclerView) entry.findViewById(R.id.reciEntry_Tbl);
        waitFor(new Until() {
            public boolean done() {
                // Waiting for a given due, not just any row, tells freshly loaded dues apart from
                // a row left from an earlier pick, as happens after a save.
                return rows.getChildCount() > 0 && due.equals(text(rows.getChildAt(0), R.id.common_due_Tv));
            }
        });
        return rows.getChildAt(0);
    }

    /**
     * Opens the screen, picks grpRef from the matches for the typed text, and returns once the
     * chit's dues row shows the given due.
     */
    private static RecipientEntry_Activity pick(MainView main, String typed, String grpRef, String due) {
        RecipientEntry_Activity entry = openReceiptEntry(main);
        choose(matches(entry, typed), grpRef);
        outstandingRow(entry, due);
        return entry;
    }

    /** Types the amount and fetches its penalty with the Go button. */
    private static String penaltyFor(RecipientEntry_Activity entry, String amount) {
        // The amount must be in the field before Go is clicked; with no amount Go only gives a
        // toast.
        type(entry, R.id.reciEty_reciAmount_edttxt, amount);
        click(entry, R.id.recptamtwise_penalty_btn);
        final TextView penalty = (TextView) entry.findViewById(R.id.mandotory_reciEty_penality_edttxt);
        waitFor(new Until() {
            public boolean done() {
                // The penalty arrives after the click, so the field is polled until it is no
                // longer empty.
                return penalty.length() > 0;
            }
        });
        return penalty.getText().toString();
    }

    @Test
    public void typedRefListsMatchesAndPickedChitShowsDuesAndBreakdown() {
        RecipientEntry_Activity entry = openReceiptEntry(login());
        RecyclerView matches = matches(entry, "grp01");
        // Lower-case typing matches the three upper-case GRP01 references.
        assertEquals(3, matches.getAdapter().getItemCount());
        choose(matches, "GRP01-101");
        View row = outstandingRow(entry, "10350");
        assertEquals("Ravi Shankar", text(entry, R.id.name_refTv));
        assertEquals("3", text(row, R.id.common_pendInst_Tv));
        // The 10500 total is the 10350 due plus the 150 penalty.
        assertEquals("10500", text(row, R.id.common_total_Tv));

        assertTrue(row.performClick());
        waitFor(new Until() {
            public boolean done() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest != null && latest.isShowing() && latest.findViewById(R.id.chit_refwise_outstanding_Tbl) != null;
            }
        });
        Dialog breakdown = ShadowDialog.getLatestDialog();
        // One row more than the three pending instalments.
        assertEquals(1 + 3, ((TableLayout) breakdown.findViewById(R.id.chit_refwise_outstanding_Tbl)).getChildCount());
        assertEquals("12,550", ((TextView) breakdown.findViewById(R.id.due_textView)).getText().toString());
        assertEquals("LessAtCr", ((TextView) breakdown.findViewById(R.id.lessAtcr_title_tv)).getText().toString());
        // 12,550 gross less the credit shown under LessAtCr leaves 10,350, the row's due; adding
        // the 150 penalty gives the 10,500 total.
        assertEquals("10,350", ((TextView) breakdown.findViewById(R.id.netdue_textView)).getText().toString());
        assertEquals("10,500", ((TextView) breakdown.findViewById(R.id.total_tv)).getText().toString());
        assertTrue(breakdown.findViewById(R.id.close_btn).performClick());
        assertTrue(!breakdown.isShowing());
    }

    @Test
    public void typingAnotherRefAfterAPickListsItsMatches() {
        RecipientEntry_Activity entry = pick(login(), "grp01", "GRP01-101", "10350");
        // The dropdown must reopen after a pick and still list all three matches.
        assertEquals(3, matches(entry, "grp01").getAdapter().getItemCount());
    }

    @Test
    public void penaltyGoButtonFillsThePenaltyForTheAmount() {
        RecipientEntry_Activity entry = pick(login(), "grp01", "GRP01-101", "10350");
        // Go with an empty amount only warns.
        click(entry, R.id.recptamtwise_penalty_btn);
        waitForToast("Please enter Recipient Amount");

        // 150 penalty due x 5000 / (10350 + 150) owed
        assertEquals("71", penaltyFor(entry, "5000"));
        // 150 x 5000 / 10500 is 71.43, shown as 71, and the subscription takes the rest: 5000 - 71
        // = 4929.
        assertEquals("4929", text(entry, R.id.reciEty_subscription_edttxt));
        // A new amount drops the fetched penalty.
        type(entry, R.id.reciEty_reciAmount_edttxt, "6000");
        assertEquals("", text(entry, R.id.mandotory_reciEty_penality_edttxt));
        // With no penalty, the whole 6000 goes to subscription.
        assertEquals("6000", text(entry, R.id.reciEty_subscription_edttxt));
    }

    @Test
    public void cashReceiptSavesLowersTheDueAndPrintsOnTheDefaultPrinter() throws Exception {
        // Created before the save, then passed to printed together with the started BluetoothChat
        // to read what the receipt sent.
        PrinterStandIn printer = new PrinterStandIn();
        RecipientEntry_Activity entry = pick(login(), "grp01", "GRP01-101", "10350");
        // A save needs the Go penalty first, so the amount goes in through penaltyFor.
        penaltyFor(entry, "5000");
        click(entry, R.id.reciEty_saveBtn);
        waitForToast("Saved Successfully");

        String printed = printed(printer, waitForStarted(BluetoothChat.class));
        assertTrue(printed, printed.contains("Receipt No : 5005"));
        assertTrue(printed, printed.contains("Chit Ref : GRP01-101"));
        assertTrue(printed, printed.contains("Total : 5000"));

        choose(matches(entry, "grp01"), "GRP01-101");
        // Only the 4929 subscription comes off the due, leaving 5421; the 71 went to the penalty.
        outstandingRow(entry, String.valueOf(10350 - 4929));
    }

    @Test
    public void chequeReceiptSavesWithItsChequeFields() {
        RecipientEntry_Activity entry = pick(login(), "grp01", "GRP01-101", "10350");
        ((Spinner) entry.findViewById(R.id.recipiMode_spr)).setSelection(1);
        // Selection 1 is cheque; idling the main looper lets the spinner's listener run before the
        // cheque fields' visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, entry.findViewById(R.id.chqeTbleLayout).getVisibility());
        type(entry, R.id.reciEty_chqNo_edttxt, "654321");
        type(entry, R.id.reciEty_chqDate_edttxt, "20/12/2025");
        type(entry, R.id.reciEty_bank_edttxt, "Indian Bank");
        type(entry, R.id.reciEty_place_edttxt, "Coimbatore");
        // Over the cash limit: a cheque is not checked against it.
        penaltyFor(entry, "30000");
        click(entry, R.id.reciEty_saveBtn);
        waitForToast("Saved Successfully");

        waitForStarted(BluetoothChat.class);
        // The printout is the first counter bytes of the shared send buffer, decoded one byte per
        // character as ISO-8859-1.
        String printed = new String(Variables.ToSend, 0, Variables.counter, StandardCharsets.ISO_8859_1);
        assertTrue(printed, printed.contains("Mode : Cheque"));
        assertTrue(printed, printed.contains("Chq/Ref : 654321 20/12/2025"));
        assertTrue(printed, printed.contains("Bank : Indian Bank Coimbatore"));
    }

    @Test
    public void cashOverTheCollectionLimitIsRefused() {
        // Limit 25000 less the 300 cash that the agent holds
        RecipientEntry_Activity entry = pick(login(), "grp01", "GRP01-101", "10350");
        // 24701 is one more than the 24700 left, so the save is refused.
        penaltyFor(entry, "24701");
        click(entry, R.id.reciEty_saveBtn);
        waitForToast("Exceeded Receipt Amount");
    }

    @Test
    public void blockedChitIsRefusedWithItsMessage() {
        RecipientEntry_Activity entry = openReceiptEntry(login());
        // Typing the full reference lists just that chit, and picking it is refused.
        choose(matches(entry, "GRP02-105"), "GRP02-105");
        waitForToast("Chit under legal notice. Contact the branch office");
        // The refusal clears the field, hides the name and leaves no dues rows.
        assertEquals("", text(entry, R.id.grp_ref_edttxt));
        assertEquals(View.GONE, entry.findViewById(R.id.name_refTv).getVisibility());
        assertEquals(0, ((RecyclerView) entry.findViewById(R.id.reciEntry_Tbl)).getChildCount());
    }

    @Test
    public void saveNeedsAChitAndTheGoButtonsPenalty() {
        RecipientEntry_Activity entry = openReceiptEntry(login());
        // With no chit picked, the chit check fails first; once a chit is picked, the missing Go
        // penalty is what gets reported.
        click(entry, R.id.reciEty_saveBtn);
        waitForToast("Please select Group reference");
        choose(matches(entry, "grp01"), "GRP01-101");
        outstandingRow(entry, "10350");
        click(entry, R.id.reciEty_saveBtn);
        waitForToast("Please click the Go button");
    }

    @Test
    public void typedPenaltyAgentSavesOnlyWithAnAmountAndWithoutALimit() {
        // lakshmi: IsPenality "false", LoginValidate "0" (no agent check, no collection limit)
        RecipientEntry_Activity entry = pick(loginAs("lakshmi", "lakshmi123"), "GRP03", "GRP03-110", "7100");
        // This agent types the penalty by hand, so the plain penalty row shows and the Go-button
        // row is hidden.
        assertEquals(View.VISIBLE, entry.findViewById(R.id.normal_penalty_tablerow).getVisibility());
        assertEquals(View.GONE, entry.findViewById(R.id.mandatory_penalty_tablerow).getVisibility());
        click(entry, R.id.reciEty_saveBtn);
        // An empty amount sets an error on the field rather than showing a toast.
        assertEquals("Please enter Amount", ((EditText) entry.findViewById(R.id.reciEty_reciAmount_edttxt)).getError());

        type(entry, R.id.reciEty_reciAmount_edttxt, "3000");
        type(entry, R.id.reciEty_penality_edttxt, "100");
        // The subscription is the amount less the typed penalty: 3000 - 100 = 2900.
        assertEquals("2900", text(entry, R.id.reciEty_subscription_edttxt));
        click(entry, R.id.reciEty_saveBtn);
        waitForToast("Saved Successfully");
        choose(matches(entry, "GRP03"), "GRP03-110");
        // 7100 - 2900 = 4200 is the due left after the save.
        outstandingRow(entry, "4200");
    }

    @Test
    public void dailyPayModeFindsDailyChitsAndPrintsAsDaily() {
        MainView main = login();
        RecipientEntry_Activity entry = openReceiptEntry(main);
        ((Spinner) entry.findViewById(R.id.reci_pay_mode_spr)).setSelection(1);
        choose(matches(entry, "dly"), "DLY01-106");
        outstandingRow(entry, "400");
        // For 400 on the daily chit, Go returns a penalty of 0.
        assertEquals("0", penaltyFor(entry, "400"));
        click(entry, R.id.reciEty_saveBtn);
        waitForToast("Saved Successfully");
        // The receipt is printed in daily form, flagged by the isDaily extra on the BluetoothChat
        // intent.
        assertTrue(waitForStarted(BluetoothChat.class).getIntent().getBooleanExtra("isDaily", false));
    }

    @Test
    public void scannedCodeOpensReceiptEntryOnItsChit() throws Exception {
        RecipientEntry_Activity entry = openReceiptEntry(login());
        click(entry, R.id.scanqr);
        CustomeScannerActivity scanner = waitForStarted(CustomeScannerActivity.class);
        // The speaker plays the scanner's beep.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource beep) {
                // 200 ms long with no preparation delay, so the shadow player can prepare and play
                // the beep.
                return new ShadowMediaPlayer.MediaInfo(200, 0);
            }
        });
        BarcodeView camera = ((CompoundBarcodeView) scanner.findViewById(R.id.barcode_scanner)).getBarcodeView();
        // The decode callback is a private field of BarcodeView, so it is read by reflection and
        // called with a QR result as if the camera had decoded one.
        Field decoded = BarcodeView.class.getDeclaredField("callback");
        decoded.setAccessible(true);
        ((BarcodeCallback) decoded.get(camera)).barcodeResult(
                new BarcodeResult(new Result("GRP01-101", null, null, BarcodeFormat.QR_CODE), null));
        // A scan finishes the scanner at once.
        assertTrue(scanner.isFinishing());

        // The scan starts a new receipt entry with the code already in the reference field, which
        // opens its dropdown without any typing.
        RecipientEntry_Activity found = waitForStarted(RecipientEntry_Activity.class);
        assertEquals("GRP01-101", text(found, R.id.grp_ref_edttxt));
        choose(shownMatches(), "GRP01-101");
        outstandingRow(found, "10350");
    }

    private static LocationManager gps(boolean gpsFix, boolean networkFix) {
        // Both location permissions are granted so the app's location calls are not refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsFix);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, networkFix);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(11.0168);
        here.setLongitude(76.9558);
        // A disabled provider also has no last known fix, so a lookup on it gives null.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, gpsFix ? here : null);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, networkFix ? here : null);
        // Four address lines let the tests see how the app joins them.
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "14, Gandhi Street");
        address.setAddressLine(1, "Gandhi Nagar");
        address.setAddressLine(2, "Coimbatore");
        address.setAddressLine(3, "641012");
        // Cleared first, so only this address is returned.
        PlaceGeocoder.places.clear();
        PlaceGeocoder.places.add(address);
        return manager;
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void locationButtonFillsTheCurrentPlace() {
        // Only GPS has a fix.
        gps(true, false);
        RecipientEntry_Activity entry = openReceiptEntry(login());
        click(entry, R.id.Img_ShowAddress);
        // The place is filled some time after the click, so the field is polled.
        waitFor(new Until() {
            public boolean done() {
                return text(entry, R.id.lacation_rec_edttxt).length() > 0;
            }
        });
        // With only the GPS fix, the address lines are joined by newlines.
        assertEquals("14, Gandhi Street\nGandhi Nagar\nCoimbatore\n641012", text(entry, R.id.lacation_rec_edttxt));
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void locationPrefersTheNetworkFixAndOffersSettingsWithNone() {
        // With both providers fixed, the same address comes back comma-joined with a closing full
        // stop, and it is already there right after the click.
        gps(true, true);
        RecipientEntry_Activity entry = openReceiptEntry(login());
        click(entry, R.id.Img_ShowAddress);
        assertEquals("14, Gandhi Street,Gandhi Nagar,Coimbatore,641012.", text(entry, R.id.lacation_rec_edttxt));

        gps(false, false);
        // With no provider enabled, a dialog offering the location settings opens instead.
        click(entry, R.id.Img_ShowAddress);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enable Location Provider! Go to settings menu?", shadowOf(settings).getMessage().toString());
    }
}
