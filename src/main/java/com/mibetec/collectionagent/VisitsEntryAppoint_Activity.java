/*
 * Runs a screen for entering visit appointments against a chit group reference. onCreate builds
 * the service base address from saved preferences and fills three fixed-choice spinners. It then
 * requests the agent's autofill list on a worker thread; the result comes back through handler to
 * the main thread, which closes the shared progress dialog and attaches the list to the
 * group-reference box. Choosing a suggestion looks up the matching entry, shows its SubName and
 * starts a second worker request to GetAddress, whose first result fills the enquiry name, phone
 * and address fields. autofillitems and selectedAutoFillData carry state between these steps, so
 * the address request can only follow a loaded list and a pick.
 */
package com.mibetec.collectionagent;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetec.collectionagent.models.AutoFIllInformation;
import com.mibetec.collectionagent.models.GetAddress;
import com.mibetec.collectionagent.models.Utilities;
import com.mibetec.collectionagent.models.WebServices;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitsEntryAppoint_Activity extends BaseActivity {

    /**
     * Gets its suggestion adapter only after the autofill request returns a list, so typing before
     * then shows no suggestions.
     */
    AutoCompleteTextView visit_GroupRef_AutoComplTextView;
    /**
     * Set when a suggestion is clicked; updateMemberFields reads its Enl_ID to build the address
     * request.
     */
    protected AutoFIllInformation selectedAutoFillData;
    EditText visit_GroupRef_TextView, visit_Name_TextView, visit_EnquiryName_EditText, visit_PhoneNo_EditText, visit_Addres_EditText, visit_Remaks_EditText, visit_NextVisitDate_EditText,
            visit_Time_EditText, visit_Cancle_Button;
    /**
     * Written by the worker thread in onCreate and read on the main thread in the runnable that
     * thread posts afterwards; null is treated as no list.
     */
    protected List<AutoFIllInformation> autofillitems;
    Spinner visit_Mode_Spinner, visit_Remaks_Spinner;
    /**
     * Built once in onCreate; each request appends an endpoint name such as /GetAddress to it.
     */
    private String Baseurl;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * there, where views may be changed.
     */
    private Handler handler = new Handler();
    /**
     * Shared by both requests: shown before each worker thread starts and dismissed in the
     * runnable that thread posts.
     */
    private ProgressDialog dialog;
    Spinner visit_type_spr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visit_entry_appoint);

        getSupportActionBar().setTitle("Visits Entry Appointments");
        displayActionBar();
        setupHeader();

        String secureScheme = Utilities.loadPref(this, "URLSecure", "");
        String url = Utilities.loadPref(this, "BaseUrl", "");

        Baseurl = secureScheme + "://m." + url + "/ChitcareServices.svc";

        TextView view = (TextView) findViewById(R.id.person_name);
        view.setText(Utilities.loadPref(this, "PERSONNAME", ""));

        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        // Cancelable, so the user can close it with Back; the later dismiss call in the callback
        // then has nothing left to close.
        dialog.setCancelable(true);

        visit_GroupRef_AutoComplTextView = (AutoCompleteTextView) findViewById(R.id.visit_grpRef_actv);
        visit_Name_TextView = (EditText) findViewById(R.id.visit_name_tv);
        visit_EnquiryName_EditText = (EditText) findViewById(R.id.visit_enqName_tv);
        visit_PhoneNo_EditText = (EditText) findViewById(R.id.visit_pheNo_tv);
        visit_Addres_EditText = (EditText) findViewById(R.id.visit_adrs_tv);
        visit_Mode_Spinner = (Spinner) findViewById(R.id.visit_mode_spr);
        visit_Remaks_EditText = (EditText) findViewById(R.id.visit_Remarks_editxt);
        visit_NextVisitDate_EditText = (EditText) findViewById(R.id.visit_nextVisitDate_tv);
        visit_Time_EditText = (EditText) findViewById(R.id.visit_time_tv);

        // Clears only the text fields; spinner choices and the selected autofill entry are kept.
        Button cancel_Button = (Button) findViewById(R.id.visit_cancle_btn);
        cancel_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                visit_GroupRef_AutoComplTextView.setText("");
                visit_Name_TextView.setText("");
                visit_EnquiryName_EditText.setText("");
                visit_PhoneNo_EditText.setText("");
                visit_Addres_EditText.setText("");
                visit_Remaks_EditText.setText("");
                visit_NextVisitDate_EditText.setText("");
                visit_Time_EditText.setText("");

            }
        });

        visit_type_spr = (Spinner) findViewById(R.id.visit_type_spr);

        // The listener below ignores selections, so the chosen option is only whatever the spinner
        // currently holds.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { "By Visit", "By Phone" }) {
        };

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        visit_type_spr.setAdapter(dataAdapter);

        visit_type_spr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        visit_Mode_Spinner = (Spinner) findViewById(R.id.visit_mode_spr);
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { "Collcetion", "New Business" }) {
        };

        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        visit_Mode_Spinner.setAdapter(dataAdapter1);

        visit_Mode_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Remarks
        visit_Remaks_Spinner = (Spinner) findViewById(R.id.visit_remaks_spinner);
        // Picking a remark copies its label into the remarks box and replaces any typed text; a
        // spinner also reports its initial selection, so the box starts filled with the first
        // option.
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { "Person Not Available", "Asked to come later", "Not Interested" }) {
        };

        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        visit_Remaks_Spinner.setAdapter(dataAdapter2);

        visit_Remaks_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent_View, View view, int position, long id) {
                String text = parent_View.getItemAtPosition(position).toString();
                EditText visit_Remarks_editxt = (EditText) findViewById(R.id.visit_Remarks_editxt);
                visit_Remarks_editxt.setText(text);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {


            }
        });

        // Stays up until the worker's posted runnable dismisses it or the user cancels it.
        dialog.show();
        final JSONObject json = new JSONObject();
        try {
            // The saved Login value is parsed as JSON and reused as the request body: AgentId is
            // copied to CollAgntId, Agenttype to Type, and Prefix is left empty, all wrapped under
            // ChitRefAutoFillRequest. A missing or non-numeric AgentId or Agenttype throws
            // JSONException, handled below, before any thread starts.
            JSONObject requestType = new JSONObject(
                    Utilities.loadPref(getApplicationContext(), "Login", ""));
            requestType.put("CollAgntId", requestType.getInt("AgentId"));
            requestType.put("Type", requestType.getInt("Agenttype"));
            requestType.put("Prefix", "");
            json.put("ChitRefAutoFillRequest", requestType);
            // Network calls run on a new thread so the main thread is not blocked; results reach
            // the views only through handler.
            new Thread(){
                public void run() {
                    // Both calls send the same request body; autofillitems comes from the first
                    // call, while the raw string from the second is only checked for null.
                    autofillitems = WebServices.getAutoFIllInformationData(json, VisitsEntryAppoint_Activity.this, Baseurl);
                    final String res = WebServices.postRequest(Baseurl + "/ChitRefAutoFillInformation",json,VisitsEntryAppoint_Activity.this);
                    handler.post(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                            // A null response means the request failed; the runnable toasts and
                            // returns before the list is attached, even if autofillitems was
                            // filled.
                            if (res == null) {
                                Toast.makeText(getApplicationContext(),
                                        "Please check your Internet Connection",
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (autofillitems != null ) {
                                getDueVisitEntryAutocompleteTextView();
                            }

                        }
                    });
                }
            }.start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void getDueVisitEntryAutocompleteTextView() {
        // ArrayAdapter shows and filters items by toString, which for AutoFIllInformation returns
        // grpRef, so suggestions match on the group reference text.
        ArrayAdapter<AutoFIllInformation> adapter = new ArrayAdapter<AutoFIllInformation>(this,
                android.R.layout.select_dialog_item, autofillitems);
        visit_GroupRef_AutoComplTextView.setAdapter(adapter);
        visit_GroupRef_AutoComplTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // After a click the box holds the chosen item's toString, its grpRef, so the entry
                // is found again by that text.
                selectedAutoFillData = getSelectedInfo(visit_GroupRef_AutoComplTextView.getText().toString());
                if (selectedAutoFillData != null) {
                    TextView view = (TextView) findViewById(R.id.visit_name_tv);
                    view.setText(selectedAutoFillData.getSubName());

                    // Reached only with a non-null selection, which updateMemberFields relies on.
                    updateMemberFields();
                }

            }
        });

    }

    /**
     * Linear search over autofillitems that returns the first entry whose grpRef equals title, so
     * the earliest wins when references repeat; returns null when none matches.
     */
    private AutoFIllInformation getSelectedInfo(String title) {
        for (AutoFIllInformation auto : autofillitems) {
            if (title.equals(auto.getGrpRef())) {
                return auto;
            }
        }
        return null;
    }

    /**
     * The caller must have set selectedAutoFillData; this method posts the address request and
     * fills the member fields from its reply.
     */
    protected void updateMemberFields() {
        // get address

        dialog.show();
        // The request body is the stored Login JSON, plus id copied from the picked chit's Enl_ID
        // and Mode 1, wrapped under PersonsAddressRequest.
        final JSONObject json = new JSONObject();
        try {

            // Parsing the saved Login text throws JSONException if it is not a JSON object; the
            // catch below then prints it and no request is sent.
            JSONObject requestType = new JSONObject(Utilities.loadPref(
                    getApplicationContext(), "Login", ""));
            requestType.put("id", selectedAutoFillData.getEnl_ID());
            requestType.put("Mode", 1);
            json.put("PersonsAddressRequest", requestType);

            // Same pattern as onCreate: the network call runs on a worker thread and view updates
            // are posted to handler.
            new Thread() {
                public void run() {
                    final String res = WebServices.postRequest(Baseurl
                            + "/GetAddress", json, VisitsEntryAppoint_Activity.this);
                    handler.post(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                            if (res == null) {
                                Toast.makeText(getApplicationContext(),
                                        "Please check your Internet Connection",
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                            GetAddress info = null;

                            if (res != null) {
                                try {
                                    JSONObject obj = new JSONObject(res);
                                    // Only the first element of GetAddressResult is used. A
                                    // missing key leaves info null, and an empty array makes
                                    // getJSONObject(0) throw, which is caught; in both cases the
                                    // fields keep their current text.
                                    if (obj.has("GetAddressResult")) {
                                        JSONArray arry = obj.getJSONArray("GetAddressResult");
                                        JSONObject jObject = arry.getJSONObject(0);
                                        // GetAddress catches its own parse errors, so info is
                                        // non-null here even if some keys were missing.
                                        info = new GetAddress(jObject);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            if (info != null) {
                                updateVisitEntryTableView(info);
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
     * Copies Name, Mobile and Per_Address into the editable fields and overwrites their text;
     * GPS_Loc and PrId are not shown.
     */
    private void updateVisitEntryTableView(GetAddress info) {
        visit_EnquiryName_EditText.setText(info.getName());
        visit_PhoneNo_EditText.setText(info.getMobile());
        visit_Addres_EditText.setText(info.getPer_Address());
    }
}
