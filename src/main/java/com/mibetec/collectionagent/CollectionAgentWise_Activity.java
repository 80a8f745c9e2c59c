/*
 * Presents the collection agent's menu of eight tiles. Most tiles simply open a screen, but
 * recipient entry and COS receipt are gated by the stored LoginValidate preference. When that flag
 * is anything other than "0", the tile records its destination in the shared static
 * Utilities.activity_flow and calls loginvalidatemethod. That method posts the agent id to the
 * server's Login_Validate endpoint on a worker thread and, back on the UI thread through handler,
 * either shows the server's refusal text or opens the recorded destination. The service base URL
 * is built once in onCreate from preferences stored by the domain setup screen, and the options
 * menu and back key lead to logout or MainView.
 */
package com.mibetec.collectionagent;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetec.collectionagent.models.Utilities;
import com.mibetec.collectionagent.models.WebServices;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionAgentWise_Activity extends BaseActivity {
    /**
     * Created while the activity is constructed on the main thread, so it binds to the main looper
     * and lets the worker thread hand its result back for UI work.
     */
    private Handler handler= new Handler();
    /**
     * Shared indeterminate spinner shown for the Login_Validate call; it is cancelable, so the
     * user can dismiss it while the worker thread still runs and its result is still handled.
     */
    private ProgressDialog dialog;
    private String Baseurl;
    /**
     * Read once in onCreate, so a change to the stored value takes effect only when this screen is
     * recreated.
     */
    private String loginvalidate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_agent_wise);
        getSupportActionBar().setTitle("Collection Agent Wise");
        displayActionBar();
        setupHeader();

        String securebase = Utilities.loadPref(this, "URLSecure", "");
        String base = Utilities.loadPref(this, "BaseUrl", "");
        // The address joins the stored scheme ("http" or "https"), "://", an "m." host label in
        // front of the stored domain, and the service path; empty preferences produce a malformed
        // address here rather than an error.
        Baseurl= securebase+"://" + "m." + base+"/ChitcareServices.svc";
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);

        ((TextView)findViewById(R.id.person_name)).setText(Utilities.loadPref(this, "PERSONNAME", ""));
        // Only the exact string "0" skips server validation; the empty default and any other value
        // force the Login_Validate round trip before recipient entry or COS receipt opens.
        loginvalidate= Utilities.loadPref(getApplicationContext(), "LoginValidate", "");


        ((LinearLayout)findViewById(R.id.btn_RecipientEntry)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try
                {
                    if(loginvalidate.equals("0"))
                    {

                        Intent i = new Intent(getApplicationContext(),
                                RecipientEntry_Activity.class);

                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);

                    }
                    else {
                        // The destination is kept in a static shared field rather than passed as
                        // an argument, so it must be set before the call; the response handler
                        // reads it later on the UI thread.
                        Utilities.activity_flow="rec";
                        loginvalidatemethod();
                    }

                }

                catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        ((LinearLayout)findViewById(R.id.btn_SelfChitRecipientEntry)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // Connectivity is checked before launching; when offline the user only sees a
                    // toast and no screen opens.
                    if(!WebServices.isNetworkAvailable(getApplicationContext()))
                    {
                        Toast.makeText(getApplicationContext(), "Please check your Internet Connection",Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent i = new Intent(getApplicationContext(),
                                SelfchitReciEntry_Activity.class);

                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);

                    }

                }

                catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        ((LinearLayout)findViewById(R.id.btn_OutstandingEntry)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    Intent i = new Intent(getApplicationContext(),
                            OutstandingEnquiry_Activity.class);

                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);

                }

                catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        ((LinearLayout)findViewById(R.id.btn_SelfChitOutstandingEntry)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    Intent i = new Intent(getApplicationContext(),
                            SelfchitOutStandingEnquiry_Activity.class);

                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);

                }

                catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        ((LinearLayout)findViewById(R.id.btn_MemberGroupEnquiry)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    Intent i = new Intent(getApplicationContext(),
                            MemberGroup_Activity.class);

                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);

                }

                catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        ((LinearLayout)findViewById(R.id.btn_CollcetionsTillNow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    Intent i = new Intent(getApplicationContext(),
                            CollectionTillNow_Activity.class);

                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);

                }

                catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        ((LinearLayout)findViewById(R.id.cosreceipt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    if(loginvalidate.equals("0"))
                    {

                        Intent i = new Intent(getApplicationContext(),
                                COSReceiptActivity.class);

                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                    else {
                        Utilities.activity_flow="cos";
                        loginvalidatemethod();
                    }

                }

                catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        ((LinearLayout)findViewById(R.id.btn_Collcetionsadvancereci)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    Intent i = new Intent(getApplicationContext(),
                            AdvanceReceipt_Activity.class);

                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);

                }

                catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });



    }



    /**
     * Builds the request body {"PersonCommonRequest": {"id": AgentId preference, "Mode": "1"}},
     * shows the dialog, then runs the blocking post off the main thread.
     */
    private void loginvalidatemethod(){

        dialog.show();
        final JSONObject json=new JSONObject();
        JSONObject personCommonRequest= new JSONObject();
        try {
            json.put("PersonCommonRequest", personCommonRequest);
            personCommonRequest.put("id", Utilities.loadPref(getApplicationContext(), "AgentId", ""));
            personCommonRequest.put("Mode", "1");
            // The network call blocks, so it runs on a plain thread; everything that touches views
            // or starts activities is posted back through handler.
            new Thread(){
                public void run(){
                    final String response = WebServices.postRequest(Baseurl+"/Login_Validate",json,CollectionAgentWise_Activity.this);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Dismissed first so the spinner clears on every outcome, including a
                            // null response or a parse failure.
                            dialog.dismiss();
                            try {

                                // A null response is read as a connectivity failure, and no screen
                                // opens.
                                if (response == null) {

                                    Toast.makeText(getApplicationContext(), "Check your Internet Connection", Toast.LENGTH_LONG).show();
                                    InputMethodManager input_methodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                                } else {


                                    try {

                                        JSONObject resultJson = new JSONObject(response);

                                        // Only an object whose id is exactly "1" counts as a
                                        // refusal and shows its res text. A response without
                                        // Login_ValidateResult falls through to navigation. If the
                                        // object exists but has no id, getString throws and the
                                        // catch below only logs it, so nothing opens.
                                        if (resultJson.has("Login_ValidateResult")
                                                && resultJson.getJSONObject("Login_ValidateResult").getString("id").equals("1")) {
                                            String message = resultJson.getJSONObject("Login_ValidateResult").getString("res");
                                            Toast.makeText(CollectionAgentWise_Activity.this, "" + message, Toast.LENGTH_SHORT).show();
                                        } else {

                                            // Only "rec" selects recipient entry; the else branch
                                            // covers every other stored flow, including "cos".
                                            if(Utilities.activity_flow.equals("rec")){
                                                Intent intent=new Intent(getApplicationContext(),RecipientEntry_Activity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);

                                            }

                                            else {
                                                Intent intent=new Intent(getApplicationContext(),COSReceiptActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                            }
                                        }
                                    }

                                    catch(Exception e){

                                        e.printStackTrace();
                                    }

                                }

                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }.start();



        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Inflates the logout menu; returning true makes it visible.
     */
    @Override
    public boolean  onCreateOptionsMenu(final Menu menu) {

        final MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.logout_menu, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        final MenuItem item = menu.findItem(R.id.main_logout);

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {

            case R.id.main_logout:
                // Overwrites the stored Login value with null before leaving; finish() afterwards
                // removes this screen so back cannot return to it.
                Utilities.savePref(getApplicationContext(), "Login", null);
                Toast.makeText(getApplicationContext(), "Logout successfully", Toast.LENGTH_LONG)
                        .show();
                Intent intet = new Intent(getApplicationContext(), Login_Activity.class);
                intet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intet.putExtra("EXIT", true);
                startActivity(intet);
                finish();
                return true;
            // The up arrow does not pop the stack; it starts MainView fresh and finishes this
            // screen, the same route as the back key below.
            case android.R.id.home:
                startActivity(new Intent(this, MainView.class));
                finish();
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        // Back always leads to a new MainView rather than to whatever screen launched this one.
        startActivity(new Intent(this, MainView.class));

        finish();

    }





}
