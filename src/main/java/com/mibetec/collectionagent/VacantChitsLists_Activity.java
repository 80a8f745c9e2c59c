/*
 * Shows the vacant chits of the agent's branch as rows in a table. onCreate starts a thread that
 * only posts a connectivity check back to the main thread; when a network is available,
 * loadVacantChits builds a request from the saved login record and fetches on another worker
 * thread. updateDuesTableView then rebuilds the table with a title row and one row per vacant-chit
 * record. A single progress dialog is shown at start and dismissed both when the check runs and
 * when the fetch ends.
 */
package com.mibetec.collectionagent;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetec.collectionagent.models.Utilities;
import com.mibetec.collectionagent.models.VacantChits;
import com.mibetec.collectionagent.models.WebServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VacantChitsLists_Activity extends BaseActivity {
    private String Baseurl;
    private Handler handler = new Handler();
    private ProgressDialog dialog;
    private TableLayout vacantTableLayout;
    private List<VacantChits> vacantList = new ArrayList<VacantChits>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vaccant_chits);
        getSupportActionBar().setTitle("Vacant Chits List");
        displayActionBar();
        setupHeader();
        // Same service root as the other screens: saved scheme, "://m.", saved host and
        // "/ChitcareServices.svc".
        Baseurl = Utilities.loadPref(this, "URLSecure", "") + "://m."
                + Utilities.loadPref(this, "BaseUrl", "")
                + "/ChitcareServices.svc";
        ((TextView) findViewById(R.id.person_name)).setText(Utilities.loadPref(VacantChitsLists_Activity.this, "PERSONNAME", ""));

        vacantTableLayout = (TableLayout) findViewById(R.id.vacant_chit_tbl);
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();
        // The thread does no work of its own; it only posts the check, which runs on the main
        // thread once onCreate has returned.
        new Thread() {
            public void run() {

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The dialog is closed here, before loadVacantChits starts its request, so
                        // it is not shown while the list is fetched.
                        dialog.dismiss();
                        try {
                            if (!WebServices.isNetworkAvailable(VacantChitsLists_Activity.this)) {
                                Toast.makeText(getApplicationContext(), "Please check your Internet Connection",
                                        Toast.LENGTH_LONG).show();
                                vacantTableLayout.setVisibility(View.GONE);
                            } else {
                                loadVacantChits();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    protected void loadVacantChits() {

        final JSONObject json = new JSONObject();
        try {
            // The login record is reused as the request body with AgentId copied as Agnt_ID and
            // Brn_Id as Brnid; if either key is missing the JSONException is caught, no request is
            // sent and no message appears.
            JSONObject Temp = new JSONObject(Utilities.loadPref(getApplicationContext(), "Login", ""));
            Temp.put("Agnt_ID", Temp.getInt("AgentId"));
            Temp.put("Brnid", Temp.getInt("Brn_Id"));
            json.put("VacantsRequest", Temp);
            new Thread() {
                public void run() {
                    // The list comes from getVacantList, while the raw post to VacantChits only
                    // decides failure: a null response hides the table even if the list was
                    // filled.
                    vacantList = WebServices.getVacantList(json, VacantChitsLists_Activity.this, Baseurl);
                    final String res = WebServices.postRequest(Baseurl + "/VacantChits", json, VacantChitsLists_Activity.this);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Dismissing again is harmless when the dialog is already hidden.
                            dialog.dismiss();
                            if (res == null) {
                                Toast.makeText(getApplicationContext(), "Please check your Internet Connection",
                                        Toast.LENGTH_LONG).show();
                                vacantTableLayout.setVisibility(View.GONE);
                            } else {
                                updateDuesTableView();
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
     * Inflates one row without a parent and fills group name, vacant chits and count, each
     * prefixed with a space.
     */
    private View getVacantRow(VacantChits vList) {
        View row = getLayoutInflater().inflate(R.layout.vaccant_chits_item_row, null);

        ((TextView) row.findViewById(R.id.vacc_chit_grp_Tv)).setText(" "
                + vList.getGrp_Name());
        ((TextView) row.findViewById(R.id.vacc_chit_drctVact_Tv)).setText(" "
                + vList.getVacantChits());
        ((TextView) row.findViewById(R.id.vacc_chit_count_Tv)).setText(" "
                + vList.getCount());
        return row;
    }

    protected void updateDuesTableView() {
        // All rows are removed first, so a repeated call does not duplicate rows, and the title
        // row is always added back, even when no data follows.
        vacantTableLayout.removeAllViews();
        View titleRow = getLayoutInflater().inflate(
                R.layout.vaccant_chits_title_row, null);
        vacantTableLayout.addView(titleRow);
        // A null or empty list leaves only the title row and shows a toast.
        if (vacantList != null && vacantList.size() > 0) {
            for (VacantChits vData : vacantList) {
                vacantTableLayout.addView(getVacantRow(vData));
            }
        } else {
            Toast.makeText(getApplicationContext(), "Their is no Data",
                    Toast.LENGTH_LONG).show();
        }
    }
}
