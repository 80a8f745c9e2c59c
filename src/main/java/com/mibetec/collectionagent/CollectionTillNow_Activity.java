/*
 * Shows a collection agent's receipts up to a chosen date as a detail table or a summary table,
 * filtered by update status, group reference and TR number, and can send the non-updated receipts
 * to a printer. Each request builds a JSON body from the stored login profile and posts it to the
 * ChitcareServices address on a new thread. The thread then hands the outcome back to the main
 * thread through handler, which redraws a table or shows an error. The fields collcRecipientList,
 * autofillitems, selectedAutoFillData and Enl_id carry state between these threads and the
 * listeners. onCreate loads the group-reference suggestions and then the first receipt list; later
 * reloads come from the date picker, the two spinners, the TR button and a suggestion pick.
 * Printing saves the server's receipt format under the "Print" preference and then opens the print
 * screen chosen by the "Printer" preference.
 */
package com.mibetec.collectionagent;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amigos.AmigosPrintActivity;
import com.epson.receiptprint.EPSONPrintActivity;
import com.renratra.pride.PrintActivity;
import com.example.admin.printtst.BluetoothChat;
import com.example.admin.printtst.Variables;
import com.mibetec.collectionagent.models.AutoFIllInformation;
import com.mibetec.collectionagent.models.CollectionRecipientList;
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
 * The receipt-list and print requests show the shared dialog before their thread starts and
 * dismiss it inside the handler post, so it stays up until the reply has been handled.
 */
public class CollectionTillNow_Activity extends BaseActivity {
    Spinner CollectionMode_Spinner, CollectionState_Spinner;
    EditText collDate_EditText, collTrNo_EditText;
    ImageView collecTill_ChangeDate_ImageView;
    /**
     * Seed values for the date picker; each tap on the calendar icon resets them to today before
     * the picker opens, so the picker starts at today and not at the last chosen date.
     */
    public int mDay, mMonth, mYear;
    /**
     * Mode last sent: 1 when the mode spinner is on Summary (position 1), otherwise 0 for Detail.
     */
    int mode;
    TableLayout collListDetail_Table, collListSummary_Table;
    private AutoCompleteTextView collGrpref_ACTV;
    /**
     * Stays null until a suggestion is picked from the group-reference field; while it is null,
     * updateReciptEnrtyOutsatndingDetails returns without sending a request.
     */
    protected AutoFIllInformation selectedAutoFillData;
    /**
     * Filled by the background thread started in onCreate and read on the main thread only after
     * that thread's handler post.
     */
    protected List<AutoFIllInformation> autofillitems;
    private String Baseurl;
    private ProgressDialog dialog;

    /**
     * Replaced by each receipt-list thread and read by the table builders on the main thread, in
     * the handler post that follows the assignment.
     */
    private List<CollectionRecipientList> collcRecipientList = new ArrayList<CollectionRecipientList>();

    /**
     * Created along with the activity, so its posts run on the main thread, which is where the
     * background threads send all view updates.
     */
    private Handler handler = new Handler();
    /**
     * Enl_ID sent with list requests: the picked suggestion's Enl_ID as text, or "0" once the
     * group field is found empty; null until either happens.
     */
    private String Enl_id;
    private ImageView print_btn;
    private LinearLayout print_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_list);
        getSupportActionBar().setTitle("Collections List");
        displayActionBar();
        setupHeader();

        // Base address built from the "URLSecure" scheme preference and the "BaseUrl" host
        // preference with an "m." prefix; the posts in this class append an operation name to it,
        // as in Baseurl + "/ReceiptList".
        Baseurl = Utilities.loadPref(this, "URLSecure", "") + "://m." + Utilities.loadPref(this, "BaseUrl", "") + "/ChitcareServices.svc";
        TextView person_name = findViewById(R.id.person_name);
        person_name.setText(Utilities.loadPref(this, "PERSONNAME", ""));
        print_layout = findViewById(R.id.print_layout);
        print_btn = findViewById(R.id.print_btn);
        // The print icon sits in print_layout, which is visible only while the status spinner is
        // on Non-Updated.
        print_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nonupdated_method();
            }
        });
        // One dialog is shared by all requests; because it is cancelable, the user can close it
        // while a request is still running.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);

        // Today's date parts supply the start-up text of the date field, which firstServiceCall
        // sends as ToDate.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        SimpleDateFormat month_date = new SimpleDateFormat("MMM", Locale.ENGLISH);
        String month_name = month_date.format(cal.getTime());
        int day = cal.get(Calendar.DAY_OF_MONTH);

        collDate_EditText = findViewById(R.id.coll_date_edttxt);
        collTrNo_EditText = findViewById(R.id.coll_trNo_edttxt);
        collListDetail_Table = findViewById(R.id.collList_Detail_tbl);
        collListSummary_Table = findViewById(R.id.collList_Summary_tbl);
        CollectionMode_Spinner = findViewById(R.id.coll_mode_spr);
        CollectionState_Spinner = findViewById(R.id.coll_status_spr);
        collGrpref_ACTV = findViewById(R.id.coll_grpref_actv);
        // The start-up text is day without padding, English month name and year. The picker later
        // writes "dd MMM yyyy" with English month names, and both forms reach the server as ToDate.
        collDate_EditText.setText(day+" "+month_name+" "+year);
        collecTill_ChangeDate_ImageView = findViewById(R.id.collecTill_ChangeDate_imgvew);
        collecTill_ChangeDate_ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentDate = Calendar.getInstance();
                mYear = mcurrentDate.get(Calendar.YEAR);
                mMonth = mcurrentDate.get(Calendar.MONTH);
                mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                // The picker opens at mYear, mMonth and mDay, which hold today; selectedmonth is
                // zero-based like Calendar.MONTH, so it is set without adjustment.
                DatePickerDialog mDatePicker = new DatePickerDialog(CollectionTillNow_Activity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        Calendar mcalendar = Calendar.getInstance();
                        mcalendar.set(Calendar.YEAR, selectedyear);
                        mcalendar.set(Calendar.MONTH, selectedmonth);
                        mcalendar.set(Calendar.DAY_OF_MONTH, selectedday);
                        SimpleDateFormat format1 = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                        String strDate = format1.format(mcalendar.getTime());
                        collDate_EditText.setText(strDate);
                        // The chosen date is kept and the list reload is requested, but that
                        // reload only runs once a group suggestion has been picked.
                        mDay = selectedday;
                        mMonth = selectedmonth;
                        mYear = selectedyear;
                        updateReciptEnrtyOutsatndingDetails();
                    }
                }, mYear, mMonth, mDay);
                mDatePicker.show();
            }
        });
        // Unlike the other reloads, the TR button does not need a picked suggestion and sends the
        // typed TR number.
        Button btn_trNum = findViewById(R.id.btn_trNum);
        btn_trNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trNumberBasedServiceCall();
            }
        });

        // Position 0 is Detail and 1 is Summary; the request builders map position 1 to Mode 1 and
        // any other position to Mode 0.
        ArrayAdapter<String> listAdapterMode = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"Detail", "Summary"}) {
        };
        listAdapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        CollectionMode_Spinner.setAdapter(listAdapterMode);
        // When offline, a mode change hides the customer table and both receipt tables without a
        // message; when online, it asks for a reload.
        CollectionMode_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (!WebServices.isNetworkAvailable(CollectionTillNow_Activity.this)) {
                        TableLayout tb = findViewById(R.id.TableCustoInf);
                        tb.setVisibility(View.GONE);
                        collListSummary_Table.setVisibility(View.GONE);
                        collListDetail_Table.setVisibility(View.GONE);
                    } else {
                        updateReciptEnrtyOutsatndingDetails();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Spinner Drop down elements
        final ArrayAdapter<String> listAdapterState = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"Non-Updated", "Updated", "All"}) {
        };

        // Drop down layout style
        listAdapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        CollectionState_Spinner.setAdapter(listAdapterState);
        // The position goes straight into the Status field: 0 for Non-Updated, 1 for Updated, 2
        // for All. Offline, this spinner also shows a connection toast.
        CollectionState_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (!WebServices.isNetworkAvailable(CollectionTillNow_Activity.this)) {
                        Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                        TableLayout tb = findViewById(R.id.TableCustoInf);
                        tb.setVisibility(View.GONE);
                        collListSummary_Table.setVisibility(View.GONE);
                        collListDetail_Table.setVisibility(View.GONE);
                    } else {
                        // Only Non-Updated (position 0) shows the print row; the other positions
                        // hide it, and both paths reload the list.
                        switch (position) {
                            case 0:
                                print_layout.setVisibility(View.VISIBLE);
                                updateReciptEnrtyOutsatndingDetails();
                                break;
                            default:
                                print_layout.setVisibility(View.GONE);
                                updateReciptEnrtyOutsatndingDetails();
                                break;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The suggestion thread dismisses this dialog as its first step, and firstServiceCall
        // below shows it for the receipt list as well.
        dialog.show();
        final JSONObject json = new JSONObject();
        JSONObject login = null;
        try {
            // The stored login profile must be JSON with integer AgentId and Agenttype fields;
            // otherwise the JSONException is caught below, no suggestion thread starts, and
            // firstServiceCall fails the same way. The whole profile object, with its other keys,
            // is sent as the request body.
            String loginprofile = Utilities.loadPref(getApplicationContext(), "Login", "");
            login = new JSONObject(loginprofile);
            login.put("CollAgntId", login.getInt("AgentId"));
            login.put("Type", login.getInt("Agenttype"));
            login.put("Prefix", "");
            json.put("ChitRefAutoFillRequest", login);

            Thread autoCompleteThread = new Thread() {
                @Override
                public void run() {
                    dialog.dismiss();
                    // Two posts go out: the helper's result becomes the suggestion list, while the
                    // raw response res is only checked for null to decide whether to show the
                    // connection error.
                    autofillitems = WebServices.getAutoFIllInformationData(json, CollectionTillNow_Activity.this, Baseurl);
                    final String res = WebServices.postRequest(Baseurl + "/ChitRefAutoFillInformation", json, CollectionTillNow_Activity.this);
                    handler.post(new Runnable() {
                        public void run() {
                            // A null res hides the tables even when the helper did return
                            // suggestions.
                            if (res == null) {
                                Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                                TableLayout tb = findViewById(R.id.TableCustoInf);
                                tb.setVisibility(View.GONE);
                                collListSummary_Table.setVisibility(View.GONE);
                                collListDetail_Table.setVisibility(View.GONE);

                            } else {
                                // The adapter and its click listener are attached only when at
                                // least one suggestion came back; otherwise the field offers
                                // nothing and selectedAutoFillData stays null.
                                if (autofillitems != null) {
                                    if (autofillitems.size() > 0)
                                        getDueReciEntryAutocompleteTextView();
                                }
                            }
                        }
                    });

                }
            };
            autoCompleteThread.start();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // Runs whether or not a suggestion has been picked, with Enl_ID 0 and an empty TR number,
        // so the screen fills as it opens.
        firstServiceCall();
    }


    /**
     * Asks the server for the receipt print format with TRId set to the agent id and Mode 2. The
     * reply is stored under the "Print" preference on the background thread. Then, on the main
     * thread, the method opens the print screen chosen by the "Printer" preference, or shows
     * "Print Failed.." when nothing was stored.
     */
    private void nonupdated_method() {
        dialog.show();
        final JSONObject json = new JSONObject();
        JSONObject jsonCollection = new JSONObject();
        JSONObject login = null;
        try {
            String loginprofile = Utilities.loadPref(getApplicationContext(), "Login", "");
            login = new JSONObject(loginprofile);
            json.put("ReceiptPrintRequestNew", jsonCollection);
            jsonCollection.put("TRId", login.getInt("AgentId"));
            jsonCollection.put("Mode", 2);
            // Both the network call and the preference writes run off the main thread; only the
            // dialog, the check and the screen start happen in the handler post.
            Thread collectionThread = new Thread() {
                @Override
                public void run() {
                    String returnResponse = WebServices.postRequest(Baseurl + "/ReceiptPrintFormatNew", json, CollectionTillNow_Activity.this);
                    // When the request returns null, "Print" is cleared, so the main-thread check
                    // below shows "Print Failed.." instead of printing an earlier receipt.
                    if (returnResponse != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnResponse);
                            // The full reply object is stored, not only the
                            // ReceiptPrintFormatNewResult array; print_iprintmethod reads that key
                            // back out of it. A reply without the key clears the preference.
                            if (jsonObject.has("ReceiptPrintFormatNewResult")) {

                                JSONArray printList = new JSONArray(jsonObject.optString("ReceiptPrintFormatNewResult"));
                                for (int i = 0; i < printList.length(); i++) {
                                }
                                Utilities.savePref(CollectionTillNow_Activity.this.getApplicationContext(), "Print", jsonObject.toString());
                            } else
                                Utilities.savePref(CollectionTillNow_Activity.this.getApplicationContext(), "Print", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utilities.savePref(CollectionTillNow_Activity.this.getApplicationContext(), "Print", null);

                        }
                    } else
                        Utilities.savePref(CollectionTillNow_Activity.this.getApplicationContext(), "Print", null);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            dialog.dismiss();

                            if (Utilities.loadPref(getApplicationContext(), "Print", null) != null) {
                                Intent startpr;
                                // "Printer" values: "0" or unset takes the Bluetooth path, "1" the
                                // Amigos screen, "2" PrintActivity, and any other value the EPSON
                                // screen. None of the intents carries extras.
                                if (!Utilities.loadPref(getApplicationContext(), "Printer", "0").equals("0")) {

                                    if (Utilities.loadPref(getApplicationContext(), "Printer", "0").equals("1"))
                                        startpr = new Intent(CollectionTillNow_Activity.this, AmigosPrintActivity.class);
                                    else if (Utilities.loadPref(getApplicationContext(), "Printer", "").equals("2"))
                                        startpr = new Intent(CollectionTillNow_Activity.this, PrintActivity.class);
                                    else
                                        startpr = new Intent(CollectionTillNow_Activity.this, EPSONPrintActivity.class);
                                } else {
                                    // On the Bluetooth path the byte buffer in Variables is filled
                                    // before BluetoothChat starts, so this call has to come first.
                                    print_iprintmethod();
                                    startpr = new Intent(CollectionTillNow_Activity.this, BluetoothChat.class);

                                }
                                startActivity(startpr);
                            } else
                                Toast.makeText(getApplicationContext(), "Print Failed..", Toast.LENGTH_LONG).show();

                        }
                    });
                }
            };
            collectionThread.start();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

    }

    /**
     * Rebuilds Variables.ToSend from index 0 using the stored "Print" reply; Variables.counter
     * ends at the number of bytes written. 0x1B is ASCII ESC and 0x0A is line feed; every row of
     * ReceiptPrintFormatNewResult adds the same four control bytes before its Checksumvalue text.
     */
    private void print_iprintmethod() {
        int i2;
        Variables.counter = 0;
        Variables.ToSend[Variables.counter++] = (byte) 0x1B;
        Variables.ToSend[Variables.counter++] = (byte) 0x21;

        try {
            // If "Print" is missing or is not JSON, the JSONException is caught and the buffer
            // keeps only the bytes written so far.
            JSONObject jsonColle = new JSONObject(Utilities.loadPref(this, "Print", ""));
            JSONArray printList = new JSONArray(jsonColle.optString("ReceiptPrintFormatNewResult"));
            List<PrintList> localCollection = new ArrayList<PrintList>();
            // localCollection grows by one entry per row, so localCollection.get(i2) is the row
            // just added.
            for (i2 = 0; i2 < printList.length(); i2++) {
                Variables.ToSend[Variables.counter++] = (byte) 0x1B;
                Variables.ToSend[Variables.counter++] = (byte) 0x21;
                Variables.ToSend[Variables.counter++] = (byte) 0x08;
                Variables.ToSend[Variables.counter++] = (byte) 0x0A;
                // The first row is trimmed; if it is 24 characters or shorter it goes to
                // fixedCenterStr with width 24, and longer text goes through fixedStr.
                if (i2 == 0) {
                    JSONObject printObj = printList.getJSONObject(i2);
                    PrintList print1 = new PrintList();
                    print1.setChecksumvalue(printObj.getString("Checksumvalue"));
                    localCollection.add(print1);
                    formattedText = fixedStr(localCollection.get(i2).getChecksumvalue());
                    String sp = formattedText.trim();
                    int i3;
                    // Copies sp.length() characters of BILL into the buffer, one per pass; BILL is
                    // rebuilt on every pass from the same sp.
                    for (i3 = 0; i3 < sp.length(); i3++)
                        if (sp.length() > 24) {
                            String fix = fixedStr(sp);
                            BILL = fix + "\n";
                            // The cast keeps only the low 8 bits of each char, so a character
                            // above 255 is not sent as written.
                            Variables.ToSend[Variables.counter++] = (byte) BILL.charAt(i3);
                        } else {
                            String fix = fixedCenterStr(sp, 24);
                            BILL = fix + "\n";
                            Variables.ToSend[Variables.counter++] = (byte) BILL.charAt(i3);
                        }

                } else {
                    JSONObject printObj = printList.getJSONObject(i2);
                    PrintList print1 = new PrintList();
                    print1.setChecksumvalue(printObj.getString("Checksumvalue"));
                    localCollection.add(print1);
                    formattedText = fixedStr(localCollection.get(i2).getChecksumvalue());
                    int i3;
                    // Rows after the first are not trimmed; every character of formattedText is
                    // copied.
                    for (i3 = 0; i3 < formattedText.length(); i3++)
                        Variables.ToSend[Variables.counter++] = (byte) formattedText.charAt(i3);
                }

            }
        } catch (JSONException e1) {
            // Only JSONException is caught; writing past the end of Variables.ToSend would throw
            // out of this method to the print click handler.
            e1.printStackTrace();
        }
    }

    /**
     * Scratch values used by the print helpers; only print_iprintmethod writes them.
     */
    private String formattedText, BILL;

    /**
     * nSpace is how far strInput falls short of intFixedLen; for 10 characters at width 24 it is
     * 14, and the loop makes nSpace / 2 = 7 passes.
     */
    public String fixedCenterStr(String strInput, int intFixedLen) {
        int i, nSpace;
        nSpace = (intFixedLen - strInput.length());
        for (i = 0; i < nSpace / 2; i++) {
        }

        return strInput;
    }

    /**
     * Picks the target width as the next multiple of 24 above the length: 10 characters use 24, 30
     * use 48 and 80 use 96; text of 96 characters or more is returned as it is.
     */
    public String fixedStr(String strInput) {
        if (strInput.length() < 24)
            return fixedStr(strInput, 24);
        else if (strInput.length() < 48)
            return fixedStr(strInput, 48);
        else if (strInput.length() < 72)
            return fixedStr(strInput, 72);
        else if (strInput.length() < 96)
            return fixedStr(strInput, 96);
        return strInput;
    }

    public String fixedStr(String strInput, int intFixedLen) {
        int i, nSpace;
        // nSpace is intFixedLen minus the length, so 30 characters at width 48 give 18 passes; a
        // length at or above intFixedLen gives zero or a negative count and no passes.
        nSpace = (intFixedLen - strInput.length());
        for (i = 0; i < nSpace; i++) {
            strInput = "" + strInput;
        }

        return strInput;
    }

    // UpDate Receipt Entry Pending for Updation Details
    protected void updateReciptEnrtyOutsatndingDetails() {
        // Reloads the list for the chosen group. With no picked suggestion it returns at once, so
        // spinner and date changes send nothing until a group has been picked.
        if (selectedAutoFillData == null) {
            AutoCompleteTextView collGrpref_ACTV = findViewById(R.id.coll_grpref_actv);
            return;
        }
        // Empty group text sets Enl_ID to "0"; otherwise Enl_id keeps the value from the last
        // picked suggestion, even if the text has been edited since.
        String strTRSeqNo = collGrpref_ACTV.getText().toString();
        if (strTRSeqNo.length() <= 0) {
            Enl_id = "0";
        }
        dialog.show();
        final JSONObject json = new JSONObject();
        JSONObject login = null;
        try {
            String loginprofile = Utilities.loadPref(getApplicationContext(), "Login", "");
            login = new JSONObject(loginprofile);
            login.put("Agnt_ID", login.getInt("AgentId"));
            // ToDate is sent as the field's text, in whichever of the two formats it currently
            // holds.
            login.put("ToDate", collDate_EditText.getText().toString());
            // TRNumber is left empty here; only the TR button sends a typed number.
            login.put("TRNumber", "");
            login.put("Enl_ID", Enl_id);
            login.put("Status", CollectionState_Spinner.getSelectedItemPosition());
            mode = CollectionMode_Spinner.getSelectedItemPosition() == 1 ? 1 : 0;
            login.put("Mode", mode);
            json.put("ReceiptListRequest", login);
            Thread receiptThread = new Thread() {
                @Override
                public void run() {

                    // As in onCreate, the helper fills collcRecipientList, and the second post's
                    // response only serves the null check.
                    collcRecipientList = WebServices.getCollectionRecipientListData(json, CollectionTillNow_Activity.this, Baseurl);
                    final String res = WebServices.postRequest(Baseurl + "/ReceiptList", json, CollectionTillNow_Activity.this);
                    handler.post(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                            if (res == null) {
                                Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                                TableLayout tb = findViewById(R.id.TableCustoInf);
                                tb.setVisibility(View.GONE);
                                collListSummary_Table.setVisibility(View.GONE);
                                collListDetail_Table.setVisibility(View.GONE);
                            } else {
                                // The table is chosen from the mode spinner's position when the
                                // reply arrives, not from the mode that was sent.
                                if (CollectionMode_Spinner.getSelectedItemPosition() == 1) {
                                    collListSummary_Table.setVisibility(View.VISIBLE);
                                    collListDetail_Table.setVisibility(View.GONE);
                                    upDateCollcSummaryTableView();

                                } else {
                                    // The detail table is rebuilt before it is made visible.
                                    upDateSelfOutStandingDuesTableView();

                                    collListDetail_Table.setVisibility(View.VISIBLE);
                                    collListSummary_Table.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            };
            receiptThread.start();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Sends the same request as updateReciptEnrtyOutsatndingDetails but with the typed TR number
     * and no check for a picked suggestion. Enl_id is sent as it stands: "0" for empty group text,
     * otherwise the last picked value, or still unset if nothing was ever picked.
     */
    protected void trNumberBasedServiceCall() {
        dialog.show();
        String strTRSeqNo = collGrpref_ACTV.getText().toString();
        if (strTRSeqNo.length() <= 0) {
            Enl_id = "0";
        }
        final JSONObject json = new JSONObject();
        JSONObject login = null;
        try {
            String loginprofile = Utilities.loadPref(getApplicationContext(), "Login", "");
            login = new JSONObject(loginprofile);
            login.put("Agnt_ID", login.getInt("AgentId"));
            login.put("ToDate", collDate_EditText.getText().toString());
            login.put("TRNumber", collTrNo_EditText.getText().toString());
            login.put("Enl_ID", Enl_id);
            login.put("Status", CollectionState_Spinner.getSelectedItemPosition());
            mode = CollectionMode_Spinner.getSelectedItemPosition() == 1 ? 1 : 0;
            login.put("Mode", mode);
            json.put("ReceiptListRequest", login);
            Thread receiptThread = new Thread() {

                @Override
                public void run() {

                    collcRecipientList = WebServices.getCollectionRecipientListData(json, CollectionTillNow_Activity.this, Baseurl);
                    final String res = WebServices.postRequest(Baseurl + "/ReceiptList", json, CollectionTillNow_Activity.this);
                    handler.post(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                            if (res == null) {
                                Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                                TableLayout tb = findViewById(R.id.TableCustoInf);
                                tb.setVisibility(View.GONE);
                                collListSummary_Table.setVisibility(View.GONE);
                                collListDetail_Table.setVisibility(View.GONE);
                            } else {
                                if (CollectionMode_Spinner.getSelectedItemPosition() == 1) {
                                    collListSummary_Table.setVisibility(View.VISIBLE);
                                    collListDetail_Table.setVisibility(View.GONE);
                                    upDateCollcSummaryTableView();

                                } else {
                                    upDateSelfOutStandingDuesTableView();

                                    collListDetail_Table.setVisibility(View.VISIBLE);
                                    collListSummary_Table.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            };
            receiptThread.start();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Loads the first list from onCreate with Enl_ID fixed at 0, so it ignores any group text, and
     * with the spinners at their starting positions, Detail and Non-Updated.
     */
    private void firstServiceCall() {
        dialog.show();
        final JSONObject json = new JSONObject();
        JSONObject login = null;
        try {
            String loginprofile = Utilities.loadPref(getApplicationContext(), "Login", "");
            login = new JSONObject(loginprofile);

            login.put("Agnt_ID", login.getInt("AgentId"));
            login.put("ToDate", collDate_EditText.getText().toString());
            login.put("TRNumber", "");
            login.put("Enl_ID", 0);
            login.put("Status", CollectionState_Spinner.getSelectedItemPosition());
            mode = CollectionMode_Spinner.getSelectedItemPosition() == 1 ? 1 : 0;
            login.put("Mode", mode);
            json.put("ReceiptListRequest", login);

            Thread receiptThread = new Thread() {
                @Override
                public void run() {
                    collcRecipientList = WebServices.getCollectionRecipientListData(json, CollectionTillNow_Activity.this, Baseurl);
                    final String res = WebServices.postRequest(Baseurl + "/ReceiptList", json, CollectionTillNow_Activity.this);
                    handler.post(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                            if (res == null) {
                                Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                                Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                                TableLayout tb = findViewById(R.id.TableCustoInf);
                                tb.setVisibility(View.GONE);
                                collListSummary_Table.setVisibility(View.GONE);
                                collListDetail_Table.setVisibility(View.GONE);

                            } else {
                                if (CollectionMode_Spinner.getSelectedItemPosition() == 1) {
                                    collListSummary_Table.setVisibility(View.VISIBLE);
                                    collListDetail_Table.setVisibility(View.GONE);
                                    upDateCollcSummaryTableView();

                                } else {
                                    upDateSelfOutStandingDuesTableView();

                                    collListDetail_Table.setVisibility(View.VISIBLE);
                                    collListSummary_Table.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            };
            receiptThread.start();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Binds the suggestions to the group field; ArrayAdapter shows each AutoFIllInformation by its
     * toString(), and that same text is placed in the field when an item is picked.
     */
    protected void getDueReciEntryAutocompleteTextView() {
        @SuppressWarnings({"rawtypes", "unchecked"})

        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.select_dialog_item, autofillitems);
        collGrpref_ACTV.setAdapter(adapter);
        collGrpref_ACTV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The pick is found by matching the field text against GrpRef, so it only resolves
                // when an item's toString() equals its GrpRef. A miss sets selectedAutoFillData to
                // null, which blocks later reloads until a matching pick.
                selectedAutoFillData = getSelectedInfo(collGrpref_ACTV.getText().toString());


                if (selectedAutoFillData != null) {
                    // Enl_ID is stored as text, and the list reloads straight away for the new
                    // group.
                    Enl_id = String.valueOf(selectedAutoFillData.getEnl_ID());
                    updateReciptEnrtyOutsatndingDetails();

                }
            }
        });

    }

    /**
     * A linear scan that returns the first item whose GrpRef equals strGrp exactly, or null if
     * none does. autofillitems is non-null here because this is only reached from the listener set
     * after a non-empty list arrived.
     */
    private AutoFIllInformation getSelectedInfo(String strGrp) {
        AutoFIllInformation info = null;
        for (AutoFIllInformation i : autofillitems) {
            if (strGrp.equals(i.getGrpRef())) {
                info = i;
                break;
            }
        }
        return info;
    }

    /**
     * Inflating with a null parent means the layout params of the row's XML root are not applied
     * when the row is added to the table.
     */
    private View getOutstandRow(CollectionRecipientList out) {
        View view = getLayoutInflater().inflate(R.layout.collc_list_datail_item_row, null);

        TextView mode_Tv = (TextView) view.findViewById(R.id.Collec_mode_Tv);
        mode_Tv.setText(out.getMode());

        TextView trNo_Tv = (TextView) view.findViewById(R.id.Collec_trNo_Tv);
        // Every column except mode gets a leading space; the string concatenation also turns a
        // null value into the text " null".
        trNo_Tv.setText(" " + out.gettRNumber());

        TextView grpRef_Tv = (TextView) view.findViewById(R.id.Collec_GrpRef_Tv);
        grpRef_Tv.setText(" " + out.getGrp_Ref());

        TextView subAmt_Tv = (TextView) view.findViewById(R.id.Collec_SubAmt_Tv);
        subAmt_Tv.setText(" " + out.getRect_Amt());

        TextView penalty_Tv = (TextView) view.findViewById(R.id.Collec_Penalty_Tv);
        penalty_Tv.setText(" " + out.getPenalties());

        TextView others_Tv = (TextView) view.findViewById(R.id.Collec_Others_Tv);
        others_Tv.setText(" " + out.getOthers());

        TextView total_Tv = (TextView) view.findViewById(R.id.Collec_Total_Tv);
        total_Tv.setText(" " + out.getTotal());

        return view;
    }

    /**
     * Builds one summary row showing cash, cheque and total for a single list entry, each with a
     * leading space.
     */
    private View getCollectionSummaryRow(CollectionRecipientList out) {
        View view = getLayoutInflater().inflate(R.layout.collc_list_summary_item_row, null);
        TextView cash_Tv = (TextView) view.findViewById(R.id.collcet_Cash_Tv);
        cash_Tv.setText(" " + out.getCash());


        TextView cheque_Tv = (TextView) view.findViewById(R.id.collcet_Cheque_Tv);
        cheque_Tv.setText(" " + out.getCheque());

        TextView total_Tv = (TextView) view.findViewById(R.id.collcet_ttl_Tv);
        total_Tv.setText(" " + out.getTotal());

        return view;
    }

    /**
     * Clears the detail table and re-adds the title row; a null or empty list leaves only the
     * title, otherwise one row per receipt follows in list order.
     */
    protected void upDateSelfOutStandingDuesTableView() {

        collListDetail_Table.removeAllViews();

        View titleRow = getLayoutInflater().inflate(
                R.layout.collc_list_datail_title_row, null);

        collListDetail_Table.addView(titleRow);

        if (collcRecipientList != null && collcRecipientList.size() > 0) {
            for (CollectionRecipientList out : collcRecipientList) {
                View dataRow = getOutstandRow(out);
                collListDetail_Table.addView(dataRow);
            }
        }
    }

    /**
     * Rebuilds the summary table the same way, adding one summary row per entry of
     * collcRecipientList after the title row.
     */
    protected void upDateCollcSummaryTableView() {

        collListSummary_Table.removeAllViews();

        View titleRow = getLayoutInflater().inflate(
                R.layout.collc_list_summary_title_row, null);

        collListSummary_Table.addView(titleRow);

        if (collcRecipientList != null && collcRecipientList.size() > 0) {
            for (CollectionRecipientList out : collcRecipientList) {
                View dataRow = getCollectionSummaryRow(out);
                collListSummary_Table.addView(dataRow);
            }
        }
    }

}
