/*
 * Lists members returned by the remote service, filtered by a person name and a from/to date range
 * that the agent enters. Each calendar icon opens a date picker preset to today and writes the
 * chosen day into its field as dd/MM/yyyy. The apply button reads the three fields when tapped,
 * adds the agent id from the stored login JSON, and fetches on a worker thread. The result comes
 * back through the Handler and is drawn as a header row plus one row per member. Both pickers
 * share the mYear, mMonth and mDay fields.
 */
package com.mibetec.collectionagent;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetec.collectionagent.models.GoToList;
import com.mibetec.collectionagent.models.Utilities;
import com.mibetec.collectionagent.models.WebServices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MemeberRegistrationGoToListActivity extends BaseActivity{

	/**
	 * Shared by both date pickers. Each icon tap resets them to today, so a picker never opens at
	 * the day chosen before.
	 */
	int mYear;
	int mMonth;
	int mDay;
	EditText mbrRegis_fromDate_EditText;
	EditText mbrRegis_toDate_EditText;
	ImageView mbrRegis_toDate_imageView;
	ImageView mbrRegis_fromDate_imageView;
	EditText mbrRegis_personName_EditText;
	TableLayout gotolist_TableLayout;
	private ProgressDialog dialog;
	/**
	 * Created with the activity on the main thread, so runnables posted to it from worker threads
	 * run there and may touch views.
	 */
	private Handler handler = new Handler();
	private String Baseurl;
	/**
	 * Replaced by the worker thread with the service result, then read on the main thread by the
	 * posted runnable.
	 */
	private List<GoToList> memberregisList = new ArrayList<GoToList>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_gotolist);
		getSupportActionBar().setTitle("Member's List");
		displayActionBar();
		setupHeader();

		// Scheme and host come from stored preferences and are joined as scheme + "://m." + host +
		// "/ChitcareServices.svc".
		Baseurl = Utilities.loadPref(MemeberRegistrationGoToListActivity.this,
				"URLSecure", "")
				+ "://"
				+ "m."
				+ Utilities.loadPref(MemeberRegistrationGoToListActivity.this,
						"BaseUrl", "") + "/ChitcareServices.svc";

		((TextView)findViewById(R.id.person_name)).setText(Utilities.loadPref(this, "PERSONNAME", ""));
		gotolist_TableLayout = (TableLayout)findViewById(R.id.gotolist_Tbllyt);
		
		// Built once here but shown only when apply is tapped. Because it is cancelable, the user
		// can close it while the request keeps running.
		dialog = new ProgressDialog(MemeberRegistrationGoToListActivity.this);
		dialog.setMessage("Loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		
		mbrRegis_fromDate_EditText = (EditText)findViewById(R.id.mbrregis_fromdate_edttxt);
		mbrRegis_personName_EditText = (EditText)findViewById(R.id.mbrRegis_prsnname_edttxt);
		((ImageView)findViewById(R.id.mbrregis_FromDate_imgvew)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Calendar c = Calendar.getInstance();

				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog datePickerDialog = new DatePickerDialog(
						MemeberRegistrationGoToListActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Starts from the current moment and overwrites only year, month
								// and day; the format then drops the time. monthOfYear is
								// zero-based like Calendar.MONTH, so day 5 with monthOfYear 2 is
								// written as "05/03/" followed by the four-digit year.
								Calendar clndr = Calendar.getInstance();
								clndr.set(Calendar.YEAR, year);
								clndr.set(Calendar.MONTH, monthOfYear);
								clndr.set(Calendar.DAY_OF_MONTH, dayOfMonth);

								// The fixed locale keeps day-first Western digits on any device.
								// The same text is later sent to the service unchanged.
								SimpleDateFormat sdf = new SimpleDateFormat(
										"dd/MM/yyyy", Locale.FRANCE);
								mbrRegis_fromDate_EditText.setText(sdf.format(clndr
										.getTime()));
								mDay = dayOfMonth;
								mMonth = monthOfYear;
								mYear = year;
								Calendar c = Calendar.getInstance();
								int yr = c.get(Calendar.YEAR);
								int month = c.get(Calendar.MONTH);
								int day = c.get(Calendar.DAY_OF_MONTH);
							}
						}, mYear, mMonth, mDay);
				datePickerDialog.show();
			}

		});
		
		mbrRegis_toDate_EditText = (EditText)findViewById(R.id.mbrregis_Todate_edttxt);
		mbrRegis_toDate_imageView = (ImageView)findViewById(R.id.mbrregis_ToDate_imgvew);
		mbrRegis_toDate_imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Calendar c = Calendar.getInstance();

				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);

				// Same flow as the from-date picker, but writes into the to-date field. Nothing
				// checks that the to-date falls after the from-date.
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						MemeberRegistrationGoToListActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								Calendar clndr = Calendar.getInstance();
								clndr.set(Calendar.YEAR, year);
								clndr.set(Calendar.MONTH, monthOfYear);
								clndr.set(Calendar.DAY_OF_MONTH, dayOfMonth);

								SimpleDateFormat sdf = new SimpleDateFormat(
										"dd/MM/yyyy", Locale.FRANCE);
								mbrRegis_toDate_EditText.setText(sdf.format(clndr
										.getTime()));
								mDay = dayOfMonth;
								mMonth = monthOfYear;
								mYear = year;
								Calendar c = Calendar.getInstance();
								int yr = c.get(Calendar.YEAR);
								int month = c.get(Calendar.MONTH);
								int day = c.get(Calendar.DAY_OF_MONTH);
							}
						}, mYear, mMonth, mDay);
				datePickerDialog.show();

			}
		});
		
		findViewById(R.id.applyButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				memberlistTable();
			}
			 
		});
	}
	
	/**
	 * Sends {"MemberListRequest": {PersonName, FromDate, ToDate, CollAgntId}} with the texts
	 * exactly as typed, so an empty field goes as an empty string. The "Login" preference must
	 * hold JSON with an integer AgentId; otherwise the JSONException is printed and no request is
	 * sent.
	 */
	protected void memberlistTable() {
		
		dialog.show();

		final JSONObject memebrListRequest = new JSONObject();
		final JSONObject request = new JSONObject();

		try {
			JSONObject collectionagentJsonObj = new JSONObject(
					Utilities.loadPref(getApplicationContext(), "Login", ""));

			memebrListRequest.put("PersonName",mbrRegis_personName_EditText.getText().toString());
			memebrListRequest.put("FromDate", mbrRegis_fromDate_EditText.getText().toString());
			memebrListRequest.put("ToDate", mbrRegis_toDate_EditText.getText().toString());
			memebrListRequest.put("CollAgntId", collectionagentJsonObj.getInt("AgentId"));

			request.put("MemberListRequest", memebrListRequest);

			// The call runs off the main thread because Android refuses network access on it.
			new Thread() {
				@Override
				public void run() {
					
					memberregisList = WebServices.getMemberGotoListData(request, MemeberRegistrationGoToListActivity.this, Baseurl);
					
					// The dialog is dismissed first. A null result leaves the table untouched with
					// no message, while an empty list is redrawn with only the header.
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							if(memberregisList != null){
								memberListTableView();	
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
	 * Inflated with no parent, so the TableLayout supplies the layout parameters when the row is
	 * added.
	 */
	private View getMemberListRow(GoToList list) {
		View view = getLayoutInflater().inflate(R.layout.memberregis_item_row, null);
		
		TextView mbrListName = (TextView) view.findViewById(R.id.mbrList_Name_Txtvew);
		TextView mbrListPlace = (TextView) view.findViewById(R.id.mbrList_place_Txtvew);
		TextView celNo = (TextView) view.findViewById(R.id.mbrList_Cellno_Txtvew);
		TextView activity = (TextView) view.findViewById(R.id.mbrList_Activity_Txtvew);
		
		mbrListName.setText(list.getName());
		activity.setText(list.getActivity());
		mbrListPlace.setText(list.getPlace());
		celNo.setText(list.getCell());
		
		return view;
	}

	/**
	 * Clearing before the header is re-added keeps repeated applies from stacking rows. With no
	 * members, the header stands alone and a "There is no data" toast appears.
	 */
	protected void memberListTableView() {
		
		gotolist_TableLayout.removeAllViews();
		
		View view = getLayoutInflater().inflate(R.layout.memberregis_title_row,	null);
		gotolist_TableLayout.addView(view);
		
		if (memberregisList != null && memberregisList.size() > 0) {
			for (GoToList list : memberregisList) {
				gotolist_TableLayout.addView(getMemberListRow(list));
			}
		} else {
			Toast.makeText(getApplicationContext(), "There is no data",Toast.LENGTH_LONG).show();
		}
		
	}
}
