/*
 * Lets a collection agent look up outstanding dues in one of four modes picked from a spinner: by
 * chit reference, by group, by person, or everything. Each mode posts a ChitRefAutoFillRequest
 * from a worker thread and hands the reply back to the UI thread through handler; replies whose
 * request number no longer matches autofillRequest are dropped. Picking a suggestion, or the "All"
 * mode itself, sends a CollectionAgentWiseOutstandingDetailsRequest whose non-zero id field sets
 * the scope. The resulting list lands in outStandList and is shown in the RecyclerView. Tapping a
 * row fetches that entry's instalments into a popup whose totals refData computes. autofillitems,
 * selectedAutoFillData and outStandList are shared between these steps, and each step reads the
 * value the previous one left.
 */
package com.mibetec.collectionagent;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.OutstandingAdapter;
import com.mibetec.collectionagent.models.AutoFIllInformation;
import com.mibetec.collectionagent.models.ChitRefWise_Outstanding;
import com.mibetec.collectionagent.models.ColleAgentWise_Outstanding;
import com.mibetec.collectionagent.models.GetAddress;
import com.mibetec.collectionagent.models.Utilities;
import com.mibetec.collectionagent.models.WebServices;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutstandingEnquiry_Activity extends BaseActivity{
	/**
	 * Replaced wholesale by worker threads after each outstanding request and read on the UI
	 * thread by updateDuesTableView; null or empty makes the no-data text show instead of the
	 * list.
	 */
	private List<ColleAgentWise_Outstanding> outStandList = new ArrayList<ColleAgentWise_Outstanding> ();
	private ProgressDialog dialog;
	private String person;
	/**
	 * Set from the reply to the last autofill request; autofillRequest counts them, so an earlier
	 * reply that finishes later is dropped. The adapters and lookup methods read the list it holds
	 * at the moment they run.
	 */
	protected List<AutoFIllInformation> autofillitems;
	private int autofillRequest;
	private String Baseurl;
	private List<AutoFIllInformation> autoFillInformations = new ArrayList<AutoFIllInformation>();
	/**
	 * Created with the activity on the main thread, so every Runnable posted to it runs on the UI
	 * thread, where views may be touched.
	 */
	private Handler handler = new Handler();
	/**
	 * Set by the suggestion click listeners and read by the follow-up request builders, which
	 * therefore only make sense after a suggestion has been picked.
	 */
	protected AutoFIllInformation selectedAutoFillData;
	private int person_id;
	private int pridd;
	LinearLayout personLinearLayout;
	LinearLayout groupLinearLayout_Selected;
	private List<ChitRefWise_Outstanding> chitRefWise_OutstandingList = new ArrayList<ChitRefWise_Outstanding>();
	private Dialog popup_dialog;
	private TableLayout chit_refwise_outstanding_Tbl;
	/**
	 * Popup totals; chitReferenceWiseOutstandingInformation zeroes them before each refData call
	 * so a second popup does not add onto the first one's sums.
	 */
	private int net_due,lessAt_cr,penalty,total_due,net_due_total;
	private TextView penalty_tv,total_tv,lessAtcr_item_tv,lessAtcr_title_tv,netdue_textView,due_textView;
	ImageButton close_btn;
	private LinearLayout grpref_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.outstanding_enquiry);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Outstanding Enquiry");
		displayActionBar();
		setupHeader();
		// Service root built from two saved preferences: the scheme, then "://m." and the host,
		// then the service path; every request below appends its operation name to it.
		Baseurl = Utilities.loadPref(this,"URLSecure","")+"://m."+ Utilities.loadPref(this,"BaseUrl", "")+ "/ChitcareServices.svc";
		TextView person_name = (TextView) findViewById(R.id.person_name);
		person_name.setText(Utilities.loadPref(this,"PERSONNAME", ""));
		dialog = new ProgressDialog(this);
		dialog.setMessage("Loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		TextView noData = (TextView)findViewById(R.id.noData_txtvew);
		noData.setVisibility(View.GONE);
		outstanding_TableLayout=(RecyclerView)findViewById(R.id.outstanding_Tbllyt);
		final AutoCompleteTextView outstanding_AutoCompleteTextView= (AutoCompleteTextView) findViewById(R.id.outStanding_autoCompl);
		// Order matters: the array index is the spinner position that updateSelectedSpinner
		// branches on.
		final String subjectsList[]={"Chit Ref","Group Wise","Person Wise","All"};
		ArrayAdapter adapter=new ArrayAdapter(this,android.R.layout.simple_spinner_item,subjectsList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner spinner = (Spinner)findViewById(R.id.outstanding_spr);
		spinner.setAdapter(adapter);
		// Re-runs the lookup for the newly picked mode with an empty prefix. When offline, the
		// panels are hidden instead; clearing the text there also fires the text watcher
		// registered below, which calls updateSelectedSpinner too.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				try{
					if(!WebServices.isNetworkAvailable(OutstandingEnquiry_Activity.this)){
						Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
						groupLinearLayout_Selected = (LinearLayout)findViewById(R.id.groupLinearLayout);
						groupLinearLayout_Selected.setVisibility(View.GONE);
						TableLayout nameTblLayout = (TableLayout)findViewById(R.id.nameTblLayout);
						nameTblLayout.setVisibility(View.GONE);
						TextView noData = (TextView)findViewById(R.id.noData_txtvew);
						noData.setVisibility(View.GONE);
						outstanding_AutoCompleteTextView.setText("");

					}else{
						updateSelectedSpinner("");
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Every edit of the top box re-runs updateSelectedSpinner with the whole current text.
		// Only the chit ref branch sends it as the prefix; the other branches send an empty prefix
		// and filter their own boxes locally.
		outstanding_AutoCompleteTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				updateSelectedSpinner(outstanding_AutoCompleteTextView.getText().toString());
			}
		});
	}
	// Spinner positions: 0 = Chit Ref, 1 = Group Wise, 2 = Person Wise, 3 = All
	protected void updateSelectedSpinner(final String prefix) {
		final Spinner spinner = (Spinner)findViewById(R.id.outstanding_spr);
		final AutoCompleteTextView outstanding_AutoCompleteTextView= (AutoCompleteTextView) findViewById(R.id.outStanding_autoCompl);
		// Taken before the branches so each worker compares its own number when its reply arrives.
		// Example: typing "A" then "AB" makes requests 1 and 2; if reply 1 lands after reply 2,
		// autofillRequest is already 2 and reply 1 is ignored.
		final int request = ++autofillRequest;
		// Chit ref mode shows only the chit ref panel, clears the subscriber name and asks for
		// suggestions with Type 0, the agent's id and the typed prefix.
		if(spinner.getSelectedItemPosition()==0){
			groupLinearLayout_Selected = (LinearLayout)findViewById(R.id.groupLinearLayout);
			LinearLayout personLayout=(LinearLayout)findViewById(R.id.personLinearLayout);
			TextView noData = (TextView)findViewById(R.id.noData_txtvew);
			grpref_layout = (LinearLayout)findViewById(R.id.grpref_layout);
			TextView oustanding_Subname_txtvee = (TextView)findViewById(R.id.oustanding_SubName_txtvwe);
			TableLayout nameTblLayout = (TableLayout)findViewById(R.id.nameTblLayout);
			nameTblLayout.setVisibility(View.GONE);
			groupLinearLayout_Selected.setVisibility(View.VISIBLE);
			grpref_layout.setVisibility(View.GONE);
			personLayout.setVisibility(View.GONE);
			noData.setVisibility(View.GONE);
			outstanding_TableLayout.setVisibility(View.GONE);
			oustanding_Subname_txtvee.setText("");
			dialog.show();
			final JSONObject json=new JSONObject();
			try {
				// The saved login JSON is reused as the request body, and keys are added to it; a
				// missing AgentId makes getInt throw JSONException, which the catch below prints.
				JSONObject req=new JSONObject(Utilities.loadPref(getApplicationContext(),"Login",""));
				req.put("CollAgntId", req.getInt("AgentId"));
				req.put("Type", 0);
				req.put("Prefix",prefix);
				json.put("ChitRefAutoFillRequest", req);
				new Thread()
				{	@Override
				public void run() {
					dialog.dismiss();
					// Both calls send the same body: the first yields the parsed suggestion list,
					// and the second's raw reply is only checked for null to decide whether the
					// connection failed.
					final List<AutoFIllInformation> items=WebServices.getAutoFIllInformationData(json,OutstandingEnquiry_Activity.this,Baseurl);
					final String res=WebServices.postRequest(Baseurl + "/ChitRefAutoFillInformation",json,OutstandingEnquiry_Activity.this);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A reply to an earlier prefix or mode is dropped
							if(request!=autofillRequest){
								return;
							}
							// Stored even when res is null, so the lookup methods read this
							// reply's list from here on.
							autofillitems=items;
							if(res==null)
							{
								Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
								groupLinearLayout_Selected.setVisibility(View.GONE);
								TextView noData = (TextView)findViewById(R.id.noData_txtvew);
								noData.setVisibility(View.GONE);
								LinearLayout personLayout=(LinearLayout)findViewById(R.id.personLinearLayout);
								personLayout.setVisibility(View.GONE);

							}
							else
							{
								// On success, rebinds the chit ref suggestions and shows the name
								// table.
								if(autofillitems!=null){
									updateGroupTable();
								}
							}
						}});
				}
				}.start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Looked up outside the branch because group mode clears this box before requesting.
		final AutoCompleteTextView grpref_AutoCompleteTextview = (AutoCompleteTextView) findViewById(R.id.outStanding_grpAutoCompl);
		// Group mode sends CollAgntId 0, Type 10 and no prefix; the full suggestion list is
		// fetched once and the AutoCompleteTextView filters it as the user types.
		if(spinner.getSelectedItemPosition()==1){
			groupLinearLayout_Selected = (LinearLayout)findViewById(R.id.groupLinearLayout);
			grpref_layout = (LinearLayout)findViewById(R.id.grpref_layout);
			TextView noData = (TextView)findViewById(R.id.noData_txtvew);
			LinearLayout personLayout=(LinearLayout)findViewById(R.id.personLinearLayout);
			grpref_layout.setVisibility(View.VISIBLE);
			groupLinearLayout_Selected.setVisibility(View.GONE);
			noData.setVisibility(View.GONE);
			personLayout.setVisibility(View.GONE);
			outstanding_TableLayout.setVisibility(View.GONE);
			grpref_AutoCompleteTextview.setText("");
			dialog.show();
			final JSONObject json=new JSONObject();
			try {
				JSONObject req=new JSONObject(Utilities.loadPref(getApplicationContext(),"Login",""));
				req.put("CollAgntId", 0);
				req.put("Type", 10);
				req.put("Prefix", "");
				json.put("ChitRefAutoFillRequest", req);
				new Thread()
				{@Override
				public void run() {
					// Views may only be changed on the UI thread
					handler.post(new Runnable() {
						@Override
						public void run() {
							TableLayout nameTblLayout = (TableLayout)findViewById(R.id.nameTblLayout);
							nameTblLayout.setVisibility(View.GONE);
						}
					});
					final List<AutoFIllInformation> items=WebServices.getAutoFIllInformationData(json,OutstandingEnquiry_Activity.this,Baseurl);
					final String	res=WebServices.postRequest(Baseurl + "/ChitRefAutoFillInformation",json,OutstandingEnquiry_Activity.this);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(request!=autofillRequest){
								return;
							}
							dialog.dismiss();
							// Same ordering as the chit ref branch: the list is kept before the
							// failure check, and the group box is bound only when the request went
							// through.
							autofillitems=items;
							if(res==null){
								Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
								grpref_layout.setVisibility(View.GONE);
								TextView noData = (TextView)findViewById(R.id.noData_txtvew);
								noData.setVisibility(View.GONE);
								LinearLayout personLayout=(LinearLayout)findViewById(R.id.personLinearLayout);
								personLayout.setVisibility(View.GONE);
							}
							else{
								if(autofillitems!=null){
									updatePersonDues_TableView();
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
		final AutoCompleteTextView outstanding_personAutoCompleteTextView= (AutoCompleteTextView) findViewById(R.id.outStanding_personAutoCompl);
		// Person mode sends the agent's id, Type 5 and no prefix, and binds the returned
		// subscriber names to the person box.
		if(spinner.getSelectedItemPosition()==2){
			groupLinearLayout_Selected = (LinearLayout)findViewById(R.id.groupLinearLayout);
			personLinearLayout=(LinearLayout)findViewById(R.id.personLinearLayout);
			TextView noData = (TextView)findViewById(R.id.noData_txtvew);
			TableLayout nameTblLayout= (TableLayout)findViewById(R.id.nameTblLayout);
			grpref_layout = (LinearLayout)findViewById(R.id.grpref_layout);
			personLinearLayout.setVisibility(View.VISIBLE);
			groupLinearLayout_Selected.setVisibility(View.GONE);
			nameTblLayout.setVisibility(View.GONE);
			grpref_layout.setVisibility(View.GONE);
			noData.setVisibility(View.GONE);
			outstanding_TableLayout.setVisibility(View.GONE);
			outstanding_personAutoCompleteTextView.setText("");
			dialog.show();
			final JSONObject json=new JSONObject();
			try {
				JSONObject req=new JSONObject(Utilities.loadPref(getApplicationContext(),"Login",""));
				req.put("CollAgntId", req.getInt("AgentId"));
				req.put("Type", 5);
				req.put("Prefix","");
				json.put("ChitRefAutoFillRequest", req);
				new Thread()
				{@Override
				public void run() {
					final List<AutoFIllInformation> items=WebServices.getAutoFIllInformationData(json,OutstandingEnquiry_Activity.this,Baseurl);
					final String res=WebServices.postRequest(Baseurl + "/ChitRefAutoFillInformation",json,OutstandingEnquiry_Activity.this);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(request!=autofillRequest){
								return;
							}
							dialog.dismiss();
							autofillitems=items;
							if(res==null){
								Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
								personLinearLayout.setVisibility(View.GONE);
								TextView noData = (TextView)findViewById(R.id.noData_txtvew);
								noData.setVisibility(View.GONE);
								LinearLayout personLayout=(LinearLayout)findViewById(R.id.personLinearLayout);
								personLayout.setVisibility(View.GONE);

							}
							else{
								if(autofillitems!=null){
									updatePersonDuesTableView();
								}
							}
						}
					});
				}
				}.start();
			} catch (JSONException e) {
				e.printStackTrace();
			}}
		// "All" mode has no suggestion box: a successful autofill reply only gates updateAllTable,
		// which loads every outstanding entry for the agent.
		if(spinner.getSelectedItemPosition()==3){
			LinearLayout groupLinearLayout = (LinearLayout)findViewById(R.id.groupLinearLayout);
			LinearLayout personLayout=(LinearLayout)findViewById(R.id.personLinearLayout);
			TextView noData = (TextView)findViewById(R.id.noData_txtvew);
			TableLayout nameTblLayout= (TableLayout)findViewById(R.id.nameTblLayout);
			grpref_layout = (LinearLayout)findViewById(R.id.grpref_layout);
			nameTblLayout.setVisibility(View.GONE);
			groupLinearLayout.setVisibility(View.GONE);
			personLayout.setVisibility(View.GONE);
			grpref_layout.setVisibility(View.GONE);
			noData.setVisibility(View.GONE);
			outstanding_TableLayout.setVisibility(View.GONE);
			dialog.show();
			final JSONObject json=new JSONObject();
			try {
				JSONObject req=new JSONObject(Utilities.loadPref(getApplicationContext(),"Login",""));
				req.put("CollAgntId", req.getInt("AgentId"));
				req.put("Type",0);
				req.put("Prefix","");
				json.put("ChitRefAutoFillRequest", req);
				new Thread()
				{@Override
				public void run() {
					final List<AutoFIllInformation> items=WebServices.getAutoFIllInformationData(json,OutstandingEnquiry_Activity.this,Baseurl);
					final String res=WebServices.postRequest(Baseurl + "/ChitRefAutoFillInformation",json,OutstandingEnquiry_Activity.this);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(request!=autofillRequest){
								return;
							}
							// The progress dialog is dismissed on the UI thread after both requests
							// have returned.
							dialog.dismiss();
							autofillitems=items;
							if(res==null){
								Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
								TextView noData = (TextView)findViewById(R.id.noData_txtvew);
								noData.setVisibility(View.GONE);
								outstanding_TableLayout.setVisibility(View.GONE);
							}
							else
							{
								if(autofillitems!=null){
									updateAllTable();
								}
							}
						}
					});
				}
				}.start();
			} catch (JSONException e) {
				e.printStackTrace();
			}}
	}
	/**
	 * Fills the group box with each suggestion's GrpRef. A click resolves the box text to the
	 * first item with that GrpRef and loads that group's outstanding list; two items sharing a
	 * GrpRef always resolve to the earlier one.
	 */
	private void updatePersonDues_TableView() {
		person_id=0;
		AutoCompleteTextView grpref_AutoCompleteView=(AutoCompleteTextView) findViewById(R.id.outStanding_grpAutoCompl);
		List<String> autoFillInfo=new ArrayList<String>();
		for(AutoFIllInformation a:autofillitems){
			autoFillInfo.add(a.getGrpRef());
		}
		final ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.select_dialog_item,autoFillInfo);
		grpref_AutoCompleteView.setAdapter(adapter);
		grpref_AutoCompleteView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			AutoCompleteTextView outStanding_grpAutoCompl = (AutoCompleteTextView)findViewById(R.id.outStanding_grpAutoCompl);

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
				selectedAutoFillData=getSelectedInfoByGrp(outStanding_grpAutoCompl.getText().toString());
				if(selectedAutoFillData!=null){
					person_id = selectedAutoFillData.getEnl_ID();
					updatePerson_MemberFields();
				}
			}
		});
	}
	/**
	 * Requests outstanding details with GrpId set to the picked item's Enl_ID and AgentId, PrID,
	 * EnlID and Mode all 0. The reply replaces outStandList and is shown by updateDuesTableView.
	 */
	private void updatePerson_MemberFields() {
		dialog.show();
		TableLayout nameTblLayout = (TableLayout)findViewById(R.id.nameTblLayout);
		nameTblLayout.setVisibility(View.GONE);
		final JSONObject json=new JSONObject();
		try {
			JSONObject req=new JSONObject(Utilities.loadPref(getApplicationContext(),"Login",""));
			req.put("AgentId", 0);
			req.put("PrID",  0);
			req.put("GrpId", selectedAutoFillData.getEnl_ID());
			req.put("EnlID",0);
			req.put("Mode", 0);
			json.put("CollectionAgentWiseOutstandingDetailsRequest", req);
			new Thread()
			{@Override
			public void run() {
				// Written on the worker thread; the UI thread reads it only inside the Runnable
				// posted after both calls return.
				outStandList=WebServices.getOutstandList(json,OutstandingEnquiry_Activity.this,Baseurl);
				final String res=WebServices.postRequest(Baseurl + "/CollectionAgentOutstandingInformation",json,OutstandingEnquiry_Activity.this);
				handler.post(new Runnable() {
					public void run() {
						dialog.dismiss();
						if(res == null){
							Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
							outstanding_TableLayout.setVisibility(View.GONE);
							TextView noData = (TextView)findViewById(R.id.noData_txtvew);
							noData.setVisibility(View.GONE);

						}
						else
							updateDuesTableView();
					}
				});
				}
			}.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Linear scan returning the first item whose GrpRef equals the box text, or null when none
	 * does, for example after the text was edited by hand; the text is never null because it comes
	 * from getText().toString().
	 */
	private AutoFIllInformation getSelectedInfoByGrp(String groupRef) {
		for(AutoFIllInformation a:autofillitems){
			if(groupRef.equals(a.getGrpRef())){
				return a;

			}
		}
		return null;
	}
	/**
	 * Fetches the instalments of one outstanding row. Unlike the other requests, the body holds
	 * only the row's Enl_ID under PersonIDRequest and none of the saved login fields.
	 */
	protected void chitReferenceWiseOutstandingInformation(ColleAgentWise_Outstanding outstnding_info) {
		dialog.show();
		final JSONObject json=new JSONObject();
		JSONObject req= new JSONObject();
		try {
			req.put("id", outstnding_info.getEnl_ID());
			json.put("PersonIDRequest", req);
			new Thread() {

				@Override
				public void run() {
					chitRefWise_OutstandingList=WebServices.getChitReferenceWiseOutstandList(json,OutstandingEnquiry_Activity.this,Baseurl);
					handler.post(new Runnable() {
						public void run() {
							dialog.dismiss();
							// showPopup must run first: it assigns the text views that refData
							// writes into, and it fills the table from the list just fetched.
							showPopup();
							net_due =0;
							lessAt_cr =0;
							total_due =0;
							penalty=0;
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
	/**
	 * net_due sums Inst_Amt over all rows, while lessAt_cr and penalty keep the values of the last
	 * row. With an empty list all three stay at the zero set just before. Example: Inst_Amt 1000
	 * and 1500, last row LessatCr -200 and Penality 50 give net_due 2500, net_due_total 2300 and
	 * total_due 2350.
	 */
	private void refData() {
		for(int i = 0;i<chitRefWise_OutstandingList.size();i++){
			net_due =net_due + chitRefWise_OutstandingList.get(i).getInst_Amt();
			lessAt_cr = chitRefWise_OutstandingList.get(i).getLessatCr();
			penalty=chitRefWise_OutstandingList.get(i).getPenality();
		}
		DecimalFormat dfpatial = new DecimalFormat("#,##,###");
		String netDueText= dfpatial.format(net_due);
		due_textView.setText(String.valueOf(netDueText));
		// Zero or a positive carried amount is titled "Previous Due"; a negative one is titled
		// "LessAtCr".
		if(lessAt_cr >=0){
			lessAtcr_title_tv.setText("Previous Due");
		}else{
			lessAtcr_title_tv.setText("LessAtCr");
		}
		DecimalFormat dflesscr = new DecimalFormat("#,##,###");
		String lessAtCrText= dflesscr.format(lessAt_cr);
		lessAtcr_item_tv.setText(String.valueOf(lessAtCrText));
		DecimalFormat penalty_txt = new DecimalFormat("#,##,###");
		String penaltyMainText= penalty_txt.format(penalty);
		penalty_tv.setText(String.valueOf(penaltyMainText));
		// The carried amount is added with its sign, so a negative LessatCr lowers the net due
		// before the penalty is added.
		net_due_total = net_due +lessAt_cr;
		DecimalFormat netDueTotal = new DecimalFormat("#,##,###");
		String netDueMaiTotal= netDueTotal.format(net_due_total);
		netdue_textView.setText(String.valueOf(netDueMaiTotal));
		total_due = net_due_total + penalty;
		DecimalFormat totalDueText = new DecimalFormat("#,##,###");
		String totalDueMainText= totalDueText.format(total_due);
		total_tv.setText(String.valueOf(totalDueMainText));
	}
	/**
	 * Builds a new, non-cancelable popup on each call, so only the close button dismisses it; the
	 * total text-view fields are repointed at this popup's views every time.
	 */
	private void showPopup() {
		popup_dialog = new Dialog(OutstandingEnquiry_Activity.this);
		popup_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup_dialog.setContentView(R.layout.chitrefwiseoutstnding_popup);
		// Set after setContentView so the popup spans the screen width and only grows as tall as
		// its rows.
		popup_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		popup_dialog.setCancelable(false);
		chit_refwise_outstanding_Tbl = (TableLayout)popup_dialog.findViewById(R.id.chit_refwise_outstanding_Tbl);
		penalty_tv = (TextView)popup_dialog.findViewById(R.id.penalty_tv);
		total_tv = (TextView)popup_dialog.findViewById(R.id.total_tv);
		lessAtcr_item_tv = (TextView)popup_dialog.findViewById(R.id.lessAtcr_item_tv);
		lessAtcr_title_tv = (TextView)popup_dialog.findViewById(R.id.lessAtcr_title_tv);
		netdue_textView = (TextView)popup_dialog.findViewById(R.id.netdue_textView);
		due_textView = (TextView)popup_dialog.findViewById(R.id.due_textView);
		close_btn = (ImageButton)popup_dialog.findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup_dialog.dismiss();
			}
		});
		chitRefwiseOutstanding_TableView();
		popup_dialog.show();
	}
	/**
	 * Clears the table and adds the title row back first, then one row per instalment. When the
	 * list is empty the table turns INVISIBLE, keeping its space, and a toast is shown.
	 */
	protected void chitRefwiseOutstanding_TableView() {
		chit_refwise_outstanding_Tbl.removeAllViews();
		View employeeTitleRow=getLayoutInflater().inflate(R.layout.chit_refwise_outstanding_title_row, null);
		chit_refwise_outstanding_Tbl.addView(employeeTitleRow);
		if(chitRefWise_OutstandingList.size()==0||chitRefWise_OutstandingList==null){
			chit_refwise_outstanding_Tbl.setVisibility(View.INVISIBLE);
			Toast.makeText(getApplicationContext(), "Their is no Data", Toast.LENGTH_LONG).show();
		}else{
			for (ChitRefWise_Outstanding	reference : chitRefWise_OutstandingList) {
				View rowView=getVacantRowChits(reference);
				chit_refwise_outstanding_Tbl.addView(rowView);
			}}
	}
	/**
	 * Fills one popup row with the instalment number, month and amount, each prefixed by a space.
	 */
	private View getVacantRowChits(ChitRefWise_Outstanding reference) {
		View rowView=getLayoutInflater().inflate(R.layout.chit_refwise_outstanding_item_row,null);
		TextView inst_number_Tv=(TextView)rowView.findViewById(R.id.inst_number_Tv);
		inst_number_Tv.setText(" "+reference.getInstNo());
		TextView month_Tv = (TextView)rowView.findViewById(R.id.month_Tv);
		month_Tv.setText(" "+reference.getMonth());
		TextView net_due_Tv = (TextView)rowView.findViewById(R.id.net_due_Tv);
		net_due_Tv.setText(" "+reference.getInst_Amt());
		return rowView;
	}
	/**
	 * Fills the person box with each suggestion's SubName. Because names can repeat, a click
	 * passes the picked position on so that getSelectedInfoByName can tell namesakes apart.
	 */
	protected void updatePersonDuesTableView() {
		AutoCompleteTextView outstanding_personAutoCompleteTextView= (AutoCompleteTextView)findViewById(R.id.outStanding_personAutoCompl);
		List<String> autoFillInfo=new ArrayList<String>();
		for(AutoFIllInformation a:autofillitems){
			autoFillInfo.add(a.getSubName());
		}
		final ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.select_dialog_item,autoFillInfo);
		outstanding_personAutoCompleteTextView.setAdapter(adapter);
		outstanding_personAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			AutoCompleteTextView personAutoCompleteTextView=(AutoCompleteTextView)findViewById(R.id.outStanding_personAutoCompl);
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
				selectedAutoFillData=getSelectedInfoByName(personAutoCompleteTextView.getText().toString(),arg2);
				if(selectedAutoFillData!=null){
					person_id = selectedAutoFillData.getEnl_ID();
					updatePersonMemberFields();
				}
			}
		});
	}
	/**
	 * Returns the item whose SubName equals the name, or null when none matches. Members who share
	 * a name are told apart by how many suggestions of that name come before the picked position.
	 */
	private AutoFIllInformation getSelectedInfoByName(String memberName,int position) {
		int same=Utilities.sameNameBefore(((AutoCompleteTextView)findViewById(R.id.outStanding_personAutoCompl)).getAdapter(),memberName,position);
		for(AutoFIllInformation a:autofillitems){
			// The counter is decremented only when the name matches, because && skips the
			// decrement otherwise. Example: if sameNameBefore returns 1, the first item with that
			// SubName is passed over and the second one is returned.
			if(memberName.equals(a.getSubName())&&same--==0){
				return a;
			}
		}
		return null;
	}
	/**
	 * Asks GetAddress for the picked person with Mode 1 and reads only the first element of
	 * GetAddressResult. The outstanding table is loaded only when that parse succeeds; an empty
	 * array makes getJSONObject(0) throw, leaving info null.
	 */
	protected void updatePersonMemberFields() {
		dialog.show();
		final JSONObject json=new JSONObject();
		try {
			JSONObject req=new JSONObject(Utilities.loadPref(getApplicationContext(),"Login",""));
			req.put("id", selectedAutoFillData.getEnl_ID());
			req.put("Mode", 1);
			json.put("PersonsAddressRequest", req);
			new Thread()
			{@Override
			public void run() {
				final String response=WebServices.postRequest(Baseurl + "/GetAddress",json,OutstandingEnquiry_Activity.this);
				handler.post(new Runnable() {
					public void run() {
						dialog.dismiss();
						GetAddress info = null;
						if(response==null){
							Toast.makeText(getApplicationContext(), "PLease check your Internet Connection", Toast.LENGTH_LONG).show();
							LinearLayout groupLayout = (LinearLayout)findViewById(R.id.memberEnquiry_groupLinear);
							LinearLayout personLayout = (LinearLayout)findViewById(R.id.memberEnquiry_personLinearLayout);
						}
						else{
							if(response!=null){
								try {
									JSONObject jObject = new JSONObject(response) ;
									if(jObject.has("GetAddressResult")){
										JSONArray addWiseOutstandJsonArray = jObject.getJSONArray("GetAddressResult");
										info = new GetAddress(addWiseOutstandJsonArray.getJSONObject(0));
										pridd = info.getPrId();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							if(info!=null){
								updateTable();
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
	 * Unlike the other builders, this one starts from an empty object and copies in only AgentId
	 * from the login, so exactly these five keys are sent, with PrID carrying the picked person's
	 * Enl_ID.
	 */
	public void updateTable() {
		dialog.show();
		final JSONObject json=new JSONObject();
		try {
			JSONObject req= new JSONObject();
			JSONObject login=new JSONObject(Utilities.loadPref(getApplicationContext(),"Login",""));
			req.put("AgentId", login.getInt("AgentId"));
			req.put("PrID", selectedAutoFillData.getEnl_ID());
			req.put("GrpId", 0);
			req.put("EnlID",0);
			req.put("Mode", 0);
			json.put("CollectionAgentWiseOutstandingDetailsRequest", req);
			new Thread() {
				@Override
				public void run() {
					outStandList=WebServices.getOutstandList(json,OutstandingEnquiry_Activity.this,Baseurl);
					final String	res=WebServices.postRequest(Baseurl + "/CollectionAgentOutstandingInformation",json,OutstandingEnquiry_Activity.this);
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							if(res == null){
								Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
								outstanding_TableLayout.setVisibility(View.GONE);
								TextView noData = (TextView)findViewById(R.id.noData_txtvew);
								noData.setVisibility(View.GONE);
							}
							else
								updateDuesTableView();
						}
					});
				}
			}.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	RecyclerView outstanding_TableLayout;
	private OutstandingAdapter adapterlist;
	/**
	 * The suggestions here are the AutoFIllInformation objects themselves, so the dropdown shows
	 * each item's toString. A click then matches the box text against GrpRef and shows the
	 * subscriber's name before loading the dues.
	 */
	public void updateGroupTable() {
		TableLayout nameTblLayout = (TableLayout)findViewById(R.id.nameTblLayout);
		nameTblLayout.setVisibility(View.VISIBLE);
		AutoCompleteTextView outstanding_AutoCompleteTextView= (AutoCompleteTextView) findViewById(R.id.outStanding_autoCompl);
		outstanding_AutoCompleteTextView.setAdapter(new ArrayAdapter<AutoFIllInformation>(this,android.R.layout.select_dialog_item,autofillitems));
		outstanding_AutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			AutoCompleteTextView outstanding_AutoCompleteTextView = (AutoCompleteTextView)findViewById(R.id.outStanding_autoCompl);
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
				TextView oustanding_Subname_txtvee = (TextView)findViewById(R.id.oustanding_SubName_txtvwe);
				selectedAutoFillData=getSelectedInfo(outstanding_AutoCompleteTextView.getText().toString());
				if(selectedAutoFillData!=null){
					oustanding_Subname_txtvee.setText(selectedAutoFillData.getSubName());
					person_id = selectedAutoFillData.getEnl_ID();
					updateGroupDuesTableView();
				}
			}
		});
	}
	/**
	 * Same request shape as the other outstanding lookups, but with EnlID set to the picked chit
	 * ref's Enl_ID and PrID and GrpId left at 0.
	 */
	protected void updateGroupDuesTableView() {
		TextView noData = (TextView)findViewById(R.id.noData_txtvew);
		dialog.show();
		noData.setVisibility(View.GONE);
		final JSONObject json=new JSONObject();
		try {
			JSONObject req=new JSONObject(Utilities.loadPref(getApplicationContext(),"Login",""));
			req.put("AgentId", req.getInt("AgentId"));
			req.put("PrID", 0);
			req.put("GrpId", 0);
			req.put("EnlID",selectedAutoFillData.getEnl_ID());
			req.put("Mode", 0);
			json.put("CollectionAgentWiseOutstandingDetailsRequest", req);
			new Thread() {
				@Override
				public void run() {
					outStandList=WebServices.getOutstandList(json,OutstandingEnquiry_Activity.this,Baseurl);
					final String	res=WebServices.postRequest(Baseurl + "/CollectionAgentOutstandingInformation",json,OutstandingEnquiry_Activity.this);
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							if(res == null){
								Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
								outstanding_TableLayout.setVisibility(View.GONE);
								TextView noData = (TextView)findViewById(R.id.noData_txtvew);
								noData.setVisibility(View.GONE);
							}
							else
								updateDuesTableView();
						}
					});
				}
			}.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same first-match scan on GrpRef as getSelectedInfoByGrp, used by the chit ref box.
	 */
	private AutoFIllInformation getSelectedInfo(String groupRef) {
		for(AutoFIllInformation a:autofillitems){
			if(groupRef.equals(a.getGrpRef())){
				return a;

			}
		}
		return null;
	}
	/**
	 * Every id filter is 0, so only the agent's id narrows the outstanding list.
	 */
	protected void updateAllTable() {
		TextView noData = (TextView)findViewById(R.id.noData_txtvew);
		dialog.show();
		noData.setVisibility(View.GONE);
		final JSONObject json=new JSONObject();
		try {
			JSONObject req=new JSONObject(Utilities.loadPref(getApplicationContext(),"Login",""));
			req.put("AgentId", req.getInt("AgentId"));
			req.put("PrID", 0);
			req.put("GrpId", 0);
			req.put("EnlID", 0);
			req.put("Mode", 0);
			json.put("CollectionAgentWiseOutstandingDetailsRequest", req);
			new Thread() {
				@Override
				public void run() {
					outStandList=WebServices.getOutstandList(json,OutstandingEnquiry_Activity.this,Baseurl);
					final String	res=WebServices.postRequest(Baseurl + "/CollectionAgentOutstandingInformation",json,OutstandingEnquiry_Activity.this);
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							if(res == null){
								Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
								outstanding_TableLayout.setVisibility(View.GONE);
								TextView noData = (TextView)findViewById(R.id.noData_txtvew);
								noData.setVisibility(View.GONE);
							}
							else
								updateDuesTableView();
						}
					});
				}
			}.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds one row of group ref, pending instalments, due, penalty, others and total, each
	 * prefixed by a space.
	 */
	private View getOutstandRow(ColleAgentWise_Outstanding dues) {
		View rowView=getLayoutInflater().inflate(R.layout.common_item_row,null);
		TextView grpRef_Tv=(TextView)rowView.findViewById(R.id.common_grpRef_Tv);
		grpRef_Tv.setText(" "+ dues.getGrpRef());
		TextView pndInst_Tv=(TextView)rowView.findViewById(R.id.common_pendInst_Tv);
		pndInst_Tv.setText(" "+dues.getPendInst());
		TextView duesTv=(TextView)rowView.findViewById(R.id.common_due_Tv);
		duesTv.setText(" "+dues.getDue());
		TextView penalityTv=(TextView)rowView.findViewById(R.id.common_penality_Tv);
		penalityTv.setText(" "+dues.getPenality());
		TextView othersTv=(TextView)rowView.findViewById(R.id.common_others_Tv);
		othersTv.setText(" "+dues.getOthers());
		TextView total_Tv = (TextView)rowView.findViewById(R.id.common_total_Tv);
		total_Tv.setText(" "+dues.getTotal());
		return rowView;
	}
	/**
	 * Shared by every outstanding lookup. A null or empty list shows the no-data text and hides
	 * the list; otherwise a new adapter over outStandList is attached, with this activity passed
	 * as its callback.
	 */
	protected void updateDuesTableView() {
		TextView noData = (TextView)findViewById(R.id.noData_txtvew);
		noData.setVisibility(View.GONE);
		outstanding_TableLayout.setVisibility(View.VISIBLE);
		outstanding_TableLayout.removeAllViews();
		if(outStandList==null || outStandList.size()==0){
			noData.setVisibility(View.VISIBLE);
			outstanding_TableLayout.setVisibility(View.GONE);
		}
		else
		{
			adapterlist=new OutstandingAdapter(this, outStandList);
			adapterlist.setCallBack(this);
			RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(this);
			outstanding_TableLayout.setLayoutManager(layoutManager);
			outstanding_TableLayout.setAdapter(adapterlist);
		}
	}

	/**
	 * Forwards a row's outstanding entry to the chit-ref-wise lookup, which opens the instalment
	 * popup.
	 */
	public void layout_click(ColleAgentWise_Outstanding dues) {
		this.chitReferenceWiseOutstandingInformation(dues);
	}
}
