/*
 * Shared by the app's screens. displayActionBar colours the action bar through displayActionBarr
 * and adds the up arrow. setupHeader shows the "PERSONNAME" preference. The options menu logs out
 * or opens settings, appointments or visits.
 */
package com.mibetec.collectionagent;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mibetec.collectionagent.models.Utilities;

/**
 * The screens' common base: the action bar's colour and up button, the header with the company's
 * name, and the options menu with logout and the screens that no other screen opens.
 */
public class BaseActivity extends AppCompatActivity {

    public void displayActionBar() {
        displayActionBarr();
        // Needs a theme with an action bar, since getSupportActionBar is null otherwise.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void displayActionBarr() {
        // Color.parseColor throws IllegalArgumentException if Login_Activity.ACTION_BAR_COLOR is
        // not a colour string.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(Login_Activity.ACTION_BAR_COLOR)));
    }

    public void setupHeader() {
        TextView person_name = (TextView) findViewById(R.id.person_name);
        // Layouts without this view are left alone.
        if (person_name != null) {
            person_name.setText(Utilities.loadPref(this, "PERSONNAME", ""));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logout_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.main_logout:
                // The saved "Login" preference is overwritten with null before the login screen
                // opens.
                Utilities.savePref(getApplicationContext(), "Login", null);
                Toast.makeText(getApplicationContext(), "Logout successfully", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getApplicationContext(), Login_Activity.class);
                // CLEAR_TOP removes the screens above an existing login screen in the task, and
                // the EXIT extra goes along with the intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXIT", true);
                startActivity(intent);
                finish();
                return true;
            case R.id.main_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.main_appointments:
                startActivity(new Intent(this, MyTodayAppoint_Activity.class));
                return true;
            case R.id.main_visits:
                startActivity(new Intent(this, VisitsEntryAppoint_Activity.class));
                return true;
            // The up arrow acts as back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                // Items this menu does not know go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
