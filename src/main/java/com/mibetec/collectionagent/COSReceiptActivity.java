/*
 * Records a COS receipt against a chit enrollment. The collector types a group reference, and a
 * background request fetches matching entries. These are shown in a popup list, and the chosen
 * one, delivered through callsetData, fills Enl_ID and Tr_Number. It is then checked by
 * Login_Validate before its outstanding details fill the table and the amount fields. Text
 * watchers keep the subscription field equal to receipt amount minus the others fee. Saving may
 * first check the agent's collection limit, then posts COSReceiptInsert, fetches the print format
 * into the "Print" preference and opens the printer screen chosen by the "Printer" preference.
 * Every request runs on its own thread and hands its result back through the shared handler, and
 * the fields Enl_ID, TRId, others, penalt and noticeCharges carry state from one step to the next.
 */
package com.mibetec.collectionagent;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.GroupRefSelectAdapter;
import com.amigos.AmigosPrintActivity;
import com.epson.receiptprint.EPSONPrintActivity;
import com.renratra.pride.PrintActivity;
import com.example.admin.printtst.BluetoothChat;
import com.example.admin.printtst.Variables;
import com.interfaces.SelectGrpREf;
import com.mibetec.collectionagent.models.AppLocationService;
import com.mibetec.collectionagent.models.AutoFIllInformation;
import com.mibetec.collectionagent.models.ColleAgentWise_Outstanding;
import com.mibetec.collectionagent.models.LocationAddress;
import com.mibetec.collectionagent.models.PrintList;
import com.mibetec.collectionagent.models.Utilities;
import com.mibetec.collectionagent.models.WebServices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SelectGrpREf so the group-reference list adapter can hand the chosen entry back
 * through callsetData, and View.OnClickListener so the cancel and scan icons share one click
 * method keyed on view id.
 */
public class COSReceiptActivity extends BaseActivity implements SelectGrpREf, View.OnClickListener {

    /**
     * One progress dialog is shared by every request: each caller shows it before starting its
     * thread, and the runnable posted back to the handler dismisses it.
     */
    private ProgressDialog dialog;
    /**
     * Created in onCreate on the main thread, so every runnable the worker threads post through it
     * runs on the UI thread, where views may be touched.
     */
    private Handler handler;
    /**
     * Service root built once in onCreate from two preferences; every endpoint path such as
     * "/COSReceiptInsert" is appended to it.
     */
    private String Baseurl;
    private List<ColleAgentWise_Outstanding> outStandList;
    private List<AutoFIllInformation> autoFillInformations;
    private List<String> informationValues;
    /**
     * key is the "Key" extra from the starting intent; when present it prefills the group
     * reference field and starts a search at once.
     */
    private String key,exist="0",heading,ref_no="0";
    private EditText grp_ref_edttxt;
    private RecyclerView warehouse_recycleview;
    private TextView grp_ref_textview_selection,name_refTv;
    private TableLayout reciEntry_TableLayout;
    private TextView reciEntry_noData_TextView;
    protected AutoFIllInformation selectedAutoFillData;
    private Spinner spinner;
    private TextView grp_ref_go_btn;
    private Button grp_ref_popup;
    Spinner reciEnryPayMode_Spinner,recipiMode_Spinner;
    /**
     * Dialog field*/
    private ImageButton close_btn;
    private Dialog popup_dialog;
    private AutoCompleteTextView grp_refe_actv_popup;
    /**
     * Transaction number of the chosen entry, taken from getTrNo in callsetData and sent as
     * "TRNumber" in both save requests.
     */
    private String Tr_Number;
    /**
     * Search results for the typed prefix. chiRefServiceCall clears it and then replaces it with
     * the list returned on its worker thread; the dropdown and getSelectedInfo read it.
     */
    protected List<AutoFIllInformation> autofillitems;
    EditText reciEtyReciAmount_EditText,reciEtyPenality_EditText,reciEtySubScription_EditText,mandotory_reciEty_penality_edttxt;
    private View popupView;
    private PopupWindow grp_Ref_Textview_popup;
    /**
     * Enrollment id of the chosen entry as a string. A null or empty value blocks the save and
     * penalty buttons, and receiptAmtWisePenality parses it as an int.
     */
    private String Enl_ID;
    /**
     * Last value parsed from the others field by a watcher, 0 when that field is empty or not a
     * number; savingAction sends this field, not the text box, as "Others".
     */
    int others;
    int recptAmt;
    int totalRecipient_amt;
    /**
     * Last penalty parsed by a watcher; doShortValidation compares it with noticeCharges, but it
     * never enters the subscription sum.
     */
    int penalt;
    /**
     * Parsed from the last outstanding row in updateReciptEntryTableView; while it is above 0,
     * doShortValidation refuses a penalty above 100.
     */
    private int noticeCharges;
    /**
     * Remaining collection limit from the Collection_Limit response, compared against the receipt
     * amount before a cash save.
     */
    private Double balance;
    private ImageView cancel;
    ImageView Img_ShowAddress,scanqr;
    EditText lacation_rec_edttxt;
    /**
     * TRId holds the transaction id returned by a successful insert and is read by
     * printServiceCall to request that receipt's print format.
     */
    int type, pending,TRId;
    AppLocationService appLocationService;
    /**
     * Filled by the address button from the network or GPS fix; they stay 0.0 when the button was
     * never used and are sent as is with each save.
     */
    double latitude,longitude;
    public int mYear, mMonth, mDay;
    String Status="1";
    private String BILL;
    /**
     * str and BILL are working buffers for print_iprintmethod while it turns print lines into
     * bytes.
     */
    private String str, loginvalidate,trim_str;
    /**
     * Value of "IsPenality" from the saved login JSON. It stays null if that preference can't be
     * parsed, and then the save button goes no further than its group check.
     */
    String getPenaltyStatus;
    JSONObject jObj_status;
    TextView recptamtwise_penalty_btn;
    TableRow normal_penalty_tablerow,mandatory_penalty_tablerow;

    /**
     * Scratch text for the others watcher: the penalty string it chose between the normal and
     * mandatory penalty fields.
     */
    String penalty_text_watcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_o_s_receipt);
        getSupportActionBar().setTitle("COS Receipt");
        displayActionBar();
        setupHeader();

        handler = new Handler();
        autoFillInformations = new ArrayList<>();
        outStandList = new ArrayList<>();
        informationValues = new ArrayList<>();
        autofillitems = new ArrayList<>();
        // Scheme from "URLSecure", then "://m.", then the host from "BaseUrl", then the service
        // path; empty preferences give an address with nothing before or after "://m.".
        Baseurl = Utilities.loadPref(COSReceiptActivity.this, "URLSecure", "") + "://m." + Utilities.loadPref(COSReceiptActivity.this, "BaseUrl", "") + "/ChitcareServices.svc";
        key = getIntent().getStringExtra("Key");
        dialog = new ProgressDialog(COSReceiptActivity.this);
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        // Cancelable, so the user can close it while a request runs; the worker thread still
        // finishes and its posted runnable still dismisses it and applies the result.
        dialog.setCancelable(true);
        // get penalty status from shared preference
        try {
            // The "Login" preference holds the login response as JSON; a missing or malformed
            // value throws here and leaves getPenaltyStatus null.
            jObj_status = new JSONObject(Utilities.loadPref(getApplicationContext(), "Login", ""));
            getPenaltyStatus = jObj_status.getString("IsPenality");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        scanqr = (ImageView) findViewById(R.id.scanqr);
        scanqr.setOnClickListener(this);
        reciEntry_noData_TextView = (TextView) findViewById(R.id.reciEntry_noData_txtvew);

        normal_penalty_tablerow = (TableRow) findViewById(R.id.normal_penalty_tablerow);
        mandatory_penalty_tablerow = (TableRow) findViewById(R.id.mandatory_penalty_tablerow);
        mandotory_reciEty_penality_edttxt = (EditText) findViewById(R.id.mandotory_reciEty_penality_edttxt);
        recptamtwise_penalty_btn = (TextView) findViewById(R.id.recptamtwise_penalty_btn);
        // A "true" flag (any letter case) shows the mandatory penalty row. Both branches hide the
        // receipt-amount-wise penalty button, so its click handler below can only run if something
        // else makes it visible.
        if (getPenaltyStatus != null) {

            if (getPenaltyStatus.equalsIgnoreCase("true")) {
                mandatory_penalty_tablerow.setVisibility(View.VISIBLE);
                recptamtwise_penalty_btn.setVisibility(View.GONE);
            } else {
                mandatory_penalty_tablerow.setVisibility(View.GONE);
                recptamtwise_penalty_btn.setVisibility(View.GONE);
            }

        }


        name_refTv = (TextView) findViewById(R.id.name_refTv);
        reciEntry_TableLayout = (TableLayout) findViewById(R.id.reciEntry_Tbl);
        reciEnryPayMode_Spinner = (Spinner) findViewById(R.id.reci_pay_mode_spr);

        reciEtyPenality_EditText = (EditText) findViewById(R.id.reciEty_penality_edttxt);
        reciEtyReciAmount_EditText = (EditText) findViewById(R.id.reciEty_reciAmount_edttxt);
        reciEtySubScription_EditText = (EditText) findViewById(R.id.reciEty_subscription_edttxt);

        grp_ref_edttxt = (EditText) findViewById(R.id.grp_ref_edttxt);
        grp_ref_go_btn = (TextView) findViewById(R.id.grp_ref_go_btn);
        // Must run after reciEnryPayMode_Spinner is looked up just above, since paymentMode
        // attaches its adapter to that spinner.
        paymentMode();

        // The text watcher is added only further down, so this setText starts no search; the
        // explicit call below does it when a key came with the intent.
        grp_ref_edttxt.setText(key);
        if (key != null) {
            grp_ref_edttxt.setTextColor(getResources().getColor(R.color.White));
            chiRefServiceCall(grp_ref_edttxt.getText().toString());
        }

        // Searches as the collector types, with the same popup rules as the go button.
        grp_ref_edttxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A search needs at least four characters: "AB12" starts one, "AB1" does not. If
                // the popup is already showing, this edit only dismisses it and starts no new
                // request.
                if (s.toString().length() >= 4) {
                    if (grp_Ref_Textview_popup != null) {
                        if (!grp_Ref_Textview_popup.isShowing()) {
                            if (grp_ref_edttxt.getText().toString().length() > 0) {
                                chiRefServiceCall(grp_ref_edttxt.getText().toString());
                            }
                        } else {
                            grp_Ref_Textview_popup.dismiss();
                        }

                    } else {
                        if (grp_ref_edttxt.getText().toString().length() > 0) {
                            chiRefServiceCall(grp_ref_edttxt.getText().toString());
                        }
                    }
                }
            }
        });
        grp_ref_go_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first so the result popup isn't covered; the branches below
                // then mirror the text watcher without its four-character minimum.
                InputMethodManager imm = (InputMethodManager) getSystemService(COSReceiptActivity.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (grp_Ref_Textview_popup != null) {
                    if (!grp_Ref_Textview_popup.isShowing()) {
                        if (grp_ref_edttxt.getText().toString().length() > 0) {
                            chiRefServiceCall(grp_ref_edttxt.getText().toString());
                        }
                    } else {
                        grp_Ref_Textview_popup.dismiss();
                    }
                } else {
                    if (grp_ref_edttxt.getText().toString().length() > 0) {
                        chiRefServiceCall(grp_ref_edttxt.getText().toString());
                    }
                }
            }
        });
        grp_ref_textview_selection = (TextView) findViewById(R.id.grp_ref_spinner_selection);
        // Tapping the field reopens or closes the dropdown over the current autofillitems without
        // a new request; an empty field does nothing.
        grp_ref_edttxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (grp_Ref_Textview_popup != null) {
                       if (grp_ref_edttxt.getText().toString().length() > 0) {
                        if (!grp_Ref_Textview_popup.isShowing()) {
                            grp_Ref_Dropdown();
                        } else {
                            grp_Ref_Textview_popup.dismiss();
                        }
                    }
                }
                else {

                    if (grp_ref_edttxt.getText().toString().length() > 0) {
                        grp_Ref_Dropdown();
                    }
                }
            }
        });

        // lacation address...

        appLocationService = new AppLocationService(
                COSReceiptActivity.this);

        Img_ShowAddress = (ImageView) findViewById(R.id.Img_ShowAddress);
        lacation_rec_edttxt = (EditText) findViewById(R.id.lacation_rec_edttxt);

        Img_ShowAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both providers are read up front; the network fix is preferred, GPS is the
                // fallback, and with neither the settings prompt is shown.
                Location gpsLocation = appLocationService
                        .getLocation(LocationManager.GPS_PROVIDER);
                Location nwLocation = appLocationService
                        .getLocation(LocationManager.NETWORK_PROVIDER);

                if (nwLocation != null) {

                    latitude = nwLocation.getLatitude();
                    longitude = nwLocation.getLongitude();

                    LocationAddress locationAddress = new LocationAddress();
                    Geocoder geocoder;
                    String address = "";
                    // Geocoder lookup runs on the UI thread with a maximum of one result; an I/O
                    // or argument error lands in the catch below.
                    geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
                    try {
                        List<Address> addresses = geocoder.getFromLocation(
                                latitude,
                                longitude,
                                // get just a single address.
                                1);

                        if (addresses != null && addresses.size() > 0) {
                            Address address1 = addresses.get(0);
                            // Any exception is printed and leaves the location field unchanged.
                            address = Utilities.addressLines(address1);

                            lacation_rec_edttxt.setText(address);

                        }

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                } else if (gpsLocation != null) {

                    try {

                        latitude = gpsLocation.getLatitude();
                        longitude = gpsLocation.getLongitude();

                        LocationAddress locationAddress = new LocationAddress();
                        locationAddress.getAddressFromLocation(
                                latitude, longitude,
                                getApplicationContext(), new GeocoderHandler());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    showSettingsAlert();

                }
            }
        });

       // Local handles to the same views held in the fields above, captured by the watchers and
       // click handlers that follow.
       final EditText reciEtyReciAmount_EditText_COS = (EditText) findViewById(R.id.reciEty_reciAmount_edttxt);
       final EditText reciEtySubScription_EditText_COS = (EditText) findViewById(R.id.reciEty_subscription_edttxt);
       final EditText reciEtyPenality_EditText_COS = (EditText) findViewById(R.id.reciEty_penality_edttxt);
       final EditText others_EditText_COS = (EditText) findViewById(R.id.reciEty_others_edttxt);

        recptamtwise_penalty_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The server penalty lookup needs a chosen enrollment and a receipt amount; each
                // missing one gets its own toast.
                if (Enl_ID == null || Enl_ID.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please select Group reference", Toast.LENGTH_LONG).show();

                } else if (reciEtyReciAmount_EditText_COS.getText().toString().length() == 0) {

                    Toast.makeText(getApplicationContext(), "Please enter Recipient Amount", Toast.LENGTH_LONG).show();
                } else {

                    receiptAmtWisePenality();
                }
            }
        });
        // Any edit to the receipt amount resets the derived fields and warns when the amount
        // doesn't exceed the fee in the others field.
        reciEtyReciAmount_EditText_COS.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                EditText reciEtyOthers_EditText = (EditText) findViewById(R.id.reciEty_others_edttxt);
                // Clearing the mandatory penalty just after the subscription fires that field's
                // watcher, which refills the subscription: amount 500 with others 50 ends with 450
                // in the subscription field.
                reciEtySubScription_EditText_COS.setText("");
                mandotory_reciEty_penality_edttxt.setText("");
                try {
                    // Warns, without blocking, when the amount is positive but not above the fee:
                    // others 50 and amount 40 or 50 show the toast, 60 does not. An empty or
                    // non-numeric field throws and is silently ignored.
                    if (Integer.parseInt(s.toString()) > 0 && Integer.parseInt(s.toString()) <= Integer.parseInt(reciEtyOthers_EditText.getText().toString())) {
                        Toast.makeText(COSReceiptActivity.this, "Please Enter Receipt amount greater than EFee", Toast.LENGTH_SHORT).show();

                    }
                } catch (NumberFormatException e) {
                }
            }
        });

        // Recomputes the subscription whenever the normal penalty field changes.
        reciEtyPenality_EditText_COS.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                String receipt_amt = reciEtyReciAmount_EditText_COS.getText()
                        .toString();
                // Each value is reset to 0 before parsing, so an empty or non-numeric field counts
                // as 0 rather than keeping an older number.
                recptAmt = 0;
                try {
                    recptAmt = Integer.parseInt(receipt_amt);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                String penalty_amt = s.toString();
                penalt = 0;
                try {
                    penalt = Integer.parseInt(penalty_amt);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                String others_amt = others_EditText_COS.getText().toString();
                others = 0;
                try {
                    others = Integer.parseInt(others_amt);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Subscription is receipt minus others, and the penalty is left out: receipt 1000,
                // others 100 and any penalty give 900. When the receipt is 0 or not above others,
                // the subscription keeps whatever it held.
                if (recptAmt > 0 && recptAmt > others) {

                        totalRecipient_amt = recptAmt - others;
                        reciEtySubScription_EditText_COS.setText(String
                                .valueOf(totalRecipient_amt));
                }
            }
        });

        // Same recomputation for the mandatory penalty field. This field is also set by the server
        // penalty lookup and cleared by the amount watcher, and both of those edits land here.
        mandotory_reciEty_penality_edttxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                String receipt_amt = reciEtyReciAmount_EditText_COS.getText()
                        .toString();
                recptAmt = 0;
                try {
                    recptAmt = Integer.parseInt(receipt_amt);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                String penalty_amt = s.toString();
                penalt = 0;
                try {
                    penalt = Integer.parseInt(penalty_amt);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                String others_amt = others_EditText_COS.getText().toString();
                others = 0;
                try {
                    others = Integer.parseInt(others_amt);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (recptAmt > 0 && recptAmt > others) {

                    totalRecipient_amt = recptAmt - others;
                    reciEtySubScription_EditText_COS.setText(String
                            .valueOf(totalRecipient_amt));
                }
            }
        });


        // Recomputes the subscription when the fee changes, refreshing penalt from whichever
        // penalty field applies.
        others_EditText_COS.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String receipt_amt = reciEtyReciAmount_EditText_COS.getText().toString();
                recptAmt = 0;
                try {
                    recptAmt = Integer.parseInt(receipt_amt);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // With the flag "true" the mandatory field supplies the penalty. Otherwise the
                // normal field is used when it has text, else the mandatory one. A null flag
                // leaves penalt as it was.
                if (getPenaltyStatus != null) {
                    if (getPenaltyStatus.equalsIgnoreCase("true")) {
                        String penalty_amt = mandotory_reciEty_penality_edttxt.getText().toString();
                        penalt = 0;
                        try {
                            penalt = Integer.parseInt(penalty_amt);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {

                        if (reciEtyPenality_EditText_COS.getText().length() != 0) {
                            penalty_text_watcher = reciEtyPenality_EditText_COS.getText().toString();
                        } else {
                            penalty_text_watcher = mandotory_reciEty_penality_edttxt.getText().toString();
                        }

                        penalt = 0;
                        try {
                            penalt = Integer.parseInt(penalty_text_watcher);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }
                }

                String others_amt = s.toString();
                others = 0;
                try {
                    others = Integer.parseInt(others_amt);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Receipt 500 and others 50 put 450 in the subscription; receipt 50 and others 50
                // leave it unchanged.
                if (recptAmt > 0 && recptAmt > others) {

                        totalRecipient_amt = recptAmt - others;
                        reciEtySubScription_EditText_COS.setText(String.valueOf(totalRecipient_amt));
                }
            }
        });

         EditText reciEtyChqDate_EditText = (EditText) findViewById(R.id.reciEty_chqDate_edttxt);
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Prefills today's cheque date as dd/MM/yyyy, zero-padding day and month and adding 1
        // because Calendar months start at 0: day 5 of month index 2 becomes "05/03/" followed by
        // the year.
        reciEtyChqDate_EditText.setText(new StringBuilder().append(day <10? "0"+day : day )
                .append("/").append(month + 1 < 10? "0"+(month+1): month + 1)
                .append("/").append(year));
        // Read once here; any value other than "0" makes a cash save pass the collection-limit
        // check first.
        loginvalidate = Utilities.loadPref(getApplicationContext(), "LoginValidate", "");
        Button reciEtySaveBtn = (Button) findViewById(R.id.reciEty_saveBtn);
        reciEtySaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // No save without a chosen enrollment. After that, both penalty-flag branches run
                // identical steps: limit check and then save for cash when LoginValidate isn't
                // "0", a direct save otherwise. A null flag saves nothing.
                if (Enl_ID == null || Enl_ID.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please select Group reference", Toast.LENGTH_LONG).show();

                } else {

                    if (getPenaltyStatus != null) {

                        if (getPenaltyStatus.equalsIgnoreCase("true")) {

                            if (!loginvalidate.equals("0")) {
                                if (recipiMode_Spinner.getSelectedItemPosition() == 0) {
                                    balance_limit_method();

                                } else {
                                    savingAction();

                                }
                            } else {
                                savingAction();

                            }

                        } else {
                            // normal same method
                            if (!loginvalidate.equals("0")) {
                                if (recipiMode_Spinner.getSelectedItemPosition() == 0) {
                                    balance_limit_method();

                                } else {
                                    savingAction();

                                }
                            } else {
                                savingAction();

                            }
                        }

                    }

                }
            }
        });

        Button reciEtyCancleBtn = (Button) findViewById(R.id.reciEty_cancleBtn);
        // Clears the entry fields, including the prefilled cheque date. The others field is looked
        // up but keeps its value, and clearing the amount runs its watcher.
        reciEtyCancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                EditText reciEtyPenality_EditText_COS = (EditText) findViewById(R.id.reciEty_penality_edttxt);
                EditText reciEtyOthers_EditText = (EditText) findViewById(R.id.reciEty_others_edttxt);
                EditText reciEtyReciAmount_EditText_COS = (EditText) findViewById(R.id.reciEty_reciAmount_edttxt);

                EditText reciEtySubScription_EditText_COS = (EditText) findViewById(R.id.reciEty_subscription_edttxt);
                EditText reciEtyChqNo_Edittext = (EditText) findViewById(R.id.reciEty_chqNo_edttxt);
                EditText reciEtyChqDate_EditText = (EditText) findViewById(R.id.reciEty_chqDate_edttxt);

                EditText reciEtyBank_EditText = (EditText) findViewById(R.id.reciEty_bank_edttxt);
                EditText reciEtyPlace_EditText = (EditText) findViewById(R.id.reciEty_place_edttxt);
                EditText reciEtyLacation_EditText = (EditText) findViewById(R.id.lacation_rec_edttxt);

                reciEtyPenality_EditText_COS.setText("");
                reciEtyReciAmount_EditText_COS.setText("");

                reciEtySubScription_EditText_COS.setText("");
                reciEtyChqNo_Edittext.setText("");

                reciEtyChqDate_EditText.setText("");
                reciEtyBank_EditText.setText("");
                reciEtyPlace_EditText.setText("");
                reciEtyLacation_EditText.setText("");
            }
        });

        ImageView reciEtyChangeDate_ImgView = (ImageView) findViewById(R.id.reciEty_ChangeDate_imgvew);
        reciEtyChangeDate_ImgView.setOnClickListener(new View.OnClickListener() {
            // Looked up when the listener object is created, after setContentView, so it refers to
            // the activity's cheque date field.
            EditText reciEtyChqDate_EditText = (EditText) findViewById(R.id.reciEty_chqDate_edttxt);

            @Override
            public void onClick(View v) {
                // The picker always opens on today, since mYear, mMonth and mDay are overwritten
                // before the dialog is built rather than kept from the last pick.
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        COSReceiptActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                Calendar newDate = Calendar.getInstance();
                                newDate.set(Calendar.YEAR, year);
                                newDate.set(Calendar.MONTH, monthOfYear);
                                newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                // Same dd/MM/yyyy pattern as the prefill in onCreate; the fixed
                                // locale keeps the digits and separators consistent regardless of
                                // the device language.
                                SimpleDateFormat format = new SimpleDateFormat(
                                        "dd/MM/yyyy", Locale.FRANCE);
                                reciEtyChqDate_EditText.setText(format.format(newDate
                                        .getTime()));

                                mDay = dayOfMonth;
                                mMonth = monthOfYear;
                                mYear = year;
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();

            }
        });


        // receipt mode spinner

        recipiMode_Spinner = (Spinner) findViewById(R.id.recipiMode_spr);

        // Spinner Drop down elements
        List<String> recipiMode = new ArrayList<String>();
        // Order matters: code elsewhere tests position 0 as cash, 1 as cheque and 2 as NEFT/RTGS
        // to pick validation, payload and layout.
        recipiMode.add("Cash");
        recipiMode.add("Cheque");
        recipiMode.add("NEFT/RTGS");
        // data adapter
        ArrayAdapter<String> recipi_dataAdapter = new ArrayAdapter<String>(COSReceiptActivity.this, android.R.layout.simple_spinner_item, recipiMode) {
        };

        // Drop down layout style - list view with radio button
        recipi_dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        recipiMode_Spinner.setAdapter(recipi_dataAdapter);

        // Android reports the initial selection as well, so on start the cash position hides the
        // cheque table and clears its fields, including the prefilled date.
        recipiMode_Spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateChashOrChequeLayout();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        cancel = (ImageView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
    }

    //receiptAmt Wise Penality Service call
    private void receiptAmtWisePenality() {

        // A non-numeric Enl_ID throws and is caught by the outer catch, and an id of 0 skips the
        // request. In both cases the dialog is never shown.
        try {
            if (Integer.parseInt(Enl_ID) != 0) {
                dialog.show();
                JSONObject json = new JSONObject();
                JSONObject jObj = new JSONObject();

                try {
                    jObj.put("Rect_Amt", reciEtyReciAmount_EditText.getText().toString());
                    jObj.put("Enl_ID", Enl_ID);
                    json.put("ReceiptPenalityRequest", jObj);

                    Thread t = new Thread() {
                        public void run() {

                            final String response = WebServices.postRequest(Baseurl
                                    + "/ReceiptAmtWisePenality", json, COSReceiptActivity.this);
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    dialog.dismiss();

                                    if (response == null) {

                                        Toast.makeText(getApplicationContext(),
                                                "Please check your Internet Connection", Toast.LENGTH_LONG).show();

                                    } else {

                                        try {
                                            JSONObject obj = new JSONObject(response);
                                            if (obj.has("ReceiptAmtWisePenalityResult")) {
                                                obj = obj.getJSONObject("ReceiptAmtWisePenalityResult");

                                                String penltAmt = obj.getString("Pnlt_Amt");

                                                // Writing the server's penalty into the mandatory
                                                // field fires its watcher, which recomputes the
                                                // subscription.
                                                mandotory_reciEty_penality_edttxt.setText(penltAmt);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            });
                        }
                    };
                    t.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Function to show settings alert dialog On pressing Settings button will lauch Settings Options
     */
    protected void showSettingsAlert() {
        // Offers to open the system location settings when neither provider has a fix; cancelling
        // only closes the prompt.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle("SETTINGS");

        // Setting Dialog Message
        alertDialog.setMessage("Enable Location Provider! Go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Cancel clears the typed reference, name and outstanding table and hides the no-data
        // text; Enl_ID and Tr_Number keep the last chosen values.
        switch (v.getId()) {
            case R.id.cancel:

                TextView name_refTv = (TextView) findViewById(R.id.name_refTv);
                TableLayout reciEntry_outsatndingTbl = (TableLayout) findViewById(R.id.reciEntry_Tbl);
                name_refTv.setText("");
                grp_ref_edttxt.setText("");
                reciEntry_outsatndingTbl.removeAllViews();
                if(grp_Ref_Textview_popup !=null)
                    grp_Ref_Textview_popup.dismiss();
                reciEntry_noData_TextView.setVisibility(View.GONE);

                break;

            case R.id.scanqr:

                // Opens the scanner and finishes this screen, so returning means a new instance
                // that gets its reference through the "Key" extra.
                Intent intent= new Intent(COSReceiptActivity.this,CustomeScannerActivity.class);
                startActivity(intent);
                finish();

                break;

            default:
                break;
        }
    }

    // payment mode spinner
    private void paymentMode() {

        // Spinner Drop down elements
        List<String> paymentMode = new ArrayList<String>();
        // Position 1 (Daily) makes printServiceCall add the "isDaily" extra to the printer intent;
        // Monthly adds nothing.
        paymentMode.add("Monthly");
        paymentMode.add("Daily");
        // data adapter
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(COSReceiptActivity.this, android.R.layout.simple_spinner_item, paymentMode) {
        };

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        reciEnryPayMode_Spinner.setAdapter(dataAdapter);

        reciEnryPayMode_Spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }


    /**
     * Starts a group-reference search for prefix str and opens the dropdown over the results. The
     * request copies the saved login JSON and adds CollAgntId from its AgentId, Type "11" and
     * Prefix.
     */
    protected void chiRefServiceCall(String str) {
        if (autofillitems.size() > 0) {
            autofillitems.clear();
        }
        dialog.show();
        JSONObject json = new JSONObject();
        try {
            JSONObject jObj = new JSONObject(Utilities.loadPref(getApplicationContext(), "Login", ""));
            // org.json stores the object reference, so the keys added to jObj after this put still
            // appear in the sent request.
            json.put("ChitRefAutoFillRequest", jObj);
            jObj.put("CollAgntId", jObj.getInt("AgentId"));
            jObj.put("Type", "11");
            jObj.put("Prefix", str);

            Thread t = new Thread() {
                public void run() {
                    // Two calls go out for the same request: the list comes from the first, while
                    // the null check below uses the second's raw response to spot a network
                    // failure.
                    autofillitems = WebServices.getAutoFIllInformationData(json, COSReceiptActivity.this, Baseurl);
                    final String response = WebServices.postRequest(Baseurl + "/ChitRefAutoFillInformation", json, COSReceiptActivity.this);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            dialog.dismiss();

                            if (response == null) {
                                Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                            } else {
                                // Opens the dropdown only when the second call answered and the
                                // first returned a list; an empty list still reaches
                                // grp_Ref_Dropdown, which then shows nothing.
                                if (autofillitems != null) {
                                    grp_Ref_Dropdown();
                                }
                            }

                        }
                    });
                }
            };
            t.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds autofillitems to an AutoCompleteTextView and opens its list at once, since threshold 0
     * and showDropDown need no typing; a picked item's name comes from getSelectedInfo.
     */
    protected void getDueReciEntryAutocompleteTextView(String str) {

        ArrayAdapter<AutoFIllInformation> autoFillAdapter = new ArrayAdapter<AutoFIllInformation>(COSReceiptActivity.this, android.R.layout.select_dialog_item, autofillitems);
        TextView name_refTv = (TextView) findViewById(R.id.name_refTv);
        grp_refe_actv_popup.setThreshold(0);
        grp_refe_actv_popup.showDropDown();
        grp_refe_actv_popup.setText(str);
        grp_refe_actv_popup.setSelection(grp_refe_actv_popup.getText().length());
        name_refTv.setText("");
        grp_refe_actv_popup.setAdapter(autoFillAdapter);
        grp_refe_actv_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            AutoCompleteTextView grp_refe_actv = (AutoCompleteTextView) findViewById(R.id.grp_refe_actv);

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectedAutoFillData = getSelectedInfo(grp_refe_actv.getText().toString());

                if (selectedAutoFillData != null) {

                    TextView nameTV = (TextView) findViewById(R.id.name_refTv);
                    nameTV.setText(selectedAutoFillData.getSubName());

                }
            }
        });
    }

    /**
     * Linear search for the first entry whose group reference equals grpRef exactly, case
     * included; returns null when none matches or the list is empty.
     */
    private AutoFIllInformation getSelectedInfo(String grpRef) {

        AutoFIllInformation autoFillInformation = null;

        for (int i = 0; i < autofillitems.size(); i++) {
            if (grpRef.equals(autofillitems.get(i).getGrpRef())) {

                autoFillInformation = autofillitems.get(i);
                break;
            }
        }
        return autoFillInformation;
    }

    /**
     * Cheque and NEFT/RTGS show the cheque table. Cash hides it and empties its four fields, so a
     * cash payload sends empty cheque values.
     */
    protected void updateChashOrChequeLayout() {

        EditText reciEtyChqNo_Edittext = (EditText) findViewById(R.id.reciEty_chqNo_edttxt);
        EditText reciEtyChqDate_EditText = (EditText) findViewById(R.id.reciEty_chqDate_edttxt);
        EditText reciEtyBank_EditText = (EditText) findViewById(R.id.reciEty_bank_edttxt);
        EditText reciEtyPlace_EditText = (EditText) findViewById(R.id.reciEty_place_edttxt);
        TableLayout chqeTbleLayout = (TableLayout) findViewById(R.id.chqeTbleLayout);

        if (recipiMode_Spinner.getSelectedItemPosition() == 1 || recipiMode_Spinner.getSelectedItemPosition() == 2) {
            chqeTbleLayout.setVisibility(View.VISIBLE);

            reciEtyChqNo_Edittext.setVisibility(View.VISIBLE);
            reciEtyChqDate_EditText.setVisibility(View.VISIBLE);
            reciEtyBank_EditText.setVisibility(View.VISIBLE);
            reciEtyPlace_EditText.setVisibility(View.VISIBLE);
        } else {
            chqeTbleLayout.setVisibility(View.GONE);
            reciEtyChqNo_Edittext.setText("");
            reciEtyChqDate_EditText.setText("");
            reciEtyBank_EditText.setText("");
            reciEtyPlace_EditText.setText("");
        }
    }

    /**
     * Checks in order amount, subscription, cheque number, cheque date and bank, and marks only
     * the first empty one; the place field may be left empty.
     */
    protected boolean doLongValidation() {

        EditText reciEtyReciAmount_EditText = (EditText) findViewById(R.id.reciEty_reciAmount_edttxt);
        EditText reciEtySubScription_EditText = (EditText) findViewById(R.id.reciEty_subscription_edttxt);
        EditText reciEtyPenality_EditText = (EditText) findViewById(R.id.reciEty_penality_edttxt);
        EditText others = (EditText) findViewById(R.id.reciEty_others_edttxt);
        EditText reciEtyChqNo_Edittext = (EditText) findViewById(R.id.reciEty_chqNo_edttxt);
        EditText reciEtyChqDate_EditText = (EditText) findViewById(R.id.reciEty_chqDate_edttxt);
        EditText reciEtyBank_EditText = (EditText) findViewById(R.id.reciEty_bank_edttxt);
        EditText reciEtyPlace_EditText = (EditText) findViewById(R.id.reciEty_place_edttxt);

        if (reciEtyReciAmount_EditText.getText().length() == 0) {
            reciEtyReciAmount_EditText.setError("Please enter Amount");
            return false;
        } else if (reciEtySubScription_EditText.getText().length() == 0) {
            reciEtySubScription_EditText.setError("subScription amount is mandatory");
            return false;
        } else if (reciEtyChqNo_Edittext.getText().length() == 0) {
            reciEtyChqNo_Edittext.setError("Please enter Cheque Number");
            return false;
        } else if (reciEtyChqDate_EditText.getText().length() == 0) {

            reciEtyChqDate_EditText.setError("Please enter Cheque Date");
            return false;
        } else if (reciEtyBank_EditText.getText().length() == 0) {
            reciEtyBank_EditText.setError("Please enter Bank Name");
            return false;
        }
        return true;
    }

    protected boolean doShortValidation() {

        EditText reciEtySubScription_EditText = (EditText) findViewById(R.id.reciEty_subscription_edttxt);
        EditText others = (EditText) findViewById(R.id.reciEty_others_edttxt);
        EditText reciEtyReciAmount_EditText = (EditText) findViewById(R.id.reciEty_reciAmount_edttxt);
        EditText reciEtyBank_EditText = (EditText) findViewById(R.id.reciEty_bank_edttxt);
        EditText reciEtyPlace_EditText = (EditText) findViewById(R.id.reciEty_place_edttxt);

        // Checked first: with notice charges of 10 and a penalty of 150 the penalty field is
        // cleared and flagged, while a penalty of 100 passes. penalt holds whatever the last
        // watcher parsed.
        if (noticeCharges > 0 && penalt > 100) {
            reciEtyPenality_EditText.setText("");
            reciEtyPenality_EditText.setError("Please enter Penality or contact head office");
            return false;
        } else if (reciEtyReciAmount_EditText.getText().length() == 0) {
            reciEtyReciAmount_EditText.setError("Please enter Amount");
            return false;
        } else if (grp_ref_edttxt.getText().length() == 0) {
            grp_ref_edttxt.setError("Please enter Group Reference");
            return false;
        } else if (reciEtySubScription_EditText.getText().length() == 0) {
            reciEtySubScription_EditText.setError("subScription amount is mandatory");
            return false;
        }
        return true;
    }

    /**
     * Loads the outstanding rows for enrollment enlId. The request is the saved login JSON plus
     * AgentId, GrpId 0, EnlID, PrID 0 and Mode "2", and the rows are stored in outStandList before
     * the table is rebuilt on the UI thread.
     */
    protected void updateReciptEnrtyOutsatndingDetails(final String enlId) {
        AutoCompleteTextView reciEntry_promotAutoTV = (AutoCompleteTextView) findViewById(R.id.grp_refe_actv);



        dialog.show();
        reciEntry_noData_TextView.setVisibility(View.GONE);
        JSONObject json = new JSONObject();

        try {
            JSONObject jObj = new JSONObject(Utilities.loadPref(getApplicationContext(), "Login", ""));
            jObj.put("AgentId", jObj.getInt("AgentId"));
            jObj.put("GrpId", 0);
            jObj.put("EnlID", enlId);
            jObj.put("PrID", 0);
            jObj.put("Mode", "2");
            json.put("CollectionAgentWiseOutstandingDetailsRequest", jObj);

            Thread t = new Thread() {
                public void run() {

                    // May replace outStandList with null; updateReciptEntryTableView treats null
                    // like an empty list.
                    outStandList = WebServices.getOutstandList(json, COSReceiptActivity.this, Baseurl);

                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            dialog.dismiss();
                            EditText others = (EditText) findViewById(R.id.reciEty_others_edttxt);

                            updateReciptEntryTableView();

                        }
                    });
                }
            };
            t.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds one table row from common_cos_row showing group reference, others fee and due, each
     * behind a leading space.
     */
    @SuppressLint("InflateParams")
    private View getReciptEntryTable(ColleAgentWise_Outstanding outStand) {

        LayoutInflater inflater = getLayoutInflater();
        View row = inflater.inflate(R.layout.common_cos_row, null);
        TextView grpref_Tv = (TextView) row.findViewById(R.id.common_grpRef_Tv);
        grpref_Tv.setText(" " + outStand.getGrpRef());

        TextView pendinst_Tv = (TextView) row.findViewById(R.id.common_pendInst_Tv);
        pendinst_Tv.setText(" " + outStand.getOthers());

        TextView due_Tv = (TextView) row.findViewById(R.id.common_due_Tv);
        due_Tv.setText(" " + outStand.getDue());

        return row;
    }

    /**
     * Rebuilds the outstanding table with the header row first, then one row per entry, or shows
     * the no-data text when the list is null or empty.
     */
    protected void updateReciptEntryTableView() {

        EditText others = (EditText) findViewById(R.id.reciEty_others_edttxt);
        TextView reciEntry_noData_Textview = (TextView) findViewById(R.id.reciEntry_noData_txtvew);
        reciEntry_TableLayout.removeAllViews();
        LayoutInflater inflter = getLayoutInflater();
        View titleRow = inflter.inflate(R.layout.common_title_row, null);
        reciEntry_TableLayout.addView(titleRow);

        if (outStandList != null && outStandList.size() > 0) {



            for (ColleAgentWise_Outstanding outStand : outStandList) {
                reciEntry_TableLayout.addView(getReciptEntryTable(outStand));
                // Each row overwrites the others fee, the receipt amount and noticeCharges, so the
                // last row wins. Because both fields get the same value, the amount watcher shows
                // its fee warning and the subscription stays empty until the amount is raised:
                // others 50 and amount 50 fail the receipt-above-others test.
                others.setText(String.valueOf(outStand.getOthers()));
                EditText reciEtyReciAmount_EditText = (EditText) findViewById(R.id.reciEty_reciAmount_edttxt);
                reciEtyReciAmount_EditText.setText(String.valueOf(outStand.getOthers()));
                // Notice charges come back as text and are parsed as a whole number here.
                noticeCharges = Integer.parseInt(outStand.getNoticeCharges());

            }
        } else {
            reciEntry_noData_Textview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the print layout for the saved transaction (TRId, Mode 3) and keeps it in the
     * "Print" preference: the whole response object on success, null on a missing key, parse error
     * or no response.
     */
    private void printServiceCall() {

        JSONObject json = new JSONObject();
        JSONObject jObj = new JSONObject();
        try {

            json.put("ReceiptPrintRequestNew", jObj);
            jObj.put("TRId", TRId);
            jObj.put("Mode", 3);

            Thread thread = new Thread() {
                public void run() {

                    final String response = WebServices.postRequest(Baseurl + "/ReceiptPrintFormatNew", json, COSReceiptActivity.this);
                    if (response != null) {

                        try {

                            JSONObject jObj = new JSONObject(response);
                            if (jObj.has("ReceiptPrintFormatNewResult")) {

                                JSONArray json = new JSONArray(jObj.optString("ReceiptPrintFormatNewResult"));

                                for (int i = 0; i < json.length(); i++) {
                                }

                                Utilities.savePref(getApplicationContext(), "Print", jObj.toString());
                            } else {
                                Utilities.savePref(getApplicationContext(), "Print", null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utilities.savePref(getApplicationContext(), "Print", null);
                        }
                    } else {
                        Utilities.savePref(getApplicationContext(), "Print", null);
                    }
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            dialog.dismiss();
                            // Only proceeds when a print layout was stored. "Printer" "0", also
                            // the default when it is unset, first fills the byte buffer and opens
                            // BluetoothChat; "1" and "2" open their own print screens, and any
                            // other value opens the EPSON one.
                            Intent intent = null;

                            if (Utilities.loadPref(getApplicationContext(), "Print", null) != null) {
                                if(Utilities.loadPref(getApplicationContext(), "Printer", "0").equals("0")){
                                    print_iprintmethod();
                                    intent = new Intent(COSReceiptActivity.this, BluetoothChat.class);
                                }
                               else if(Utilities.loadPref(getApplicationContext(), "Printer", "0").equals("1")){
                                    intent = new Intent(COSReceiptActivity.this, AmigosPrintActivity.class);
                                }
                                else if(Utilities.loadPref(getApplicationContext(), "Printer", "").equals("2")){
                                    intent = new Intent(COSReceiptActivity.this, PrintActivity.class);
                                }
                                else{
                                    intent = new Intent(COSReceiptActivity.this, EPSONPrintActivity.class);
                                }
                                // Daily mode adds "isDaily" to the intent; both branches start the
                                // same printer screen.
                                if (reciEnryPayMode_Spinner.getSelectedItemPosition() == 1) {
                                    intent.putExtra("isDaily",true);
                                    startActivity(intent);
                                } else {
                                    startActivity(intent);
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Print Failed..", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            };
            thread.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Fills the shared Variables.ToSend buffer from the stored "Print" layout for the printer
     * screen, restarting counter at 0. The buffer begins with two fixed bytes, then each line adds
     * four fixed bytes followed by its characters.
     */
    private void print_iprintmethod() {

        Variables.counter = 0;
        Variables.ToSend[Variables.counter++] = 27;
        Variables.ToSend[Variables.counter++] = 33;

        try {
            JSONObject jObj_print = new JSONObject(Utilities.loadPref(this, "Print", ""));

            JSONArray json = new JSONArray(jObj_print.optString("ReceiptPrintFormatNewResult"));
            List<PrintList> printArry = new ArrayList<PrintList>();

            for (int i = 0; i < json.length(); i++) {

                Variables.ToSend[Variables.counter++] = 27;
                Variables.ToSend[Variables.counter++] = 33;
                Variables.ToSend[Variables.counter++] = 8;
                Variables.ToSend[Variables.counter++] = 10;

                // The first line is trimmed and sent with its own length logic; each later line
                // goes through fixedStr and is sent in full.
                if (i == 0) {

                    JSONObject jobj_print = json.getJSONObject(i);
                    PrintList printList = new PrintList();

                    printList.setChecksumvalue(jobj_print.getString("Checksumvalue"));
                    printArry.add(printList);


                    str = printArry.get(i).getChecksumvalue();
                    str = fixedStr(str);
                    final String Bill_Dues = str.trim();

                    // one byte per character of the trimmed header line
                    for (int n = 0; n < Bill_Dues.length(); n++) {

                        // BILL gets "\n" appended, but the loop runs to Bill_Dues.length(), so
                        // only the line's own characters are copied: a 10-character line sends 10
                        // bytes.
                        if (Bill_Dues.length() > 24) {
                            BILL = fixedStr(Bill_Dues) + "\n";
                            // The cast keeps only the low 8 bits of each char, so characters
                            // outside that range don't keep their value.
                            Variables.ToSend[Variables.counter++] = (byte) BILL.charAt(n);
                        } else {
                            BILL = fixedCenterStr(Bill_Dues, 24) + "\n";
                            Variables.ToSend[Variables.counter++] = (byte) BILL.charAt(n);
                        }
                    }
                } else {

                    JSONObject jobj_print = json.getJSONObject(i);
                    PrintList printList = new PrintList();

                    printList.setChecksumvalue(jobj_print.getString("Checksumvalue"));
                    printArry.add(printList);

                    str = printArry.get(i).getChecksumvalue();

                    str = fixedStr(str);

                    for (int n = 0; n < str.length(); n++) {
                        Variables.ToSend[Variables.counter++] = (byte) str.charAt(n);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String fixedCenterStr(String priBlll_No, int len_max) {

        String fixedBlll_No = priBlll_No;
        int len = len_max - priBlll_No.length();
        for (int k = 0; k < len / 2; k++)
            fixedBlll_No = fixedBlll_No;

        return fixedBlll_No;
    }

    /**
     * Picks a target width of 24, 48, 72 or 96 from the input length: 10 characters use 24, 30 use
     * 48, 80 use 96, and 96 or more are returned as given.
     */
    public String fixedStr(String priBill_No) {

        String fixedBill_No = priBill_No;

        if (priBill_No.length() < 24) {
            fixedBill_No = fixedStr(priBill_No, 24);
        } else if (priBill_No.length() < 48) {
            fixedBill_No = fixedStr(priBill_No, 48);
        } else if (priBill_No.length() < 72) {
            fixedBill_No = fixedStr(priBill_No, 72);
        } else if (priBill_No.length() < 96) {
            fixedBill_No = fixedStr(priBill_No, 96);
        }
        return fixedBill_No;
    }

    public String fixedStr(String priBill_No, int len_max) {

        String fixedBill_No = priBill_No;
        int len = len_max - priBill_No.length();
        for (int k = 0; k < len; k++)
            fixedBill_No = "" + fixedBill_No;

        return fixedBill_No;
    }

    /**
     * Validates and posts the receipt to COSReceiptInsert. The payload is the saved login JSON
     * plus the entry fields, location, coordinates and Agnt_ID. A success clears the form and
     * starts the print fetch. The two branches cover exclusive spinner positions, so at most one
     * runs per call.
     */
    protected void savingAction() {
        EditText reciEtyChqNo_Edittext = (EditText) findViewById(R.id.reciEty_chqNo_edttxt);
        EditText reciEtyChqDate_EditText = (EditText) findViewById(R.id.reciEty_chqDate_edttxt);
        EditText reciEtyBank_EditText = (EditText) findViewById(R.id.reciEty_bank_edttxt);
        EditText reciEtyPlace_EditText = (EditText) findViewById(R.id.reciEty_place_edttxt);
        EditText reciEtySubScription_EditText = (EditText) findViewById(R.id.reciEty_subscription_edttxt);

        EditText reciEtyPenality_EditText = (EditText) findViewById(R.id.reciEty_penality_edttxt);
        EditText reciEtyLacation_EditText = (EditText) findViewById(R.id.lacation_rec_edttxt);
        EditText others = (EditText) findViewById(R.id.reciEty_others_edttxt);
        EditText reciEtyReciAmount_EditText = (EditText) findViewById(R.id.reciEty_reciAmount_edttxt);

        // Cash: only the short validation applies, and the payload carries PayMode "0" with the
        // spinner position as TrMode.
        if (recipiMode_Spinner.getSelectedItemPosition() == 0) {
            if (doShortValidation()) {
                dialog.show();

                JSONObject json = new JSONObject();
                try {
                    JSONObject jObj = new JSONObject(Utilities.loadPref(getApplicationContext(), "Login", ""));
                    json.put("ReceiptRequest", jObj);
                    jObj.put("PayMode", "0");
                    jObj.put("TrMode", recipiMode_Spinner.getSelectedItemPosition());
                    jObj.put("Enl_ID", Enl_ID);
                    jObj.put("TRNumber", Tr_Number);
                    jObj.put("Rect_Amt", reciEtyReciAmount_EditText.getText().toString());
                    // Penalties go out as "0" in both branches; the penalty fields only feed
                    // validation and never the payload.
                    jObj.put("Penalties", "0");
                    // this.others is the integer last parsed by a watcher, not the text currently
                    // in the local others field.
                    jObj.put("Others", this.others);
                    jObj.put("Chq_No", reciEtyChqNo_Edittext.getText().toString());
                    jObj.put("Chq_Date", reciEtyChqDate_EditText.getText().toString());
                    jObj.put("Bnk_Name", reciEtyBank_EditText.getText().toString());
                    jObj.put("Bnk_Place", reciEtyPlace_EditText.getText().toString());
                    jObj.put("Agnt_ID", jObj.getInt("AgentId"));
                    jObj.put("CollectionLoacation", reciEtyLacation_EditText.getText());
                    jObj.put("Latitude", latitude);
                    jObj.put("Longitude", longitude);

                    // Final copies let the posted runnable clear these fields after the response
                    // arrives.
                    final EditText finalReciEtyChqNo_Edittext = reciEtyChqNo_Edittext;
                    final EditText finalReciEtyChqDate_EditText = reciEtyChqDate_EditText;
                    final EditText finalReciEtyBank_EditText = reciEtyBank_EditText;
                    final EditText finalReciEtyPlace_EditText = reciEtyPlace_EditText;
                    final EditText finalReciEtySubScription_EditText = reciEtySubScription_EditText;
                    final EditText finalReciEtyPenality_EditText = reciEtyPenality_EditText;
                    final EditText finalOthers = others;
                    final EditText finalReciEtyReciAmount_EditText = reciEtyReciAmount_EditText;
                    final EditText finalReciEtyLacation_EditText = reciEtyLacation_EditText;
                    Thread t = new Thread() {
                        public void run() {

                            final String response = WebServices.postRequest(Baseurl + "/COSReceiptInsert", json, COSReceiptActivity.this);
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    dialog.dismiss();

                                    if (response == null) {

                                        Toast.makeText(getApplicationContext(), "Check Your Internet Connection", Toast.LENGTH_LONG).show();

                                    } else {

                                        try {
                                            JSONObject obj = new JSONObject(response);
                                            if (obj.has("COSReceiptInsertResult")) {
                                                obj = obj.getJSONObject("COSReceiptInsertResult");


                                                // A cash save counts as successful only with Result
                                                // "Success" and a positive TRId, which
                                                // printServiceCall needs.
                                                if (obj.getString("Result").equals("Success") && obj.getInt("TRId") > 0) {

                                                    Toast.makeText(getApplicationContext(), "Saved Successfully", Toast.LENGTH_LONG).show();
                                                    TRId = obj.getInt("TRId");

                                                    finalReciEtyChqNo_Edittext.setText("");
                                                    finalReciEtyChqDate_EditText.setText("");
                                                    finalReciEtyBank_EditText.setText("");
                                                    finalReciEtyPlace_EditText.setText("");
                                                    finalReciEtySubScription_EditText.setText("");
                                                    finalReciEtyPenality_EditText.setText("");
                                                    finalOthers.setText("");
                                                    finalReciEtyReciAmount_EditText.setText("");
                                                    finalReciEtyLacation_EditText.setText("");
                                                    grp_ref_edttxt.setText("");
                                                    name_refTv.setText("");
                                                    reciEntry_TableLayout.removeAllViews();

                                                    printServiceCall();


                                                } else {
                                                    Toast.makeText(getApplicationContext(), "Saving failed ", Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(), "Saving failed ", Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            });
                        }
                    };
                    t.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }


        // Cheque and NEFT/RTGS: the long validation requires cheque number, date and bank, and
        // PayMode is "3".
        if (recipiMode_Spinner.getSelectedItemPosition() == 1 || recipiMode_Spinner.getSelectedItemPosition() == 2) {

            if (doLongValidation()) {
                dialog.show();

                JSONObject json = new JSONObject();
                try {
                    JSONObject jObj = new JSONObject(Utilities.loadPref(getApplicationContext(), "Login", ""));
                    json.put("ReceiptRequest", jObj);
                    jObj.put("PayMode", "3");
                    int mode = 0;

                    // TrMode is 1 for cheque (position 1) and 12 for NEFT/RTGS (position 2).
                    if(recipiMode_Spinner.getSelectedItemPosition()!=1){
                        mode =12;
                    }
                    else {
                        mode =1;
                    }

                    jObj.put("TrMode",mode);
                    jObj.put("Enl_ID", Enl_ID);
                    jObj.put("TRNumber", Tr_Number);
                    jObj.put("Rect_Amt", reciEtyReciAmount_EditText.getText().toString());
                    jObj.put("Penalties", "0");
                    jObj.put("Others", this.others);
                    jObj.put("Chq_No", reciEtyChqNo_Edittext.getText().toString());
                    jObj.put("Chq_Date", reciEtyChqDate_EditText.getText().toString());
                    jObj.put("Bnk_Name", reciEtyBank_EditText.getText().toString());
                    jObj.put("Bnk_Place", reciEtyPlace_EditText.getText().toString());
                    jObj.put("Agnt_ID", jObj.getInt("AgentId"));
                    jObj.put("CollectionLoacation", reciEtyLacation_EditText.getText());
                    jObj.put("Latitude", latitude);
                    jObj.put("Longitude", longitude);

                    final EditText finalReciEtyChqNo_Edittext = reciEtyChqNo_Edittext;
                    final EditText finalReciEtyChqDate_EditText = reciEtyChqDate_EditText;
                    final EditText finalReciEtyBank_EditText = reciEtyBank_EditText;
                    final EditText finalReciEtyPlace_EditText = reciEtyPlace_EditText;
                    final EditText finalReciEtySubScription_EditText = reciEtySubScription_EditText;
                    final EditText finalReciEtyPenality_EditText = reciEtyPenality_EditText;
                    final EditText finalOthers = others;
                    final EditText finalReciEtyReciAmount_EditText = reciEtyReciAmount_EditText;
                    final EditText finalReciEtyLacation_EditText = reciEtyLacation_EditText;
                    Thread t = new Thread() {
                        public void run() {

                            final String response = WebServices.postRequest(Baseurl + "/COSReceiptInsert", json, COSReceiptActivity.this);
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    dialog.dismiss();

                                    if (response == null) {

                                        Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();

                                    } else {

                                        try {
                                            JSONObject obj = new JSONObject(response);
                                            if (obj.has("COSReceiptInsertResult")) {
                                                obj = obj.getJSONObject("COSReceiptInsertResult");

                                                // This branch accepts Result "Success" without
                                                // checking TRId, which it stores just before
                                                // printing.
                                                if (obj.getString("Result").equals("Success")) {

                                                    Toast.makeText(getApplicationContext(), "Saved Successfully", Toast.LENGTH_LONG).show();

                                                    finalReciEtyChqNo_Edittext.setText("");
                                                    finalReciEtyChqDate_EditText.setText("");
                                                    finalReciEtyBank_EditText.setText("");
                                                    finalReciEtyPlace_EditText.setText("");
                                                    finalReciEtySubScription_EditText.setText("");
                                                    finalReciEtyPenality_EditText.setText("");
                                                    finalOthers.setText("");
                                                    finalReciEtyReciAmount_EditText.setText("");
                                                    finalReciEtyLacation_EditText.setText("");
                                                    grp_ref_edttxt.setText("");
                                                    name_refTv.setText("");
                                                    reciEntry_TableLayout.removeAllViews();
                                                    TRId = obj.getInt("TRId");
                                                    printServiceCall();


                                                } else {
                                                    Toast.makeText(getApplicationContext(), "Saving failed ", Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(), "Saving failed ", Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            });
                        }
                    };
                    t.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /*******
     * popup code
     *************/
    private void showPopup(View view) {

        popup_dialog = new Dialog(this);
        popup_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup_dialog.setContentView(R.layout.groupref_popup);

        popup_dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, (int) (Utilities.screenHeight * .5));
        popup_dialog.setCancelable(false);

        close_btn = (ImageButton) popup_dialog.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_dialog.dismiss();
            }
        });

        grp_ref_edttxt = (EditText) popup_dialog.findViewById(R.id.grp_ref_edttxt);
        grp_refe_actv_popup =(AutoCompleteTextView) popup_dialog.findViewById(R.id.grp_refe_actv_popup);
        grp_ref_go_btn = (TextView) popup_dialog.findViewById(R.id.grp_ref_go_btn);
        reciEnryPayMode_Spinner = (Spinner) popup_dialog.findViewById(R.id.reci_pay_mode_spr);
        grp_ref_textview_selection = (TextView) popup_dialog.findViewById(R.id.grp_ref_spinner_selection);
        grp_ref_edttxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (grp_Ref_Textview_popup != null) {
                    if (grp_ref_edttxt.getText().toString().length() > 0) {

                        if (!grp_Ref_Textview_popup.isShowing()) {
                            grp_Ref_Dropdown();
                        } else {
                            grp_Ref_Textview_popup.dismiss();
                        }

                    }
                    else {
                        grp_Ref_Textview_popup.dismiss();
                    }
                }
            }

        });
        grp_ref_go_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The go button here searches with no length minimum; any non-empty text starts
                // chiRefServiceCall.
                String str = grp_ref_edttxt.getText().toString();
                grp_ref_edttxt.clearFocus();
                if (grp_ref_edttxt.getText().toString().length() > 0) {
                    chiRefServiceCall(grp_ref_edttxt.getText().toString());
                }
            }
        });

       

        popup_dialog.show();
    }

    /**
     * Shows the search results under the reference field in a new popup each call, the field's
     * width and a fifth of the screen tall. An empty field creates no popup and leaves the
     * previous one, or null, in the field.
     */
    private void grp_Ref_Dropdown() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.warehouse_popup_lyt, null);

        if (grp_ref_edttxt.getText().toString().length() > 0) {
            grp_Ref_Textview_popup = new PopupWindow(popupView, grp_ref_edttxt.getMeasuredWidth(), (int) (Utilities.screenHeight * .2));
            grp_Ref_Textview_popup.setOutsideTouchable(true);
        }
        try {
            // The list and its callback are attached only when there are results and the field has
            // text; selecting a row calls callsetData on this activity. A null popup or view
            // throws here and is caught below.
            if (autofillitems.size() > 0 && !autofillitems.isEmpty()) {
                if (grp_ref_edttxt.getText().toString().length() > 0) {
                    GroupRefSelectAdapter adapter = new GroupRefSelectAdapter(this, autofillitems, "COSReceipt");
                    adapter.setcallBack(this);

                    warehouse_recycleview = (RecyclerView) popupView.findViewById(R.id.warehouse_recycleview);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    warehouse_recycleview.setLayoutManager(layoutManager);
                    warehouse_recycleview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else if (grp_ref_edttxt.length() > 0) {
                    Toast.makeText(getApplicationContext(), "there is group Reference", Toast.LENGTH_SHORT).show();
                    grp_ref_edttxt.setText("");
                } else {
                    name_refTv.setText(" ");
                    if (grp_Ref_Textview_popup.isShowing()) {
                        grp_Ref_Textview_popup.dismiss();
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // showAsDropDown with a gravity needs API 19. The popup opens only while the name label is
        // empty and there are results; with a name showing and refname 1, the name is only
        // cleared.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (name_refTv.getText().toString().length() > 0) {
                if (Utilities.refname == 1) {
                    name_refTv.setText("");
                }
            } else {
               if(autofillitems.size() > 0){
                grp_Ref_Textview_popup.showAsDropDown(grp_ref_edttxt, 0, 0, Gravity.CENTER);
               }
            }
        }
    }

    /**
     * Called by the list adapter when an entry is picked. It dismisses the popup, stores the
     * enrollment id and transaction number, shows the subscriber name and reference, and then
     * validates the enrollment.
     */
    @Override
    public void callsetData(AutoFIllInformation data) {

        if (grp_Ref_Textview_popup.isShowing()) {
            grp_Ref_Textview_popup.dismiss();
        }
        if (data != null) {
            // Both ids are stored as strings; Enl_ID becomes the gate checked by the save and
            // penalty buttons.
            Enl_ID = String.valueOf(data.getEnl_ID());
            Tr_Number = String.valueOf(data.getTrNo());

            TextView name_refTv = (TextView) findViewById(R.id.name_refTv);
            name_refTv.setText(data.getSubName());
            Utilities.hideKeyboard(name_refTv);

            grp_ref_edttxt.setText(data.getGrpRef());
            grp_ref_edttxt.setTextColor(getResources().getColor(R.color.Black));

            groupvalidate_method(data);
        }
    }

    /**
     * Asks Login_Validate (Mode "4") about the chosen enrollment. A positive "id" in the result
     * means it is refused: the server's "res" message is shown, the reference cleared, the name
     * hidden and refname set to 1. Otherwise refname is 0 and the outstanding details load.
     */
    private void groupvalidate_method(AutoFIllInformation data) {


        dialog.show();
        JSONObject json = new JSONObject();
        JSONObject jObj = new JSONObject();
        try {

            json.put("PersonCommonRequest", jObj);
            jObj.put("id", data.getEnl_ID());
            jObj.put("Mode", "4");

            Thread t = new Thread() {
                public void run() {

                    final String response = WebServices.postRequest(Baseurl + "/Login_Validate", json, COSReceiptActivity.this);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            dialog.dismiss();

                            try {

                                if (response == null) {
                                    Toast.makeText(getApplicationContext(),"Check your Internet Connection", Toast.LENGTH_LONG).show();

                                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                                            COSReceiptActivity.this.INPUT_METHOD_SERVICE);
                                } else {
                                    JSONObject jObj = new JSONObject(response);

                                    // The id arrives as text and is parsed; a non-numeric id or
                                    // missing key throws into the catch below, so neither branch
                                    // runs.
                                    if (jObj.has("Login_ValidateResult")
                                            && Integer.parseInt(jObj.getJSONObject("Login_ValidateResult").getString("id")) > 0) {

                                        String res = jObj.getJSONObject("Login_ValidateResult").getString("res");
                                        Toast.makeText(COSReceiptActivity.this, ""+ res, Toast.LENGTH_LONG).show();

                                        grp_ref_edttxt.setText("");
                                        name_refTv.setVisibility(View.GONE);
                                        Utilities.refname = 1;

                                    } else {
                                        Utilities.refname = 0;
                                        name_refTv.setVisibility(View.VISIBLE);

                                        // Uses the field Enl_ID, which callsetData set from the
                                        // same entry before this request.
                                        updateReciptEnrtyOutsatndingDetails(Enl_ID);
                                    }
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                        }
                    });
                }
            };

            t.start();

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    //method for balance limit
    private void balance_limit_method() {

        dialog.show();
        JSONObject json = new JSONObject();
        JSONObject jObj = new JSONObject();
        try {

            json.put("PersonIDRequest", jObj);
            jObj.put("id", Utilities.loadPref(getApplicationContext(), "AgentId",""));


            Thread t = new Thread() {
                public void run() {

                    final String response = WebServices.postRequest(Baseurl + "/Collection_Limit", json, COSReceiptActivity.this);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            dialog.dismiss();

                            try {

                                // A null response shows the toast and then fails to parse below,
                                // landing in the catch, so nothing is saved.
                                if (response == null) {
                                    Toast.makeText(getApplicationContext(),"Check your Internet Connection", Toast.LENGTH_LONG).show();

                                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                                            COSReceiptActivity.this.INPUT_METHOD_SERVICE);
                                }


                                EditText reciEtyReciAmount_EditText = (EditText) findViewById(R.id.reciEty_reciAmount_edttxt);

                                JSONObject jObj = new JSONObject(response);

                                if (jObj.has("Collection_LimitResult")) {
                                    balance = Double.parseDouble(jObj.getJSONObject("Collection_LimitResult").getString("Bal"));

                                    // An empty or non-numeric amount throws here into the catch,
                                    // so neither the save nor the toast happens; savingAction
                                    // repeats its own validation when it is reached.
                                    if(Double.parseDouble(reciEtyReciAmount_EditText.getText().toString()) <= balance){
                                        savingAction();
                                    }
                                    else{
                                        Toast.makeText(COSReceiptActivity.this, "Exceeded Receipt Amount", Toast.LENGTH_SHORT).show();

                                    }

                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                        }
                    });
                }
            };

            t.start();

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always returns to the agent-wise list screen and finishes this one instead of
        // popping the stack.
        Intent intent = new Intent(COSReceiptActivity.this, CollectionAgentWise_Activity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logout_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem logOutitem = menu.findItem(R.id.main_logout);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The action bar home button does the same as back.
            case android.R.id.home:

                Intent intent = new Intent(COSReceiptActivity.this, CollectionAgentWise_Activity.class);
                startActivity(intent);
                finish();
                // app icon in action bar clicked; go home
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the address from LocationAddress on the GPS path. It is created on the UI thread in
     * the click handler, so it may set the field directly.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String locationAddress;
            switch (message.what) {
                // Message code 1 carries the address under "address"; any other code sets null,
                // which empties the location field.
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    break;
                default:
                    locationAddress = null;
            }

            lacation_rec_edttxt.setText(locationAddress);
        }
    }

}
