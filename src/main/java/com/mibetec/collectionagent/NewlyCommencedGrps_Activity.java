/*
 * Fetches groups from the service as soon as the screen opens, and shows chit amount, instalment
 * number, subscription amount and maximum bid for each. The worker thread sends the same empty
 * JSON body twice. The first goes through getUpCoimngGroupList for the parsed list, and the second
 * is a raw POST to UpcommingGroupsRetrive whose reply only chooses between an error toast and
 * drawing the table. Drawing happens on the main thread through the Handler.
 */
package com.mibetec.collectionagent;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetec.collectionagent.models.UpComingGroups;
import com.mibetec.collectionagent.models.Utilities;
import com.mibetec.collectionagent.models.WebServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewlyCommencedGrps_Activity extends BaseActivity{

	private Handler handler = new Handler();
	private ProgressDialog dialog;
	TableLayout newlyComm_TblLayout;
	private String Baseurl;
	private List<UpComingGroups> upComingGroupList = new ArrayList<UpComingGroups>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newly_comm_grp);
		getSupportActionBar().setTitle("Newly Commenced Groups");
		displayActionBar();
		setupHeader();

		Baseurl = Utilities.loadPref(NewlyCommencedGrps_Activity.this,
				"URLSecure", "")
				+ "://"
				+ "m."
				+ Utilities.loadPref(NewlyCommencedGrps_Activity.this,
						"BaseUrl", "") + "/ChitcareServices.svc";

		((TextView)findViewById(R.id.person_name)).setText(Utilities.loadPref(this, "PERSONNAME", ""));

		dialog = new ProgressDialog(NewlyCommencedGrps_Activity.this);
		dialog.setMessage("Loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		// Shown before the fetch starts, and dismissed by the posted runnable in every case.
		dialog.show();

		newlyComm_TblLayout = (TableLayout)findViewById(R.id.newly_comm_tbl);
		
		// The body stays empty, so the request carries no filter and no agent id.
		final JSONObject jsonObject = new JSONObject();

		new Thread() {
			@Override
			public void run() {
				upComingGroupList = WebServices.getUpCoimngGroupList(jsonObject, NewlyCommencedGrps_Activity.this, Baseurl);
				final String res = WebServices.postRequest(Baseurl+"/UpcommingGroupsRetrive", jsonObject , NewlyCommencedGrps_Activity.this);
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						// A null raw reply hides the table altogether. A non-null reply draws it
						// even when the parsed list is empty or null, and then only the header and
						// a "There is no Data" toast appear.
						if(res == null){
							Toast.makeText(getApplicationContext(), "Please check your Internet Connection", Toast.LENGTH_LONG).show();
							newlyComm_TblLayout.setVisibility(View.GONE);
						}else{
							updateDuesTableView();
						}
					}
				});
			}
		
		}.start();
	}

	protected void updateDuesTableView() {
		newlyComm_TblLayout.removeAllViews();
		View view = getLayoutInflater().inflate(
				R.layout.newly_comm_title_row, null);
		newlyComm_TblLayout.addView(view);
		if (upComingGroupList != null && upComingGroupList.size() > 0) {
			for (UpComingGroups dues : upComingGroupList) {
				newlyComm_TblLayout.addView(getVacantRow(dues));
			}
		} else {
			Toast.makeText(getApplicationContext(), "There is no Data",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Each value is prefixed with a space and turned into text by string concatenation.
	 */
	private View getVacantRow(UpComingGroups dues) {
		View view = getLayoutInflater().inflate(R.layout.newly_comm_item_row,null);

		TextView chitAmount = (TextView) view.findViewById(R.id.newly_comm_chitAmtTV);
		TextView insatl = (TextView) view.findViewById(R.id.newly_comm_insatlTV);
		TextView subAmt 	= (TextView) view.findViewById(R.id.newly_comm_subAmtTV);
		TextView maxAmt 	= (TextView) view.findViewById(R.id.newly_comm_maxAmtTV);

		chitAmount.setText(" " + dues.getChitAmount());
		insatl.setText(" " +dues.getInstNo());
		subAmt.setText(" "+dues.getSubAmount());
		maxAmt.setText(" " +dues.getMax_Bid());

		return view;
	}

}
