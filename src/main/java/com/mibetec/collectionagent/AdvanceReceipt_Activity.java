/*
 * Records an advance receipt for a chit enrolment and then prints it. On open, the screen loads
 * the upcoming groups into one spinner and, once the person-type spinner reports its first
 * selection, loads the matching person names for the auto-complete box. Three text watchers keep
 * the shared subscription, penalty and other-charge fields and their running total, which
 * savingAction sends to the service along with the picked person, group, cheque details and a
 * geocoded location. Each network call runs on its own thread and posts its result back through
 * the main-thread handler, closing the shared progress dialog. A successful save stores the
 * returned receipt id, which printServiceCall uses to fetch the print format and open a printer
 * screen chosen by the "Printer" preference.
 */
package com.mibetec.collectionagent;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.Toast;

import com.amigos.AmigosPrintActivity;
import com.epson.receiptprint.EPSONPrintActivity;
import com.renratra.pride.PrintActivity;
import com.example.admin.printtst.BluetoothChat;
import com.example.admin.printtst.Variables;
import com.mibetec.collectionagent.models.AppLocationService;
import com.mibetec.collectionagent.models.AutoFIllInformation;
import com.mibetec.collectionagent.models.ColleAgentWise_Outstanding;
import com.mibetec.collectionagent.models.CollectionLimit;
import com.mibetec.collectionagent.models.GetAreaAutoFill;
import com.mibetec.collectionagent.models.LocationAddress;
import com.mibetec.collectionagent.models.PrintList;
import com.mibetec.collectionagent.models.UpComingGroups;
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
 * Fields are shared between the UI listeners and the background request threads, so their values
 * depend on which listener or post-back ran last.
 */
public class AdvanceReceipt_Activity extends BaseActivity {

	Spinner payMode_Spinner, personStatus_Spinner, group_name;
	TableLayout seci_cashTableLayout, selfReciEntry_ChqTableLayout;
	private List<ColleAgentWise_Outstanding> agentsList = new ArrayList<ColleAgentWise_Outstanding>();
	private List<CollectionLimit> colleLimit = new ArrayList<CollectionLimit>();
	private List<GetAreaAutoFill> Areas = new ArrayList<GetAreaAutoFill>();
	List<UpComingGroups> Groups = new ArrayList<UpComingGroups>();
	/**
	 * Filled on a worker thread in chiRefServiceCaall and read on the UI thread only after the
	 * post-back checks that it is not null.
	 */
	protected List<AutoFIllInformation> autofillitems;
	private ProgressDialog dialog;
	private String Baseurl;
	/**
	 * Scratch strings reused by print_iprintmethod for each line it writes into the printer
	 * buffer.
	 */
	private String str, BILL;
	private JSONObject json;
	/**
	 * Created along with the activity on the main thread, so each Runnable the worker threads post
	 * to it runs on the UI thread, where views and toasts may be touched.
	 */
	private Handler handler = new Handler();
	protected List<CollectionLimit> Collection;
	/**
	 * Stays null until a name is picked from the suggestions, and is reset to null each time the
	 * suggestion list is rebuilt; the save button refuses to go on while it is null.
	 */
	protected AutoFIllInformation selectedAutoFillData;
	EditText reciEtySubScription_EditText, reciEtyPenality_EditText,
			reciEtyReciAmount_EditText, reciEtyOthers_EditText,
			slfReciEty_Amount_EditText, recieptothers_EditText,
			lacation_edttxt;
	AutoCompleteTextView advancereciPerson_actvv;
	final ArrayList<String> customerNameList = new ArrayList<String>();
	/**
	 * subscription, penalt and others hold the last parsed field values and totalRecipient_amt
	 * their sum; the text watchers write them and savingAction sends them as Rect_Amt, Penalties
	 * and Charges.
	 */
	int others, pending, type, subscription, totalRecipient_amt, penalt, AdvTRId;
	/**
	 * Date the cheque-date picker opens on; reset to today on every click and then overwritten
	 * with the picked date.
	 */
	public int mYear;
	public int mMonth;
	public int mDay;
	ImageView Img_ShowAddress;
	AppLocationService appLocationService;
	LocationAddress locationaddress;
	TableLayout tableLayout;
	int Balanece, Total, balAmtEditText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advance_receipt);
		
		getSupportActionBar().setTitle("Advance Reciept Entry");
		displayActionBar();

		setupHeader();

        // Service root built from two stored preferences: the scheme preference, then "://m.",
        // then the host preference, then the service path; every request below appends its method
        // name to it.
        Baseurl = Utilities.loadPref(this, "URLSecure", "") + "://m." + Utilities.loadPref(this, "BaseUrl", "") + "/ChitcareServices.svc";
        // One progress dialog is shared by every request on this screen; each request shows it and
        // its post-back dismisses it.
        dialog = new ProgressDialog(this);
		dialog.setMessage("Loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		
		// Must run after the dialog and Baseurl are set, because it shows the dialog and posts to
		// Baseurl at once.
		setupGroupSpinner();

		appLocationService = new AppLocationService(
				AdvanceReceipt_Activity.this);

		Img_ShowAddress = (ImageView) findViewById(R.id.Img_ShowAddress);
		lacation_edttxt = (EditText) findViewById(R.id.lacation_edttxt);

		final Animation myAnim = AnimationUtils.loadAnimation(this,
				R.anim.anim_scale);
		Img_ShowAddress.startAnimation(myAnim);

		// Fills the location field with a street address for the current position, trying the
		// network fix before the GPS fix.
		Img_ShowAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Location gpsLocation = appLocationService
						.getLocation(LocationManager.GPS_PROVIDER);
				Location nwLocation = appLocationService
						.getLocation(LocationManager.NETWORK_PROVIDER);
				// The network fix wins whenever it exists; the GPS fix is used only when the
				// network one is null.
				if (nwLocation != null) {
					double latitude = nwLocation.getLatitude();
					double longitude = nwLocation.getLongitude();

					LocationAddress locationAddress = new LocationAddress();

					Geocoder gcd = new Geocoder(getBaseContext(),
							Locale.getDefault());
					try {
						// At most one address is asked for; an empty or null result leaves the
						// location field as it was, and any geocoder error is only logged.
						List<Address> addresses = gcd.getFromLocation(latitude,
								longitude, 1);
						if (addresses != null && addresses.size() > 0) {
							Address address = addresses.get(0);

							String addr = Utilities.addressLines(address);
							lacation_edttxt.setText(addr);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (gpsLocation != null) {
					try {
						double latitude = gpsLocation.getLatitude();
						double longitude = gpsLocation.getLongitude();

						LocationAddress locationAddress = new LocationAddress();

						// On the GPS path the lookup is handed to LocationAddress together with a
						// GeocoderHandler, which writes the result into the location field when
						// its message arrives.
						LocationAddress.getAddressFromLocation(latitude,
								longitude, getApplicationContext(),
								new GeocoderHandler());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// With no fix from either provider, the user is offered the location settings
					// screen.
					showSettingsAlert();
				}

			}
		});

		// Position 0 ("Existing Person") and position 1 ("New Person") decide both the autofill
		// request type and the IsExits flag sent on save.
		personStatus_Spinner = (Spinner) findViewById(R.id.advancereci_prsnstatus_spr);
		List<String> person_status = new ArrayList<String>();
		person_status.add("Existing Person");
		person_status.add("New Person");

		ArrayAdapter<String> advcereciperson_status = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, person_status) {

		};
		advcereciperson_status
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		personStatus_Spinner.setAdapter(advcereciperson_status);
		// A Spinner reports its first selection once it is laid out, so this listener also runs
		// when the screen opens and loads the names for "Existing Person" without any tap.
		personStatus_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				try {
					chiRefServiceCaall();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		// Position 0 is cash and position 1 is cheque; savingAction sends this position as
		// Pay_Mode and uses it to choose which validation to run.
		payMode_Spinner = (Spinner) findViewById(R.id.advanceReci_payMode_spr);
		List<String> pay_mode = new ArrayList<String>();
		pay_mode.add("Cash");
		pay_mode.add("Cheque");

		ArrayAdapter<String> pay_mode_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, pay_mode) {

		};
		pay_mode_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		payMode_Spinner.setAdapter(pay_mode_adapter);
		// Like the person spinner, this fires once at start-up, so the cheque fields are hidden
		// before the user touches anything.
		payMode_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					updateCashOrChequeLayout();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		reciEtySubScription_EditText = (EditText) findViewById(R.id.advancereciEty_subscription_edttxt);
		reciEtyPenality_EditText = (EditText) findViewById(R.id.advancereciEty_penality_edttxt);
		recieptothers_EditText = (EditText) findViewById(R.id.advanceReciEty_others_edttxt);
		reciEtyReciAmount_EditText = (EditText) findViewById(R.id.advanceReciEty_reciAmount_edttxt);

		// Each of the three watchers re-reads all three amount fields and rewrites the total.
		// Blank or non-numeric text counts as 0, so subscription "500", penalty "50" and an empty
		// others field give 500 + 50 + 0 = 550.
		reciEtySubScription_EditText
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						String charSub = s.toString();
						// Reset before parsing so that a failed parse leaves 0 rather than the
						// previous value.
						subscription = 0;
						try {
							subscription = Integer.parseInt(charSub);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

						String charPenalt = reciEtyPenality_EditText.getText()
								.toString();
						penalt = 0;
						try {
							penalt = Integer.parseInt(charPenalt);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

						String charOthers = recieptothers_EditText.getText()
								.toString();
						others = 0;
						try {
							others = Integer.parseInt(charOthers);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

						totalRecipient_amt = subscription + penalt + others;
						reciEtyReciAmount_EditText
								.setText(String.valueOf(totalRecipient_amt));

					}
				});

		// Same sum as the subscription watcher, but the penalty comes from the edited text and the
		// other two values are read from their fields.
		reciEtyPenality_EditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String charSub = reciEtySubScription_EditText.getText()
						.toString();
				subscription = 0;
				try {
					subscription = Integer.parseInt(charSub);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				String charPenalt = s.toString();
				penalt = 0;
				try {
					penalt = Integer.parseInt(charPenalt);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				String charOthers = recieptothers_EditText.getText().toString();
				others = 0;
				try {
					others = Integer.parseInt(charOthers);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				totalRecipient_amt = subscription + penalt + others;
				reciEtyReciAmount_EditText.setText(String
						.valueOf(totalRecipient_amt));

			}
		});

		// Same sum again, this time taking the other-charges value from the edited text.
		recieptothers_EditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				String charSub = reciEtySubScription_EditText.getText()
						.toString();
				subscription = 0;
				try {
					subscription = Integer.parseInt(charSub);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				String charPenalt = reciEtyPenality_EditText.getText()
						.toString();
				penalt = 0;
				try {
					penalt = Integer.parseInt(charPenalt);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				String charOthers = s.toString();
				others = 0;
				try {
					others = Integer.parseInt(charOthers);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				totalRecipient_amt = subscription + penalt + others;
				reciEtyReciAmount_EditText.setText(String
						.valueOf(totalRecipient_amt));

			}
		});

		Button saveButton = (Button) findViewById(R.id.advanceReciEty_save_btn);
		// The save goes ahead only once a suggestion has been picked; validation and the choice
		// between cash and cheque happen inside savingAction.
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (selectedAutoFillData == null) {
						Toast.makeText(getApplicationContext(),
								"Please Select Person Name", Toast.LENGTH_LONG)
								.show();
					} else {
						savingAction();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		// Clearing these fields fires the amount watchers. After penalty, others and amount are
		// blanked, clearing the subscription sets the amount field to 0 + 0 + 0, so it ends
		// showing "0" rather than blank.
		Button cancleBuutton = (Button) findViewById(R.id.advanceReciEty_cancle_btn);
		cancleBuutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText reciEtyPenality_EditText = (EditText) findViewById(R.id.advancereciEty_penality_edttxt);
				EditText reciEtyOthers_EditText = (EditText) findViewById(R.id.advanceReciEty_others_edttxt);
				EditText reciEtyReciAmount_EditText = (EditText) findViewById(R.id.advanceReciEty_reciAmount_edttxt);
				EditText reciEtyChqNo_Edittext = (EditText) findViewById(R.id.advanceReciEty_chqNo_edttxt);
				EditText reciEtyChqDate_EditText = (EditText) findViewById(R.id.advanceReciEty_chqDate_edttxt);
				EditText reciEtyBank_EditText = (EditText) findViewById(R.id.advanceReciEty_Bank_edttxt);
				EditText reciEtyPlace_EditText = (EditText) findViewById(R.id.advanceReciEty_place_edttxt);
				EditText lacation_edttxt = (EditText) findViewById(R.id.lacation_edttxt);
				EditText reciEtySubScription_EditText = (EditText) findViewById(R.id.advancereciEty_subscription_edttxt);

				reciEtyPenality_EditText.setText("");
				reciEtyOthers_EditText.setText("");
				reciEtyReciAmount_EditText.setText("");
				reciEtySubScription_EditText.setText("");
				reciEtyChqNo_Edittext.setText("");
				reciEtyChqDate_EditText.setText("");
				reciEtyBank_EditText.setText("");
				reciEtyPlace_EditText.setText("");
				lacation_edttxt.setText("");
			}
		});

		// Opens a date picker for the cheque date and writes the chosen date into the field.
		final EditText reciEtyChqDate_EditText = (EditText) findViewById(R.id.advanceReciEty_chqDate_edttxt);
		ImageView reciEtyChangD = (ImageView) findViewById(R.id.advanceReciEty_ChangeDate_imgvew);
		reciEtyChangD.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calendar to get Current Date
				Calendar mcurrentDate = Calendar.getInstance();
				// Taken from today's date on each click, so the picker always opens on the current
				// day, not on the last date picked.
				mYear = mcurrentDate.get(Calendar.YEAR);
				mMonth = mcurrentDate.get(Calendar.MONTH);
				mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog mDatePicker = new DatePickerDialog(
						AdvanceReceipt_Activity.this,
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker datepicker,
									int selectedyear, int selectedmonth,
									int selectedday) {
								Calendar newCal = Calendar.getInstance();
								newCal.set(Calendar.YEAR, selectedyear);
								newCal.set(Calendar.MONTH, selectedmonth);
								newCal.set(Calendar.DAY_OF_MONTH, selectedday);
								// Calendar months are zero-based, so picking day 5 with month
								// index 2 is written as "05/03/" followed by the four-digit year.
								SimpleDateFormat format1 = new SimpleDateFormat(
										"dd/MM/yyyy", Locale.FRANCE);
								String formatedDate = format1.format(newCal
										.getTime());
								reciEtyChqDate_EditText.setText(formatedDate);

								// Saves the picked date, although the next click resets these
								// values to today before the picker opens.
								mDay = selectedday;
								mMonth = selectedmonth;
								mYear = selectedyear;
							}
						}, mYear, mMonth, mDay);
				mDatePicker.show();
			}
		});
	}

	/**
	 * Asks the service for the person names that match the chosen person type, then rebuilds the
	 * auto-complete list on the UI thread.
	 */
	protected void chiRefServiceCaall() {
		// Type 7 is sent for "Existing Person" (position 0) and 8 for "New Person".
		if (personStatus_Spinner.getSelectedItemPosition() == 0) {
			type = 7;
		} else {
			type = 8;
		}
		dialog.show();

		final JSONObject json = new JSONObject();
		try {
			// The stored login JSON becomes the request body, so every login key is sent along
			// with the added ones; CollAgntId is copied from its AgentId.
			JSONObject object = new JSONObject(Utilities.loadPref(
					getApplicationContext(), "Login", ""));
			// The inner object is attached before it is filled; org.json keeps the reference, so
			// the keys added on the next lines still go out.
			json.put("ChitRefAutoFillRequest", object);
			object.put("CollAgntId", object.getInt("AgentId"));
			object.put("Type", type);
			object.put("Prefix", "");

			// Network calls run off the UI thread; autofillitems is filled through the WebServices
			// helper, and the same request is also posted directly so that its response can be
			// tested for null.
			new Thread() {
				public void run() {

					autofillitems = WebServices
							.getAutoFIllInformationData(json, AdvanceReceipt_Activity.this, Baseurl);

					String response = WebServices.postRequest(Baseurl
							+ "/ChitRefAutoFillInformation", json,AdvanceReceipt_Activity.this);

					handler.post(new Runnable() {
						public void run() {
							dialog.dismiss();
							// A null response is treated as having no connection, and the name
							// list is then left as it was.
							if (response == null) {
								Toast.makeText(getApplicationContext(),"Please check your Internet Connection",
										Toast.LENGTH_LONG).show();
							} else {
								if (autofillitems != null) {
									getAdvanceEntryAutocompleteTextView();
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
	 * Asks whether to open the system location settings; Cancel only closes the dialog.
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
	 * Loads the groups spinner. The list always begins with an "All Groups" entry, so index 0
	 * means that no group is chosen.
	 */
	private void setupGroupSpinner() {
		dialog.show();

		try {
			// Cleared first so that a repeat call does not pile up a second placeholder and a
			// second copy of the groups.
			Groups.clear();
			UpComingGroups upComingGroups = new UpComingGroups();
			upComingGroups.setGroupName("All Groups");
			Groups.add(upComingGroups);

			// The login JSON is reused as the request, with an empty object added under
			// "UpcommingGroupsRetriveResult".
			final JSONObject json = new JSONObject(Utilities.loadPref(
					AdvanceReceipt_Activity.this, "Login", ""));
			JSONObject jsonObject = new JSONObject();
			json.put("UpcommingGroupsRetriveResult", jsonObject);

			new Thread() {
				public void run() {

					final String response = WebServices.postRequest(Baseurl
							+ "/UpcommingGroupsRetrive", json,AdvanceReceipt_Activity.this);

					handler.post(new Runnable() {
						public void run() {
							dialog.dismiss();

							try {
								if (response == null) {
									Toast.makeText(getApplicationContext(),
											"Please check your Internet Connection",
											Toast.LENGTH_LONG).show();
								} else {

									JSONObject jsonResult = new JSONObject(
											response);
									// Each array element becomes one UpComingGroups entry after
									// the placeholder; a reply without the key shows a toast and
									// leaves only "All Groups" in the list, which is never bound
									// to the spinner.
									if (jsonResult
											.has("UpcommingGroupsRetriveResult")) {
										JSONArray jsonArray = jsonResult
												.getJSONArray("UpcommingGroupsRetriveResult");
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsnObj = jsonArray
													.getJSONObject(i);

											UpComingGroups upComingGroups = new UpComingGroups(
													jsnObj);
											Groups.add(upComingGroups);
										}
										// The spinner is bound only here, after the groups have
										// arrived.
										updateGroupSpinner();
									} else {
										Toast.makeText(
												getApplicationContext(),
												"There are no branches",
												Toast.LENGTH_LONG).show();
									}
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
	 * Binds the group list to the spinner; the selection listener does nothing, because
	 * savingAction reads the selected item directly.
	 */
	private void updateGroupSpinner() {

		group_name = (Spinner) findViewById(R.id.advanceReci_groupname_spr);
		// ArrayAdapter shows each item through its toString(), so this text comes from
		// UpComingGroups.
		ArrayAdapter<UpComingGroups> groups_adapter = new ArrayAdapter<UpComingGroups>(
				this, android.R.layout.simple_spinner_item, Groups) {
		};
		groups_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		group_name.setAdapter(groups_adapter);

		group_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	
	/**
	 * Fetches the print format for the receipt saved last (AdvTRId) and opens the printer screen.
	 * The whole response is cached in the "Print" preference, and the UI step reads it back from
	 * there.
	 */
	private void printServiceCall() {

		try {
			json = new JSONObject();
			JSONObject object = new JSONObject();
			json.put("ReceiptPrintRequestNew", object);
			object.put("TRId", AdvTRId);
			// Mode 1 is sent with every print request from this screen.
			object.put("Mode", 1);

			new Thread() {
				public void run() {
					final String response = WebServices.postRequest(Baseurl+ "/ReceiptPrintFormatNew", json, AdvanceReceipt_Activity.this);
					// Runs on the worker thread; any reply that is null, unparsable or missing
					// "ReceiptPrintFormatNewResult" stores null under "Print", which the UI step
					// reports as "Print Failed..".
					if (response != null) {

						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.has("ReceiptPrintFormatNewResult")) {
								JSONArray jsonArray = new JSONArray(jsonObject.optString("ReceiptPrintFormatNewResult"));
								for (int i = 0; i < jsonArray.length(); i++) {
								}
								// The full JSON response is stored, not only the array;
								// print_iprintmethod and the printer screens read the array back
								// out of it.
								Utilities.savePref(getApplicationContext(),"Print", jsonObject.toString());
							} else {
								Utilities.savePref(getApplicationContext(),"Print", null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Utilities.savePref(getApplicationContext(),"Print", null);
						}

					} else {
						Utilities.savePref(getApplicationContext(),"Print", null);
					}

					// Back on the UI thread the dialog is dismissed even though no request path on
					// this screen shows it again before printing.
					handler.post(new Runnable() {
						public void run() {
							dialog.dismiss();

							// A "Printer" value of "0" (also the default) fills the byte buffer
							// and opens BluetoothChat. "1" opens AmigosPrintActivity, "2" opens
							// PrintActivity, and any other value opens EPSONPrintActivity.
							if (Utilities.loadPref(getApplicationContext(),"Print", null) != null) {
								Intent sendIntent = null;
								if (Utilities.loadPref(getApplicationContext(),"Printer", "0").equals("0")) {
									print_iprintmethod();
									sendIntent = new Intent(AdvanceReceipt_Activity.this,BluetoothChat.class);
								} else {
									if (Utilities.loadPref(getApplicationContext(),"Printer", "0").equals("1")) {
										sendIntent = new Intent(AdvanceReceipt_Activity.this,AmigosPrintActivity.class);
									} else if (Utilities.loadPref(getApplicationContext(),"Printer", "").equals("2")) {
										sendIntent = new Intent(AdvanceReceipt_Activity.this,PrintActivity.class);
									} else {
										sendIntent = new Intent(AdvanceReceipt_Activity.this,EPSONPrintActivity.class);
									}
								}
							// The target screen receives isAdvance = true in the intent.
							sendIntent.putExtra("isAdvance", true);
							startActivity(sendIntent);
							} else {
								Toast.makeText(getApplicationContext(),"Print Failed..", Toast.LENGTH_LONG).show();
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
	 * Builds the raw byte stream for the default Bluetooth printer in the shared Variables.ToSend
	 * buffer, with Variables.counter as the write position, from the cached "Print" JSON.
	 */
	private void print_iprintmethod() {

		// Resetting the counter makes each print start at the front of the shared buffer instead
		// of appending to the last one.
		Variables.counter = 0;
		// printer control bytes
		Variables.ToSend[Variables.counter++] = 0x1B;
		Variables.ToSend[Variables.counter++] = 0x21;

		try {
			JSONObject object = new JSONObject(Utilities.loadPref(this, "Print", ""));
			JSONArray jsonArray = new JSONArray(object.optString("ReceiptPrintFormatNewResult"));
			List<PrintList> list = new ArrayList<PrintList>();
			// Each entry of the result array is one printed line, and four control bytes go in
			// front of every line.
			for (int i = 0; i < jsonArray.length(); i++) {
				// control bytes sent before each line
				Variables.ToSend[Variables.counter++] = 0x1B;
				Variables.ToSend[Variables.counter++] = 0x21;
				Variables.ToSend[Variables.counter++] = 0x08;
				Variables.ToSend[Variables.counter++] = 0x0A;

				// The first line is trimmed and handled apart from the rest; the loop writes
				// s.length() characters taken from BILL.
				if (i == 0) {
					JSONObject jsObj = jsonArray.getJSONObject(i);
					PrintList printList = new PrintList();
					printList.setChecksumvalue(jsObj.getString("Checksumvalue"));
					list.add(printList);
					str = fixedStr(list.get(i).getChecksumvalue());
					String s = str.trim();

					for (int j = 0; j < s.length(); j++) {

						if (s.length() > 24) {
							BILL = fixedStr(s) + "\n";

							// Casting a char to byte keeps only its low eight bits, so only
							// characters up to code 255 reach the printer as they are.
							Variables.ToSend[Variables.counter++] = (byte) BILL
									.charAt(j);
						} else {
							BILL = fixedCenterStr(s, 24) + "\n";
							Variables.ToSend[Variables.counter++] = (byte) BILL
									.charAt(j);
						}

						// fixedstr and fixedcenterstr are functions mentioned
						// below
					}

				} else {

					// Every later line is passed through fixedStr and written in full, one byte
					// per character.
					JSONObject jsObj = jsonArray.getJSONObject(i);
					PrintList printList = new PrintList();
					printList.setChecksumvalue(jsObj.getString("Checksumvalue"));
					list.add(printList);
					str = fixedStr(list.get(i).getChecksumvalue());
					for (int j = 0; j < str.length(); j++) {
						Variables.ToSend[Variables.counter++] = (byte) str
								.charAt(j);
					}
				}

			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}
	public String fixedCenterStr(String s, int w) {
        int n = w - s.length();
        for (int i = 0; i < n/2; i++)
            s = s;
        return s;
    }

    /**
     * Picks a width by length: under 24 characters uses 24, under 48 uses 48, under 72 uses 72,
     * under 96 uses 96, and anything longer is returned as it is.
     */
    public String fixedStr(String s) {
        if (s.length() < 24)
            return fixedStr(s, 24);

        if (s.length() < 48)
            return fixedStr(s, 48);

        if (s.length() < 72)
            return fixedStr(s, 72);

        if (s.length() < 96)
            return fixedStr(s, 96);

        return s;
    }

    public String fixedStr(String s, int w) {
        int n = w - s.length();
        for (int i = 0; i < n; i++)
            s = "" + s;
        return s;
    }

	/**
	 * Asks whether to print; YES calls printServiceCall, and NO only closes the question.
	 */
	public void dlgprintyes() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("Do you want to print this?");
		dialog.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(getApplicationContext(),
								"You clicked on Yes", Toast.LENGTH_SHORT)
								.show();
						AdvanceReceipt_Activity.this.printServiceCall();
					}
				});
		dialog.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(getApplicationContext(),
								"You clicked on No", Toast.LENGTH_SHORT)
								.show();
						// Inside these handlers the name dialog is the DialogInterface parameter,
						// not the activity's progress dialog.
						dialog.cancel();
					}
				});
		dialog.show();
	}

	/**
	 * Sends the advance receipt. Cheque (position 1) runs doLongValidation and cash (position 0)
	 * runs doShortValidation, and both then build the same request from the login JSON plus the
	 * form values. On success the receipt id is kept in AdvTRId and printing starts.
	 */
	protected void savingAction() {

		EditText reciEtyPenality_EditText = (EditText) findViewById(R.id.advancereciEty_penality_edttxt);
		EditText reciEtyOthers_EditText = (EditText) findViewById(R.id.advanceReciEty_others_edttxt);
		EditText reciEtyReciAmount_EditText = (EditText) findViewById(R.id.advanceReciEty_reciAmount_edttxt);
		EditText reciEtySubScription_EditText = (EditText) findViewById(R.id.advancereciEty_subscription_edttxt);
		EditText reciEtyChqNo_Edittext = (EditText) findViewById(R.id.advanceReciEty_chqNo_edttxt);
		EditText reciEtyChqDate_EditText = (EditText) findViewById(R.id.advanceReciEty_chqDate_edttxt);
		EditText reciEtyBank_EditText = (EditText) findViewById(R.id.advanceReciEty_Bank_edttxt);
		EditText reciEtyPlace_EditText = (EditText) findViewById(R.id.advanceReciEty_place_edttxt);
		EditText lacation_edttxt = (EditText) findViewById(R.id.lacation_edttxt);

		// The group spinner is looked up again here because group_name is first set only in
		// updateGroupSpinner.
		group_name = (Spinner) findViewById(R.id.advanceReci_groupname_spr);

		// The two blocks below are separate if statements, but the spinner holds only two items,
		// so exactly one of them runs.
		if (payMode_Spinner.getSelectedItemPosition() == 1) {
			if (doLongValidation()) {
				dialog.show();

				final JSONObject json = new JSONObject();
				try {
					JSONObject object = new JSONObject(Utilities.loadPref(
							getApplicationContext(), "Login", ""));
					json.put("AdvanceReceiptRequest", object);

					// Pay_Mode is the raw spinner position: 0 for cash, 1 for cheque.
					object.put("Pay_Mode",
							payMode_Spinner.getSelectedItemPosition());
					object.put("Enl_ID", selectedAutoFillData.getEnl_ID());
					object.put("TRNumber", selectedAutoFillData.getTrNo());
					object.put("PR_ID", selectedAutoFillData.getEnl_ID());

					// Index 0 is the "All Groups" placeholder and is sent as 0; any other choice
					// sends that group's id.
					if (group_name.getSelectedItemPosition() == 0) {
						object.put("UpComingGroup", 0);
					} else {
						object.put(
								"UpComingGroup",
								((UpComingGroups) group_name
										.getSelectedItem())
										.getUpGroup_id());
					}
					// These come from the fields the text watchers last wrote, not from a fresh
					// read of the text boxes.
					object.put("Rect_Amt", totalRecipient_amt);
					object.put("Penalties", penalt);
					object.put("Charges", others);
					object.put("Chq_No", reciEtyChqNo_Edittext.getText()
							.toString());
					object.put("Chq_Date", reciEtyChqDate_EditText.getText()
							.toString());
					object.put("Bnk_Name", reciEtyBank_EditText.getText()
							.toString());
					object.put("Bnk_Place", reciEtyPlace_EditText.getText()
							.toString());
					// Agnt_ID is copied from the AgentId already in the login JSON that forms this
					// request.
					object.put("Agnt_ID", object.getInt("AgentId"));
					// IsExits is 0 for "Existing Person" and 1 for "New Person".
					if (personStatus_Spinner.getSelectedItemPosition() == 0) {
						object.put("IsExits", 0);
					} else {
						object.put("IsExits", 1);
					}
					object.put("CollectionLoacation", lacation_edttxt.getText());

					new Thread() {
						public void run() {

							final String response = WebServices.postRequest(
									Baseurl + "/AdvanceReceiptInsert", json, AdvanceReceipt_Activity.this);

							handler.post(new Runnable() {
								public void run() {
									dialog.dismiss();
									if (response == null) {
										Toast.makeText(
												getApplicationContext(),
												"Check Your Internet Connection",
												Toast.LENGTH_LONG).show();
									} else {
										try {
											JSONObject jsonResult = new JSONObject(
													response);
											// For a cheque, success also needs an AdvTRId above 0;
											// the cash branch below checks only the Result text.
											if (jsonResult
													.has("AdvanceReceiptInsertResult")
													&& jsonResult
															.getJSONObject(
																	"AdvanceReceiptInsertResult")
															.getString(
																	"Result")
															.equals("Success")
													&& jsonResult
															.getJSONObject(
																	"AdvanceReceiptInsertResult")
															.getInt("AdvTRId") > 0) {
												Toast.makeText(
														getApplicationContext(),
														"Saved Successfully",
														Toast.LENGTH_LONG)
														.show();
												AdvTRId = jsonResult
														.getJSONObject(
																"AdvanceReceiptInsertResult")
														.getInt("AdvTRId");

												// A cheque save clears the cheque details and the
												// location as well as the amounts; as the amount
												// field is cleared last, it ends blank rather than
												// "0".
												reciEtyChqNo_Edittext
														.setText("");
												reciEtyChqDate_EditText
														.setText("");
												reciEtyBank_EditText
														.setText("");
												reciEtyPlace_EditText
														.setText("");
												reciEtySubScription_EditText
														.setText("");
												reciEtyPenality_EditText
														.setText("");
												reciEtyOthers_EditText
														.setText("");
												reciEtyReciAmount_EditText
														.setText("");
												lacation_edttxt
														.setText("");
												// Starts the print request for the id stored just
												// above.
												printServiceCall();
											} else {
												Toast.makeText(
														getApplicationContext(),
														"Saving failed ",
														Toast.LENGTH_LONG)
														.show();
											}
										} catch (Exception e) {
											e.printStackTrace();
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

		// Cash receipts need only the subscription and amount checks; the cheque fields are sent
		// as they stand, which updateCashOrChequeLayout clears when cash is chosen.
		if (payMode_Spinner.getSelectedItemPosition() == 0) {
			if (doShortValidation()) {
				dialog.show();

				final JSONObject json = new JSONObject();
				try {
					JSONObject object = new JSONObject(Utilities.loadPref(
							getApplicationContext(), "Login", ""));
					json.put("AdvanceReceiptRequest", object);

					object.put("Pay_Mode",
							payMode_Spinner.getSelectedItemPosition());
					object.put("Enl_ID", selectedAutoFillData.getEnl_ID());
					object.put("TRNumber", selectedAutoFillData.getTrNo());
					object.put("PR_ID", selectedAutoFillData.getEnl_ID());

					if (group_name.getSelectedItemPosition() == 0) {
						object.put("UpComingGroup", 0);
					} else {
						object.put(
								"UpComingGroup",
								((UpComingGroups) group_name
										.getSelectedItem())
										.getUpGroup_id());
					}
					object.put("Rect_Amt", totalRecipient_amt);
					object.put("Penalties", penalt);
					object.put("Charges", others);
					object.put("Chq_No", reciEtyChqNo_Edittext.getText()
							.toString());
					object.put("Chq_Date", reciEtyChqDate_EditText.getText()
							.toString());
					object.put("Bnk_Name", reciEtyBank_EditText.getText()
							.toString());
					object.put("Bnk_Place", reciEtyPlace_EditText.getText()
							.toString());
					object.put("Agnt_ID", object.getInt("AgentId"));
					if (personStatus_Spinner.getSelectedItemPosition() == 0) {
						object.put("IsExits", 0);
					} else {
						object.put("IsExits", 1);
					}
					object.put("CollectionLoacation", lacation_edttxt.getText());

					new Thread() {
						public void run() {

							final String response = WebServices.postRequest(
									Baseurl + "/AdvanceReceiptInsert", json, AdvanceReceipt_Activity.this);

							handler.post(new Runnable() {
								public void run() {
									dialog.dismiss();
									if (response == null) {
										Toast.makeText(
												getApplicationContext(),
												"Please check your Internet Connection",
												Toast.LENGTH_LONG).show();
									} else {
										try {
											JSONObject jsonResult = new JSONObject(
													response);

											// Here a "Success" result alone counts as saved, with
											// no check on the returned id.
											if (jsonResult
													.has("AdvanceReceiptInsertResult")
													&& jsonResult
															.getJSONObject(
																	"AdvanceReceiptInsertResult")
															.getString(
																	"Result")
															.equals("Success")) {
												Toast.makeText(
														getApplicationContext(),
														"Saved Successfully",
														Toast.LENGTH_LONG)
														.show();

												// A cash save clears only the four amount fields;
												// the location text stays for the next receipt.
												reciEtySubScription_EditText
														.setText("");
												reciEtyPenality_EditText
														.setText("");
												reciEtyOthers_EditText
														.setText("");
												reciEtyReciAmount_EditText
														.setText("");
												// Read after the success toast, so a reply without
												// AdvTRId throws here, the exception is logged and
												// printing is skipped, although the user has already
												// seen "Saved Successfully".
												AdvTRId = jsonResult
														.getJSONObject(
																"AdvanceReceiptInsertResult")
														.getInt("AdvTRId");
												printServiceCall();
											} else {
												Toast.makeText(
														getApplicationContext(),
														"Saving failed ",
														Toast.LENGTH_LONG)
														.show();
											}
										} catch (Exception e) {
											e.printStackTrace();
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

	/**
	 * Shows the cheque table only for the cheque mode; choosing cash hides it and empties its four
	 * fields, so no old cheque data is sent with a cash receipt.
	 */
	protected void updateCashOrChequeLayout() {
		EditText reciEtyChqNo_Edittext = (EditText) findViewById(R.id.advanceReciEty_chqNo_edttxt);
		EditText reciEtyChqDate_EditText = (EditText) findViewById(R.id.advanceReciEty_chqDate_edttxt);
		EditText reciEtyBank_EditText = (EditText) findViewById(R.id.advanceReciEty_Bank_edttxt);
		EditText reciEtyPlace_EditText = (EditText) findViewById(R.id.advanceReciEty_place_edttxt);
		TableLayout chqLayout = (TableLayout) findViewById(R.id.advanceReciEntry_ChqLayout);

		if (payMode_Spinner.getSelectedItemPosition() == 0) {
			chqLayout.setVisibility(TableLayout.GONE);
			reciEtyChqNo_Edittext.setText("");
			reciEtyChqDate_EditText.setText("");
			reciEtyBank_EditText.setText("");
			reciEtyPlace_EditText.setText("");
		} else {
			chqLayout.setVisibility(TableLayout.VISIBLE);
			reciEtyChqNo_Edittext.setVisibility(EditText.VISIBLE);
			reciEtyChqDate_EditText.setVisibility(EditText.VISIBLE);
			reciEtyBank_EditText.setVisibility(EditText.VISIBLE);
			reciEtyPlace_EditText.setVisibility(EditText.VISIBLE);
		}
	}
	
	/**
	 * Receives the address from LocationAddress on the GPS path. It is created inside a click
	 * handler on the UI thread, so handleMessage also runs there.
	 */
	private class GeocoderHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			String locationAddress;
			// what == 1 carries the address in the bundle; any other value sets null, which
			// empties the location field.
			switch (message.what) {
			case 1:
				Bundle bundle = message.getData();
				locationAddress = bundle.getString("address");
				break;
			default:
				locationAddress = null;
			}
			lacation_edttxt.setText(locationAddress);
		}
	}
	
	/**
	 * Replaces the name suggestions and clears the typed name and the picked person whenever the
	 * person type changes. A threshold of 1 shows suggestions after the first character.
	 */
	protected void getAdvanceEntryAutocompleteTextView() {
		// This local list is separate from the customerNameList field, so the field is never
		// filled.
		ArrayList<String> customerNameList = new ArrayList<String>();

		for (AutoFIllInformation aif : autofillitems) {
			customerNameList.add(aif.getSubName());
		}
		ArrayAdapter<String> advanceEntry_adapter = new ArrayAdapter<String>(
				this, android.R.layout.select_dialog_item, customerNameList);
		advancereciPerson_actvv = (AutoCompleteTextView) findViewById(R.id.advanceReciEty_person_actv);

		advancereciPerson_actvv.setText("");
		selectedAutoFillData = null;
		advancereciPerson_actvv.setThreshold(1);
		advancereciPerson_actvv.setAdapter(advanceEntry_adapter);
		advancereciPerson_actvv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				AutoCompleteTextView advancereciPerson_actvv = (AutoCompleteTextView) findViewById(R.id.advanceReciEty_person_actv);
				try {
					// selectedAutoFillData is set only when a suggestion is picked. Typing a name
					// by hand keeps the previous selection, and the save button checks only that
					// one exists.
					selectedAutoFillData = getSelectedInfoByName(advancereciPerson_actvv
							.getText().toString());

					if (selectedAutoFillData == null) {
						advancereciPerson_actvv
								.setError("Please select Person Name");

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Linear search for the first entry whose name matches exactly and with the same case; with
	 * duplicate names the first one wins, and null means no match.
	 */
	private AutoFIllInformation getSelectedInfoByName(String customerName) {
		for (AutoFIllInformation information : autofillitems) {
			if (customerName.equals(information.getSubName())) {
				return information;
			}
		}
		return null;
	}
	
	/**
	 * Cheque checks in order: subscription, amount, cheque number, cheque date, bank name. It
	 * stops at the first empty field and sets an error on it; the place field is not checked.
	 */
	protected boolean doLongValidation() {

		EditText reciEtySubScription_EditText = (EditText) findViewById(R.id.advancereciEty_subscription_edttxt);
		EditText reciEtyOthers_EditText = (EditText) findViewById(R.id.advanceReciEty_others_edttxt);
		EditText reciEtyReciAmount_EditText = (EditText) findViewById(R.id.advanceReciEty_reciAmount_edttxt);
		EditText reciEtyChqNo_Edittext = (EditText) findViewById(R.id.advanceReciEty_chqNo_edttxt);
		EditText reciEtyChqDate_EditText = (EditText) findViewById(R.id.advanceReciEty_chqDate_edttxt);
		EditText reciEtyBank_EditText = (EditText) findViewById(R.id.advanceReciEty_Bank_edttxt);
		group_name = (Spinner) findViewById(R.id.advanceReci_groupname_spr);

		if (reciEtySubScription_EditText.getText().length() == 0) {
			reciEtySubScription_EditText
					.setError("Please enter subScription");
			return false;
		}

		// The amount field is filled by the text watchers, so it is empty only if none of the
		// three amount fields has been edited since it was last cleared.
		if (reciEtyReciAmount_EditText.getText().length() == 0) {

			reciEtyReciAmount_EditText.setError("Please enter Amount");
			return false;
		}

		if (reciEtyChqNo_Edittext.getText().length() == 0) {
			reciEtyChqNo_Edittext.setError("Please enter Cheque Number");
			return false;
		}

		if (reciEtyChqDate_EditText.getText().length() == 0) {
			reciEtyChqDate_EditText.setError("Please enter Cheque Date");
			return false;
		}

		if (reciEtyBank_EditText.getText().length() == 0) {
			reciEtyBank_EditText.setError("Please enter Bank Name");
			return false;
		}

		return true;
	}
	
	/**
	 * Cash checks: subscription, then amount; the first empty field gets the error and false is
	 * returned.
	 */
	protected boolean doShortValidation() {

		EditText reciEtySubScription_EditText = (EditText) findViewById(R.id.advancereciEty_subscription_edttxt);
		EditText reciEtyOthers_EditText = (EditText) findViewById(R.id.advanceReciEty_others_edttxt);
		EditText reciEtyReciAmount_EditText = (EditText) findViewById(R.id.advanceReciEty_reciAmount_edttxt);
		

		if (reciEtySubScription_EditText.getText().length() == 0) {
			reciEtySubScription_EditText
					.setError("Please enter subScription");
			return false;
		}

		if (reciEtyReciAmount_EditText.getText().length() == 0) {

			reciEtyReciAmount_EditText.setError("Please enter Amount");
			return false;
		}
		
		return true;
	}
	
}
