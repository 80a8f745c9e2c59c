/*
 * Hub screen opened after a successful login: it sets the title, applies the action bar colour and
 * header, shows the saved person name, and its two buttons open the collection-agent and
 * business-agent screens.
 */
package com.mibetec.collectionagent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetec.collectionagent.models.Utilities;

public class MainView extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_viewcollection);
        getSupportActionBar().setTitle("Mainview");
        displayActionBarr();
        setupHeader();
        TextView person_name = (TextView) findViewById(R.id.person_name);
        // Reads the same PERSONNAME preference the login screen shows; if it is unset, the name is
        // shown as empty text.
        String personname = Utilities.loadPref(this, "PERSONNAME", "");
        person_name.setText(personname);
        LinearLayout btn_collectionAgentWise = (LinearLayout) findViewById(R.id.btn_collectionAgentWise);
        btn_collectionAgentWise.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent callIntent = new Intent(getApplicationContext(), CollectionAgentWise_Activity.class);
                    // With CLEAR_TOP, if the target is already in the task, the activities above
                    // it are closed rather than a new screen being stacked on them at each tap.
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(callIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        LinearLayout btn_businessAgentWise = (LinearLayout) findViewById(R.id.btn_businessAgentWise);
        btn_businessAgentWise.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent callIntent = new Intent(getApplicationContext(), BusinessAgentWise_Activity.class);
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(callIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes to the home screen rather than closing this screen, so the app is left running
        // in the background.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
