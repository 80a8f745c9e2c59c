/*
 * Shows a menu screen with three tappable tiles, each opening one further screen: newly commenced
 * groups, vacant chit lists or member registration. A header shows the stored PERSONNAME
 * preference. Every tile handler starts its screen with FLAG_ACTIVITY_CLEAR_TOP and only logs
 * failures.
 */
package com.mibetec.collectionagent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetec.collectionagent.models.Utilities;

public class BusinessAgentWise_Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_agent_wise);
		getSupportActionBar().setTitle("Business Agent Wise");
		displayActionBar();
		setupHeader();

		((TextView) findViewById(R.id.person_name)).setText(Utilities
				.loadPref(this, "PERSONNAME", ""));
		((LinearLayout) findViewById(R.id.btn_NewlyCommencedGroups))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Intent i = new Intent(getApplicationContext(),
									NewlyCommencedGrps_Activity.class);

							// FLAG_ACTIVITY_CLEAR_TOP means that if the target screen is already
							// in the task, the screens above it are closed and that instance is
							// reused rather than stacked again.
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);

						} catch (Exception e) {

							// A failed launch is only printed to the log; the user sees no message
							// and stays on this screen.
							e.printStackTrace();
						}

					}

				});
		((LinearLayout) findViewById(R.id.btn_VacantChitsLists))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Intent i = new Intent(getApplicationContext(),
									VacantChitsLists_Activity.class);

							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);

						} catch (Exception e) {

							e.printStackTrace();
						}

					}

				});
		((LinearLayout) findViewById(R.id.btn_memberRegistration))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Intent i = new Intent(getApplicationContext(),
									MemberRegistrationActivity.class);

							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);

						} catch (Exception e) {

							e.printStackTrace();
						}

					}

				});

	}
}
