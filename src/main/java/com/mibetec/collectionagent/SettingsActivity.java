/*
 * Lets the user pick one of four printer types from a spinner and saves the chosen position as
 * text under the Printer preference, restoring that choice whenever the screen opens.
 */
package com.mibetec.collectionagent;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.mibetec.collectionagent.models.Utilities;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        getSupportActionBar().setTitle("Business Agent Wise");
        displayActionBar();

        setting_spnnr = (Spinner) findViewById(R.id.spinner1);
        ArrayAdapter arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, new String[]{"IPrint Marvel", "Amigos Bluetooth Device", "Renratra Bluetooth Device", "Epson Bluetooth Device"}) {
        };
        setting_spnnr.setAdapter(arrayAdapter);
        setting_spnnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored as text, so picking "Epson Bluetooth Device" saves "3".
                Utilities.savePref(getApplicationContext(), "Printer", String.valueOf(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // With nothing saved the default "0" selects the first entry; the stored value must be an
        // index within the four entries for setSelection.
        int printerValue = Integer.parseInt(Utilities.loadPref(getApplicationContext(), "Printer", "0"));
        setting_spnnr.setSelection(printerValue, false);
    }

    Spinner setting_spnnr;
}
