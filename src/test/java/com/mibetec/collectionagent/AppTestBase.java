package com.mibetec.collectionagent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import chitcare.ChitcareServer;

import com.mibetec.collectionagent.models.Utilities;
import com.mibetec.collectionagent.models.WebServices;
import com.renratra.pride.PrinterStandIn;

import java.nio.charset.StandardCharsets;

import java.util.Iterator;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the service's stand-in for each test and drives the app's screens the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String DOMAIN = ChitcareServer.DOMAIN;
    protected ChitcareServer server;

    @Before
    public void startServer() throws Exception {
        server = ChitcareServer.start(80);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected interface Until {
        boolean done();
    }

    /** Runs the main looper while the screens' worker threads talk to the stand-in. */
    protected static void waitFor(Until until) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (until.done()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitForToast(final String text) {
        waitFor(new Until() {
            public boolean done() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until a screen starts the given activity, and starts it as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T waitForStarted(final Class<T> type) {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        waitFor(new Until() {
            public boolean done() {
                Intent next;
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                        started[0] = next;
                    }
                }
                return started[0] != null;
            }
        });
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }

    /** Starts the app from its launcher and enters the seed company's domain. */
    protected static Login_Activity openLogin() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        DomainActivity domain = Robolectric.buildActivity(DomainActivity.class, launch).setup().get();
        type(domain, R.id.domain, DOMAIN.substring(0, DOMAIN.lastIndexOf('.')));
        click(domain, R.id.continuee);
        return waitForStarted(Login_Activity.class);
    }

    /** Opens the login screen from the launcher and submits these credentials. */
    protected static Login_Activity submitLogin(String user, String password) {
        Login_Activity login = openLogin();
        type(login, R.id.emailloginText, user);
        type(login, R.id.passwordloginText, password);
        click(login, R.id.btnSubmit);
        return login;
    }

    protected static MainView loginAs(String user, String password) {
        submitLogin(user, password);
        return waitForStarted(MainView.class);
    }

    /** Logs in as the seed agent and returns the main menu. */
    protected static MainView login() {
        return loginAs("suresh", "suresh123");
    }

    /** Logs in and opens the collection menu. */
    protected static CollectionAgentWise_Activity openCollection() {
        click(login(), R.id.btn_collectionAgentWise);
        return waitForStarted(CollectionAgentWise_Activity.class);
    }

    /** Picks the suggestion with this text, as a tap in the drop-down does: the text goes in, then the click. */
    protected static void pick(final AutoCompleteTextView box, final String text) {
        waitFor(new Until() {
            public boolean done() {
                ListAdapter adapter = box.getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    if (text.equals(adapter.getItem(i).toString())) {
                        return true;
                    }
                }
                return false;
            }
        });
        box.setText(text, false);
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /** Picks a name from a screen's suggestion box, once the screen has loaded its names. */
    protected static void pick(Activity activity, int id, String name) {
        final AutoCompleteTextView box = (AutoCompleteTextView) activity.findViewById(id);
        waitFor(new Until() {
            public boolean done() {
                return box.getOnItemClickListener() != null;
            }
        });
        box.setText(name);
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString().trim();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the printer in a print screen, waits for the print and returns what reached the printer. */
    protected static String printed(PrinterStandIn printer, Activity printScreen) throws Exception {
        printer.pickIn(printScreen);
        waitForToast("Print Success");
        return new String(printer.received(), StandardCharsets.ISO_8859_1);
    }

    /** Posts a request to the stand-in as the app does, with the logged-in agent's keys. */
    protected static JSONObject post(String endpoint, String wrapper, JSONObject keys) throws Exception {
        JSONObject body = new JSONObject(Utilities.loadPref(RuntimeEnvironment.getApplication(), "Login", ""));
        for (Iterator<String> k = keys.keys(); k.hasNext(); ) {
            String key = k.next();
            body.put(key, keys.get(key));
        }
        String reply = WebServices.postRequest("http://m." + DOMAIN + "/ChitcareServices.svc/" + endpoint,
                new JSONObject().put(wrapper, body), RuntimeEnvironment.getApplication());
        return new JSONObject(reply);
    }
}
