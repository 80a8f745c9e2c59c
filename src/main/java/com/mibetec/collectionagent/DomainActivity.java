/*
 * Runs first-time setup: asks for the company domain and protocol, then checks them by calling the
 * CompanyPersonalDetails service on the "m." host of that domain. On success it stores the scheme,
 * domain and returned company name in preferences for later screens, then opens login. After that,
 * the HasLogged_In flag sends later launches straight to login. The entered name is joined with a
 * suffix from a spinner, the radio group sets the scheme (default http), and the network call runs
 * on a worker thread whose result is applied through handler.
 */
package com.mibetec.collectionagent;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mibetec.collectionagent.models.Utilities;
import com.mibetec.collectionagent.models.WebServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DomainActivity extends AppCompatActivity {

    /**
     * Public and static, so the last entered domain stays reachable outside this instance; the
     * worker thread in getapi reads it after domainAction sets it.
     */
    public static String et_domain;
    EditText domain;
    private String urlsecure;
    private Handler handler= new Handler();
    private ProgressDialog dialog;
    private ProgressDialog domaindialog;
    private Spinner domdrop;
    Button continuee;
    private RadioGroup radioGroup;
    private RadioButton http,https;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_domain);
        // Remove title bar
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayShowTitleEnabled(false);
        supportActionBar.setDisplayShowHomeEnabled(false);

        supportActionBar.hide();
        domaindialog = new ProgressDialog(this);
        domaindialog.setMessage("Authenticating...");
        domaindialog.setIndeterminate(true);
        domaindialog.setCancelable(true);
        // Set after a successful domain check, so the setup screen is skipped on later launches
        // and this activity finishes before any view is wired.
        if(Utilities.getBooleanPref(this,"HasLogged_In",false)){
            startActivity(new Intent(this,Login_Activity.class));
            finish();

        }
        else {

            domain_method();

        }

    }

    private void domain_method(){
        domain = (EditText) findViewById(R.id.domain);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        http = (RadioButton) findViewById(R.id.http);
        https = (RadioButton) findViewById(R.id.https);
        // Matches the default when the radio selection has not changed; the listener below updates
        // it only on a change.
        urlsecure="http";


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if(http.isChecked()){

                    urlsecure="http";
                }
                else{
                    urlsecure="https";
                }

            }
        });
        continuee = (Button) findViewById(R.id.continuee);
        domdrop=(Spinner)findViewById(R.id.domdrop);

        List<String> list = new ArrayList<String>();
        list.add(".com");
        list.add(".net");
        list.add(".in");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        domdrop.setAdapter(dataAdapter);

        continuee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any previously stored domain on every tap; domainAction writes it again
                // only when a name was typed.
                Utilities.savePref(DomainActivity.this, "dom", "");
                domainAction();
            }

        });
    }
    protected void domainAction()
    {
        // The suffix is appended before trimming, so text "  acme" with ".com" selected becomes
        // "acme.com".
        et_domain = domain.getText().toString()+domdrop.getSelectedItem();
        et_domain=et_domain.trim();
        // The length test looks at the raw typed text, so the spinner suffix alone never passes.
        if(domain.getText().toString().length() > 0) {


            Utilities.savePref(this, "dom", et_domain);
            Utilities.domclass=this;
            getapi();



        } else {
            Toast.makeText(this, "Please provide domain name", Toast.LENGTH_SHORT).show();
        }
    }


    protected void getapi() {
        domaindialog.show();
        final JSONObject json = new JSONObject();
        JSONObject jsondata = new JSONObject();
        try {
            json.put("", "");
            // The post blocks, so it runs on a new thread; urlsecure and et_domain are read when
            // it runs, after domainAction has set the domain.
            new Thread() {
                public void run() {
                    final String response = WebServices
                            .postRequest(urlsecure+"://" + "m."
                                    + et_domain
                                    + "/ChitcareServices.svc/CompanyPersonalDetails",json,DomainActivity.this);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            domaindialog.dismiss();

                            // A null response is treated as a wrong domain name and leaves the
                            // user on this screen to retry.
                            if (response == null) {

                                Toast.makeText(getApplicationContext(), "Enter Domain Name Correctly",Toast.LENGTH_LONG).show();
                            } else {
                                try {
                                    JSONObject resultJson = new JSONObject(response);
                                    // The company name is read from CompnayName inside
                                    // CompanyPersonalDetailsResult; if either is missing, the
                                    // exception lands in the catch, nothing is saved and the user
                                    // is asked to check the domain.
                                    String personName = resultJson.getJSONObject("CompanyPersonalDetailsResult").get("CompnayName").toString();
                                    Utilities.savePref(DomainActivity.this, "URLSecure", urlsecure);
                                    Utilities.savePref(DomainActivity.this, "BaseUrl",et_domain);
                                    Utilities.savePref(DomainActivity.this, "PERSONNAME", personName);
                                    Intent intent = new Intent(DomainActivity.this, Login_Activity.class);
                                    startActivity(intent);

                                    // Written last, so only a check that reached this point makes
                                    // later launches skip setup.
                                    Utilities.savebooleanPref(DomainActivity.this,"HasLogged_In",true);
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                    Toast.makeText(DomainActivity.this, "Check your Domain Name/Internet Connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            }.start();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the app to the home screen instead of closing this activity, so the entered
        // setup state is kept.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


}
