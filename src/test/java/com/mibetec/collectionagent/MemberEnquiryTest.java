/*
 * Robolectric tests of member enquiry, reached from the collection menu after a GPS fix and
 * location permission are set on the shadow LocationManager. A member is looked up by chit or,
 * after the mode spinner changes, by person name; the tests read the dues table and contact
 * fields, press update, then poll the server's GetAddress through post until the agent's
 * coordinates are stored for the member's id. The last test builds the screen directly to check
 * that destroying it removes its GPS location request.
 */
package com.mibetec.collectionagent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TableLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

public class MemberEnquiryTest extends AppTestBase {

    /**
     * Polls until the view shows non-empty text, then returns it; used for fields that fill after
     * a lookup.
     */
    private static String waitForText(final View screen, final int id) {
        waitFor(new Until() {
            public boolean done() {
                return !text(screen, id).isEmpty();
            }
        });
        return text(screen, id);
    }

    /** The first row of the dues table, once rebuilt (a title row other than the one before): GrpRef and total. */
    private static String waitForDues(View screen, final View title) {
        final TableLayout dues = (TableLayout) screen.findViewById(R.id.mmbenq_Dueinfor_TblLyt);
        waitFor(new Until() {
            public boolean done() {
                // More than one child means a data row exists, and the title check skips a table
                // left from an earlier lookup.
                return dues.getChildCount() > 1 && dues.getChildAt(0) != title;
            }
        });
        return text(dues.getChildAt(1), R.id.common_grpRef_Tv) + " " + text(dues.getChildAt(1), R.id.common_total_Tv);
    }

    /** Opens member enquiry from the collection menu, with the agent standing at 76.9725,11.0183 by GPS. */
    private static MemberGroup_Activity openEnquiry() throws Exception {
        // Permission, provider and last known location are all set before login, so they are in
        // place when the screen starts and can read 76.9725,11.0183.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(76.9725);
        here.setLatitude(11.0183);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MainView main = login();
        click(main, R.id.btn_collectionAgentWise);
        click(waitForStarted(CollectionAgentWise_Activity.class), R.id.btn_MemberGroupEnquiry);
        return waitForStarted(MemberGroup_Activity.class);
    }

    /** Waits until a later GetAddress of the person shows the agent's location as theirs. */
    private static void waitForStoredLocation(final int prId) {
        waitFor(new Until() {
            public boolean done() {
                try {
                    // Asks for person prId with Mode 0 and compares the first result's GPS_Loc,
                    // longitude then latitude, with the agent's spot; any exception, such as a
                    // missing field, fails the test instead of retrying.
                    return post("GetAddress", "PersonsAddressRequest", new JSONObject().put("id", prId).put("Mode", 0))
                            .getJSONArray("GetAddressResult").getJSONObject(0).getString("GPS_Loc")
                            .equals("76.9725,11.0183");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Test
    public void showsAMemberWithDuesAndUpdatesItsLocation() throws Exception {
        MemberGroup_Activity screen = openEnquiry();
        View view = screen.getWindow().getDecorView();

        // by chit: the member's name, phone, address and the chit's dues
        pick((AutoCompleteTextView) screen.findViewById(R.id.memEnq_autoCompl), "GRP01-101");
        assertEquals("GRP01-101 10500", waitForDues(view, null));
        assertEquals("Ravi Shankar", waitForText(view, R.id.memberEnquiry_SubName_txtvwe));
        assertEquals("9843012345", text(view, R.id.memEnq_phe_tv));
        assertEquals("14, Gandhi Street, Gandhi Nagar - 641012", text(view, R.id.memEnq_adrs_edttxt));

        // by person: then the location where the agent stands is stored as the member's
        View title = ((TableLayout) screen.findViewById(R.id.mmbenq_Dueinfor_TblLyt)).getChildAt(0);
        ((Spinner) screen.findViewById(R.id.memberEnquirySelect_spr)).setSelection(1);
        // In person mode the name picker is used in place of the chit picker.
        pick((AutoCompleteTextView) screen.findViewById(R.id.memEnq_personAutoCompl), "Meena Kumari");
        assertEquals("GRP01-102 0", waitForDues(view, title));
        assertEquals("9865023456", text(view, R.id.memEnq_phe_tv));
        // The location field shows the GPS fix as longitude, then latitude.
        assertEquals("76.9725,11.0183", text(view, R.id.memEnq_loca_edttxt));
        click(screen, R.id.memberUpDate_btn);
        // The person picked here is checked under id 202.
        waitForStoredLocation(202);
    }

    @Test
    public void updateAfterAChitLookUpStoresTheLocationOnThatChitsMember() throws Exception {
        MemberGroup_Activity screen = openEnquiry();
        pick((AutoCompleteTextView) screen.findViewById(R.id.memEnq_autoCompl), "GRP01-101");
        assertEquals("Ravi Shankar", waitForText(screen.getWindow().getDecorView(), R.id.memberEnquiry_SubName_txtvwe));
        click(screen, R.id.memberUpDate_btn);
        // After a chit lookup the update is stored on that chit's member, checked under id 201.
        waitForStoredLocation(201);
    }

    @Test
    public void updateAfterTheModeChangesWaitsForALookUpInThatMode() throws Exception {
        final MemberGroup_Activity screen = openEnquiry();
        Spinner mode = (Spinner) screen.findViewById(R.id.memberEnquirySelect_spr);
        mode.setSelection(1);
        pick((AutoCompleteTextView) screen.findViewById(R.id.memEnq_personAutoCompl), "Meena Kumari");
        waitForText(screen.getWindow().getDecorView(), R.id.memEnq_phe_tv);
        // Switching back to chit mode; the wait on the group layout shows the switch has taken
        // effect.
        mode.setSelection(0);
        waitFor(new Until() {
            public boolean done() {
                return screen.findViewById(R.id.memberEnquiry_groupLinear).getVisibility() == View.VISIBLE;
            }
        });
        // With no lookup made in chit mode the update is refused with a toast, and person 202's
        // GPS_Loc stays empty.
        click(screen, R.id.memberUpDate_btn);
        waitForToast("Please select Person Name");
        assertEquals("", post("GetAddress", "PersonsAddressRequest", new JSONObject().put("id", 202).put("Mode", 0))
                .getJSONArray("GetAddressResult").getJSONObject(0).getString("GPS_Loc"));
    }

    @Test
    public void theSecondOfTwoMembersWithOneNameShowsThatMember() throws Exception {
        final MemberGroup_Activity screen = openEnquiry();
        ((Spinner) screen.findViewById(R.id.memberEnquirySelect_spr)).setSelection(1);
        AutoCompleteTextView names = (AutoCompleteTextView) screen.findViewById(R.id.memEnq_personAutoCompl);
        pick(names, "Meena Kumari");
        assertEquals("9865023456", waitForText(screen.getWindow().getDecorView(), R.id.memEnq_phe_tv));

        // Searches back from the end of the adapter, so with two entries of that name the later
        // one is found.
        int second = names.getAdapter().getCount() - 1;
        while (!"Meena Kumari".equals(names.getAdapter().getItem(second))) {
            second--;
        }
        // Calls the listener with that position and id, as a tap on that dropdown entry would.
        names.getOnItemClickListener().onItemClick(null, null, second, second);
        waitFor(new Until() {
            public boolean done() {
                // The second member of the same name is told apart by a different phone.
                return "9600011223".equals(text(screen, R.id.memEnq_phe_tv));
            }
        });
        assertEquals("12, Canal Road, Peelamedu - 641004", text(screen, R.id.memEnq_adrs_edttxt));
    }

    @Test
    public void closingTheScreenStopsItsGpsUpdates() {
        login();
        // Built straight through Robolectric rather than from the menu; setup runs it up to
        // resumed.
        ActivityController<MemberGroup_Activity> screen = Robolectric.buildActivity(MemberGroup_Activity.class).setup();
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        // One GPS request while the screen is open, none once it is destroyed.
        assertEquals(1, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        screen.destroy();
        assertEquals(0, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }
}
