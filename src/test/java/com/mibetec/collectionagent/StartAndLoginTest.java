/*
 * Covers the way from launch to the main menu and back: the domain screen's checks, the login
 * screen's company name and logo, login success and failure, the remembered user name and logout.
 * Login results are checked through the "Login" shared pref, which holds a value after a good
 * login and is null after a failed one or after logout. Each test starts the app as Android does,
 * from the manifest's launcher intent, or opens the login screen directly.
 */
package com.mibetec.collectionagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;

import com.mibetec.collectionagent.models.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

public class StartAndLoginTest extends AppTestBase {

    @Test
    public void domainLeadsToLoginWithCompanyNameAndLogo() {
        // The company name must already be on the screen when it opens, while the logo arrives
        // later, so only the logo is waited for.
        final Login_Activity login = openLogin();
        assertEquals("Demo Chits Pvt Ltd", ((TextView) login.findViewById(R.id.cmpname)).getText().toString());
        waitFor(new Until() {
            public boolean done() {
                // Picasso's dispatcher hands results over after a delay on its own looper, which
                // runs on Robolectric's clock
                ShadowSystemClock.advanceBy(Duration.ofMillis(50));
                return ((ImageView) login.findViewById(R.id.imglogo)).getDrawable() != null;
            }
        });
        // once the domain is set, the launcher goes straight to login
        launch();
        waitForStarted(Login_Activity.class);
    }

    @Test
    public void domainMustBeGivenAndKnown() {
        DomainActivity domain = launch();
        click(domain, R.id.continuee);
        waitForToast("Please provide domain name");
        // A domain that is typed but not known gives a different message from an empty one.
        type(domain, R.id.domain, "nochits");
        click(domain, R.id.continuee);
        waitForToast("Enter Domain Name Correctly");
    }

    @Test
    public void httpsEndsInTheDomainMessageSinceTheStandInServesHttpOnly() {
        DomainActivity domain = launch();
        ((RadioButton) domain.findViewById(R.id.https)).setChecked(true);
        // The domain with the part after its last dot cut off, so "a.com" would become "a"; with
        // https checked the lookup fails with the same message as an unknown domain.
        type(domain, R.id.domain, DOMAIN.substring(0, DOMAIN.lastIndexOf('.')));
        click(domain, R.id.continuee);
        waitForToast("Enter Domain Name Correctly");
        // No dialog may be left open once the lookup has failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void seedAgentReachesMainMenu() {
        MainView main = login();
        assertEquals("Demo Chits Pvt Ltd", ((TextView) main.findViewById(R.id.person_name)).getText().toString());
    }

    @Test
    public void wrongPasswordFails() {
        Login_Activity login = submitLogin("suresh", "wrong");
        waitForToast("Login failed");
        // A failed login stores nothing under the Login pref.
        assertNull(Utilities.loadPref(login, "Login", null));
    }

    @Test
    public void rememberMeKeepsTheUserNameButNotThePassword() {
        Login_Activity login = openLogin();
        ((CheckBox) login.findViewById(R.id.remember_checkk)).setChecked(true);
        type(login, R.id.emailloginText, "suresh");
        type(login, R.id.passwordloginText, "suresh123");
        click(login, R.id.btnSubmit);
        waitForStarted(MainView.class);
        // Every value in the Pref-Values store is checked, so the password may not be saved under
        // any key.
        assertFalse(login.getSharedPreferences("Pref-Values", Context.MODE_PRIVATE).getAll().containsValue("suresh123"));

        // A new login screen reads only what was saved, so a ticked box and the user name here
        // prove they were kept, while the empty password field proves it was not.
        Login_Activity again = Robolectric.buildActivity(Login_Activity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.remember_checkk)).isChecked());
        assertEquals("suresh", text(again, R.id.emailloginText));
        assertEquals("", text(again, R.id.passwordloginText));
    }

    @Test
    public void logoutReturnsToLogin() {
        MainView main = login();
        // The logout item is clicked through the activity's options menu, and it must both return
        // to login and remove the saved Login pref.
        shadowOf(main).clickMenuItem(R.id.main_logout);
        waitForStarted(Login_Activity.class);
        assertNull(Utilities.loadPref(main, "Login", null));
    }

    private static DomainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Builds the intent from the package's launcher entry in the manifest, as the home screen
        // does, but the activity built is always DomainActivity; when a domain is already set,
        // that screen starts the login screen itself.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(DomainActivity.class, intent).setup().get();
    }
}
