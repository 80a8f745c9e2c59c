/*
 * Lets a collection agent pick a subscriber by name and see that subscriber's outstanding self
 * chits in a list, while keeping an entered amount and a remaining balance in shared preferences.
 * onCreate builds the service address from saved preferences and starts a collection-limit request
 * and a name-autofill request. Each runs on its own thread and posts its result back through the
 * handler, so views change only on the main thread. Picking a name sets selectedAutoFillData,
 * which must be set before the outstanding-details request runs; its results feed a
 * SelfChitAdapter that reports a balance back through remainBalance. The static flag
 * Utilities.remainBalence, read in onCreate and onResume, decides whether the saved balance and
 * amount are restored or cleared.
 */
package com.mibetec.collectionagent;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.SelfChitAdapter;
import com.interfaces.RemainBalance;
import com.mibetec.collectionagent.models.AppLocationService;
import com.mibetec.collectionagent.models.AutoFIllInformation;
import com.mibetec.collectionagent.models.ColleAgentWise_Outstanding;
import com.mibetec.collectionagent.models.CollectionLimit;
import com.mibetec.collectionagent.models.Utilities;
import com.mibetec.collectionagent.models.WebServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfchitReciEntry_Activity extends BaseActivity implements RemainBalance{
    /**
     * Replaced by the details request's worker thread and read only inside the runnable that
     * thread posts, so the main thread sees the finished list.
     */
    private List<ColleAgentWise_Outstanding> agentsList = new ArrayList<ColleAgentWise_Outstanding>();
    private List<CollectionLimit> colleLimit = new ArrayList<CollectionLimit>();
    /**
     * Assigned on the autofill worker thread; the autocomplete is bound only after it is non-null,
     * so the name lookups that walk it run after it is set.
     */
    protected List<AutoFIllInformation> autofillitems;
    private List<AutoFIllInformation> autofillitemsSelf;
    /**
     * Set when a name is picked; updateSelfReciptEnrtyOutsatndingDetails sends its Enl_ID as PrID
     * and hands its TrNo to the adapter, and refuses to run while it is null.
     */
    protected AutoFIllInformation selectedAutoFillData;
    private ProgressDialog dialog;
    private String Baseurl;
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to that
     * thread's looper and every runnable posted to it touches views there.
     */
    private Handler handler = new Handler();
    JSONObject jObj_status;
    EditText slfReciEty_Amount_EditText;

    public int mYear;
    public int mMonth;
    public int mDay;
    int balAmtEditText;
    TextView Balance_Amount_txt;
    private RecyclerView getChiitValue_recycle_view;
    private SelfChitAdapter adapter;
    TextView selfReciEntry_noData_txtvew;
    AppLocationService appLocationService;
    EditText slfReciEty_Amount_edtxt;
    protected List<CollectionLimit> Collection;
    int Balanece;
    TableRow balence_row;
    TableRow normal_penalty_tablerow;
    TableRow mandatory_penalty_tablerow;
    TableLayout tableLayout;
    TableLayout selfReciEntry_ChqTableLayout;
    TableLayout seci_cashTableLayout;
    EditText mandotory_reciEty_penality_edttxt;
    ArrayAdapter<String> modeAdapter;
    Spinner selfRecipientMode_Spinner;

    TextView recptamtwise_penalty_btn;
    ImageView Img_ShowAddress2;
    EditText location_self_edttxt;
    int others;
    int subscription;
    int pending;
    int penalt;
    final ArrayList<String> customerNameList = new ArrayList<String>();
    int Total;
    int totalRecipient_amt;

    String Status = "1";
    /**
     * Stays "0" when the saved login JSON cannot be parsed or has no IsPenality key, because
     * getString throws and the exception is caught.
     */
    String getPenaltyStatus = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_reci_entry);
        getSupportActionBar().setTitle("Self Chits Reciept Entry");
        displayActionBar();
        setupHeader();
        Baseurl = Utilities.loadPref(this, "URLSecure", "") + "://m."
                + Utilities.loadPref(this, "BaseUrl", "")
                + "/ChitcareServices.svc";
        ((TextView) findViewById(R.id.person_name)).setText(Utilities.loadPref(SelfchitReciEntry_Activity.this, "PERSONNAME", ""));

        // One dialog serves all three requests and each dismisses it on finishing, so on start the
        // first of the two requests to finish hides it even if the other is still running.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        try {
            // The Login preference holds the agent's login record as JSON; it is parsed again as
            // the body of each request below.
            jObj_status = new JSONObject(Utilities.loadPref(getApplicationContext(), "Login", ""));
            getPenaltyStatus = jObj_status.getString("IsPenality");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getChiitValue_recycle_view = (RecyclerView) findViewById(R.id.recycler_view);
        Balance_Amount_txt = (TextView) findViewById(R.id.Balance_Amount_txt);
        slfReciEty_Amount_edtxt = (EditText) findViewById(R.id.slfReciEty_Amount_edtxt);
        balence_row = (TableRow) findViewById(R.id.balence_row);
        selfReciEntry_noData_txtvew = (TextView) findViewById(R.id.selfReciEntry_noData_txtvew);
        // The static flag is set by code outside this screen; when true, the balance saved under
        // RemainBalance is shown in the balance row.
        if (Utilities.remainBalence == true) {
            balence_row.setVisibility(View.VISIBLE);
            Balance_Amount_txt.setText(Utilities.loadPref(SelfchitReciEntry_Activity.this, "RemainBalance", ""));
        } else {
            balence_row.setVisibility(View.GONE);
        }
        // Only a non-empty balance is copied to RotationRemainBal, so an empty field never
        // overwrites a value saved earlier.
        if (Balance_Amount_txt.getText().length() != 0) {
            Utilities.savePref(SelfchitReciEntry_Activity.this, "RotationRemainBal", Balance_Amount_txt.getText().toString());
        }

        // Runs before the autofill request; both show and dismiss the same progress dialog.
        collectionLimitServiceCall();

        dialog.show();
        final JSONObject json = new JSONObject();
        try {
            // The login record is reused as the request body, with its AgentId copied as
            // CollAgntId; a record without AgentId throws here and no request is sent.
            JSONObject Temp = new JSONObject(Utilities.loadPref(getApplicationContext(), "Login",
                    ""));
            Temp.put("CollAgntId", Temp.getInt("AgentId"));
            Temp.put("Type", 6);
            Temp.put("Prefix", "");
            json.put("ChitRefAutoFillRequest", Temp);
            // The parsed name list comes from getAutoFIllInformationData, while the raw post to
            // ChitRefAutoFillInformation only decides failure: a null response is reported as a
            // connection problem even if the list was filled.
            new Thread() {
                public void run() {
                    autofillitems = WebServices.getAutoFIllInformationData(
                            json, SelfchitReciEntry_Activity.this, Baseurl);
                    final String res = WebServices.postRequest(Baseurl
                            + "/ChitRefAutoFillInformation", json,
                            SelfchitReciEntry_Activity.this);
                    // Results are applied through the handler because views may be changed only on
                    // the main thread.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            dialog.dismiss();
                            if (res == null) {
                                Toast.makeText(getApplicationContext(),
                                        "Please check your Internet Connection",
                                        Toast.LENGTH_LONG).show();
                                // These tables are not bound from the layout in this screen
                                if (tableLayout != null) {
                                    tableLayout.setVisibility(View.GONE);
                                }
                                if (seci_cashTableLayout != null) {
                                    seci_cashTableLayout.setVisibility(View.GONE);
                                }
                                if (selfReciEntry_ChqTableLayout != null) {
                                    selfReciEntry_ChqTableLayout.setVisibility(View.GONE);
                                }
                            } else if (autofillitems != null) {
                                // Bind the autocomplete text view with the loaded names
                                getSelfReciEntryAutocompleteTextView();
                            }
                        }
                    });
                }
            }.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Every edit of the amount is saved at once under InitialAmount, including edits made by
        // setText in code; clearing the field therefore also saves an empty amount.
        slfReciEty_Amount_edtxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String ReciepText = slfReciEty_Amount_edtxt.getText().toString();
                Utilities.savePref(SelfchitReciEntry_Activity.this, "InitialAmount", ReciepText);
            }
        });
    }

    /**
     * Names are listed in the order of autofillitems, but a pick is resolved by its text, not its
     * position, so when two subscribers share a name the first record with that name wins.
     */
    protected void getSelfReciEntryAutocompleteTextView() {
        List<String> items = new ArrayList<String>();
        for (AutoFIllInformation autofillitem : autofillitems) {
            items.add(autofillitem.getSubName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                SelfchitReciEntry_Activity.this,
                android.R.layout.select_dialog_item, items);
        final AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.slfReciEty_person_actv);
        textView.setAdapter(adapter);

        textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long arg3) {
                AutoCompleteTextView edit = (AutoCompleteTextView) findViewById(R.id.slfReciEty_person_actv);
                try {
                    // After a pick the field holds exactly the chosen name, which
                    // getSelectedInfoByName matches against SubName.
                    selectedAutoFillData = getSelectedInfoByName(edit.getText().toString());
                    if (selectedAutoFillData != null) {
                        // A new pick hides the balance and clears the amount before loading, so
                        // values shown for the previous subscriber do not carry over.
                        Balance_Amount_txt.setVisibility(View.GONE);
                        slfReciEty_Amount_edtxt.setFocusable(true);
                        balence_row.setVisibility(View.GONE);
                        slfReciEty_Amount_edtxt.setText("");
                        updateSelfReciptEnrtyOutsatndingDetails();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the first record whose group reference equals text exactly, or null when none does;
     * text must not be null, because equals is called on it.
     */
    private AutoFIllInformation getSelectedInfo(String text) {
        for (AutoFIllInformation autofillitem : autofillitems) {
            if (text.equals(autofillitem.getGrpRef())) {
                return autofillitem;
            }
        }
        return null;
    }

    /**
     * Same lookup by subscriber name, case-sensitive and first match wins; it returns null when
     * the typed text matches no loaded name.
     */
    private AutoFIllInformation getSelectedInfoByName(String text) {
        for (AutoFIllInformation autofillitem : autofillitems) {
            if (text.equals(autofillitem.getSubName())) {
                return autofillitem;
            }
        }
        return null;
    }

    /**
     * Sends the agent id as id under PersonIDRequest and stores the Collection_LimitResult object
     * as a JSON string under collectionLimit for other code to read.
     */
    protected void collectionLimitServiceCall() {
        dialog.show();
        final JSONObject json = new JSONObject();
        try {
            JSONObject Temp = new JSONObject(Utilities.loadPref(getApplicationContext(), "Login", ""));

            Temp.put("id", Temp.getInt("AgentId"));
            json.put("PersonIDRequest", Temp);

            new Thread() {
                public void run() {
                    final String response = WebServices.postRequest(Baseurl
                            + "/Collection_Limit", json, SelfchitReciEntry_Activity.this);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            dialog.dismiss();
                            // Any failure, including a null or unparsable response, is caught here
                            // and leaves the previously saved limit unchanged.
                            try {
                                JSONObject jSON = new JSONObject(response);
                                // A response without Collection_LimitResult is ignored rather than
                                // clearing the stored limit.
                                if (jSON.has("Collection_LimitResult")) {
                                    Utilities.savePref(getApplicationContext(), "collectionLimit", jSON.getJSONObject("Collection_LimitResult").toString());
                                }
                            } catch (Exception e) {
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
     * Requests the outstanding chits of the selected subscriber; with no selection it only puts an
     * error on the name field and sends nothing.
     */
    protected void updateSelfReciptEnrtyOutsatndingDetails() {

        final TextView textView = (TextView) findViewById(R.id.selfReciEntry_noData_txtvew);
        AutoCompleteTextView ptxtview = (AutoCompleteTextView) findViewById(R.id.slfReciEty_person_actv);
        if (selectedAutoFillData == null) {
            ptxtview.setError("Please select Person Name");
        } else {
            dialog.show();
            // The no-data text is hidden while loading and shown again below only if the result is
            // empty.
            textView.setVisibility(View.GONE);
            final JSONObject json = new JSONObject();
            try {
                JSONObject Temp = new JSONObject(Utilities.loadPref(getApplicationContext(),
                        "Login", ""));
                Temp.put("AgentId", Temp.getInt("AgentId"));
                // GrpId and EnlID are sent as 0 and the subscriber is identified only by PrID, the
                // Enl_ID of the selected record.
                Temp.put("GrpId", 0);
                Temp.put("EnlID", 0);
                Temp.put("PrID", selectedAutoFillData.getEnl_ID());
                Temp.put("Mode", 1);
                json.put("CollectionAgentWiseOutstandingDetailsRequest", Temp);

                new Thread() {
                    public void run() {
                        // The list comes from getOutstandList and the raw post to
                        // CollectionAgentOutstandingInformation serves only to detect failure, as
                        // in the autofill request.
                        agentsList = WebServices.getOutstandList(
                                json, SelfchitReciEntry_Activity.this, Baseurl);
                        final String res = WebServices.postRequest(Baseurl
                                + "/CollectionAgentOutstandingInformation", json,
                                SelfchitReciEntry_Activity.this);
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                dialog.dismiss();
                                if (res == null) {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "Please check your Internet Connection",
                                            Toast.LENGTH_LONG).show();
                                } else if (agentsList != null
                                        && agentsList.size() != 0) {
                                    selfReciEntry_noData_txtvew.setVisibility(View.GONE);
                                    getChiitValue_recycle_view.setVisibility(View.VISIBLE);
                                    // getTrNo must hold a decimal integer string, since
                                    // Integer.parseInt throws on anything else.
                                    int trNo = Integer.parseInt(selectedAutoFillData.getTrNo());
                                    // A new adapter is built for each pick; setCallBack registers
                                    // this activity so the adapter can report a balance through
                                    // remainBalance.
                                    adapter = new SelfChitAdapter(SelfchitReciEntry_Activity.this, agentsList, selectedAutoFillData.getEnl_ID(), trNo);
                                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(SelfchitReciEntry_Activity.this);
                                    adapter.setCallBack(SelfchitReciEntry_Activity.this);
                                    getChiitValue_recycle_view.setLayoutManager(mLayoutManager);
                                    getChiitValue_recycle_view.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    // Only a non-empty amount is saved, so an empty field leaves
                                    // InitialAmount as the watcher last stored it.
                                    if (slfReciEty_Amount_edtxt.getText().length() != 0) {
                                        Utilities.savePref(SelfchitReciEntry_Activity.this, "InitialAmount", slfReciEty_Amount_edtxt.getText().toString());
                                    }
                                } else {
                                    selfReciEntry_noData_txtvew.setVisibility(View.VISIBLE);
                                    getChiitValue_recycle_view.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }.start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the balance flag is set, the saved balance and amount are restored and the amount field
     * is made non-focusable so it cannot be edited; otherwise the balance is hidden and the amount
     * cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String RemainBalance = Utilities.loadPref(SelfchitReciEntry_Activity.this, "RemainBalance", "");
        balence_row = (TableRow) findViewById(R.id.balence_row);
        if (Utilities.remainBalence == true) {

            Balance_Amount_txt.setText(Utilities.loadPref(SelfchitReciEntry_Activity.this, "RemainBalance", ""));
            slfReciEty_Amount_edtxt.clearFocus();
            slfReciEty_Amount_edtxt.setFocusable(false);
            Balance_Amount_txt.setVisibility(View.VISIBLE);
            Balance_Amount_txt.setText(RemainBalance);
            // This setText fires the watcher, which writes the same value back to InitialAmount.
            slfReciEty_Amount_edtxt.setText(Utilities.loadPref(SelfchitReciEntry_Activity.this, "InitialAmount", ""));
            balence_row.setVisibility(View.VISIBLE);
            if (Balance_Amount_txt.getText().length() != 0) {
                Utilities.savePref(SelfchitReciEntry_Activity.this, "RotationRemainBal", Balance_Amount_txt.getText().toString());
            }

        } else {
            Balance_Amount_txt.setVisibility(View.GONE);
            slfReciEty_Amount_edtxt.setFocusable(true);
            balence_row.setVisibility(View.GONE);
            // Clearing here also fires the watcher, so InitialAmount is saved as empty.
            slfReciEty_Amount_edtxt.setText("");
        }
    }

    /**
     * A request still running when the screen goes, e.g. on rotation, leaves its progress dialog
     * showing; it is closed with the screen.
     */
    @Override
    protected void onDestroy() {
        dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Called by the adapter registered in updateSelfReciptEnrtyOutsatndingDetails; it shows the
     * given text as the balance but changes only the text view, leaving the row's visibility as it
     * was last set.
     */
    @Override
    public void remainBalance(String Status) {
        balence_row = (TableRow) findViewById(R.id.balence_row);
        Balance_Amount_txt.setVisibility(View.VISIBLE);
        Balance_Amount_txt.setText(Status);
    }

    /**
     * Asks before leaving; the dialog cannot be cancelled, so the user must choose. Yes goes back,
     * then clears the balance flag so the next opening starts without a restored balance, and
     * makes the amount field focusable again.
     */
    private void alert_Dialog() {
        alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("Are you sure, You want to close this?");
        alertDialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                onBackPressed();
                Utilities.remainBalence = false;
                slfReciEty_Amount_edtxt.setFocusable(true);
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.create().show();
    }
}
