/*
 * Lets a collection agent look up a chit member by group reference or by person name, show that
 * member's contact details and outstanding dues, and send the phone's GPS position for the member
 * to the server. The spinner picks the mode. updateSelectedSpinner fetches suggestions from
 * ChitRefAutoFillInformation, and a pick in the group or person box resolves a suggestion to an
 * AutoFIllInformation, after which the address and outstanding lookups fill the detail panels.
 * Every request is posted on a fresh thread, and its result is applied on the UI thread through
 * handler; a null reply shows a connection toast and hides the member panels. Shared fields carry
 * state between the steps: autofillitems feeds the suggestion lists, selectedAutoFillData supplies
 * the enrolment id, and pridd, filled by the address lookup, gates and feeds the GPS update.
 */
package com.mibetec.collectionagent;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetec.collectionagent.models.AutoFIllInformation;
import com.mibetec.collectionagent.models.ColleAgentWise_Outstanding;
import com.mibetec.collectionagent.models.GetAddress;
import com.mibetec.collectionagent.models.GpsResult;
import com.mibetec.collectionagent.models.Utilities;
import com.mibetec.collectionagent.models.WebServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * displayActionBar and setupHeader come from BaseActivity and are called from onCreate; the
 * location listener registered in onCreate is removed in onDestroy.
 */
public class MemberGroup_Activity extends BaseActivity {
	/**
	 * Created while the activity is constructed on the main thread, so Runnables posted to it from
	 * worker threads run on the UI thread.
	 */
	private Handler handler = new Handler();
	private ProgressDialog dialog;
	/**
	 * Service root built once in onCreate; each request appends an endpoint name to it, such as
	 * "/GetAddress" or "/GPS_Loc_Update".
	 */
	private String Baseurl;
	/**
	 * Suggestions from the last ChitRefAutoFillInformation lookup; replaced on a worker thread and
	 * then read on the UI thread by the pick handlers, getSelectedInfo and getSelectedInfoByName.
	 */
	protected List<AutoFIllInformation> autofillitems;
	/**
	 * Holds the person id copied from a GetAddress reply; both the Update button check and the GPS
	 * and person-dues requests read it.
	 */
	private int pridd;
	/**
	 * The suggestion the user picked; its Enl_ID keys the address lookups and the group-mode dues
	 * lookup.
	 */
	protected AutoFIllInformation selectedAutoFillData;
	private List<ColleAgentWise_Outstanding> outStandList = new ArrayList<ColleAgentWise_Outstanding>();
	/**
	 * Dues rows from the last outstanding lookup; it is assigned on the worker thread before the
	 * UI post that calls updateMemberEnquiryTable, so the table is built from the fresh list.
	 */
	private List<ColleAgentWise_Outstanding> agentsList = new ArrayList<ColleAgentWise_Outstanding>();
	/**
	 * Shows the position as "longitude,latitude"; its current text is exactly what
	 * updatePersonGPSLocation sends.
	 */
	EditText memEnqLocation_EditText;
	protected List<GpsResult> gpsitems;
	protected LocationManager locationManager;
	/**
	 * Both limits are passed to requestLocationUpdates in onCreate, asking for GPS fixes no more
	 * often than every 1000 ms and only after a move of at least 1 metre.
	 */
	private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1; // in
																		// Meters
	private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000; // in
																	// Milliseconds
	private LocationListener locationListener = new MyLocationListener();

	/**
	 * Builds the screen, the service root and the loading dialog, starts GPS updates, and wires
	 * the Update button and the mode spinner.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_enquiry);
		getSupportActionBar().setTitle("Member Enquiry");
		displayActionBar();
		setupHeader();
		// The scheme and the host come from saved preferences; "://m." is put between them and the
		// service path is appended.
		Baseurl = Utilities.loadPref(this, "URLSecure", "") + "://m."
				+ Utilities.loadPref(this, "BaseUrl", "")
				+ "/ChitcareServices.svc";

		((TextView) findViewById(R.id.person_name)).setText(Utilities
				.loadPref(this, "PERSONNAME", ""));
		dialog = new ProgressDialog(this);
		dialog.setMessage("Loading...");
		dialog.setIndeterminate(true);
		// Cancelable, so the user can close the dialog while a load hangs; closing it does not
		// stop the worker thread.
		dialog.setCancelable(true);
		memEnqLocation_EditText = (EditText) findViewById(R.id.memEnq_loca_edttxt);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// From here fixes are delivered to MyLocationListener until onDestroy removes it; the call
		// needs location permission, or the platform throws a SecurityException.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				MINIMUM_TIME_BETWEEN_UPDATES,
				MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
		Button memberUpdateBtn = (Button) findViewById(R.id.memberUpDate_btn);
		memberUpdateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No member is looked up in this mode yet
				if (pridd == 0) {
					Toast.makeText(getApplicationContext(), "Please select Person Name", Toast.LENGTH_LONG).show();
					return;
				}
				dialog.show();
				// The thread only posts back to the UI thread, so the network check and
				// updatePersonGPSLocation run there, and updatePersonGPSLocation starts its own
				// worker for the request.
				new Thread() {
					public void run() {
						dialog.dismiss();
						// Toasts, views and the dialog must be touched on the UI thread
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									// When offline the request is skipped and the four member
									// panels are hidden, the same reset used when a request
									// returns null.
									if (WebServices.isNetworkAvailable(MemberGroup_Activity.this)) {
										updatePersonGPSLocation();
									} else {
										Toast.makeText(
												getApplicationContext(),
												"Please check your Internet Connection",
												Toast.LENGTH_LONG).show();
										((LinearLayout) findViewById(R.id.memberEnquiry_groupLinear))
												.setVisibility(View.GONE);
										((LinearLayout) findViewById(R.id.memberEnquiry_personLinearLayout))
												.setVisibility(View.GONE);
										((TableLayout) findViewById(R.id.memberEnquiry_nameTblLayout))
												.setVisibility(View.GONE);
										((TableLayout) findViewById(R.id.memberEnquiry_AddressTblLayout))
												.setVisibility(View.GONE);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					};
				}.start();
			}
		});
		((TableLayout) findViewById(R.id.memberEnquiry_AddressTblLayout))
				.setVisibility(View.GONE);
		// Position 0 is group mode and position 1 is person mode; updateSelectedSpinner branches
		// on exactly these two indexes.
		final String[] nameSpr = { "Group Name", "Person Name" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, nameSpr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner select_Spr = (Spinner) findViewById(R.id.memberEnquirySelect_spr);
		select_Spr.setAdapter(adapter);
		// A Spinner reports its first selection once it is laid out, so the group-mode lookup also
		// runs when the screen opens.
		select_Spr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				updateSelectedSpinner();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * Resets the panels for the chosen mode and loads that mode's suggestions: position 0 asks
	 * with Type 0 and hands the list to updateGroupTable, and position 1 asks with Type 5 and
	 * hands it to getPersonName.
	 */
	protected void updateSelectedSpinner() {
		Spinner select_Spr = (Spinner) findViewById(R.id.memberEnquirySelect_spr);
		LinearLayout grp_LinearLayout = (LinearLayout) findViewById(R.id.memberEnquiry_groupLinear);
		// Switching mode drops the previous member, so the Update button refuses to send until a
		// new address lookup succeeds.
		pridd = 0;
		if (select_Spr.getSelectedItemPosition() == 0) {

			AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.memEnq_autoCompl);
			final LinearLayout person_LinearLayout = (LinearLayout) findViewById(R.id.memberEnquiry_personLinearLayout);
			TableLayout dueInfo_TableLayout = (TableLayout) findViewById(R.id.mmbenq_Dueinfor_TblLyt);
			TableLayout address_TableLayout = (TableLayout) findViewById(R.id.memberEnquiry_AddressTblLayout);
			TextView noData_txtvew = (TextView) findViewById(R.id.memberModule_noData_txtvew);
			TextView subName_txtvew = (TextView) findViewById(R.id.memberEnquiry_SubName_txtvwe);
			TableLayout name_TableLayout = (TableLayout) findViewById(R.id.memberEnquiry_nameTblLayout);
			// Hides the results of any earlier lookup so that old dues or addresses are not shown
			// beside the new mode.
			noData_txtvew.setVisibility(View.GONE);
			dueInfo_TableLayout.setVisibility(View.GONE);
			name_TableLayout.setVisibility(View.GONE);
			address_TableLayout.setVisibility(View.GONE);
			grp_LinearLayout.setVisibility(View.VISIBLE);
			person_LinearLayout.setVisibility(View.GONE);
			autoCompleteTextView.setText("");
			subName_txtvew.setText("");

			dialog.show();
			final JSONObject jsonObject = new JSONObject();
			try {
				// Starts from the saved Login object and adds the request fields to it, so the
				// login fields are sent too; a Login value that is not valid JSON goes to the
				// catch below and no request is made.
				JSONObject jsonObj = new JSONObject(Utilities
						.loadPref(getApplicationContext(), "Login", ""));
				// CollAgntId is copied from the login's AgentId; Type 0 is the group-mode value,
				// and person mode sends 5.
				jsonObj.put("CollAgntId", jsonObj.getInt("AgentId"));
				jsonObj.put("Type", 0);
				jsonObj.put("Prefix", "");
				jsonObject.put("ChitRefAutoFillRequest", jsonObj);
				new Thread() {
					public void run() {
						dialog.dismiss();
						// The parsed list and the raw reply come from two separate calls to the
						// same endpoint; only the raw reply decides the offline branch, and the
						// list is used whenever it is non-null.
						autofillitems = WebServices.getAutoFIllInformationData(
								jsonObject, MemberGroup_Activity.this, Baseurl);
						final String res = WebServices
								.postRequest(Baseurl
										+ "/ChitRefAutoFillInformation",
										jsonObject, MemberGroup_Activity.this);
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (res == null) {

									Toast.makeText(
											getApplicationContext(),
											"Please check your Internet Connection",
											Toast.LENGTH_LONG).show();

									((LinearLayout) findViewById(R.id.memberEnquiry_groupLinear))
											.setVisibility(View.GONE);
									((LinearLayout) findViewById(R.id.memberEnquiry_personLinearLayout))
											.setVisibility(View.GONE);
									((TableLayout) findViewById(R.id.memberEnquiry_nameTblLayout))
											.setVisibility(View.GONE);
									((TableLayout) findViewById(R.id.memberEnquiry_AddressTblLayout))
											.setVisibility(View.GONE);

								} else {
									// When the list is null, the group box keeps whatever adapter
									// it already had.
									if (autofillitems != null) {
										updateGroupTable();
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
		// This is a separate test rather than an else, but with two spinner entries only one of
		// the two tests can hold.
		if (select_Spr.getSelectedItemPosition() == 1) {

			TableRow name_TblRow = (TableRow) findViewById(R.id.name_TblRow);
			AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.memEnq_personAutoCompl);
			final LinearLayout person_LinearLayout = (LinearLayout) findViewById(R.id.memberEnquiry_personLinearLayout);
			TableLayout dueInfo_TableLayout = (TableLayout) findViewById(R.id.mmbenq_Dueinfor_TblLyt);
			TableLayout address_TableLayout = (TableLayout) findViewById(R.id.memberEnquiry_AddressTblLayout);
			TextView noData_txtvew = (TextView) findViewById(R.id.memberModule_noData_txtvew);
			TableLayout name_TableLayout = (TableLayout) findViewById(R.id.memberEnquiry_nameTblLayout);
			address_TableLayout.setVisibility(View.GONE);
			name_TableLayout.setVisibility(View.GONE);
			dueInfo_TableLayout.setVisibility(View.GONE);
			noData_txtvew.setVisibility(View.GONE);
			person_LinearLayout.setVisibility(View.VISIBLE);
			grp_LinearLayout.setVisibility(View.GONE);
			autoCompleteTextView.setText("");
			// Person mode hides the name row, since the picked name already sits in the person
			// box; updatePersonMemberFields shows the row again.
			name_TblRow.setVisibility(View.GONE);

			dialog.show();
			final JSONObject jsonObject = new JSONObject();
			try {
				JSONObject jsonObj = new JSONObject(Utilities
						.loadPref(getApplicationContext(), "Login", ""));
				jsonObj.put("CollAgntId", jsonObj.getInt("AgentId"));
				// Type 5 selects the person-mode suggestion list.
				jsonObj.put("Type", 5);
				jsonObj.put("Prefix", "");
				jsonObject.put("ChitRefAutoFillRequest", jsonObj);
				new Thread() {
					public void run() {
						dialog.dismiss();
						autofillitems = WebServices.getAutoFIllInformationData(
								jsonObject, MemberGroup_Activity.this, Baseurl);
						final String res = WebServices
								.postRequest(Baseurl
										+ "/ChitRefAutoFillInformation",
										jsonObject, MemberGroup_Activity.this);
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (res == null) {
									Toast.makeText(
											getApplicationContext(),
											"PLease check your Internet Connection",
											Toast.LENGTH_LONG).show();

									((LinearLayout) findViewById(R.id.memberEnquiry_groupLinear))
											.setVisibility(View.GONE);
									((LinearLayout) findViewById(R.id.memberEnquiry_personLinearLayout))
											.setVisibility(View.GONE);
									((TableLayout) findViewById(R.id.memberEnquiry_nameTblLayout))
											.setVisibility(View.GONE);
									((TableLayout) findViewById(R.id.memberEnquiry_AddressTblLayout))
											.setVisibility(View.GONE);

								} else {
									if (autofillitems != null) {
										// Builds the name suggestions from the list that was just
										// stored.
										getPersonName();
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

	/**
	 * Binds the suggestion objects directly to the group box, so each item's toString is the text
	 * shown; a pick is matched back by comparing the box text with getGrpRef, and only a match
	 * starts the dues and address lookups.
	 */
	public void updateGroupTable() {

		ArrayAdapter<AutoFIllInformation> adapdeter = new ArrayAdapter<AutoFIllInformation>(
				this, android.R.layout.select_dialog_item, autofillitems);
		final AutoCompleteTextView groupName_AutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.memEnq_autoCompl);
		groupName_AutoCompleteTextView.setAdapter(adapdeter);
		groupName_AutoCompleteTextView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// Found once when the listener is created; it is the same view as
					// groupName_AutoCompleteTextView.
					AutoCompleteTextView membEnq_AutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.memEnq_autoCompl);

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						selectedAutoFillData = getSelectedInfo(membEnq_AutoCompleteTextView
								.getText().toString());
						if (selectedAutoFillData != null) {
							// Dues are requested first and the address second, on separate
							// threads, and each updates its own panel, so either one may finish
							// first.
							updateMemberEnquiryTableEnquiry();
							updateGroupMemberFields();
						}
					}
				});
	}

	/**
	 * Linear search that returns the first item whose group reference equals groupRef exactly,
	 * with case and spaces included, or null when none does.
	 */
	private AutoFIllInformation getSelectedInfo(String groupRef) {

		for (AutoFIllInformation autoFillInfo : autofillitems) {
			if (groupRef.equals(autoFillInfo.getGrpRef())) {
				return autoFillInfo;
			}
		}
		return null;
	}

	/**
	 * Fills the person box with one sub name per suggestion in list order, then resolves a pick
	 * back to its item through getSelectedInfoByName and loads that person's details.
	 */
	protected void getPersonName() {
		
		((TableLayout) findViewById(R.id.memberEnquiry_AddressTblLayout))
				.setVisibility(View.GONE);
		ArrayList<String> subNameList = new ArrayList<String>();
		// Duplicate names are kept, so two members both named A give two identical suggestions,
		// and only the picked position tells them apart.
		for (AutoFIllInformation autoDat : autofillitems) {
			subNameList.add(autoDat.getSubName());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, subNameList);
		final AutoCompleteTextView personName_AutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.memEnq_personAutoCompl);
		personName_AutoCompleteTextView.setAdapter(adapter);
		personName_AutoCompleteTextView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						AutoCompleteTextView person_AutoCompleteText = (AutoCompleteTextView) findViewById(R.id.memEnq_personAutoCompl);
						selectedAutoFillData = getSelectedInfoByName(person_AutoCompleteText
								.getText().toString(), position);
						if(selectedAutoFillData != null){
							updatePersonMemberFields();
						}
					}
				});

	}

	/**
	 * Returns the item with this exact name that the picked suggestion stands for: members who
	 * share a name are told apart by how many suggestions of that name come before the picked
	 * position. Returns null when there is no match.
	 */
	private AutoFIllInformation getSelectedInfoByName(String subName, int position) {
		int same = Utilities.sameNameBefore(((AutoCompleteTextView) findViewById(R.id.memEnq_personAutoCompl)).getAdapter(),
				subName, position);
		for (AutoFIllInformation autofill : autofillitems) {
			// The post-decrement runs only when the name matches, because of &&. With same = 1 and
			// matches at items 2 and 5: item 2 tests 1 == 0, which is false, and same becomes 0;
			// item 5 tests 0 == 0 and is returned.
			if (subName.equals(autofill.getSubName()) && same-- == 0) {
				return autofill;
			}
		}
		return null;
	}

	/**
	 * Asks CollectionAgentOutstandingInformation for the dues of the picked enrolment: EnlID
	 * carries its id, GrpId and PrID stay 0, and the rows end up in agentsList for
	 * updateMemberEnquiryTable.
	 */
	protected void updateMemberEnquiryTableEnquiry() {
		final JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonObj = new JSONObject(Utilities.loadPref(
					getApplicationContext(), "Login", ""));
			jsonObj.put("GrpId", 0);
			jsonObj.put("EnlID", selectedAutoFillData.getEnl_ID());
			jsonObj.put("PrID", 0);
			jsonObj.put("Mode", 0);

			jsonObject.put("CollectionAgentWiseOutstandingDetailsRequest",
					jsonObj);
			new Thread() {
				public void run() {
					// agentsList is written before handler.post, so the UI runnable reads the new
					// list.
					agentsList = WebServices.getOutstandList(jsonObject,
							MemberGroup_Activity.this, Baseurl);
					final String res = WebServices.postRequest(Baseurl
							+ "/CollectionAgentOutstandingInformation",
							jsonObject, MemberGroup_Activity.this);
					handler.post(new Runnable() {

						@Override
						public void run() {
							// In group mode the dialog is shown by updateGroupMemberFields, and
							// both this reply and the address reply dismiss it, so whichever
							// finishes first closes it.
							dialog.dismiss();
							if (res == null) {
								Toast.makeText(
										getApplicationContext(),
										"PLease check your Internet Connection",
										Toast.LENGTH_LONG).show();
								((LinearLayout) findViewById(R.id.memberEnquiry_groupLinear))
										.setVisibility(View.GONE);
								((LinearLayout) findViewById(R.id.memberEnquiry_personLinearLayout))
										.setVisibility(View.GONE);
								((TableLayout) findViewById(R.id.memberEnquiry_nameTblLayout))
										.setVisibility(View.GONE);
								((TableLayout) findViewById(R.id.memberEnquiry_AddressTblLayout))
										.setVisibility(View.GONE);
							} else {
								updateMemberEnquiryTable();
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
	 * The same dues request keyed by person instead: PrID carries pridd and EnlID is 0; it is
	 * called only once the person address lookup has set pridd.
	 */
	protected void updateMemberEnquiryPersonTableEnquiry() {
		final JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonObj = new JSONObject(Utilities.loadPref(
					getApplicationContext(), "Login", ""));
			jsonObj.put("GrpId", 0);
			jsonObj.put("EnlID", 0);
			// pridd must already hold the value from the GetAddress reply; the caller assigns it
			// just before making this call.
			jsonObj.put("PrID", pridd);
			jsonObj.put("Mode", 0);

			jsonObject.put("CollectionAgentWiseOutstandingDetailsRequest",
					jsonObj);
			new Thread() {
				public void run() {
					agentsList = WebServices.getOutstandList(jsonObject,
							MemberGroup_Activity.this, Baseurl);
					final String res = WebServices.postRequest(Baseurl
							+ "/CollectionAgentOutstandingInformation",
							jsonObject, MemberGroup_Activity.this);
					handler.post(new Runnable() {

						@Override
						public void run() {
							dialog.dismiss();
							if (res == null) {
								Toast.makeText(
										getApplicationContext(),
										"PLease check your Internet Connection",
										Toast.LENGTH_LONG).show();
								((LinearLayout) findViewById(R.id.memberEnquiry_groupLinear))
										.setVisibility(View.GONE);
								((LinearLayout) findViewById(R.id.memberEnquiry_personLinearLayout))
										.setVisibility(View.GONE);
								((TableLayout) findViewById(R.id.memberEnquiry_nameTblLayout))
										.setVisibility(View.GONE);
								((TableLayout) findViewById(R.id.memberEnquiry_AddressTblLayout))
										.setVisibility(View.GONE);
							} else {
								updateMemberEnquiryTable();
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
	 * Group-mode address lookup: shows the name and address panels, posts the enrolment id with
	 * Mode 1 to GetAddress, and from the first result fills name, mobile and address, records
	 * pridd and shows the current GPS fix.
	 */
	protected void updateGroupMemberFields() {
		TableRow name_TblRow = (TableRow) findViewById(R.id.name_TblRow);
		TableLayout address_TableLayout = (TableLayout) findViewById(R.id.memberEnquiry_AddressTblLayout);
		TableLayout name_TableLayout = (TableLayout) findViewById(R.id.memberEnquiry_nameTblLayout);
		address_TableLayout.setVisibility(View.VISIBLE);
		name_TableLayout.setVisibility(View.VISIBLE);
		name_TblRow.setVisibility(View.VISIBLE);
		dialog.show();
		final JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonObj = new JSONObject(Utilities.loadPref(
					getApplicationContext(), "Login", ""));
			jsonObj.put("id", selectedAutoFillData.getEnl_ID());
			// Mode 1 is the group-mode value; the person path sends Mode 0 in the same field.
			jsonObj.put("Mode", 1);
			jsonObject.put("PersonsAddressRequest", jsonObj);
			new Thread() {
				// Kept on the thread object so the UI runnable can test it after parsing; it stays
				// null when the reply lacks GetAddressResult or cannot be parsed.
				private GetAddress info;

				public void run() {
					final String response = WebServices.postRequest(Baseurl
							+ "/GetAddress", jsonObject,
							MemberGroup_Activity.this);
					handler.post(new Runnable() {

						@Override
						public void run() {
							dialog.dismiss();
							if (response == null) {
								Toast.makeText(
										getApplicationContext(),
										"PLease check your Internet Connection",
										Toast.LENGTH_LONG).show();
								((LinearLayout) findViewById(R.id.memberEnquiry_groupLinear))
										.setVisibility(View.GONE);
								((LinearLayout) findViewById(R.id.memberEnquiry_personLinearLayout))
										.setVisibility(View.GONE);
								((TableLayout) findViewById(R.id.memberEnquiry_nameTblLayout))
										.setVisibility(View.GONE);
								((TableLayout) findViewById(R.id.memberEnquiry_AddressTblLayout))
										.setVisibility(View.GONE);

							} else {
								if (response != null) {
									JSONObject object;
									try {
										object = new JSONObject(response);
										if (object.has("GetAddressResult")) {
											// Only element 0 is read; an empty array throws
											// JSONException, which the catch absorbs, so info
											// stays null and no field changes.
											info = new GetAddress(
													object.getJSONArray(
															"GetAddressResult")
															.getJSONObject(0));
											// Recording the person id here is what lets the Update
											// button send a GPS position for this member.
											pridd = info.getPrId();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								if (info != null) {
									MemberGroup_Activity.this
											.updateGroupCollectionTableView(info);
									// Fills the location box from the last known GPS fix so a
									// position is ready to send.
									showCurrentLocation();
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
	 * Writes name, mobile and permanent address; group mode needs the name because the box shows a
	 * group reference rather than a person.
	 */
	private void updateGroupCollectionTableView(GetAddress addData) {
		TextView subName_txtview = (TextView) findViewById(R.id.memberEnquiry_SubName_txtvwe);
		EditText edt_mob = (EditText) findViewById(R.id.memEnq_phe_tv);
		EditText adss_et = (EditText) findViewById(R.id.memEnq_adrs_edttxt);
		subName_txtview.setText(addData.getName());
		edt_mob.setText(addData.getMobile());
		adss_et.setText(addData.getPer_Address());
	}

	/**
	 * Person-mode address lookup: posts the enrolment id with Mode 0 to GetAddress, fills mobile
	 * and address from the first result, sets pridd, shows the GPS fix and then requests this
	 * person's dues.
	 */
	protected void updatePersonMemberFields() {
        TableRow name_TblRow = (TableRow) findViewById(R.id.name_TblRow);
		TableLayout address_TableLayout = (TableLayout) findViewById(R.id.memberEnquiry_AddressTblLayout);
		address_TableLayout.setVisibility(View.VISIBLE);
		name_TblRow.setVisibility(View.VISIBLE);
		dialog.show();
		final JSONObject jsonObject = new JSONObject();
		try {
			// Unlike the other requests, this one is not built on the saved Login object and
			// carries only id and Mode.
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("id", selectedAutoFillData.getEnl_ID());
			jsonObj.put("Mode", 0);
			jsonObject.put("PersonsAddressRequest", jsonObj);

			new Thread() {
				private GetAddress info;

				public void run() {
					final String response = WebServices.postRequest(Baseurl
							+ "/GetAddress", jsonObject,
							MemberGroup_Activity.this);
					handler.post(new Runnable() {

						@Override
						public void run() {
							dialog.dismiss();
							if (response == null) {
								Toast.makeText(
										getApplicationContext(),
										"PLease check your Internet Connection",
										Toast.LENGTH_LONG).show();
								((LinearLayout) findViewById(R.id.memberEnquiry_groupLinear))
										.setVisibility(View.GONE);
								((LinearLayout) findViewById(R.id.memberEnquiry_personLinearLayout))
										.setVisibility(View.GONE);
								((TableLayout) findViewById(R.id.memberEnquiry_nameTblLayout))
										.setVisibility(View.GONE);
								((TableLayout) findViewById(R.id.memberEnquiry_AddressTblLayout))
										.setVisibility(View.GONE);

							} else {
								if (response != null) {
									JSONObject object;
									try {
										object = new JSONObject(response);
										if (object.has("GetAddressResult")) {
											info = new GetAddress(
													object.getJSONArray(
															"GetAddressResult")
															.getJSONObject(0));
											// pridd is set here and in the group path.
											// updateMemberEnquiryPersonTableEnquiry and
											// updatePersonGPSLocation both read it. Until a
											// lookup in the chosen mode succeeds it holds 0.
											pridd = info.getPrId();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								if (info != null) {
									MemberGroup_Activity.this
											.updatePersonCollectionTableView(info);
									showCurrentLocation();
									// Must come after the pridd assignment above, because the dues
									// request sends pridd as PrID.
									updateMemberEnquiryPersonTableEnquiry();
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
	 * Writes only mobile and address; the name stays as shown in the person box the user picked
	 * from.
	 */
	private void updatePersonCollectionTableView(GetAddress addData) {
		EditText edt_mob = (EditText) findViewById(R.id.memEnq_phe_tv);
		EditText adss_et = (EditText) findViewById(R.id.memEnq_adrs_edttxt);
		edt_mob.setText(addData.getMobile());
		adss_et.setText(addData.getPer_Address());
	}

	/**
	 * Inflates one dues row and puts a leading space before each of the six values, so a due of
	 * 500 shows as " 500".
	 */
	private View updateMemberEnquiryTableRow(ColleAgentWise_Outstanding rowData) {
		View view = getLayoutInflater().inflate(R.layout.common_item_row, null);
		((TextView) view.findViewById(R.id.common_grpRef_Tv)).setText(" "
				+ rowData.getGrpRef());
		((TextView) view.findViewById(R.id.common_pendInst_Tv)).setText(" "
				+ rowData.getPendInst());
		((TextView) view.findViewById(R.id.common_due_Tv)).setText(" "
				+ rowData.getDue());
		((TextView) view.findViewById(R.id.common_penality_Tv)).setText(" "
				+ rowData.getPenality());
		((TextView) view.findViewById(R.id.common_others_Tv)).setText(" "
				+ rowData.getOthers());
		((TextView) view.findViewById(R.id.common_total_Tv)).setText(" "
				+ rowData.getTotal());
		return view;
	}

	/**
	 * Rebuilds the dues table from agentsList: it clears old rows so repeated lookups don't stack,
	 * adds the title row, then adds one row per entry, or shows the no-data text when the list is
	 * null or empty.
	 */
	protected void updateMemberEnquiryTable() {
		TableLayout dueInfo_TableLayout = (TableLayout) findViewById(R.id.mmbenq_Dueinfor_TblLyt);
		TextView noData_txtvew = (TextView) findViewById(R.id.memberModule_noData_txtvew);
		dueInfo_TableLayout.setVisibility(View.VISIBLE);
		dueInfo_TableLayout.removeAllViews();
		View title = getLayoutInflater().inflate(R.layout.common_title_row,
				null);
		dueInfo_TableLayout.addView(title);
		if (agentsList != null && agentsList.size() > 0) {
			noData_txtvew.setVisibility(View.GONE);
			for (ColleAgentWise_Outstanding outStandData : agentsList) {
				View view = updateMemberEnquiryTableRow(outStandData);
				dueInfo_TableLayout.addView(view);
			}
		} else {
			noData_txtvew.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the provider's cached fix without waiting for a new one; when there is none, the box
	 * keeps its current text.
	 */
	protected void showCurrentLocation() {
		Location location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location != null) {

			// Longitude comes first: a fix at longitude 76.95 and latitude 11.01 is written as
			// "76.95,11.01", the same format the listener writes.
			memEnqLocation_EditText.setText(location.getLongitude() + ","
					+ location.getLatitude());

		}

	}

	/**
	 * Receives the GPS updates registered in onCreate; each new fix overwrites the location box,
	 * including any typed text, and provider changes are only reported as toasts.
	 */
	private class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			memEnqLocation_EditText.setText(location.getLongitude() + ","
					+ location.getLatitude());
		}

		@Override
		public void onStatusChanged(String s, int i, Bundle b) {
			Toast.makeText(MemberGroup_Activity.this, "Provider status changed",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onProviderDisabled(String s) {
			Toast.makeText(MemberGroup_Activity.this,
					"Provider disabled by the user. GPS turned off",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onProviderEnabled(String s) {
			Toast.makeText(MemberGroup_Activity.this,
					"Provider enabled by the user. GPS turned on",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Stops GPS updates; without removeUpdates the location manager would keep holding the
	 * listener, and through it this activity, after the screen closes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationManager.removeUpdates(locationListener);
	}

	/**
	 * Sends pridd and the location box text to GPS_Loc_Update, wrapped as GPS_Loc_UpdateRequest on
	 * top of the saved Login object.
	 */
	protected void updatePersonGPSLocation() {
		dialog.show();
		final JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsonObj = new JSONObject(Utilities.loadPref(
					getApplicationContext(), "Login", ""));
			jsonObj.put("Pr_id", pridd);
			// Whatever the box holds at this moment is sent, so typed text goes out as it is
			// unless a newer fix has replaced it.
			jsonObj.put("GPS_Loc", memEnqLocation_EditText.getText().toString());
			jsonObject.put("GPS_Loc_UpdateRequest", jsonObj);

			new Thread() {
				public void run() {
					dialog.dismiss();
					// gpsitems and res come from separate calls; only res decides whether the
					// connection toast is shown and the panels are hidden.
					gpsitems = WebServices.getGpsLocationData(jsonObject,
							MemberGroup_Activity.this, Baseurl);
					final String res = WebServices.postRequest(Baseurl
							+ "/GPS_Loc_Update", jsonObject,
							MemberGroup_Activity.this);
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (res == null) {
								Toast.makeText(getApplicationContext(),
										"PLease check your Internet Connection",
										Toast.LENGTH_LONG).show();
								((LinearLayout) findViewById(R.id.memberEnquiry_groupLinear))
										.setVisibility(View.GONE);
								((LinearLayout) findViewById(R.id.memberEnquiry_personLinearLayout))
										.setVisibility(View.GONE);
								((TableLayout) findViewById(R.id.memberEnquiry_nameTblLayout))
										.setVisibility(View.GONE);
								((TableLayout) findViewById(R.id.memberEnquiry_AddressTblLayout))
										.setVisibility(View.GONE);
							}
							if (gpsitems != null) {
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
