/*
 * Lets the agent pick a subscriber by name and shows that subscriber's outstanding dues per group.
 * On open, a worker thread fetches autofill entries, and their subscriber names become the
 * suggestions of the AutoCompleteTextView. Picking a suggestion resolves the entry, draws the dues
 * table with the current pridd, and asks for the subscriber's address. The PrId in that reply is
 * stored in pridd and the table is requested again. Each network call runs on a worker thread,
 * posts its result to the main thread through the Handler, and shows the shared progress dialog
 * first.
 */
package com.mibetec.collectionagent;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetec.collectionagent.models.AutoFIllInformation;
import com.mibetec.collectionagent.models.ColleAgentWise_Outstanding;
import com.mibetec.collectionagent.models.GetAddress;
import com.mibetec.collectionagent.models.Utilities;
import com.mibetec.collectionagent.models.WebServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfchitOutStandingEnquiry_Activity extends BaseActivity{

	/**
	 * Filled by the worker thread. The suggestion list is built in this same order, which the name
	 * lookup relies on when it skips earlier entries that share a name.
	 */
	protected List<AutoFIllInformation> autofillitems;
	protected AutoFIllInformation selectedAutoFillData;
	private ProgressDialog dialog;
	private String Baseurl;
	/**
	 * Sent as PrID in the dues request and compared against each dues reply. It stays 0 until an
	 * address reply sets it.
	 */
	private int pridd;
	private List<ColleAgentWise_Outstanding> outStandList = new ArrayList<ColleAgentWise_Outstanding>();
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selfchit_outstanding);
		getSupportActionBar().setTitle("Self Chits Outstanding Enquiry");
		displayActionBar();
		setupHeader();

		Baseurl = Utilities.loadPref(SelfchitOutStandingEnquiry_Activity.this,
				"URLSecure", "")
				+ "://"
				+ "m."
				+ Utilities.loadPref(SelfchitOutStandingEnquiry_Activity.this,
						"BaseUrl", "") + "/ChitcareServices.svc";

		((TextView)findViewById(R.id.person_name)).setText(Utilities.loadPref(this, "PERSONNAME", ""));

		dialog = new ProgressDialog(SelfchitOutStandingEnquiry_Activity.this);
		dialog.setMessage("Loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();

		final JSONObject json = new JSONObject();

		try {
			// The stored login JSON is reused as the request body, with CollAgntId copied from its
			// integer AgentId plus Type 5 and an empty Prefix, so every other login field is sent
			// too. A login without AgentId throws, the exception is printed and nothing is
			// fetched.
			JSONObject collAgntJson = new JSONObject(Utilities.loadPref(getApplicationContext(), "Login", ""));
			collAgntJson.put("CollAgntId", collAgntJson.getInt("AgentId"));
			collAgntJson.put("Type", 5);
			collAgntJson.put("Prefix", "");

			json.put("ChitRefAutoFillRequest", collAgntJson);

			new Thread(){
				public void run() {
					autofillitems = WebServices.getAutoFIllInformationData(json, SelfchitOutStandingEnquiry_Activity.this, Baseurl);
					// Only the null check on this raw reply is used, to detect a failed
					// connection; the suggestions come from the parsed list above.
					final String res = WebServices.postRequest(Baseurl+"/ChitRefAutoFillInformation", json, SelfchitOutStandingEnquiry_Activity.this);
					
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							// The two checks are independent. After a failed connection the table
							// and the no-data text are hidden, yet suggestions are still set up if
							// the parsed list is not null.
							if(res == null){
								Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
								TableLayout t = (TableLayout)findViewById(R.id.selfChit_outStand_tbl);
								TextView tv = (TextView)findViewById(R.id.selfChits_noData_txtvew);
								tv.setVisibility(View.GONE);
								t.setVisibility(View.GONE);
							}
							if (autofillitems != null) {
								getSelfReciEntryAutocompleteTextView();
							}
						}
					});
				}
			}.start();
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void getSelfReciEntryAutocompleteTextView() {

		// Initializing ArrayAdapter for AutoComplete Text View
		List<String> items = new ArrayList<String>();

		// Adds one name per entry, in list order with duplicates kept, so adapter positions line
		// up with autofillitems.
		for (AutoFIllInformation item : autofillitems) {
			items.add(item.getSubName());
		}

		ArrayAdapter<String> adapter  = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, items);
		

		AutoCompleteTextView personName = (AutoCompleteTextView) findViewById(R.id.selfOutsta_pers_actv);
		personName.setAdapter(adapter);
		personName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				AutoCompleteTextView personName = (AutoCompleteTextView) findViewById(R.id.selfOutsta_pers_actv);
				// The lookup uses the displayed text; subscribers who share a name are told apart by
				// the clicked position among the shown suggestions of that name.
				selectedAutoFillData = getSelectedInfoByName(personName.getText().toString(), position);

				if (selectedAutoFillData != null) {
					// The dues table loads at once with the current pridd, which is 0 before any
					// address lookup. The address call below then reloads it with the subscriber's
					// PrId, and the earlier reply is dropped once pridd has changed.
					updateSelfOutStandingTable();
					updatePersonMemberFields();
				}
			}
		});

	}

	/**
	 * Returns the first entry whose group reference equals the given text exactly, or null.
	 */
	private AutoFIllInformation getSelectedInfo(String item) {
		for (AutoFIllInformation autFillInfo : autofillitems) {
			if (item.equals(autFillInfo.getGrpRef())) {
				return autFillInfo;

			}
		}
		return null;
	}

	/**
	 * Uses an exact, case-sensitive match on subscriber name and returns null if nothing matches.
	 * With a shared name, the match that the picked suggestion stands for is returned: as many
	 * matches are passed over as suggestions of that name come before the picked position.
	 */
	private AutoFIllInformation getSelectedInfoByName(String item, int position) {
		int same = Utilities.sameNameBefore(((AutoCompleteTextView) findViewById(R.id.selfOutsta_pers_actv)).getAdapter(),
				item, position);
		for (AutoFIllInformation autFillInfo : autofillitems) {
			// same counts down only on name matches, because && skips the decrement otherwise.
			// With names [A, B, A] and same = 1, the first A only lowers same to 0, B is passed
			// over, and the second A is returned.
			if (item.equals(autFillInfo.getSubName()) && same-- == 0) {
				return autFillInfo;
			}
		}
		return null;
	}

	/**
	 * Sends the login JSON wrapped as PersonsAddressRequest, with id set to the entry's Enl_ID and
	 * Mode 1. It dereferences selectedAutoFillData, so it must run after a suggestion is resolved.
	 */
	protected void updatePersonMemberFields() {

		dialog.show();

		final JSONObject json = new JSONObject();
		try {
			JSONObject collagentJson = new JSONObject(Utilities.loadPref(getApplicationContext(), "Login", ""));
			collagentJson.put("id", selectedAutoFillData.getEnl_ID());
			collagentJson.put("Mode", 1);

			json.put("PersonsAddressRequest", collagentJson);
			
			new Thread() {
				// Set on the main thread inside the posted runnable. It stays null when the reply
				// lacks GetAddressResult or fails to parse, and then no reload happens.
				private GetAddress info;

				public void run() {
					final String response = WebServices
							.postRequest(
									Baseurl
											+ "/GetAddress",
									json, SelfchitOutStandingEnquiry_Activity.this);

					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							if (response == null) {
								Toast.makeText(getApplicationContext(),
										"PLease check your Internet Connection",
										Toast.LENGTH_LONG).show();
							} else {
								try {
									if (response != null) {
										JSONObject jsonObject = new JSONObject(response);
										if (jsonObject.has("GetAddressResult")) {
											JSONArray arr = jsonObject
													.getJSONArray("GetAddressResult");
											// Only the first address is read. An empty array
											// throws here and is caught below, leaving pridd
											// unchanged.
											JSONObject jsonObject1 = arr
													.getJSONObject(0);
											info = new GetAddress(jsonObject1);
											pridd = info.getPrId();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (info != null) {
									updateSelfOutStandingTable();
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

	protected void updateSelfOutStandingTable() {
		// Group, enrolment and mode always go as 0, so PrID is the only value that changes between
		// dues requests.
		int grpref = 0;
		int enlId = 0;
		int mode =0;
		dialog.show();
		
		TextView noDataTxtvw = (TextView)findViewById(R.id.selfChits_noData_txtvew);
		// Hidden before each load so that an earlier no-data notice does not stay on screen while
		// the new request runs.
		noDataTxtvw.setVisibility(View.GONE);
		
		final JSONObject json = new JSONObject();
		try {
			JSONObject collAgntJson = new JSONObject(Utilities.loadPref(getApplicationContext(), "Login", ""));

			collAgntJson.put("GrpId", grpref);
			collAgntJson.put("EnlID", enlId);
			collAgntJson.put("PrID", pridd);
			collAgntJson.put("Mode", mode);
			final int prId = pridd;
			
			json.put("CollectionAgentWiseOutstandingDetailsRequest", collAgntJson);

			new Thread(){
				public void run() {
					final List<ColleAgentWise_Outstanding> list = WebServices.getOutstandList(json, SelfchitOutStandingEnquiry_Activity.this, Baseurl);
					final String res = WebServices.postRequest(Baseurl+"/CollectionAgentOutstandingInformation", json, SelfchitOutStandingEnquiry_Activity.this);
					
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The dialog is dismissed before the stale check, so the first reply
							// to arrive closes it even while another request is pending.
							dialog.dismiss();
							// A reply for a subscriber other than the last looked-up one is dropped
							if (prId != pridd) {
								return;
							}
							// Assigned only after the stale check, so an outdated reply never
							// replaces the current subscriber's list.
							outStandList = list;
							if(res == null){
								Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
								TableLayout t = (TableLayout)findViewById(R.id.selfChit_outStand_tbl);
								TextView tv = (TextView)findViewById(R.id.selfChits_noData_txtvew);
								tv.setVisibility(View.GONE);
								t.setVisibility(View.GONE);
							}else{
								upDateSelfOutStandingDuesTableView();
							}
						}
					});
				}
				
			}.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private View getSelfOutstandingTableRow(ColleAgentWise_Outstanding outStand) {
		View view = getLayoutInflater().inflate(R.layout.common_item_row,null);

		TextView grpRef = (TextView) view.findViewById(R.id.common_grpRef_Tv);
		TextView pendInstalment = (TextView) view.findViewById(R.id.common_pendInst_Tv);
		TextView due = (TextView) view.findViewById(R.id.common_due_Tv);
		TextView penality = (TextView) view.findViewById(R.id.common_penality_Tv);
		TextView others = (TextView) view.findViewById(R.id.common_others_Tv);
		TextView total = (TextView) view.findViewById(R.id.common_total_Tv);

		grpRef.setText(" " + outStand.getGrpRef());
		pendInstalment.setText(" "+outStand.getPendInst());
		due.setText(" "+outStand.getDue());
		penality.setText(" "+outStand.getPenality());
		others.setText(" "+outStand.getOthers());
		total.setText(" "+outStand.getTotal());

		return view;
	}

	protected void upDateSelfOutStandingDuesTableView() {
		TableLayout outStand = (TableLayout) findViewById(R.id.selfChit_outStand_tbl);
		outStand.removeAllViews();

		View view = getLayoutInflater().inflate(R.layout.common_title_row,null);
		outStand.addView(view);

		// An empty or null list shows the no-data text under the header instead of rows.
		if (outStandList != null && outStandList.size() > 0) {
			for (ColleAgentWise_Outstanding dues : outStandList) {
				outStand.addView(getSelfOutstandingTableRow(dues));
			}
		} else {
			TextView noDataTxtvw = (TextView)findViewById(R.id.selfChits_noData_txtvew);
			noDataTxtvw.setVisibility(View.VISIBLE);
		}
	}
}
