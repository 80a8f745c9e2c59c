/*
 * Shows a collector's outstanding groups in a RecyclerView and, when a row is tapped, opens a
 * popup for entering a receipt against that group. The popup's views and the amounts that its
 * TextWatchers compute are held in adapter fields, so the save, penalty and location handlers act
 * on whichever popup was opened last. The static Utilities.remainBalence flag and several shared
 * prefs carry state between receipts: the pay mode, cheque details and remaining balance from one
 * save shape the next popup. In penalty mode the Go button must fetch a penalty before Save is
 * accepted. Save posts the receipt on a background thread, then fetches a print format and opens a
 * printer activity, with Handler posts bringing each result back to the UI thread.
 */
package com.calsafen;

import android.app.Activity;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.amigos.AmigosPrintActivity;
import com.epson.receiptprint.EPSONPrintActivity;
import com.renratra.pride.PrintActivity;
import com.mibetec.collectionagent.R;
import com.mibetec.collectionagent.SelfchitReciEntry_Activity;
import com.mibetec.collectionagent.models.AppLocationService;
import com.mibetec.collectionagent.models.ColleAgentWise_Outstanding;
import com.mibetec.collectionagent.models.LocationAddress;
import com.mibetec.collectionagent.models.Utilities;
import com.mibetec.collectionagent.models.WebServices;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds one outstanding-group row per list item and builds the receipt popup for a tapped row;
 * Handler posts from the worker threads come back through the handler field.
 */
public class SelfChitAdapter extends RecyclerView.Adapter<SelfChitAdapter.ViewHolder> {
    /**
     * Rows to display; its size is the item count and each position is read directly, so the list
     * must not change without the adapter being notified.
     */
    private List<ColleAgentWise_Outstanding> getChitValue_List;
    Context mContext;
    Activity activity;
    /**
     * Popup for the current receipt; showPopup replaces it on every row tap, and the save, print
     * and cancel paths dismiss whatever it holds at that moment.
     */
    private Dialog dialog;
    private Dialog selfChityDialog;
    // =============== fields =============
    private EditText reciEty_subscription_edttxt, reciEty_penality_edttxt, reciEty_others_edttxt, reciEty_reciAmount_edttxt,
                     reciEty_chqNo_edttxt, reciEty_chqDate_edttxt, reciEty_bank_edttxt, reciEty_place_edttxt;
    /**
     * Spinner positions map straight to pay_mode: position 0 is "Cheque" and position 1 is "Cash".
     */
    Spinner selfRecipientMode_Spinner;
    /**
     * Table holding the cheque number, date, bank and place fields; it is shown only for pay mode
     * 0.
     */
    TableLayout selfReci_chquehLayout;
    // ====================================
    Handler handler = new Handler();
    /**
     * Shared by the save and penalty requests, so a second request started before the first
     * returns replaces the reference that the first one later dismisses.
     */
    ProgressDialog progress_dialog;
    JSONObject jObj_status;
    /**
     * getPenaltyStatus starts as "1", which is not "true", so until a Login pref is parsed the
     * popup behaves as the non-mandatory penalty mode.
     */
    String Status = "1",getPenaltyStatus="1";
    // ======= ReceiCalculation Auto fields ===========
    int recptAmt, totalRecipient_amt, others, penalt, due_int, penalty_int, total_due_int;
    /**
     * Remaining balance computed after a successful save and written to the RemainBalance pref.
     */
    int remain_bal;
    /**
     * Penalty field used when the Login pref's IsPenality is "true"; it is filled by the Go
     * button's server lookup and cleared whenever the receipt amount changes.
     */
    private EditText mandotory_reciEty_penality_edttxt;
    /**
     * pay_mode is 0 for cheque and 1 for cash; Enl_id is the enrolment id passed in by the caller
     * and is sent only with the penalty lookup.
     */
    int    pay_mode,Enl_id;
    int    Tr_no,grp_ref;
    /**
     * Second "-"-separated segment of the tapped row's group reference; it is sent as Enl_ID with
     * the receipt.
     */
    String grp_ref1;
    String RotationBalAmnt_str,InitialAmnt_str;
    /**
     * Rows toggled by IsPenality: the normal row takes a typed penalty, the mandatory row takes
     * the fetched one together with the Go button.
     */
    TableRow normal_penalty_tablerow,mandatory_penalty_tablerow,balence_row;
    TextView recptamtwise_penalty_btn;

    /**
     * Id returned by ReceiptInsert; printServiceCall reads it to request the matching print
     * format.
     */
    int TRId;
    String userId;
    /**
     * Service root for every request, built once from the URLSecure and BaseUrl prefs, so a pref
     * change takes effect only for adapters created afterwards.
     */
    private String Baseurl;
    // =============== GPS_VARIBLE_DECLARATION ==========
    AppLocationService appLocationService;
    ImageView Img_ShowAddress2;
    private EditText lacation_rec_edttxt;

    /**
     * Last date picked for the cheque; each click on the date icon resets these to today before
     * the picker opens.
     */
    public int mDay, mMonth, mYear;

    private SelfchitReciEntry_Activity mCallback;
    LinearLayout paymode_layout;
    /**
     * Penalty that the Others watcher takes in the non-mandatory mode, preferring the typed field,
     * then the fetched one, then 0.
     */
    int penalty_int_textWatcher;
    /**
     * Only stores its arguments; mContext must be able to show dialogs and start activities,
     * because the popup, alerts and printer screens are all built from it.
     */
    public SelfChitAdapter(Context context, List<ColleAgentWise_Outstanding> getChitValue_List, int Enl_id, int Tr_no) {
        this.mContext = context;
        this.Baseurl = Utilities.loadPref(context, "URLSecure", "") + "://m." + Utilities.loadPref(context, "BaseUrl", "") + "/ChitcareServices.svc";
        this.Enl_id = Enl_id;
        this.Tr_no=Tr_no;
        this.getChitValue_List = getChitValue_List;
    }

    @Override
    public SelfChitAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        parent.setClipToPadding(false);
        // Inflates with attachToRoot false, as RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.self_reci_entry_item_row, parent, false);
        return new SelfChitAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SelfChitAdapter.ViewHolder holder, int position) {
        // The item is captured as final so the click listener below uses this row's data even
        // after the holder is bound to another position.
        final ColleAgentWise_Outstanding getChitValu = getChitValue_List.get(position);

        try {
            // Re-reads the Login pref on each bind and overwrites the adapter-wide
            // getPenaltyStatus; if parsing fails the previous value stays.
            jObj_status = new JSONObject(Utilities.loadPref(mContext, "Login",""));
            getPenaltyStatus = jObj_status.getString("IsPenality");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        holder.slfEty_grpRef_Tv.setText(getChitValu.getGrpRef());
        holder.slfEty_selcetion_TV.setText(getChitValu.getGrpRef());
        holder.slfEty_penInst_Tv.setText(getChitValu.getPendInst());
        holder.slfEty_penDue_Tv.setText(getChitValu.getDue());
        holder.slfEty_penality_Tv.setText(getChitValu.getPenality());
        holder.slfEty_others_Tv.setText(getChitValu.getOthers());
        holder.slfEty_ttlDue_Tv.setText(getChitValu.getTotal());

        // The content description carries the group reference, so accessibility services read out
        // the same text as the first column.
        holder.content_layout.setContentDescription(getChitValu.getGrpRef());

        holder.content_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // total_due_int is parsed from the row's Total text before the popup opens; a
                // non-numeric total throws here and the popup does not appear.
                total_due_int = Integer.parseInt(getChitValu.getTotal());
                String[] separated = getChitValu.getGrpRef().split("-");
                // For a reference such as "AB-123" this gives "123"; a reference without "-" has
                // no second element and throws before showPopup runs.
                grp_ref1 = separated[1];
                showPopup(v);
            }
        });
    }

    private void showPopup(final View v) {
        // A new Dialog is created on each tap, and every view field below is re-pointed at it,
        // replacing references to any earlier popup.
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // assign Self-Recipet Entry layout to call
        dialog.setContentView(R.layout.selfchit_payvble_popup);
        // Width matches the screen and height wraps the content, which the no-title feature set
        // above leaves to the layout.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Not cancelable by back press or an outside touch; the popup closes only through the
        // cancel image, the cancel button or the save-and-print path.
        dialog.setCancelable(false);
        // ================= initialize the input fields =============================
        reciEty_reciAmount_edttxt = (EditText) dialog.findViewById(R.id.reciEty_reciAmount_edttxt);
        reciEty_others_edttxt = (EditText) dialog.findViewById(R.id.reciEty_others_edttxt);
        reciEty_subscription_edttxt = (EditText) dialog.findViewById(R.id.self_reciEty_subscription_edttxt);
        reciEty_penality_edttxt = (EditText) dialog.findViewById(R.id.reciEty_penality_edttxt);
        mandotory_reciEty_penality_edttxt = (EditText) dialog.findViewById(R.id.mandotory_reciEty_penality_edttxt);
        selfReci_chquehLayout = (TableLayout) dialog.findViewById(R.id.chqeTbleLayout);
        reciEty_chqNo_edttxt = (EditText) dialog.findViewById(R.id.reciEty_chqNo_edttxt);
        reciEty_chqDate_edttxt = (EditText) dialog.findViewById(R.id.reciEty_chqDate_edttxt);
        reciEty_bank_edttxt = (EditText) dialog.findViewById(R.id.reciEty_bank_edttxt);
        reciEty_place_edttxt = (EditText) dialog.findViewById(R.id.reciEty_place_edttxt);
        selfRecipientMode_Spinner = (Spinner) dialog.findViewById(R.id.selfReci_payMode_spr);
        paymode_layout = (LinearLayout) dialog.findViewById(R.id.paymode_layout);

        // =============== Payment Mode Spinner to Choose the CHQe or Cash ==============
        if (Utilities.remainBalence) {
            // After a save, pay mode is taken from the PayMode pref rather than chosen, and the
            // mode picker is hidden, so later receipts keep the first receipt's mode.
            pay_mode = Integer.parseInt(Utilities.loadPref(mContext, "PayMode", ""));
            paymode_layout.setVisibility(View.GONE);
            if (pay_mode == 0) {
                // For a cheque receipt the details saved by the previous successful save are
                // refilled, so consecutive cheque receipts share them.
                reciEty_chqNo_edttxt.setText(Utilities.loadPref(mContext, "Cheque_Number", ""));
                reciEty_chqDate_edttxt.setText(Utilities.loadPref(mContext, "Cheque_Date", ""));
                reciEty_bank_edttxt.setText(Utilities.loadPref(mContext, "Cheque_Bank", ""));
                reciEty_place_edttxt.setText(Utilities.loadPref(mContext, "Cheque_BankPlace", ""));

                updateChashOrChequeLayout(pay_mode);
            } else {
                updateChashOrChequeLayout(pay_mode);
            }
        } else {
            // Before any save in this session the agent picks the mode; onItemSelected fires for
            // the initial selection as well, so pay_mode and the cheque table are set as soon as
            // the spinner is laid out.
            paymode_layout.setVisibility(View.VISIBLE);
            // The array order fixes the mode codes: "Cheque" at index 0 is pay_mode 0 and "Cash"
            // at index 1 is pay_mode 1.
            ArrayAdapter<String> spPayMode_adaptor = new ArrayAdapter<String>(
                    mContext, android.R.layout.simple_spinner_item,
                    new String[]{
                            "Cheque",
                            "Cash"
                    }) {
            };
            spPayMode_adaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            selfRecipientMode_Spinner.setAdapter(spPayMode_adaptor);

            selfRecipientMode_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					try {
                        // Reads the position from the spinner rather than arg2; both are the
                        // selected index, so selecting "Cash" gives 1 and hides the cheque table.
                        pay_mode = selfRecipientMode_Spinner.getSelectedItemPosition();
                        updateChashOrChequeLayout(pay_mode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }

        ImageView imgView_insert_date = (ImageView) dialog.findViewById(R.id.reciEty_ChangeDate_imgvew);
        imgView_insert_date.setOnClickListener(new View.OnClickListener() {
            // Looked up once when the listener is created; it refers to the same field as
            // reciEty_chqDate_edttxt.
            EditText selfReciEtyChqDate_EditText = (EditText) dialog.findViewById(R.id.reciEty_chqDate_edttxt);

            @Override
            public void onClick(View view) {
                // Each click starts the picker on today's date, because mYear, mMonth and mDay are
                // overwritten here before the dialog is built.
                final Calendar calendar = Calendar.getInstance();
                mYear = calendar.get(Calendar.YEAR);
                mMonth = calendar.get(Calendar.MONTH);
                mDay = calendar.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                DatePickerDialog dpd = new DatePickerDialog(mContext,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Display Selected date in textbox
                                Calendar newDate = Calendar.getInstance();
                                // monthOfYear from the picker and Calendar.MONTH are both
                                // zero-based, so the value is stored as given; the MM pattern
                                // below prints it one-based.
                                newDate.set(Calendar.YEAR, year);
                                newDate.set(Calendar.MONTH, monthOfYear);
                                newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                // The date is stored as day/month/four-digit year, with the day
                                // and month zero-padded to two digits.
                                SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
                                selfReciEtyChqDate_EditText.setText(sdf1.format(newDate.getTime()));

                                // Saves the chosen date; the next click still resets it to today
                                // before showing the picker.
                                mDay=dayOfMonth;
                                mMonth=monthOfYear;
                                mYear=year;

                            }
                        }, mYear, mMonth, mDay);
                dpd.show();
            }
        });
        // ============== automatic calculation of the subscription amount =====
        reciEty_reciAmount_edttxt.addTextChangedListener(new TextWatcher() {
            // Clearing the fetched penalty also fires the mandatory field's watcher, which
            // recomputes the subscription from the new amount without a penalty until Go is
            // pressed again.
            @Override
            public void afterTextChanged(Editable s) {
                // the fetched penality no longer matches a changed amount
                mandotory_reciEty_penality_edttxt.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Normal-mode watcher; subscription = receipt amount − penalty − others, recomputed after
        // each edit of the typed penalty.
        reciEty_penality_edttxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Empty or non-numeric text leaves each part at 0 after its NumberFormatException
                // is caught, so a blank field counts as 0.
                String receipt_amt = reciEty_reciAmount_edttxt.getText().toString();
                recptAmt = 0;
                try {
                    recptAmt = Integer.parseInt(receipt_amt);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // The penalty comes from the edited text itself; the others amount is read from
                // its own field.
                String penalty_amt = s.toString();
                penalt = 0;
                try {
                    penalt = Integer.parseInt(penalty_amt);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                String others_amt = reciEty_others_edttxt.getText().toString();
                others = 0;
                try {
                    others = Integer.parseInt(others_amt);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // For example, an amount of 1000, a penalty of 50 and others of 20 give a
                // subscription of 930; a penalty larger than the amount gives a negative value,
                // which is written as it is.
                totalRecipient_amt = (recptAmt - penalt - others);
                reciEty_subscription_edttxt.setText(String.valueOf(totalRecipient_amt));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Runs when Go fills the fetched penalty and when an amount change clears it, so the
        // subscription tracks the server's penalty.
        mandotory_reciEty_penality_edttxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // recptAmt, penalt and others are shared fields, so the values from the latest
                // watcher run are the ones the save request sends.
                String receipt_amt = reciEty_reciAmount_edttxt.getText().toString();
                recptAmt = 0;
                try {
                    recptAmt = Integer.parseInt(receipt_amt);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // In the manual-penalty mode a typed penalty outlasts the fetched one that a new
                // amount clears.
                String penalty_amt = reciEty_penality_edttxt.getText().length() != 0 ? reciEty_penality_edttxt.getText().toString() : s.toString();
                penalt = 0;
                try {
                    penalt = Integer.parseInt(penalty_amt);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                String others_amt = reciEty_others_edttxt.getText().toString();
                others = 0;
                try {
                    others = Integer.parseInt(others_amt);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // For example, an amount of 1000, a fetched penalty of 75 and no others give 925.
                totalRecipient_amt = (recptAmt - penalt - others);
                reciEty_subscription_edttxt.setText(String.valueOf(totalRecipient_amt));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Watcher on the others field; it picks the penalty source by mode before computing the
        // same subtraction.
        reciEty_others_edttxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // As in the other watchers, a blank or non-numeric amount counts as 0.
                String receipt_amt = reciEty_reciAmount_edttxt.getText().toString();
                recptAmt = 0;
                try {
                    recptAmt = Integer.parseInt(receipt_amt);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // With a null status, penalt keeps whatever an earlier watcher run set, and only
                // the others amount is refreshed.
                if (getPenaltyStatus != null) {
                    // In mandatory mode only the fetched penalty counts, even if the hidden typed
                    // field still holds a number.
                    if (getPenaltyStatus.equalsIgnoreCase("true")) {
                        String penalty_amt = mandotory_reciEty_penality_edttxt.getText().toString();
                        penalt = 0;
                        try {
                            penalt = Integer.parseInt(penalty_amt);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // These parses are outside a try block, so non-numeric text in either
                        // penalty field throws out of the watcher instead of falling back to 0.
                        if (reciEty_penality_edttxt.getText().length() != 0) {
                            penalty_int_textWatcher = Integer.parseInt(reciEty_penality_edttxt.getText().toString());
                        } else if (mandotory_reciEty_penality_edttxt.getText().length() != 0) {
                            penalty_int_textWatcher = Integer.parseInt(mandotory_reciEty_penality_edttxt.getText().toString());
                        } else {
                            penalty_int_textWatcher = 0;
                        }
                        String penalty_amt = String.valueOf(penalty_int_textWatcher);
                        penalt = 0;
                        try {
                            penalt = Integer.parseInt(penalty_amt);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The others amount is the edited text; for example, an amount of 1000, a penalty
                // of 50 and others changed to 100 give 850.
                String others_amt = s.toString();
                others = 0;
                try {
                    others = Integer.parseInt(others_amt);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Entering others before the amount gives a negative subscription, such as 0 − 0 −
                // 100 = −100, until another watcher runs.
                totalRecipient_amt = (recptAmt - penalt - others);
                reciEty_subscription_edttxt.setText(String.valueOf(totalRecipient_amt));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        // =========== Called for Showing Penality Wise Layout  ===================
        normal_penalty_tablerow = (TableRow) dialog.findViewById(R.id.normal_penalty_tablerow);
        mandatory_penalty_tablerow = (TableRow) dialog.findViewById(R.id.mandatory_penalty_tablerow);
        // Looks up the same id as the earlier lookup, so the field holds the same view that the
        // watcher above is attached to.
        mandotory_reciEty_penality_edttxt = (EditText) dialog.findViewById(R.id.mandotory_reciEty_penality_edttxt);
        recptamtwise_penalty_btn = (TextView) dialog.findViewById(R.id.recptamtwise_penalty_btn);

        // A null status leaves both rows and the Go button with the visibility set in the layout.
        if (getPenaltyStatus != null) {
            // "true" in any letter case selects the mandatory-penalty rows.
            if(getPenaltyStatus.equalsIgnoreCase("true")){
                mandatory_penalty_tablerow.setVisibility(View.VISIBLE);
                normal_penalty_tablerow.setVisibility(View.GONE);
                recptamtwise_penalty_btn.setVisibility(View.VISIBLE);
            }else {
                normal_penalty_tablerow.setVisibility(View.VISIBLE);
                mandatory_penalty_tablerow.setVisibility(View.GONE);
                recptamtwise_penalty_btn.setVisibility(View.GONE);
            }
        }
        // ================== Getting the Penality Amount from backend db =========
        recptamtwise_penalty_btn.setOnClickListener(new View.OnClickListener() {
            // Go button: requests the penalty for the entered amount if the subscription stays
            // within the agent's limit.
            @Override
            public void onClick(View v) {
                // An empty amount only shows a prompt; no request is made.
                if(reciEty_reciAmount_edttxt.getText().toString().length() != 0) {
                    try {
                        // The limit is the rotation balance after a save in this session, or the
                        // initial amount before one.
                        if (Utilities.remainBalence) {
                            // The comparison is against totalRecipient_amt, the last computed
                            // subscription, not the raw amount; for example, a limit of 5000 with
                            // a subscription of 4800 fetches the penalty, while 5200 shows the
                            // warning.
                            if (Integer.parseInt(Utilities.loadPref(mContext, "RotationRemainBal", "")) >= totalRecipient_amt) {
                                receiptAmtWisePenality();
                            } else {
                                Toast.makeText(mContext, "Please Do Not Cross your Enterd Balance ", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Any NumberFormatException from a missing or non-numeric limit pref
                            // is caught below, so the click then does nothing visible.
                            if (Integer.parseInt(Utilities.loadPref(mContext, "InitialAmount", "")) >= totalRecipient_amt) {
                                receiptAmtWisePenality();
                            } else {
                                Toast.makeText(mContext, "Please Do Not Cross your Enterd Amount ", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(mContext, "Please enter Recipient Amount", Toast.LENGTH_LONG).show();
                }
            }
        });

        // ===================To show the address of the Current Location ================
        appLocationService = new AppLocationService(mContext);
        // Tapping this icon fills the collection-location field with an address for the device's
        // current position.
        Img_ShowAddress2 = (ImageView) dialog.findViewById(R.id.popup_Img_ShowAddress);
        lacation_rec_edttxt = (EditText) dialog.findViewById(R.id.lacation_rec_edttxt);

        Img_ShowAddress2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both providers are queried, but the GPS fix is used only when no network fix is
                // available.
                Location gpsLocation = appLocationService
                        .getLocation(LocationManager.GPS_PROVIDER);
                Location nwLocation = appLocationService.getLocation(LocationManager.NETWORK_PROVIDER);
                // The network fix is reverse-geocoded on the UI thread, and only the first result
                // is used.
                if (nwLocation != null) {
                    double latitude = nwLocation.getLatitude();
                    double longitude = nwLocation.getLongitude();

                    LocationAddress locationAddress = new LocationAddress();
                    String address;
                    Geocoder geocoder;
                    List<Address> addresses;
                    // Geocoder results follow the device's default locale.
                    geocoder = new Geocoder(mContext, Locale.getDefault());

                    try {
                        addresses = geocoder.getFromLocation(latitude, longitude, 1);

                        // When no address is found the location field keeps its previous text.
                        if (addresses != null && addresses.size() > 0) {
                            Address obj = addresses.get(0);
                            // Utilities.addressLines turns the Address into the single string
                            // shown in the field.
                            address = Utilities.addressLines(obj);
                            lacation_rec_edttxt.setText(address);
                        }

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                } else if (gpsLocation != null) {
                    try {
                        double latitude1 = gpsLocation.getLatitude();
                        double longitude1 = gpsLocation.getLongitude();
                        LocationAddress locationAddres = new LocationAddress();
                        // The GPS branch resolves the address through LocationAddress, which
                        // reports back by Message to GeocoderHandler; that handler is created on
                        // the UI thread, so it updates the field there.
                        LocationAddress.getAddressFromLocation(latitude1,
                                longitude1, mContext,
                                new GeocoderHandler());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // With no fix from either provider, the agent is offered the system location
                    // settings.
                    showSettingsAlert();
                }
            }
        });

        Button reciEty_saveBtn = (Button) dialog.findViewById(R.id.reciEty_saveBtn);
        // Save: in mandatory-penalty mode a fetched penalty must be present, so changing the
        // amount after Go means pressing Go again.
        reciEty_saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null status, Save does nothing.
                if (getPenaltyStatus != null) {
                    if (getPenaltyStatus.equalsIgnoreCase("true")) {
                        if (mandotory_reciEty_penality_edttxt.getText().length() != 0) {
                            selfReciSavingAction(dialog);
                        } else {
                            Toast.makeText(mContext, "Please click the Go button", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        selfReciSavingAction(dialog);
                    }
                }
            }
        });

        // ================ To Close the Current Dialog by Clicking a cancal image =======
        ImageView cancel_image = (ImageView)dialog.findViewById(R.id.cancel_image);
        // Closes the popup without clearing any field.
        cancel_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup's views are dropped with it; the adapter fields keep pointing at them
                // until the next row tap replaces them.
                dialog.dismiss();
            }
        });
        // ======================== called on canclick btn =================================
        Button cancleBtn = (Button) dialog.findViewById(R.id.reciEty_cancleBtn);
        // Cancel also clears the inputs unless a save has already happened in this session.
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first and then clearing still fires the watchers, which recompute the
                // subscription as the fields empty.
                dialog.dismiss();
                // After a save the cheque fields were prefilled from prefs, so they are left as
                // they are here.
                if (!Utilities.remainBalence) {
                    reciEty_chqNo_edttxt.setText("");
                    reciEty_chqDate_edttxt.setText("");
                    reciEty_bank_edttxt.setText("");
                    reciEty_place_edttxt.setText("");
                    mandotory_reciEty_penality_edttxt.setText("");
                    lacation_rec_edttxt.setText("");
                    reciEty_reciAmount_edttxt.setText("");
                    reciEty_others_edttxt.setText("");
                    reciEty_penality_edttxt.setText("");
                }
            }
        });


        // ======================================================================================
        dialog.show();
    }

    /*
       ================= Payment Mode Spinner to Choose the CHQe or Cash ====================
    */
    private void updateChashOrChequeLayout(int pay_mode) {
        // Cash (1) hides the cheque table and empties its fields so stale cheque details are not
        // sent; any other value shows the table and its four fields.
        if (pay_mode == 1) {
            selfReci_chquehLayout.setVisibility(View.GONE);
            reciEty_chqNo_edttxt.setText("");
            reciEty_chqDate_edttxt.setText("");
            reciEty_bank_edttxt.setText("");
            reciEty_place_edttxt.setText("");

        } else {
            selfReci_chquehLayout.setVisibility(View.VISIBLE);
            reciEty_chqNo_edttxt.setVisibility(View.VISIBLE);
            reciEty_chqDate_edttxt.setVisibility(View.VISIBLE);
            reciEty_bank_edttxt.setVisibility(View.VISIBLE);
            reciEty_place_edttxt.setVisibility(View.VISIBLE);
        }
    }
    /*
================= Event Saving the Self-Receipt Entry to the db ====================
     */
    private void selfReciSavingAction(Dialog dialog) {
        // Mode 0 (cheque) needs the full validation including cheque fields and sends TrMode 1;
        // mode 1 (cash) below needs only amount and subscription and sends TrMode 0.
        if (pay_mode == 0) {
            if (doLongValidation()) {
                // Shown before the request starts and dismissed in the posted Runnable; an
                // exception thrown while building the request skips the thread start.
                progress_dialog = new ProgressDialog(mContext);
                progress_dialog.setMessage("Loading...");
                progress_dialog.setIndeterminate(true);
                progress_dialog.setCancelable(true);
                progress_dialog.show();
                // The request body is {"ReceiptRequest": <Login pref object plus the receipt
                // fields>}.
                final JSONObject json = new JSONObject();
                try {

                    String loginUserData = Utilities.loadPref(mContext, "Login", "");
                    JSONObject jObj = new JSONObject(loginUserData);
                    // jObj goes into the wrapper before its fields are set; org.json keeps the
                    // object reference, so the later puts are still part of the request.
                    json.put("ReceiptRequest", jObj);
                    // PayMode is sent as 0 in both branches; the cash and cheque branches differ
                    // in TrMode.
                    jObj.put("PayMode", 0);
                    jObj.put("TrMode", 1);
                    // Enl_ID here is grp_ref1 from the tapped row, not the constructor's Enl_id.
                    jObj.put("Enl_ID", grp_ref1);
                    jObj.put("TRNumber", Tr_no);
                    jObj.put("Rect_Amt", reciEty_reciAmount_edttxt.getText().toString());
                    // Penalties and Others are the values from the last watcher run, not re-read
                    // from the fields.
                    jObj.put("Penalties", penalt);
                    jObj.put("Others", others);
                    jObj.put("Chq_No", reciEty_chqNo_edttxt.getText().toString());
                    jObj.put("Chq_Date", reciEty_chqDate_edttxt.getText().toString());
                    jObj.put("Bnk_Name", reciEty_bank_edttxt.getText().toString());
                    jObj.put("Bnk_Place", reciEty_place_edttxt.getText().toString());
                    // AgentId must exist in the Login pref; if it is missing, getInt throws
                    // JSONException and no request is sent.
                    jObj.put("Agnt_ID", jObj.getInt("AgentId"));
                    jObj.put("CollectionLoacation", lacation_rec_edttxt.getText());

                    // The network call runs off the UI thread; handler.post returns to the thread
                    // that created the adapter to touch views.
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            // A null response is treated as a connectivity failure below.
                            final String response = WebServices.postRequest(Baseurl + "/ReceiptInsert", json, mContext);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Dismissed before parsing, so a malformed response still
                                    // removes the spinner and is only logged.
                                    progress_dialog.dismiss();
                                    try {
                                        if (response == null) {
                                            Toast toast = Toast.makeText(mContext, "Please check your Internet Connection", Toast.LENGTH_LONG);
                                            toast.show();
                                        } else {
                                            JSONObject jObj = new JSONObject(response);
                                            // Success requires a ReceiptInsertResult whose Result
                                            // equals "Success" exactly; any other outcome shows
                                            // "Saving failed".
                                            if (jObj.has("ReceiptInsertResult")
                                                    && (jObj.getJSONObject("ReceiptInsertResult").getString("Result")).equals("Success")) {
                                                // TRId must be set before printServiceCall, which
                                                // reads this field.
                                                TRId = jObj.getJSONObject("ReceiptInsertResult").getInt("TRId");
                                                Toast toast = Toast.makeText(mContext, "Saved Successfully", Toast.LENGTH_LONG);
                                                toast.show();
                                                // Saving PayMode together with setting the flag
                                                // below fixes the pay mode for the rest of the
                                                // session's receipts.
                                                Utilities.savePref(mContext, "PayMode", String.valueOf(pay_mode));

                                                // The balance is updated from the rotation balance
                                                // after an earlier save, or from the initial amount
                                                // for the first save; either way remainBalence ends
                                                // true.
                                                if (Utilities.remainBalence) {
                                                    Utilities.remainBalence = true;
                                                    RotationBalAmnt_str = Utilities.loadPref(mContext, "RotationRemainBal", "");
                                                    // For example, a rotation balance of 3800 and a
                                                    // receipt amount of 1200 store 2600 as
                                                    // RemainBalance.
                                                    remain_bal = Integer.parseInt(RotationBalAmnt_str) - recptAmt;
                                                    Utilities.savePref(mContext, "RemainBalance", String.valueOf(remain_bal));
                                                } else {
                                                    Utilities.remainBalence = true;
                                                    InitialAmnt_str = Utilities.loadPref(mContext, "InitialAmount", "");
                                                    remain_bal = Integer.parseInt(InitialAmnt_str) - recptAmt;
                                                    Utilities.savePref(mContext, "RemainBalance", String.valueOf(remain_bal));
                                                }

                                                // Cheque details are kept so the next cheque
                                                // receipt's popup can refill them.
                                                Utilities.savePref(mContext, "Cheque_Number", reciEty_chqNo_edttxt.getText().toString());
                                                Utilities.savePref(mContext, "Cheque_Date", reciEty_chqDate_edttxt.getText().toString());
                                                Utilities.savePref(mContext, "Cheque_Bank", reciEty_bank_edttxt.getText().toString());
                                                Utilities.savePref(mContext, "Cheque_BankPlace", reciEty_place_edttxt.getText().toString());

                                                // Clearing fires the watchers, which recompute the
                                                // subscription as 0 before the popup is closed.
                                                reciEty_chqNo_edttxt.setText("");
                                                reciEty_chqDate_edttxt.setText("");
                                                reciEty_bank_edttxt.setText("");
                                                reciEty_place_edttxt.setText("");
                                                reciEty_subscription_edttxt.setText("");
                                                reciEty_penality_edttxt.setText("");
                                                reciEty_others_edttxt.setText("");
                                                reciEty_reciAmount_edttxt.setText("");
                                                lacation_rec_edttxt.setText("");
                                                mandotory_reciEty_penality_edttxt.setText("");

                                                // Passes the popup so that it is closed only once a
                                                // print format has been stored.
                                                printServiceCall(dialog);

                                            } else {
                                                Toast toast = Toast.makeText(mContext, "Saving failed ", Toast.LENGTH_LONG);
                                                toast.show();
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
        }
        // A separate if rather than else; pay_mode is either 0 or 1, so only one branch runs per
        // save.
        if (pay_mode == 1) {
            // Cash needs only amount and subscription; the cheque fields were emptied when Cash
            // was selected.
            if (doShortValidation()) {
                progress_dialog = new ProgressDialog(mContext);
                progress_dialog.setMessage("Loading...");
                progress_dialog.setIndeterminate(true);
                progress_dialog.setCancelable(true);
                progress_dialog.show();
                final JSONObject json = new JSONObject();
                try {
                    String loginUserData = Utilities.loadPref(mContext, "Login", "");
                    JSONObject jObj = new JSONObject(loginUserData);
                    json.put("ReceiptRequest", jObj);
                    // Same payload as the cheque branch except TrMode 0; the cheque fields are
                    // sent as empty strings.
                    jObj.put("PayMode", 0);
                    jObj.put("TrMode", 0);
                    jObj.put("Enl_ID", grp_ref1);
                    jObj.put("TRNumber", Tr_no);
                    jObj.put("Rect_Amt", reciEty_reciAmount_edttxt.getText().toString());
                    jObj.put("Penalties", penalt);
                    jObj.put("Others", others);
                    jObj.put("Chq_No", reciEty_chqNo_edttxt.getText().toString());
                    jObj.put("Chq_Date", reciEty_chqDate_edttxt.getText().toString());
                    jObj.put("Bnk_Name", reciEty_bank_edttxt.getText().toString());
                    jObj.put("Bnk_Place", reciEty_place_edttxt.getText().toString());
                    jObj.put("Agnt_ID", jObj.getInt("AgentId"));
                    jObj.put("CollectionLoacation", lacation_rec_edttxt.getText());

                    // Same background request and UI-thread result handling as the cheque branch.
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            final String response = WebServices.postRequest(Baseurl + "/ReceiptInsert", json, mContext);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    progress_dialog.dismiss();
                                    if (response == null) {
                                        Toast toast = Toast.makeText(mContext, "Please check your Internet Connection", Toast.LENGTH_LONG);
                                        toast.show();
                                    } else {
                                        try {
                                            JSONObject jObj = new JSONObject(response);
                                            if (jObj.has("ReceiptInsertResult")
                                                    && (jObj.getJSONObject("ReceiptInsertResult").getString("Result")).equals("Success")) {
                                                TRId = jObj.getJSONObject("ReceiptInsertResult").getInt("TRId");
                                                Toast toast = Toast.makeText(mContext, "Saved Successfully", Toast.LENGTH_LONG);
                                                toast.show();
                                                Utilities.savePref(mContext, "PayMode", String.valueOf(pay_mode));
                                                // Same balance update as the cheque branch; cash
                                                // saves do not store cheque details.
                                                if (Utilities.remainBalence) {
                                                    Utilities.remainBalence = true;
                                                    RotationBalAmnt_str = Utilities.loadPref(mContext, "RotationRemainBal", "");
                                                    remain_bal = Integer.parseInt(RotationBalAmnt_str) - recptAmt;
                                                    Utilities.savePref(mContext, "RemainBalance", String.valueOf(remain_bal));
                                                } else {
                                                    Utilities.remainBalence = true;
                                                    InitialAmnt_str = Utilities.loadPref(mContext, "InitialAmount", "");
                                                    remain_bal = Integer.parseInt(InitialAmnt_str) - recptAmt;
                                                    Utilities.savePref(mContext, "RemainBalance", String.valueOf(remain_bal));
                                                }

                                                // The cleared fields include the penalties, so the
                                                // next receipt starts with no penalty.
                                                reciEty_chqNo_edttxt.setText("");
                                                reciEty_chqDate_edttxt.setText("");
                                                reciEty_bank_edttxt.setText("");
                                                reciEty_place_edttxt.setText("");
                                                reciEty_subscription_edttxt.setText("");
                                                reciEty_penality_edttxt.setText("");
                                                reciEty_others_edttxt.setText("");
                                                reciEty_reciAmount_edttxt.setText("");
                                                lacation_rec_edttxt.setText("");
                                                mandotory_reciEty_penality_edttxt.setText("");

                                                // Printing follows only a successful insert, as in
                                                // the cheque branch.
                                                printServiceCall(dialog);
                                            } else {
                                                Toast toast = Toast.makeText(mContext, "Saving failed ", Toast.LENGTH_LONG);
                                                toast.show();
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
    /*
       ======== Receit AmountWise  Penality Methods =======
     */
    private void receiptAmtWisePenality() {
        // Requests the penalty for the typed amount and writes it into the mandatory field, whose
        // watcher then recomputes the subscription.
        try {
            // Replaces any earlier progress dialog reference; the posted Runnable dismisses
            // whichever one this field holds when the response arrives.
            progress_dialog = new ProgressDialog(mContext);
            progress_dialog.setMessage("Loading...");
            progress_dialog.setIndeterminate(true);
            progress_dialog.setCancelable(true);
            progress_dialog.show();
            final JSONObject json = new JSONObject();
            try {
                // Unlike the receipt request, this body carries only the amount and enrolment id,
                // not the Login pref.
                JSONObject jObj = new JSONObject();
                jObj.put("Rect_Amt", reciEty_reciAmount_edttxt.getText().toString());
                // Uses the constructor's Enl_id, while the receipt itself sends grp_ref1.
                jObj.put("Enl_ID", Enl_id);
                json.put("ReceiptPenalityRequest", jObj);
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        // Runs on a worker thread; the result is applied on the UI thread through
                        // handler.
                        final String response = WebServices.postRequest(Baseurl + "/ReceiptAmtWisePenality", json, mContext);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progress_dialog.dismiss();
                                if (response == null) {
                                    Toast toast = Toast.makeText(mContext, "Please check your Internet Connection", Toast.LENGTH_LONG);
                                    toast.show();
                                } else {
                                    try {
                                        JSONObject jObj = new JSONObject(response);
                                        // A response without ReceiptAmtWisePenalityResult leaves
                                        // the mandatory field empty, so Save keeps asking for Go.
                                        if (jObj.has("ReceiptAmtWisePenalityResult")) {
                                            String Pnlt_Amt = jObj.getJSONObject("ReceiptAmtWisePenalityResult").getString("Pnlt_Amt");
                                            // Setting the text fires the mandatory watcher; for
                                            // example, a fetched "75" with an amount of 1000 and
                                            // no others gives a subscription of 925.
                                            mandotory_reciEty_penality_edttxt.setText(Pnlt_Amt);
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
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Fetches the print format for TRId on a background thread, stores it in the Print pref, then
     * opens the printer screen chosen by the Printer pref. A null response stores null, so no
     * earlier receipt is printed.
     */
    private void printServiceCall(final Dialog p_dialog) {
        final JSONObject json = new JSONObject();
        try {
            String loginUserData = Utilities.loadPref(mContext, "Login", "");
            // The print request is the Login pref object plus TRId, wrapped under
            // ReceiptPrintRequest.
            JSONObject jObj = new JSONObject(loginUserData);
            json.put("ReceiptPrintRequest", jObj);
            // TRId is the id from the latest successful insert.
            jObj.put("TRId", TRId);
            Thread t = new Thread() {
                @Override
                public void run() {
                    // Runs entirely on the worker thread, including writing the Print pref, before
                    // posting to the UI thread.
                    final String response = WebServices.postRequest(Baseurl + "/ReceiptPrintFormatNew", json, mContext);
                    if (response != null) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.has("ReceiptPrintFormatNewResult")) {
                                // Parsing the result as a JSONArray checks it; if it is not an
                                // array, the JSONException path stores null instead of the
                                // response.
                                new JSONArray(jObj.optString("ReceiptPrintFormatNewResult"));
                                Utilities.savePref(mContext, "Print", jObj.toString());


                            } else {
                                // Without the result key nothing printable is stored, so the
                                // posted step shows "Print Failed..".
                                Utilities.savePref(mContext, "Print", null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utilities.savePref(mContext, "Print", null);

                        }
                    } else {
                        Utilities.savePref(mContext, "Print", null);
                    }
                    // The choice between printing and failure is made on the UI thread from the
                    // pref just written.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Closes the adapter's current popup even when printing fails.
                            dialog.dismiss();
                            // Reads back the Print pref written above; a null value means no
                            // printable format was received.
                            if (Utilities.loadPref(mContext, "Print", null) != null) {
                                // p_dialog is the popup passed in from the save path.
                                p_dialog.dismiss();
                                Intent intent = null;
                                // Printer "0" or unset, and "1", open AmigosPrintActivity (no
                                // IPrint buffer is built here), "2" opens PrintActivity, and any
                                // other value opens EPSONPrintActivity.
                                if (Utilities.loadPref(mContext, "Printer", "0").matches("[01]")) {
                                    intent = new Intent(mContext, AmigosPrintActivity.class);
                                } else if (Utilities.loadPref(mContext, "Printer", "").equals("2")) {

                                    intent = new Intent(mContext, PrintActivity.class);

                                }else {

                                    intent = new Intent(mContext, EPSONPrintActivity.class);
                                }
                                mContext.startActivity(intent);

                            } else {
                                Toast toast = Toast.makeText(mContext, "Print Failed..", Toast.LENGTH_LONG);
                                toast.show();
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
     * One row per outstanding item.
     */
    @Override
    public int getItemCount() {
        return getChitValue_List.size();
    }

    /**
     * Caches the row's text views and the tappable layout so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView slfEty_grpRef_Tv, slfEty_selcetion_TV, slfEty_penInst_Tv, slfEty_penDue_Tv, slfEty_penality_Tv, slfEty_others_Tv, slfEty_ttlDue_Tv;
        Spinner selfRecipientMode_Spinner;
        LinearLayout content_layout;

        /**
         * Looks up the seven text columns and the clickable container from the row layout.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            slfEty_grpRef_Tv = (TextView) itemView.findViewById(R.id.slfEty_grpRef_Tv);
            slfEty_selcetion_TV = (TextView) itemView.findViewById(R.id.slfEty_selcetion_TV);
            slfEty_penInst_Tv = (TextView) itemView.findViewById(R.id.slfEty_penInst_Tv);
            slfEty_penDue_Tv = (TextView) itemView.findViewById(R.id.slfEty_penDue_Tv);
            slfEty_penality_Tv = (TextView) itemView.findViewById(R.id.slfEty_penality_Tv);
            slfEty_others_Tv = (TextView) itemView.findViewById(R.id.slfEty_others_Tv);
            slfEty_ttlDue_Tv = (TextView) itemView.findViewById(R.id.slfEty_ttlDue_Tv);

            // content_layout receives the row's click listener and content description in
            // onBindViewHolder.
            content_layout = (LinearLayout) itemView.findViewById(R.id.content_layout);

        }

    }


    // ================= GPS_LOCATION_DECLRATION_METHODS ================
    private class GeocoderHandler extends Handler {
        /**
         * Receives the address from LocationAddress for the GPS branch.
         */
        @Override
        public void handleMessage(Message message) {
            String locationAddress;
            // Only what == 1 carries an address, under the "address" key; any other code yields
            // null.
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    break;
                default:
                    locationAddress = null;
            }
            // A null address empties the location field.
            lacation_rec_edttxt.setText(locationAddress);
        }
    }

    /**
     * Offers to open the system location-source settings when neither provider gives a fix.
     */
    protected void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        // Setting Dialog Title
        alertDialog.setTitle("SETTINGS");

        // Setting Dialog Message
        alertDialog.setMessage("Enable Location Provider! Go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Launched from mContext, so the settings screen opens on top of the
                        // current screen.
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        mContext.startActivity(intent);
                    }
                });

        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    // Cancel only closes the alert; the location field stays as it was.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }
    // ================================validation=== ========================
    protected boolean doLongValidation() {
        // Checks run in order and stop at the first empty field; only length is tested, so a
        // subscription of "0" or "-100" passes.
        if (reciEty_subscription_edttxt.getText().length() == 0) {
            reciEty_subscription_edttxt.setError("Please enter Subscription");
            Toast.makeText(mContext,"Please enter Amount" , Toast.LENGTH_LONG).show();
            return false;
        }
        // The amount is checked after the subscription, so an empty amount that leaves the
        // subscription filled still fails here.
        if (reciEty_reciAmount_edttxt.getText().length() == 0) {
            reciEty_reciAmount_edttxt.setError("Please enter Amount");
            return false;
        }
        // Cheque number, date and bank are required; the bank place is not checked.
        if (reciEty_chqNo_edttxt.getText().length() == 0) {
            reciEty_chqNo_edttxt.setError("Please enter Cheque Number");
            return false;
        }
        if (reciEty_chqDate_edttxt.getText().length() == 0) {
            reciEty_chqDate_edttxt.setError("Please enter Cheque Date");
            return false;
        }
        if (reciEty_bank_edttxt.getText().length() == 0) {
            reciEty_bank_edttxt.setError("Please enter Bank Name");
            return false;
        }
        // All four checked fields are non-empty.
        return true;
    }

    /**
     * Cash check: amount first, then subscription, stopping at the first empty field.
     */
    protected boolean doShortValidation() {

        if (reciEty_reciAmount_edttxt.getText().length() == 0) {
            reciEty_reciAmount_edttxt.setError("Please enter Amount");
            return false;
        }

        // The subscription is filled only by the watchers, so it stays empty until the penalty or
        // others field is edited or the fetched penalty changes.
        if (reciEty_subscription_edttxt.getText().length() == 0) {
            reciEty_subscription_edttxt.setError("subScription amount is mandatory");
            return false;
        }
        return true;
    }

    /**
     * Stores the activity in mCallback; nothing else in this adapter reads that field.
     */
    public void setCallBack(SelfchitReciEntry_Activity activity) {
        this.mCallback = activity;
    }




}
