/*
 * Shows a screen titled "Business Agent Wise" with the shared action bar and header, and fills the
 * person-name view from the stored PERSONNAME preference; it fetches no data.
 */
package com.mibetec.collectionagent;

import android.os.Bundle;
import android.widget.TextView;

import com.mibetec.collectionagent.models.Utilities;

public class MyTodayAppoint_Activity extends BaseActivity	{
	   @Override
	    protected void onCreate(Bundle savedInstanceState) 	{
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.my_today_appintment);
	        getSupportActionBar().setTitle("Business Agent Wise");
			displayActionBar();
			setupHeader();

			((TextView)findViewById(R.id.person_name)).setText(Utilities.loadPref(this, "PERSONNAME", ""));
	   }
}
