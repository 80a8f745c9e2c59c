/*
 * Records a payment receipt against a group reference chosen from a server lookup, then fetches a
 * print layout for it and opens a printer screen. Typing or the Go button calls chiRefServiceCall,
 * and grp_Ref_Dropdown shows the returned list. A pick arrives in callsetData, which stores Enl_ID
 * and Tr_Number, checks the reference with groupvalidate_method and loads its outstanding rows.
 * Text watchers keep penalt, others and the subscription field in step with the amount fields.
 * Saving goes through balance_limit_method or savingAction, and a successful save stores TRId for
 * printServiceCall. Each network call runs on a plain thread and posts its result back through
 * handler.
 */
package com.mibetec.collectionagent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.GroupRefSelectAdapter;
import com.calsafen.OutstandingAdapter;
import com.amigos.AmigosPrintActivity;
import com.epson.receiptprint.EPSONPrintActivity;
import com.renratra.pride.PrintActivity;
import com.example.admin.printtst.BluetoothChat;
import com.example.admin.printtst.Variables;
import com.interfaces.SelectGrpREf;
import com.mibetec.collectionagent.models.AppLocationService;
import com.mibetec.collectionagent.models.AutoFIllInformation;
import com.mibetec.collectionagent.models.ChitRefWise_Outstanding;
import com.mibetec.collectionagent.models.ColleAgentWise_Outstanding;
import com.mibetec.collectionagent.models.LocationAddress;
import com.mibetec.collectionagent.models.PrintList;
import com.mibetec.collectionagent.models.Utilities;
import com.mibetec.collectionagent.models.WebServices;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the callback to GroupRefSelectAdapter and OutstandingAdapter, and as the click
 * listener for the scan and cancel icons, so picks and taps from those views come back into this
 * activity.
 */
public class RecipientEntry_Activity extends BaseActivity implements SelectGrpREf, View.OnClickListener {

    private RecyclerView reciEntry_TableLayout;
    /**
     * Outstanding rows for the picked reference. A worker thread in
     * updateReciptEnrtyOutsatndingDetails replaces the list with the service result, which may be
     * null. updateReciptEntryTableView reads it on the main thread and treats null and empty the
     * same way.
     */
    private List<ColleAgentWise_Outstanding> outStandList = new ArrayList<>();
    private List<AutoFIllInformation> autoFillInformations = new ArrayList<>();
    private List<String> informationValues = new ArrayList<>();
    private ProgressDialog dialog;
    /**
     * Created while the activity is built on the main thread, so it is bound to the main looper.
     * Every worker thread below posts its result through it, which means views are only touched on
     * the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Reference suggestions for the last typed prefix. chiRefServiceCall empties the list and
     * then, from its worker thread, replaces it with the list the service returns.
     * grp_Ref_Dropdown and getSelectedInfo read whichever list is current at the time they run.
     */
    protected List<AutoFIllInformation> autofillitems = new ArrayList<>();
    private OutstandingAdapter receipt_adapter;
    int type;
    private String Baseurl;
    private String ref_no = "0";
    private String exist = "0";
    private String key;
    private TextView reciEntry_noData_TextView;
    TableRow mandatory_penalty_tablerow, normal_penalty_tablerow;
    EditText reciEtyPenality_EditText, reciEtyReciAmount_EditText, reciEtySubScription_EditText, mandotory_reciEty_penality_edttxt;
    ImageView scanqr;
    JSONObject jObj_status;
    TextView recptamtwise_penalty_btn;
    Spinner reciEnryPayMode_Spinner;
    private TextView grp_ref_go_btn, name_refTv, grp_ref_textview_selection;
    private Dialog popup_dialog;
    private PopupWindow grp_Ref_Textview_popup;
    private AutoCompleteTextView grp_refe_actv_popup;
    /**
     * Scratch strings that print_iprintmethod reuses while it copies receipt lines into the
     * printer buffer. They hold the last line handled and carry nothing from one print to the
     * next.
     */
    private String trim_str, BILL, str, heading;
    private Spinner spinner;
    /**
     * Date last chosen in the cheque date picker. Each tap on the picker icon resets them to today
     * before the dialog opens, so the dialog always starts at today's date.
     */
    public int mYear, mMonth, mDay;
    AppLocationService appLocationService;

    /**
     * Coordinates from the last tap on the location icon that found a position. Both stay 0.0
     * until that happens, and they are sent as they are with every receipt.
     */
    double latitude, longitude;
    ImageView Img_ShowAddress;
    EditText lacation_rec_edttxt;
    private EditText grp_ref_edttxt;
    private Double balance;
    private View popupView;
    private RecyclerView warehouse_recycleview;
    /**
     * Set only in callsetData, from the picked suggestion. Enl_ID stays null until the first pick,
     * and the save and penalty buttons check for that. Neither value is cleared by a save or by
     * cancel, so both keep the last pick until the next one.
     */
    private String Enl_ID, Tr_Number;
    /**
     * Results of the last run of an amount watcher. savingAction sends penalt and others as they
     * stand and does not parse the fields again, so a watcher must have refreshed them before a
     * save. A field that is empty or not a whole number counts as 0.
     */
    int recptAmt, totalRecipient_amt, penalt, others;
    Spinner recipiMode_Spinner;
    private TextView due_textView, penalty_tv, total_tv, lessAtcr_item_tv, lessAtcr_title_tv, netdue_textView;
    private ImageButton close_btn;
    private List<ChitRefWise_Outstanding> chitRefWise_ReceiptList;
    private TableLayout chit_refwise_outstanding_Tbl;
    /**
     * Totals for the chit reference popup. chitReferenceWisereceiptInformation sets them to zero
     * before refData adds into net_due, so totals from an earlier popup are not carried over.
     */
    private int net_due,lessAt_cr,penalty,total_due,net_due_total;
    private ImageView cancel;
    /**
     * Receipt id from the last successful insert. savingAction sets it before calling
     * printServiceCall, which sends it as the id of the print request.
     */
    int TRId;
    protected AutoFIllInformation selectedAutoFillData;
    /**
     * getPenaltyStatus holds the login's IsPenality value, and "true" in any letter case switches
     * the screen to the server-computed mandatory penalty field. It stays null when the stored
     * login JSON fails to parse, and then the save button does nothing. penalty_text_watcher holds
     * the penalty text that the others watcher chose.
     */
    String getPenaltyStatus,penalty_text_watcher;
    /**
     * Any value other than "0" makes a cash save check the collection limit first, through
     * balance_limit_method. Cheque and NEFT/RTGS saves never run that check.
     */
    private String loginvalidate;
    String Status = "1";
    int pending;
    private int noticeCharges;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipient_entry);
        getSupportActionBar().setTitle("Reciept Entry");
        displayActionBar();
        setupHeader();

        // Service root built from two stored preferences: the scheme from URLSecure, then "://m.",
        // then the host from BaseUrl, then the service path. Every request below appends its
        // method name to this string, so both preferences must be set before this screen opens.
        Baseurl = Utilities.loadPref(this, "URLSecure", "") + "://m." + Utilities.loadPref(this, "BaseUrl", "") + "/ChitcareServices.svc";
        // Optional reference passed in by the caller. When it is present it goes into the
        // reference field and a lookup starts right away, without the length rule that the text
        // watcher applies.
        key = getIntent().getStringExtra("Key");
        // One progress dialog serves every request. Each call shows it before starting its worker
        // thread, and the step posted back with the result dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        // The stored login JSON supplies the penalty mode here and is parsed again as the request
        // body for several calls below. If parsing fails, the exception is only printed and
        // getPenaltyStatus stays null.
        try {
            jObj_status = new JSONObject(Utilities.loadPref(getApplicationContext(), "Login", ""));
            getPenaltyStatus = jObj_status.getString("IsPenality");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        scanqr = (ImageView) findViewById(R.id.scanqr);
        scanqr.setOnClickListener(this);
        reciEntry_noData_TextView = (TextView) findViewById(R.id.reciEntry_noData_txtvew);
        normal_penalty_tablerow  = (TableRow) findViewById(R.id.normal_penalty_tablerow);
        mandatory_penalty_tablerow = (TableRow) findViewById(R.id.mandatory_penalty_tablerow);
        mandotory_reciEty_penality_edttxt = (EditText) findViewById(R.id.mandotory_reciEty_penality_edttxt);
        recptamtwise_penalty_btn =  (TextView) findViewById(R.id.recptamtwise_penalty_btn);
        reciEntry_TableLayout = (RecyclerView) findViewById(R.id.reciEntry_Tbl);

        // With IsPenality "true" the mandatory row and its fetch button are shown; any other value
        // shows the plain row. With a null status neither row is changed, and both keep the
        // visibility set in the layout.
        if ((getPenaltyStatus != null)) {
            if (getPenaltyStatus.equalsIgnoreCase("true"))
            {
                mandatory_penalty_tablerow.setVisibility(View.VISIBLE);
                normal_penalty_tablerow.setVisibility(View.GONE);
                recptamtwise_penalty_btn.setVisibility(View.VISIBLE);
            }
            else
            {
                normal_penalty_tablerow.setVisibility(View.VISIBLE);
                mandatory_penalty_tablerow.setVisibility(View.GONE);
                recptamtwise_penalty_btn.setVisibility(View.GONE);
            }
        }

        name_refTv = (TextView) findViewById(R.id.name_refTv);
        reciEnryPayMode_Spinner = (Spinner) findViewById(R.id.reci_pay_mode_spr);
        reciEtyPenality_EditText = (EditText) findViewById(R.id.reciEty_penality_edttxt);
        reciEtyReciAmount_EditText = (EditText) findViewById(R.id.reciEty_reciAmount_edttxt);
        reciEtySubScription_EditText = (EditText) findViewById(R.id.reciEty_subscription_edttxt);
        grp_ref_edttxt = (EditText) findViewById(R.id.grp_ref_edttxt);
        grp_ref_go_btn = (TextView) findViewById(R.id.grp_ref_go_btn);
        // The pay mode spinner gets its adapter here, before the possible lookup below, because
        // chiRefServiceCall reads its position. Once the adapter is set the spinner is at Monthly,
        // so the first lookup sends type 0.
        paymentMode();
        // The text is set before the watcher below is attached, so this assignment does not start
        // a second lookup. The explicit call that follows is the only one.
        grp_ref_edttxt.setText(key);
        if (key != null) {
            grp_ref_edttxt.setTextColor(getResources().getColor(R.color.White));
            chiRefServiceCall( grp_ref_edttxt.getText().toString());
        }
        // TYPE is read once here. The watcher keeps using this value even if the preference
        // changes while the screen is open.
        final String length_Type = Utilities.loadPref(getApplicationContext(), "TYPE", "");
        grp_ref_edttxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The lookup fires once the text length reaches the TYPE preference, and again on
                // every later edit. With TYPE 3, "AB" fetches nothing, while "ABC" and "ABCD" each
                // fetch. An edit made while the dropdown is showing only dismisses it. TYPE must
                // hold an integer, because parseInt runs on every edit and nothing here catches
                // its exception. Any edit clears the name of an earlier pick, so the next lookup
                // shows its list.
                name_refTv.setText("");
                if(s.toString().length()>=Integer.parseInt(length_Type))
                {
                    if (grp_Ref_Textview_popup != null) {
                        if (!grp_Ref_Textview_popup.isShowing()) {
                            if (grp_ref_edttxt.getText().toString().length() > 0) {
                                chiRefServiceCall( grp_ref_edttxt.getText().toString());
                            }
                        } else {
                            grp_Ref_Textview_popup.dismiss();
                        }
                    } else {
                        if (grp_ref_edttxt.getText().toString().length() > 0) {
                            chiRefServiceCall( grp_ref_edttxt.getText().toString());
                        }
                    }
                }

            }
        });

        // Go hides the keyboard, then fetches suggestions for the current text. If the dropdown is
        // already open, the tap only closes it. Empty text does nothing.
        grp_ref_go_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                if (grp_Ref_Textview_popup != null) {
                    if (!grp_Ref_Textview_popup.isShowing()) {
                        if (grp_ref_edttxt.getText().toString().length() > 0) {
                            chiRefServiceCall( grp_ref_edttxt.getText().toString());
                        }
                    } else {
                        grp_Ref_Textview_popup.dismiss();
                    }
                } else {
                    if (grp_ref_edttxt.getText().toString().length() > 0) {
                        chiRefServiceCall( grp_ref_edttxt.getText().toString());
                    }
                }
            }
        });

        grp_ref_textview_selection = (TextView) findViewById(R.id.grp_ref_spinner_selection);
        // Tapping the field only opens or closes the dropdown from the current autofillitems. It
        // does not call the service again.
        grp_ref_edttxt.setOnClickListener(new View.OnClickListener() { // dropdown button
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
                } else {
                    if (grp_ref_edttxt.getText().toString().length() > 0) {
                        grp_Ref_Dropdown();
                    }
                }
            }
        });

        appLocationService = new AppLocationService(this);
        Img_ShowAddress = (ImageView) findViewById(R.id.Img_ShowAddress);
        lacation_rec_edttxt = (EditText) findViewById(R.id.lacation_rec_edttxt);
        Img_ShowAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both providers are asked, and the network result wins when both return a
                // location. The network path geocodes on the main thread and takes the first
                // address. The GPS path hands the work to LocationAddress, which replies to
                // GeocoderHandler. When neither provider returns a location, the user is offered
                // the location settings.
                Location nwLocation = appLocationService
                        .getLocation(LocationManager.GPS_PROVIDER);
                Location nLocation = appLocationService
                        .getLocation(LocationManager.NETWORK_PROVIDER);

                if (nLocation != null) {
                    latitude = nLocation.getLatitude();
                    longitude = nLocation.getLongitude();

                    LocationAddress locationAddress = new LocationAddress();
                    Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());

                   try {
                        // Geocoder errors are caught below and leave the location field unchanged.
                        // An empty result also leaves it unchanged.
                        List<Address> listAddresses = geocoder.getFromLocation(latitude, longitude, 1);

                        if(null!=listAddresses&&listAddresses.size()>0){

                           Address returnAddress = listAddresses.get(0);
                           String address_String="";
                           address_String = Utilities.addressLines(returnAddress);

                           lacation_rec_edttxt.setText(address_String);
                       }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                else if (nwLocation != null) {
                    try {
                        latitude = nwLocation.getLatitude();
                        longitude = nwLocation.getLongitude();
                        LocationAddress locationAddress = new LocationAddress();
                        LocationAddress.getAddressFromLocation(latitude, longitude,
                                getApplicationContext(), new GeocoderHandler());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                else
                {

                    showSettingsAlert();

                }

            }
        });
        reciEtyReciAmount_EditText = (EditText) findViewById(R.id.reciEty_reciAmount_edttxt);
        reciEtySubScription_EditText = (EditText) findViewById(R.id.reciEty_subscription_edttxt);
        reciEtyPenality_EditText = (EditText) findViewById(R.id.reciEty_penality_edttxt);
        // Final because the anonymous watchers below read it. Unlike the other amount inputs, it
        // is not kept in a field.
        final EditText recieptothers_EditText = (EditText) findViewById(R.id.reciEty_others_edttxt);

        // The mandatory penalty can be fetched only after a reference has been picked, which sets
        // Enl_ID, and a receipt amount has been typed. The amount is checked only for being
        // non-empty and is sent as text.
        recptamtwise_penalty_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ((Enl_ID != null)&&(!Enl_ID.isEmpty())) {
                    if (reciEtyReciAmount_EditText.getText().toString().length() != 0) {
                        receiptAmtWisePenality();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please enter Recipient Amount", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please select Group reference", Toast.LENGTH_LONG).show();
                }
            }
        });

        // A new amount makes the derived values stale, so the subscription and the fetched penalty
        // are cleared. Clearing the mandatory penalty fires that field's own watcher, which writes
        // amount minus others back into the subscription. With amount 500 and others 20, the
        // subscription field ends at 480. In mandatory mode the penalty must be fetched again
        // before saving.
        reciEtyReciAmount_EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                reciEtySubScription_EditText.setText("");
                mandotory_reciEty_penality_edttxt.setText("");
            }
        });
        // Recomputes the subscription as amount minus penalty minus others whenever the plain
        // penalty field changes, and each value that fails to parse counts as 0. With amount 1000,
        // penalty 50 and others 25 it shows 925. A penalty larger than the amount gives a negative
        // result: 100 and 150 give -50.
        reciEtyPenality_EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String amountText = reciEtyReciAmount_EditText.getText().toString();
                recptAmt = 0;

                try {
                    recptAmt = Integer.parseInt(amountText);
                } catch (NumberFormatException n) {
                    n.printStackTrace();
                }

                CharSequence p = s.toString();
                penalt = 0;

                try {
                    penalt = Integer.parseInt(String.valueOf(p));
                } catch (NumberFormatException n) {
                    n.printStackTrace();
                }

                CharSequence o = recieptothers_EditText.getText().toString();
                others = 0;

                try {
                    others = Integer.parseInt(String.valueOf(o));
                } catch (NumberFormatException n) {
                    n.printStackTrace();
                }

                totalRecipient_amt = recptAmt - penalt - others;
                reciEtySubScription_EditText.setText("" + totalRecipient_amt);
            }
        });

        // Same arithmetic as the plain penalty watcher, driven by the mandatory field. It also
        // runs when receiptAmtWisePenality writes the fetched amount, so the subscription follows
        // the server's penalty without any user input.
        mandotory_reciEty_penality_edttxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String amountText = reciEtyReciAmount_EditText.getText().toString();
                recptAmt = 0;

                try {
                    recptAmt = Integer.parseInt(amountText);
                } catch (NumberFormatException n) {
                    n.printStackTrace();
                }

                CharSequence p = s.toString();
                penalt = 0;

                try {
                    penalt = Integer.parseInt(String.valueOf(p));
                } catch (NumberFormatException n) {
                    n.printStackTrace();
                }

                CharSequence o = recieptothers_EditText.getText().toString();
                others = 0;

                try {
                    others = Integer.parseInt(String.valueOf(o));
                } catch (NumberFormatException n) {
                    n.printStackTrace();
                }

                 totalRecipient_amt = recptAmt - penalt - others;
                reciEtySubScription_EditText.setText("" + totalRecipient_amt);
            }
        });

        // Recomputes the subscription when others changes, taking the penalty from the field that
        // matches the mode. In mandatory mode it reads the mandatory field. Otherwise it reads the
        // plain field when that has text, and the mandatory field when it does not. With a null
        // penalty status no branch runs, and penalt keeps the value the last watcher left.
        recieptothers_EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String amountText = reciEtyReciAmount_EditText.getText().toString();
                recptAmt = 0;

                try {
                    recptAmt = Integer.parseInt(amountText);
                } catch (NumberFormatException n) {
                    n.printStackTrace();
                }

                if (getPenaltyStatus != null) {
                    if (getPenaltyStatus.equalsIgnoreCase("true"))
                    {

                        String penaltyText = mandotory_reciEty_penality_edttxt.getText().toString();
                        penalt = 0;

                        try {
                            penalt = Integer.parseInt(penaltyText);
                        } catch (NumberFormatException n) {
                            n.printStackTrace();
                        }

                    }
                    else
                    {
                        if (reciEtyPenality_EditText.getText().length() != 0)
                        {
                            penalty_text_watcher =  reciEtyPenality_EditText.getText().toString();
                        }

                        else
                        {
                            penalty_text_watcher =  mandotory_reciEty_penality_edttxt.getText().toString();
                        }

                        String penaltyText = penalty_text_watcher;
                        penalt = 0;

                        try {
                            penalt = Integer.parseInt(penaltyText);
                        } catch (NumberFormatException n) {
                            n.printStackTrace();
                        }

                    }

                }

                CharSequence o = s.toString();
                others = 0;

                try {
                    others = Integer.parseInt(String.valueOf(o));
                } catch (NumberFormatException n) {
                    n.printStackTrace();
                }

                totalRecipient_amt = recptAmt - penalt - others;

                reciEtySubScription_EditText.setText("" + totalRecipient_amt);
            }
        });
        // The cheque date defaults to today as dd/MM/yyyy, with day and month padded to two
        // digits. Calendar months start at 0, so month index 2 prints as 03. When the receipt mode
        // is Cash, updateChashOrChequeLayout clears this field again.
        final EditText reciEtyChqDate_EditText = (EditText) findViewById(R.id.reciEty_chqDate_edttxt);
        final Calendar currentdate = Calendar.getInstance();
        int currentYear = currentdate.get(Calendar.YEAR);
        int currentMonth = currentdate.get(Calendar.MONTH);
        int currentDay = currentdate.get(Calendar.DAY_OF_MONTH);
        reciEtyChqDate_EditText.setText(new StringBuilder()
                .append(currentDay < 10 ? "0" + currentDay : currentDay).append("/")
                .append(((currentMonth + 1) < 10) ? "0" + (currentMonth + 1) : (currentMonth + 1))
                .append("/").append(currentYear));

        loginvalidate = Utilities.loadPref(getApplicationContext(), "LoginValidate", "");
        Button saveBtn = (Button) findViewById(R.id.reciEty_saveBtn);
        // Save needs a picked reference, and in mandatory penalty mode it also needs a fetched
        // penalty. A cash receipt goes through the collection limit check when loginvalidate is
        // not "0". Every other case calls savingAction directly, which runs its own field
        // validation. A null penalty status makes the tap do nothing.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if ((Enl_ID != null)&&(!Enl_ID.isEmpty())) {
                    if (getPenaltyStatus != null) {
                        if (getPenaltyStatus.equalsIgnoreCase("true")) {
                            if (mandotory_reciEty_penality_edttxt.getText().length() != 0) {
                                if (!loginvalidate.equals("0")) {

                                    if (recipiMode_Spinner.getSelectedItemPosition() == 0)
                                        balance_limit_method();
                                    else
                                        savingAction();
                                } else {
                                    savingAction();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Please click the Go button", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            if (!loginvalidate.equals("0")) {

                                if (recipiMode_Spinner.getSelectedItemPosition() == 0)
                                    balance_limit_method();
                                else
                                    savingAction();
                            } else {
                                savingAction();
                            }

                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please select Group reference", Toast.LENGTH_LONG).show();
                }
            }
        });


        // Clears the receipt form. Each setText fires the amount watchers, which refill the
        // subscription field along the way. Subscription is cleared after penalty, others and
        // amount, so it ends empty. The picked reference and Enl_ID are left as they are.
        Button cancelbtn = (Button) findViewById(R.id.reciEty_cancleBtn);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText reciPenality = (EditText) findViewById(R.id.reciEty_penality_edttxt);
                EditText reciOthers = (EditText) findViewById(R.id.reciEty_others_edttxt);
                EditText reciAmount = (EditText) findViewById(R.id.reciEty_reciAmount_edttxt);
                EditText reciSubscri = (EditText) findViewById(R.id.reciEty_subscription_edttxt);
                EditText reciChqNo = (EditText) findViewById(R.id.reciEty_chqNo_edttxt);
                EditText reciChqDate = (EditText) findViewById(R.id.reciEty_chqDate_edttxt);
                EditText reciBank = (EditText) findViewById(R.id.reciEty_bank_edttxt);
                EditText recilocation = (EditText) findViewById(R.id.reciEty_place_edttxt);
                EditText lacation_rec_edttxt = (EditText) findViewById(R.id.lacation_rec_edttxt);
                reciPenality.setText("");
                reciOthers.setText("");
                reciAmount.setText("");
                reciSubscri.setText("");
                reciChqNo.setText("");
                reciChqDate.setText("");
                reciBank.setText("");
                recilocation.setText("");
                lacation_rec_edttxt.setText("");
            }
        });

        //Change date in EditText
        ImageView datePkr = (ImageView) findViewById(R.id.reciEty_ChangeDate_imgvew);
        datePkr.setOnClickListener(new View.OnClickListener() {
            // Looked up once, when the listener is created, so the picker writes into the same
            // view that onCreate filled with today's date.
            EditText reciEtyChqDate_EditText = (EditText) findViewById(R.id.reciEty_chqDate_edttxt);

            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                // The dialog always opens at today's date. The values stored in onDateSet are
                // overwritten on the next tap.
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(RecipientEntry_Activity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                Calendar myCalendar = Calendar.getInstance();
                                myCalendar.set(Calendar.YEAR, year);
                                myCalendar.set(Calendar.MONTH, monthOfYear);
                                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                String myFormat = "dd/MM/yyyy";
                                // A fixed locale keeps the formatted date independent of the
                                // device language, in the same dd/MM/yyyy shape as the default
                                // text.
                                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.FRANCE);
                                reciEtyChqDate_EditText.setText(sdf.format(myCalendar.getTime()));
                                mDay = dayOfMonth;
                                mMonth = monthOfYear;
                                mYear = year;
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();

            }
        });

        // The positions are used elsewhere: 0 Cash, 1 Cheque and 2 NEFT/RTGS select the layout,
        // the validation, the TrMode sent and whether the limit check runs. Adding or reordering
        // entries changes all of these.
        recipiMode_Spinner = (Spinner) findViewById(R.id.recipiMode_spr);
        List<String> categories = new ArrayList<String>();
        categories.add("Cash");
        categories.add("Cheque");
        categories.add("NEFT/RTGS");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories) {
        };
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        recipiMode_Spinner.setAdapter(dataAdapter);
        // Every selection, including the one the spinner reports for its first item, shows or
        // clears the cheque fields.
        recipiMode_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                updateChashOrChequeLayout();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
        cancel = (ImageView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
    }

    /**
     * Asks the service for the agent's remaining collection balance and saves only if the typed
     * amount is within it. With a Bal of 5000, an amount of 4500 calls savingAction and 5500 shows
     * the exceeded message. A reply without Collection_LimitResult ends without saving or a
     * message. For an amount that is not a number, the parse exception is only printed.
     */
    private void balance_limit_method() {
        dialog.show();
        final JSONObject json = new JSONObject();
        JSONObject js = new JSONObject();
        try {

            // The inner object is stored before it is filled. org.json keeps the reference rather
            // than a snapshot, so the id added next is still part of the request.
            json.put("PersonIDRequest", js);
            js.put("id", Utilities.loadPref(getApplicationContext(), "AgentId", ""));

            new Thread() {
                @Override
                public void run() {
                    final String response = WebServices.postRequest(Baseurl + "/Collection_Limit", json, RecipientEntry_Activity.this);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            try {
                                if (response == null) {
                                    Toast.makeText(getApplicationContext(), "Check your Internet Connection", Toast.LENGTH_LONG).show();
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                } else {
                                    EditText reciEntyRecilt = (EditText) findViewById(R.id.reciEty_reciAmount_edttxt);
                                    JSONObject obj = new JSONObject(response);
                                    if (obj.has("Collection_LimitResult")) {
                                        JSONObject obj1 = obj.getJSONObject("Collection_LimitResult");

                                        // Bal arrives as a string and is compared as a double with
                                        // the amount field, so decimals are accepted on either
                                        // side.
                                        balance = Double.parseDouble(obj1.getString("Bal"));
                                    if (Double.parseDouble((reciEntyRecilt.getText().toString())) <=balance){
                                            savingAction();
                                        }
                                    else {
                                        Toast.makeText(RecipientEntry_Activity.this,"Exceeded Receipt Amount" ,Toast.LENGTH_SHORT).show();
                                    }



                                    }


                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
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
     * Fetches the penalty for the typed amount and writes it into the mandatory penalty field,
     * whose watcher then recomputes the subscription. For amount 1000, a Pnlt_Amt of 40 and an
     * empty others field, the subscription becomes 960. An Enl_ID of 0 skips the call. One that is
     * not a whole number throws before the dialog shows, and the exception is only printed.
     */
    private void receiptAmtWisePenality() {

        try {
            if ((Integer.parseInt(Enl_ID)) != 0) {
                dialog.show();
                final JSONObject json = new JSONObject();

                try {
                    JSONObject reqObject = new JSONObject();

                    // The amount is sent as the raw field text. The caller only checks that it is
                    // non-empty.
                    reqObject.put("Rect_Amt", reciEtyReciAmount_EditText.getText().toString());
                    reqObject.put("Enl_ID", Enl_ID);

                    json.put("ReceiptPenalityRequest", reqObject);

                    new Thread() {
                        @Override
                        public void run() {
                            final String response = WebServices.postRequest(Baseurl + "/ReceiptAmtWisePenality", json, RecipientEntry_Activity.this);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    if (response == null) {

                                        Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                                    } else {


                                        try {

                                            JSONObject obj = new JSONObject(response);
                                            if (obj.has("ReceiptAmtWisePenalityResult")) {
                                                JSONObject obj1 = obj.getJSONObject("ReceiptAmtWisePenalityResult");

                                                String pnlt_Amt = obj1.getString("Pnlt_Amt");
                                                mandotory_reciEty_penality_edttxt.setText(pnlt_Amt);



                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }.start();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Offers a shortcut to the system location settings. Nothing here tries again afterwards, so
     * the user taps the location icon again after turning a provider on.
     */
    protected void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle("SETTINGS");
        // Setting Dialog Message
        alertDialog
                .setMessage("Enable Location Provider! Go to settings menu?");
        // On pressing Settings button
        alertDialog.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // Showing Alert Message
        alertDialog.show();

    }

    /**
     * Created inside a click, so it runs on the main thread and can write to the location field. A
     * message whose what is 1 carries the address in its bundle. Any other code writes null, which
     * empties the field.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String locationAddress;
            switch (message.what) {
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

    /**
     * Scan opens the scanner screen and finishes this one, so a half-entered receipt is dropped.
     * Cancel clears the typed reference and the shown name, empties the outstanding list and
     * closes the dropdown. Clearing the reference fires its watcher, which starts no lookup for
     * empty text.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scanqr:
                Intent intent = new Intent(this, CustomeScannerActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.cancel:
                TextView nameRef_TextView = (TextView) findViewById(R.id.name_refTv);
                nameRef_TextView.setText("");
                grp_ref_edttxt.setText("");
                reciEntry_TableLayout.removeAllViews();
                if (grp_Ref_Textview_popup!=null) {
                    grp_Ref_Textview_popup.dismiss();
                }
                reciEntry_noData_TextView.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Forwards a tapped outstanding row to the chit reference breakdown.
     */
    public void layout_click(ColleAgentWise_Outstanding colleAgentWiseOutstanding) {
        chitReferenceWisereceiptInformation(colleAgentWiseOutstanding);
    }

    // Chit Refference wise receipt Information
    private void chitReferenceWisereceiptInformation(final ColleAgentWise_Outstanding colleAgentWiseOutstanding) {
        // Loads the instalment breakdown for the row's Enl_ID on a worker thread. Back on the main
        // thread, the popup is built first, because refData writes into the text views that
        // show_Popup looks up. The totals are set to zero between the two steps so that refData's
        // running sum starts fresh.
        dialog.show();
        final JSONObject json = new JSONObject();
        JSONObject js = new JSONObject();
        try {
            js.put("id", colleAgentWiseOutstanding.getEnl_ID());
            json.put("PersonIDRequest", js);
            new Thread() {
                @Override
                public void run() {
                    chitRefWise_ReceiptList = WebServices.getChitReferenceWiseOutstandList(json, RecipientEntry_Activity.this, Baseurl);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            show_Popup();
                            net_due =0;
                            lessAt_cr=0;
                            penalty=0;
                            total_due=0;
                            net_due_total=0;
                            refData();
                        }
                    });
                }
            }.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // Popup with the chit reference wise outstanding

    private void show_Popup() {
        // Builds a new dialog on every call. Back and outside taps cannot dismiss it; only its
        // close button does. The view fields assigned here are reused by refData, and the table is
        // filled before the dialog is shown.
        popup_dialog = new Dialog(RecipientEntry_Activity.this);
        popup_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup_dialog.setContentView(R.layout.chitrefwiseoutstnding_popup);
        popup_dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popup_dialog.setCancelable(false);
        chit_refwise_outstanding_Tbl = (TableLayout) popup_dialog.findViewById(R.id.chit_refwise_outstanding_Tbl);
        penalty_tv = (TextView) popup_dialog.findViewById(R.id.penalty_tv);
        total_tv = (TextView) popup_dialog.findViewById(R.id.total_tv);
        lessAtcr_item_tv = (TextView) popup_dialog.findViewById(R.id.lessAtcr_item_tv);
        lessAtcr_title_tv = (TextView) popup_dialog.findViewById(R.id.lessAtcr_title_tv);
        netdue_textView = (TextView) popup_dialog.findViewById(R.id.netdue_textView);
        due_textView = (TextView) popup_dialog.findViewById(R.id.due_textView);
        close_btn = (ImageButton) popup_dialog.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_dialog.dismiss();
            }
        });
            chitRefwiseOutstanding_TableView();
        popup_dialog.show();
    }

    // refference data
    private void refData() {
        // net_due adds up the instalment amount of every row, while lessAt_cr and penalty are
        // overwritten on each pass and so hold the last row's values. With rows of 1000 and 1500,
        // a last LessatCr of -200 and a last penalty of 50: due is 2,500, the title reads
        // LessAtCr, net due is 2,300 and the total is 2,350. An empty list leaves all four at 0.
        for (int i = 0; i < chitRefWise_ReceiptList.size(); i++) {

                net_due += chitRefWise_ReceiptList.get(i).getInst_Amt();
                lessAt_cr = chitRefWise_ReceiptList.get(i).getLessatCr();
                penalty = chitRefWise_ReceiptList.get(i).getPenality();

        }
        // When a pattern has several grouping separators, DecimalFormat uses the interval after
        // the last one. This pattern therefore groups by threes, so 1234567 becomes 1,234,567.
        DecimalFormat formatter = new DecimalFormat("#,##,###");
        String yourFormattednet_due = formatter.format(net_due);
        due_textView.setText(String.valueOf(yourFormattednet_due));

        // Zero or positive values are labelled Previous Due and negative values LessAtCr. In both
        // cases the value is added to the due to give the net due.
        if (lessAt_cr >= 0) {
            lessAtcr_title_tv.setText("Previous Due");
        } else {
            lessAtcr_title_tv.setText("LessAtCr");
        }
        DecimalFormat formatter1 = new DecimalFormat("#,##,###");
        String yourFormattedlessAt_cr = formatter1.format(lessAt_cr);
        lessAtcr_item_tv.setText(String.valueOf(yourFormattedlessAt_cr));

        DecimalFormat formatter2 = new DecimalFormat("#,##,###");
        String yourFormattedpenalty = formatter1.format(penalty);
        penalty_tv.setText(String.valueOf(yourFormattedpenalty));

        net_due_total = net_due + lessAt_cr;
        DecimalFormat formatter3 = new DecimalFormat("#,##,###");
        String yourFormattednet_due_total = formatter3.format(net_due_total);
        netdue_textView.setText(String.valueOf(yourFormattednet_due_total));

        total_due = net_due_total + penalty;
        DecimalFormat formatter4 = new DecimalFormat("#,##,###");
        String yourFormattedtotal_due = formatter4.format(total_due);
        total_tv.setText(String.valueOf(yourFormattedtotal_due));

    }

    // chit Referrence wise receipt outstanding layout
    protected void chitRefwiseOutstanding_TableView() {
        // The title row is added again after clearing, so the table always has a header. With an
        // empty list the whole table is hidden and a toast is shown instead.
        chit_refwise_outstanding_Tbl.removeAllViews();
        View v = getLayoutInflater().inflate(R.layout.chit_refwise_outstanding_title_row, null);
        chit_refwise_outstanding_Tbl.addView(v);
        if (chitRefWise_ReceiptList.size() != 0 && chitRefWise_ReceiptList != null) {
            for (ChitRefWise_Outstanding refWiseOutstanding : chitRefWise_ReceiptList) {
                View view = getVacantRowChits(refWiseOutstanding);
                chit_refwise_outstanding_Tbl.addView(view);
            }
        } else {
            chit_refwise_outstanding_Tbl.setVisibility(View.INVISIBLE);
            Toast.makeText(getApplicationContext(), "Their is no Data", Toast.LENGTH_LONG).show();
        }
    }

    // chit refference wise receipt outstanding form setting
    private View getVacantRowChits(ChitRefWise_Outstanding refWiseOutstanding) {

        // Each cell value starts with a space, matching the rows of the outstanding table.
        View rowView = getLayoutInflater().inflate(R.layout.chit_refwise_outstanding_item_row, null);
        TextView tv;
        tv = (TextView) rowView.findViewById(R.id.inst_number_Tv);
        tv.setText(" " + refWiseOutstanding.getInstNo());
        tv = (TextView) rowView.findViewById(R.id.month_Tv);
        tv.setText(" " + refWiseOutstanding.getMonth());
        tv = (TextView) rowView.findViewById(R.id.net_due_Tv);
        tv.setText(" " + refWiseOutstanding.getInst_Amt());
        return rowView;
    }


    //============PaymentMode of monthly and daily==================

    private void paymentMode() {

        // Position 0 Monthly and 1 Daily feed the lookup type, the Mode of the outstanding
        // request, the PayMode of the receipt and the isDaily print extra, so this order must not
        // change.
        List<String> category = new ArrayList<String>();
        category.add("Monthly");
        category.add("Daily");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, category) {
        };
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        reciEnryPayMode_Spinner.setAdapter(dataAdapter);
        reciEnryPayMode_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    // Fetches the group reference autofill list for the typed prefix
    protected void chiRefServiceCall(String prefix) {

        // Clearing first means a dropdown opened while the request is still running finds no
        // suggestions from the previous prefix.
        if(autofillitems.size()>0){
            autofillitems.clear();
        }

        // Any position other than 0 counts as Daily, including the -1 a spinner reports when
        // nothing is selected.
        if (reciEnryPayMode_Spinner.getSelectedItemPosition() == 0)
            //Monthly
            type = 0;
        else
            type = 1; // Daily

        dialog.show();

        final JSONObject json = new JSONObject();

        try {
            // The stored login object becomes the request body, extended with CollAgntId copied
            // from its AgentId, plus Type and Prefix. It is put into the wrapper before being
            // filled, which works because org.json stores the reference. A missing AgentId throws,
            // and no request is sent.
            JSONObject object = new JSONObject(Utilities.loadPref(getApplicationContext(), "Login", ""));

            json.put("ChitRefAutoFillRequest", object);

            object.put("CollAgntId", object.getInt("AgentId"));
            object.put("Type", type);
            object.put("Prefix", prefix);

            new Thread() {
                @Override
                public void run() {
                    // Two calls go to the same service. The first fills autofillitems, and the raw
                    // response of the second only decides between the connection toast and the
                    // dropdown. A null suggestion list with a non-null response shows nothing.
                    autofillitems = WebServices.getAutoFIllInformationData(json, RecipientEntry_Activity.this, Baseurl);

                    final String response = WebServices.postRequest(Baseurl + "/ChitRefAutoFillInformation", json, RecipientEntry_Activity.this);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();

                            if (response == null) {
                                Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                            } else {
                                if (autofillitems != null) {
                                    grp_Ref_Dropdown();

                                }


                            }
                        }
                    });
                }
            }.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Get Due Recipient Entry autofil
    protected void getDueReciEntryAutocompleteTextView(String group_refe_edttxt) {
        // Shows the current suggestions in the popup's autocomplete box with threshold 0. It puts
        // the typed reference in that box with the cursor at the end and clears the shown name. A
        // picked item's name is filled in through getSelectedInfo. It relies on
        // grp_refe_actv_popup, which only showPopup assigns.
        ArrayAdapter<AutoFIllInformation> adapter = new ArrayAdapter<AutoFIllInformation>(RecipientEntry_Activity.this,
                android.R.layout.select_dialog_item, autofillitems);
        final TextView tv = (TextView) findViewById(R.id.name_refTv);
        grp_refe_actv_popup.setThreshold(0);
        grp_refe_actv_popup.showDropDown();
        grp_refe_actv_popup.setText(group_refe_edttxt);
        grp_refe_actv_popup.setSelection(grp_refe_actv_popup.getText().length());
        tv.setText("");
        grp_refe_actv_popup.setAdapter(adapter);
        grp_refe_actv_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            AutoCompleteTextView auto = (AutoCompleteTextView) findViewById(R.id.grp_refe_actv);

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectedAutoFillData = getSelectedInfo(auto.getText().toString());
                if (selectedAutoFillData != null) {
                    tv.setText(selectedAutoFillData.getSubName());
                }

            }
        });
    }

    /**
     * Linear search for the first suggestion whose reference matches the text exactly, including
     * letter case. Returns null when nothing matches or the list is empty.
     */
    private AutoFIllInformation getSelectedInfo(String s) {

        for (AutoFIllInformation info : autofillitems) {

            if (s.equals(info.getGrpRef())) {
                return info;
            }

        }
        return null;
    }

    /**
     * Cheque and NEFT/RTGS show the cheque block. Cash hides it and blanks its four fields, so a
     * cash receipt is sent with empty cheque number, date, bank and place.
     */
    protected void updateChashOrChequeLayout() {
        EditText reciEtyChqNo_EditText = (EditText) findViewById(R.id.reciEty_chqNo_edttxt);
        EditText reciEtyChqDate_EditText = (EditText) findViewById(R.id.reciEty_chqDate_edttxt);
        EditText reciEtyBank_EditText = (EditText) findViewById(R.id.reciEty_bank_edttxt);
        EditText reciEtyPlace_EditText = (EditText) findViewById(R.id.reciEty_place_edttxt);
        TableLayout tableLayout = (TableLayout) findViewById(R.id.chqeTbleLayout);
        if (recipiMode_Spinner.getSelectedItemPosition() == 1 || recipiMode_Spinner.getSelectedItemPosition() == 2) {
            tableLayout.setVisibility(View.VISIBLE);
            reciEtyChqNo_EditText.setVisibility(View.VISIBLE);
            reciEtyChqDate_EditText.setVisibility(View.VISIBLE);
            reciEtyBank_EditText.setVisibility(View.VISIBLE);
            reciEtyPlace_EditText.setVisibility(View.VISIBLE);
        } else {
            tableLayout.setVisibility(View.GONE);
            reciEtyChqNo_EditText.setText("");
            reciEtyChqDate_EditText.setText("");
            reciEtyBank_EditText.setText("");
            reciEtyPlace_EditText.setText("");
        }
    }

    /**
     * Used for cheque and NEFT/RTGS. Fields are checked in the order amount, subscription, cheque
     * number, cheque date, bank. The first empty one gets an error and ends the check, so only one
     * error shows at a time. The place field is not required.
     */
    protected boolean doLongValidation() {
        EditText penality_edttxt = (EditText) findViewById(R.id.reciEty_penality_edttxt);
        EditText others_edttxt = (EditText) findViewById(R.id.reciEty_others_edttxt);
        EditText Chq_No = (EditText) findViewById(R.id.reciEty_chqNo_edttxt);
        EditText Chq_Date = (EditText) findViewById(R.id.reciEty_chqDate_edttxt);
        EditText Bnk_Name = (EditText) findViewById(R.id.reciEty_bank_edttxt);
        EditText recilocation = (EditText) findViewById(R.id.reciEty_place_edttxt);

        if (reciEtyReciAmount_EditText.getText().length() == 0) {
            reciEtyReciAmount_EditText.setError("Please enter Amount");
            return false;
        }
        if (reciEtySubScription_EditText.getText().length() == 0) {
            reciEtySubScription_EditText.setError("subScription amount is mandatory");
            return false;
        }
        if (Chq_No.getText().length() == 0) {
            Chq_No.setError("Please enter Cheque Number");
            return false;
        }
        if (Chq_Date.getText().length() == 0) {
            Chq_Date.setError("Please enter Cheque Date");
            return false;
        }
        if (Bnk_Name.getText().length() == 0) {
            Bnk_Name.setError("Please enter Bank Name");
            return false;
        }

        return true;
    }

    //===========validation Method For cash receipts

    protected boolean doShortValidation() {
        // Used for cash. When noticeCharges is positive, a penalty above 100 clears the penalty
        // field and fails before anything else is checked, so 150 fails and 100 passes. After
        // that, amount, reference text and subscription must be non-empty, checked in that order.
        final EditText subscription_edttxt = (EditText) findViewById(R.id.reciEty_subscription_edttxt);
        EditText others1_edttxt = (EditText) findViewById(R.id.reciEty_others_edttxt);
        EditText reciAmount = (EditText) findViewById(R.id.reciEty_reciAmount_edttxt);
        EditText Bnk_Name = (EditText) findViewById(R.id.reciEty_bank_edttxt);
        EditText recilocation = (EditText) findViewById(R.id.reciEty_place_edttxt);

        if(noticeCharges>0) {
            if (penalt > 100) {
                reciEtyPenality_EditText.setText("");
                reciEtyPenality_EditText.setError("Please enter Penality or " +"contact head office");
                return false;
            }
        }
        if (reciAmount.getText().length() == 0) {
            reciAmount.setError("Please enter Amount");
            return false;
        }

        if (grp_ref_edttxt.getText().length() == 0) {
            grp_ref_edttxt.setError("Please enter Group Reference");
            return false;
        }
        if (subscription_edttxt.getText().length() == 0) {
            subscription_edttxt.setError("subScription amount is mandatory");
            return false;
        }
        return true;
    }

    /**
     * Fetches the outstanding rows for one enrolment. The request reuses the login JSON with GrpId
     * and PrID fixed at 0, the given EnlID, and the pay mode position as Mode, so switching
     * between Monthly and Daily changes which rows come back. The no-data text is hidden first,
     * and updateReciptEntryTableView shows it again if nothing arrives.
     */
    protected void updateReciptEnrtyOutsatndingDetails(String id) {

        final AutoCompleteTextView auto = (AutoCompleteTextView) findViewById(R.id.grp_refe_actv);
        dialog.show();
        reciEntry_noData_TextView.setVisibility(View.GONE);
        final JSONObject json = new JSONObject();

        try {
            JSONObject object = new JSONObject(Utilities.loadPref(getApplicationContext(), "Login", ""));
            object.put("AgentId", object.getInt("AgentId"));
            object.put("GrpId", 0);
            object.put("EnlID", id);
            object.put("PrID", 0);
            object.put("Mode", reciEnryPayMode_Spinner.getSelectedItemPosition());
            json.put("CollectionAgentWiseOutstandingDetailsRequest", object);

            new Thread() {
                @Override
                public void run() {
                    // The new list replaces outStandList on the worker thread before the posted
                    // step reads it.
                    outStandList = WebServices.getOutstandList(json, RecipientEntry_Activity.this, Baseurl);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            EditText others_edttxt = (EditText) findViewById(R.id.reciEty_others_edttxt);
                            updateReciptEntryTableView();

                        }
                    });
                }
            }.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private View getReciptEntryTable(ColleAgentWise_Outstanding colleAgentWise_outstanding) {
        // Inflates one outstanding row showing reference, pending instalments, due, penalty,
        // others and total, each starting with a space.
        View view = getLayoutInflater().inflate(R.layout.common_item_row, null);
        TextView tv;
        tv = (TextView) view.findViewById(R.id.common_grpRef_Tv);
        tv.setText(" " + colleAgentWise_outstanding.getGrpRef());
        tv = (TextView) view.findViewById(R.id.common_pendInst_Tv);
        tv.setText(" " + colleAgentWise_outstanding.getPendInst());
        tv = (TextView) view.findViewById(R.id.common_due_Tv);
        tv.setText(" " + colleAgentWise_outstanding.getDue());
        tv = (TextView) view.findViewById(R.id.common_penality_Tv);
        tv.setText(" " + colleAgentWise_outstanding.getPenality());
        tv = (TextView) view.findViewById(R.id.common_others_Tv);
        tv.setText(" " + colleAgentWise_outstanding.getOthers());
        tv = (TextView) view.findViewById(R.id.common_total_Tv);
        tv.setText(" " + colleAgentWise_outstanding.getTotal());

        return view;
    }

    protected void updateReciptEntryTableView() {

        EditText others_edttxt = (EditText) findViewById(R.id.reciEty_others_edttxt);
        TextView reciEntry_noData_txtvew = (TextView) findViewById(R.id.reciEntry_noData_txtvew);
        reciEntry_TableLayout.removeAllViews();

        // A new adapter is built on every refresh, with this activity as its callback. Null and
        // empty results both clear the list and show the no-data text.
        if (!(outStandList == null) && (outStandList.size() > 0)) {
            receipt_adapter = new OutstandingAdapter(RecipientEntry_Activity.this, outStandList);
            receipt_adapter.setCallback(this);
            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
            reciEntry_TableLayout.setLayoutManager(mLinearLayoutManager);
            reciEntry_TableLayout.setAdapter(receipt_adapter);

        } else {
            reciEntry_TableLayout.setAdapter(null);
            reciEntry_noData_txtvew.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Asks for the print layout of receipt TRId and stores the whole response in the Print
     * preference. It stores null instead when the call fails, the result key is missing, or the
     * result does not parse as a JSON array. The preference is written on the worker thread before
     * posting, so the main-thread step reads the outcome from it. A failed print does not undo the
     * saved receipt.
     */
    private void printServiceCall() {
        final JSONObject json = new JSONObject();
        JSONObject js = new JSONObject();
        try {
            json.put("ReceiptPrintRequestNew", js);

            // TRId must already hold the id from the insert; savingAction assigns it before
            // calling here.
            js.put("TRId",TRId);

            js.put("Mode", 0);

            new Thread() {
                @Override
                public void run() {
                    final String pass_book = WebServices.postRequest(Baseurl + "/ReceiptPrintFormatNew", json, RecipientEntry_Activity.this);
                    if (pass_book != null) {
                        try {
                            JSONObject res = new JSONObject(pass_book);
                            if (res.has("ReceiptPrintFormatNewResult")) {
                                JSONArray array = new JSONArray(res.optString("ReceiptPrintFormatNewResult"));
                                for (int i = 0; i < array.length(); i++) {
                                }


                                Utilities.savePref(getApplicationContext(), "Print", res.toString());
                            } else {
                                Utilities.savePref(getApplicationContext(), "Print", null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utilities.savePref(getApplicationContext(), "Print", null);
                        }

                    } else {
                        // Drop the previous receipt so it is not printed again
                        Utilities.savePref(getApplicationContext(), "Print", null);
                    }
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            dialog.dismiss();
                            // Reading the preference back with a null default tells a stored
                            // layout apart from a failure recorded by the worker thread.
                            if (Utilities.loadPref(getApplicationContext(), "Print", null) == null) {
                                Toast.makeText(getApplicationContext(), "Print Failed..", Toast.LENGTH_LONG).show();
                            } else {
                                Intent intent;
                                // The Printer preference picks the target. "0", which is also the
                                // default, first fills the byte buffer through print_iprintmethod
                                // and then opens BluetoothChat. "1" and "2" each open their own
                                // print screen, and any other value opens a fourth one. A Daily
                                // pay mode adds isDaily set to true.
                                if (Utilities.loadPref(getApplicationContext(), "Printer", "0").equals("0")) {
                                    print_iprintmethod();
                                    intent = new Intent(RecipientEntry_Activity.this, BluetoothChat.class);
                                } else if (Utilities.loadPref(getApplicationContext(), "Printer", "0").equals("1")) {
                                    intent = new Intent(RecipientEntry_Activity.this, AmigosPrintActivity.class);
                                } else if (Utilities.loadPref(getApplicationContext(), "Printer", "").equals("2")) {
                                    intent = new Intent(RecipientEntry_Activity.this, PrintActivity.class);
                                } else {
                                    intent = new Intent(RecipientEntry_Activity.this, EPSONPrintActivity.class);
                                }
                                if (reciEnryPayMode_Spinner.getSelectedItemPosition() == 1) {
                                    intent.putExtra("isDaily", true);
                                    startActivity(intent);
                                } else {
                                    startActivity(intent);
                                }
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
     * Copies the stored print layout into the shared Variables.ToSend buffer, starting again at
     * index 0, and leaves Variables.counter at the number of bytes written. Each row gets the same
     * four-byte prefix before its Checksumvalue text. Characters are cast to byte, so any char
     * above 255 keeps only its low 8 bits. A missing or unparsable layout stops the copy, keeping
     * the bytes already written.
     */
    private void print_iprintmethod() {
        Variables.counter = 0;
        // The buffer always opens with the same two bytes, before any row.
        Variables.ToSend[Variables.counter++] = 0x1b;
        Variables.ToSend[Variables.counter++] = 33;
        try {
            JSONObject res = new JSONObject(Utilities.loadPref(this, "Print", ""));
            JSONArray array = new JSONArray(res.optString("ReceiptPrintFormatNewResult"));
            List<PrintList> printLists = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Variables.ToSend[Variables.counter++] = 0x1b;
                Variables.ToSend[Variables.counter++] = 33;
                Variables.ToSend[Variables.counter++] = 0x8;
                Variables.ToSend[Variables.counter++] = 0x0a;
                // The first row is trimmed and widened through fixedStr or fixedCenterStr. The
                // copy loop runs once per character of the trimmed text, so that many leading
                // characters of BILL go into the buffer.
                if (i == 0) {
                    JSONObject obj = array.getJSONObject(i);
                    PrintList printList = new PrintList();
                    printList.setChecksumvalue(obj.getString("Checksumvalue"));
                    printLists.add(printList);
                    // printLists gains one entry per row, so index i always reads the entry just
                    // added.
                    str = fixedStr(printLists.get(i).getChecksumvalue());
                    trim_str = str;
                    trim_str = trim_str.trim();
                    for (int j = 0; j < trim_str.length(); j++) {

                        if (trim_str.length() > 24) {
                            BILL = fixedStr(trim_str) + "\n";
                            Variables.ToSend[Variables.counter++] = (byte) BILL.charAt(j);
                        } else {
                            BILL = fixedCenterStr(trim_str, 24) + "\n";
                            Variables.ToSend[Variables.counter++] = (byte) BILL.charAt(j);
                        }
                    }
                } else {

                    JSONObject obj = array.getJSONObject(i);
                    PrintList printList = new PrintList();
                    printList.setChecksumvalue(obj.getString("Checksumvalue"));
                    printLists.add(printList);
                    str = fixedStr(printLists.get(i).getChecksumvalue());

                    for (int j = 0; j < str.length(); j++) {
                        Variables.ToSend[Variables.counter++] = (byte) str.charAt(j);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public String fixedCenterStr(String str, int num) {
        int length = num - (str.length());
        for (int c = 0; c < (length / 2); c++) {
        }
        return str;
    }

    /**
     * Chooses a width from the length: under 24 uses 24, under 48 uses 48, under 72 uses 72 and
     * under 96 uses 96. A 30-character string goes to width 48. Strings of 96 or more characters
     * come back as they were given.
     */
    public String fixedStr(String str) {
        String ret = str;
        if (str.length() < 24) {
            ret = fixedStr(str, 24);
        } else if (str.length() < 48) {
            ret = fixedStr(str, 48);
        } else if (str.length() < 72) {
            ret = fixedStr(str, 72);
        } else if (str.length() < 96) {
            return fixedStr(str, 96);
        }
        return ret;
    }

    public String fixedStr(String str, int num) {
        int space = num - (str.length());
        for (int i = 0; i < space; i++) {
            str = "" + str;
        }
        return str;
    }

    /**
     * Validates and posts the receipt for the current receipt mode. Position 0 runs the cash
     * branch and positions 1 and 2 the cheque branch; the two conditions exclude each other, so at
     * most one request is sent. Both reuse the login JSON as the body. They add the picked Enl_ID
     * and TRNumber, the raw amount text, penalt and others from the last watcher run, the cheque
     * fields, the agent id, and the location text and coordinates.
     */
    protected void savingAction() {
        EditText Chq_No = (EditText) findViewById(R.id.reciEty_chqNo_edttxt);
        EditText Chq_Date = (EditText) findViewById(R.id.reciEty_chqDate_edttxt);
        EditText Bnk_Name = (EditText) findViewById(R.id.reciEty_bank_edttxt);
        EditText recilocation = (EditText) findViewById(R.id.reciEty_place_edttxt);
        EditText subscription_edttxt = (EditText) findViewById(R.id.reciEty_subscription_edttxt);
        EditText penality_edttxt = (EditText) findViewById(R.id.reciEty_penality_edttxt);
        EditText lacation_rec_edttxt = (EditText) findViewById(R.id.lacation_rec_edttxt);
        EditText others_edttxt = (EditText) findViewById(R.id.reciEty_others_edttxt);
        EditText reciAmount_edttxt = (EditText) findViewById(R.id.reciEty_reciAmount_edttxt);

        if (recipiMode_Spinner.getSelectedItemPosition() == 0) {
            if (doShortValidation()) {
                dialog.show();
                final JSONObject json = new JSONObject();
                try {
                    JSONObject object = new JSONObject(Utilities.loadPref(getApplicationContext(), "Login", ""));

                    json.put("ReceiptRequest", object);
                    object.put("PayMode", reciEnryPayMode_Spinner.getSelectedItemPosition());
                    // For cash, TrMode is the spinner position, which is 0 in this branch.
                    object.put("TrMode", recipiMode_Spinner.getSelectedItemPosition());
                    object.put("Enl_ID", Enl_ID);
                    // Enl_ID and Tr_Number come from the last pick. The save button only lets this
                    // method run once Enl_ID is set.
                    object.put("TRNumber", Tr_Number);

                    object.put("Rect_Amt", reciEtyReciAmount_EditText.getText().toString());
                    object.put("Penalties", penalt);
                    object.put("Others", others);

                    object.put("Chq_No", Chq_No.getText().toString());
                    object.put("Chq_Date", Chq_Date.getText().toString());
                    object.put("Bnk_Name", Bnk_Name.getText().toString());
                    object.put("Bnk_Place", recilocation.getText().toString());

                    object.put("Agnt_ID", object.getInt("AgentId"));//Collection Agent Id
                    object.put("CollectionLoacation", lacation_rec_edttxt.getText());
                    object.put("Latitude", latitude);
                    object.put("Longitude", longitude);

                    new Thread() {
                        @Override
                        public void run() {
                            final String response = WebServices.postRequest(Baseurl + "/ReceiptInsert", json, RecipientEntry_Activity.this);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    if (response == null) {
                                        Toast.makeText(getApplicationContext(), "Check Your Internet Connection", Toast.LENGTH_LONG).show();
                                    } else {
                                        try {
                                            JSONObject obj = new JSONObject(response);
                                            // A cash save counts as done only with Result Success
                                            // and a positive TRId; anything else shows the failure
                                            // toast. On success TRId is stored before
                                            // printServiceCall reads it. The form is then cleared,
                                            // which fires the amount and reference watchers as the
                                            // cancel button does.
                                            if (obj.has("ReceiptInsertResult") == true && (obj.getJSONObject("ReceiptInsertResult").getString("Result").equals("Success"))) {
                                                 int trId = (obj.getJSONObject("ReceiptInsertResult").getInt("TRId"));
                                                 if(trId>0) {
                                                     Toast.makeText(getApplicationContext(), "Saved Successfully", Toast.LENGTH_LONG).show();
                                                     TRId = obj.getJSONObject("ReceiptInsertResult").getInt("TRId");
                                                     Chq_No.setText("");
                                                     Chq_Date.setText("");
                                                     Bnk_Name.setText("");
                                                     recilocation.setText("");
                                                     subscription_edttxt.setText("");
                                                     penality_edttxt.setText("");
                                                     others_edttxt.setText("");
                                                     reciAmount_edttxt.setText("");
                                                     lacation_rec_edttxt.setText("");
                                                     grp_ref_edttxt.setText("");
                                                     name_refTv.setText("");
                                                     printServiceCall();
                                                 }
                                                 else {
                                                     Toast.makeText(getApplicationContext(), "Saving failed ", Toast.LENGTH_LONG).show();
                                                 }
                                            } else {
                                                Toast.makeText(getApplicationContext(), "Saving failed ", Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception es) {
                                            es.printStackTrace();
                                        }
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

        if ((recipiMode_Spinner.getSelectedItemPosition() == 1 || recipiMode_Spinner.getSelectedItemPosition() == 2)) {
            if (doLongValidation()) {
                dialog.show();
                final JSONObject json = new JSONObject();
                try {
                    JSONObject object = new JSONObject(Utilities.loadPref(getApplicationContext(), "Login", ""));

                    json.put("ReceiptRequest", object);
                    object.put("PayMode", reciEnryPayMode_Spinner.getSelectedItemPosition());
                    // Cheque sends TrMode 1 and NEFT/RTGS sends 12, so in this branch the spinner
                    // position is not sent as it is.
                    if (recipiMode_Spinner.getSelectedItemPosition() == 1) {
                        object.put("TrMode", 1);
                    } else {
                        object.put("TrMode", 12);

                    }
                    object.put("Enl_ID", Enl_ID);
                    object.put("TRNumber", Tr_Number);

                    object.put("Rect_Amt", reciEtyReciAmount_EditText.getText().toString());
                    object.put("Penalties", penalt);
                    object.put("Others", others);

                    object.put("Chq_No", Chq_No.getText().toString());
                    object.put("Chq_Date", Chq_Date.getText().toString());
                    object.put("Bnk_Name", Bnk_Name.getText().toString());
                    object.put("Bnk_Place", recilocation.getText().toString());

                    object.put("Agnt_ID", object.getInt("AgentId"));//Collection Agent Id
                    object.put("CollectionLoacation", lacation_rec_edttxt.getText());
                    object.put("Latitude", latitude);
                    object.put("Longitude", longitude);

                    new Thread() {
                        @Override
                        public void run() {
                            final String response = WebServices.postRequest(Baseurl + "/ReceiptInsert", json, RecipientEntry_Activity.this);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();

                                    if (response == null) {
                                        Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                                    } else {
                                        try {
                                            JSONObject obj = new JSONObject(response);
                                            // Here Success alone counts as done. TRId is read from
                                            // the reply and stored after the form is cleared, but
                                            // still before printServiceCall needs it.
                                            if (obj.has("ReceiptInsertResult") == true && (obj.getJSONObject("ReceiptInsertResult").getString("Result").equals("Success"))) {
                                                Toast.makeText(getApplicationContext(), "Saved Successfully", Toast.LENGTH_LONG).show();
                                                Chq_No.setText("");
                                                Chq_Date.setText("");
                                                Bnk_Name.setText("");
                                                recilocation.setText("");
                                                subscription_edttxt.setText("");
                                                penality_edttxt.setText("");
                                                others_edttxt.setText("");
                                                reciAmount_edttxt.setText("");
                                                lacation_rec_edttxt.setText("");
                                                grp_ref_edttxt.setText("");
                                                name_refTv.setText("");
                                                TRId = obj.getJSONObject("ReceiptInsertResult").getInt("TRId");
                                                printServiceCall();

                                            } else {
                                                Toast.makeText(getApplicationContext(), "Saving failed ", Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception es) {
                                            es.printStackTrace();
                                        }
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
    }
    private void showPopup(View v) {
        // Opens a dialog at half the screen height with its own reference field, Go button and pay
        // mode spinner, and points the activity's fields at those views. After it runs,
        // chiRefServiceCall and grp_Ref_Dropdown read the dialog's views instead of the main
        // layout's. The dialog closes only through its close button.
        popup_dialog = new Dialog(this);
        popup_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup_dialog.setContentView(R.layout.groupref_popup);
        popup_dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utilities.screenHeight * 0.5));
        popup_dialog.setCancelable(false);

        close_btn = (ImageButton) popup_dialog.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup_dialog.dismiss();
            }
        });

        grp_ref_edttxt = (EditText) popup_dialog.findViewById(R.id.grp_ref_edttxt);
        grp_refe_actv_popup = (AutoCompleteTextView) popup_dialog.findViewById(R.id.grp_refe_actv_popup);
        grp_ref_go_btn = (TextView) popup_dialog.findViewById(R.id.grp_ref_go_btn);
        reciEnryPayMode_Spinner = (Spinner) popup_dialog.findViewById(R.id.reci_pay_mode_spr);
        grp_ref_textview_selection = (TextView) popup_dialog.findViewById(R.id.grp_ref_spinner_selection);

        // dropdown Button for Spinner Group Reference
        grp_ref_edttxt.setOnClickListener(new View.OnClickListener() { // dropdown button
            @Override
            public void onClick(View view) {

                // In this dialog an empty field closes the dropdown instead of doing nothing.
                // Before the first dropdown exists, a tap does nothing.
                if (grp_Ref_Textview_popup != null) {
                    if (grp_ref_edttxt.getText().toString().length() > 0) {
                        if (!grp_Ref_Textview_popup.isShowing()) {

                            grp_Ref_Dropdown();

                        } else {
                            grp_Ref_Textview_popup.dismiss();
                        }
                    } else {
                        grp_Ref_Textview_popup.dismiss();
                    }
                }
            }
        });
        grp_ref_go_btn.setOnClickListener(new View.OnClickListener() {// Go Button action Click
            @Override
            public void onClick(View view) {

                grp_ref_edttxt.getText().toString();

                grp_ref_edttxt.clearFocus();
                // Go clears focus and fetches suggestions for any non-empty text, even while a
                // dropdown is open.
                if (grp_ref_edttxt.getText().toString().length() > 0) {
                    chiRefServiceCall( grp_ref_edttxt.getText().toString());
                }
            }
        });

        popup_dialog.show();
    }
    // Group Refference Dropdown Show
    private void grp_Ref_Dropdown() {
        // Builds a new popup on each call, as wide as the reference field and a fifth of the
        // screen tall, which closes on outside touches. With empty text no new popup is made, and
        // the previous one, if any, stays in the field. The list uses GroupRefSelectAdapter with
        // this activity as its SelectGrpREf callback, whose method here is callsetData.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.warehouse_popup_lyt, null);
        if (grp_ref_edttxt.getText().toString().length() > 0) {
            grp_Ref_Textview_popup = new PopupWindow(popupView, grp_ref_edttxt.getMeasuredWidth(), (int) (Utilities.screenHeight * 0.2));
            grp_Ref_Textview_popup.setOutsideTouchable(true);

        }
        try {
            if ((autofillitems.size()>0) && (!autofillitems.isEmpty())){
                if (grp_ref_edttxt.getText().toString().length() > 0) {

                final GroupRefSelectAdapter warehouse_adapter = new GroupRefSelectAdapter(RecipientEntry_Activity.this, autofillitems,
                        "ReceiptEntry");
                warehouse_adapter.setCallBack(this);
                warehouse_recycleview = (RecyclerView) popupView.findViewById(R.id.warehouse_recycleview);
                LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(RecipientEntry_Activity.this);
                warehouse_recycleview.setLayoutManager(mLinearLayoutManager);
                warehouse_recycleview.setAdapter(warehouse_adapter);
                warehouse_adapter.notifyDataSetChanged();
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
        // showAsDropDown with a gravity argument exists only from KitKat on, so older devices
        // never open the list. While name_refTv shows a picked name, the list stays closed, and
        // refname 1, set after a rejected reference, also clears that name. Otherwise the list
        // opens only when there are suggestions.
        if ((Build.VERSION.SDK_INT) >= Build.VERSION_CODES.KITKAT) {
            if (name_refTv.getText().toString().length() > 0) {
                if (Utilities.refname == 1) {
                    name_refTv.setText("");
                }
            } else {
                if (autofillitems.size() > 0)
                grp_Ref_Textview_popup.showAsDropDown(grp_ref_edttxt, 0, 0, Gravity.CENTER);
            }
        }
    }
    /**
     * Receives the suggestion chosen in the list and stores Enl_ID and Tr_Number as strings. It
     * shows the reference with its name, hides the keyboard, then validates the enrolment. A null
     * pick only closes the list.
     */
    @Override
    public void callsetData(AutoFIllInformation selectedinfomation) {

        if (grp_Ref_Textview_popup.isShowing()) {
            grp_Ref_Textview_popup.dismiss();
        }
        if (selectedinfomation != null) {

            Enl_ID = String.valueOf(selectedinfomation.getEnl_ID());
            Tr_Number = String.valueOf(selectedinfomation.getTrNo());
            // Writing the picked reference fires the group-reference watcher set up in onCreate,
            // which clears the name. The popup was already dismissed above, so another
            // chiRefServiceCall runs once the text reaches TYPE characters. The name is written
            // after the reference, so grp_Ref_Dropdown finds name_refTv holding the picked name and
            // keeps the list closed.
            grp_ref_edttxt.setText(selectedinfomation.getGrpRef());
            // A picked reference is shown in black, while one passed in through the Key extra is
            // shown in white.
            grp_ref_edttxt.setTextColor(getResources().getColor(R.color.Black));
            TextView nameRef_TextView = (TextView) findViewById(R.id.name_refTv);
            nameRef_TextView.setText(selectedinfomation.getSubName());
            Utilities.hideKeyboard(nameRef_TextView);
            groupvalidate_method(selectedinfomation);
        }
    }
    /**
     * Checks the picked enrolment with Login_Validate, sending Mode "3". A result id above 0 means
     * it is rejected: the message res is shown, the reference text is cleared, the name is hidden
     * and refname is set to 1. An id of 0 or less shows the name again and loads the outstanding
     * rows for Enl_ID. A reply without the result object takes that same path.
     */
    private void groupvalidate_method(AutoFIllInformation selectedinfomation) {
        dialog.show();
        final JSONObject json = new JSONObject();
        JSONObject js = new JSONObject();
        try {
             json.put("PersonCommonRequest", js);
            js.put("id", selectedinfomation.getEnl_ID());
            js.put("Mode", "3");

            new Thread() {
                @Override
                public void run() {
                    final String response = WebServices.postRequest(Baseurl + "/Login_Validate", json, RecipientEntry_Activity.this);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            try {
                                if (response == null) {
                                    Toast.makeText(getApplicationContext(), "Check your Internet Connection", Toast.LENGTH_LONG).show();
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                } else {

                                    JSONObject obj = new JSONObject(response);
                                    if (obj.has("Login_ValidateResult")
                                            && Integer.parseInt(obj.getJSONObject("Login_ValidateResult").getString("id")) > 0) {
                                        String msg = obj.getJSONObject("Login_ValidateResult").getString("res");
                                        Toast.makeText(RecipientEntry_Activity.this, "" + msg, Toast.LENGTH_LONG).show();
                                        // Clearing the text fires the reference watcher but leaves
                                        // this pick's Enl_ID in place; the save button checks
                                        // Enl_ID, not the text.
                                        grp_ref_edttxt.setText("");
                                        name_refTv.setVisibility(View.GONE);
                                        Utilities.refname = 1;
                                    } else {
                                        Utilities.refname = 0;
                                        name_refTv.setVisibility(View.VISIBLE);
                                        updateReciptEnrtyOutsatndingDetails(Enl_ID);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        // Back always opens CollectionAgentWise_Activity and finishes this screen, discarding any
        // unsaved entry.
        Intent intent_home = new Intent(this, CollectionAgentWise_Activity.class);
        startActivity(intent_home);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Adds the logout menu. Its item is passed to the superclass through the default branch of
        // onOptionsItemSelected.
        getMenuInflater().inflate( R.menu.logout_menu, menu );
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu( Menu menu ) {
        MenuItem item = menu.findItem( R.id.main_logout );
        return super.onPrepareOptionsMenu( menu );
    }

    /**
     * Home goes to CollectionAgentWise_Activity in the same way as the back key. Every other item,
     * logout included, is passed to the superclass.
     */
    public boolean onOptionsItemSelected( MenuItem item ) {
        // Handle item selection
        switch( item.getItemId() ) {
            case android.R.id.home:
                Intent intent_home = new Intent(this, CollectionAgentWise_Activity.class);
                startActivity(intent_home);
                finish();
                break;
            default:
                return super.onOptionsItemSelected( item );
        }
        return true;
    }

}
