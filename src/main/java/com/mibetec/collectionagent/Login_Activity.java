/*
 * Signs a collection agent in against a web service and opens MainView on success. onCreate reads
 * saved preferences to build the service address, load the company logo, show the saved person
 * name and prefill remembered credentials, then requests runtime permissions. The submit button
 * runs doValidation and then loginAction, which posts the credentials from a worker thread and
 * handles the reply on the UI thread through the shared handler. A successful reply is saved to
 * preferences for later screens. Separately, GetVersionCode compares the installed version with
 * the store listing and may offer an update dialog.
 */
package com.mibetec.collectionagent;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.squareup.picasso.Picasso;
import com.mibetec.collectionagent.models.Utilities;
import com.mibetec.collectionagent.models.WebServices;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Login_Activity extends AppCompatActivity {
	private EditText email, password;
	private Button cancel,update;
	Button deviceId;
	private Dialog devicedialog,version_popup;
	private ProgressDialog dialog;
	/**
	 * Created while the activity is built on the main thread, so runnables posted to it from the
	 * login thread run on the UI thread, where views may be touched.
	 */
	private Handler handler = new Handler();
	TextView device_text, cmpname;
	/**
	 * imei holds the ANDROID_ID setting rather than a hardware IMEI, and Baseurl is the service
	 * root that the login path is appended to.
	 */
	private String imei, Baseurl,dom;
	private ImageView cancel_popup, imglogo;
	private CheckBox check_ref;
	private TextView old_version,latest_version;
	public static final String ACTION_BAR_COLOR = "#f6821f";
	Button editdom;
	/**
	 * Screen width in pixels, captured in onCreate and used to size both popups as a fraction of
	 * it.
	 */
	private int screen_Width;
	/**
	 * currentVersion stays null if the package lookup fails, and onlineVersion is written by the
	 * background task.
	 */
	private String onlineVersion,currentVersion;
	private GetVersionCode getVersionCode;
	private String Imageurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_Width = dm.widthPixels;
		try {
			// The installed versionName, later compared as a plain string with the value read from
			// the store.
			currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		getVersionCode = new GetVersionCode();
		// Started before the rest of the UI is set up; its result arrives later in onPostExecute
		// and may show a popup over the login form.
		getVersionCode.execute();
		displayActionBarr();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screen_Width = dm.widthPixels;
		// Kept in a static field on Utilities so other screens can read the height without
		// measuring it again.
		Utilities.screenHeight = dm.heightPixels;
		Baseurl = Utilities.loadPref(this,"URLSecure", "")+"://m."+Utilities.loadPref(this,"BaseUrl", "")+"/ChitcareServices.svc";

		// Get company name
		cmpname = (TextView) findViewById(R.id.cmpname);

		editdom = (Button) findViewById(R.id.editdom);
		String prefsusername = Utilities.loadPref(Login_Activity.this, "prefsusername", "");
		check_ref = (CheckBox) findViewById(R.id.remember_checkk);

		deviceId = (Button) findViewById(R.id.deviceId);
		deviceId.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				devicedialog = new Dialog(Login_Activity.this);
				devicedialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				devicedialog.setContentView(R.layout.follow_update);
				devicedialog.setCancelable(false);
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(devicedialog.getWindow().getAttributes());
				// On a screen 1080 px wide the dialog is 1026 px wide, which leaves a small margin
				// on each side.
				lp.width = (int) (screen_Width * 0.95);
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				devicedialog.getWindow().setAttributes(lp);

				cancel_popup = (ImageView) devicedialog.findViewById(R.id.cancel_popup);

				cancel_popup.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						devicedialog.dismiss();
					}
				});
				device_text = (TextView) devicedialog.findViewById(R.id.device_text);

				// Read on every tap, so the dialog shows the same ANDROID_ID that loginAction
				// compares with the server's value.
				imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				device_text.setText("Device Id : " + imei);
				devicedialog.show();
			}
		});

		// Get UserName and Password
		email = (EditText) findViewById(R.id.emailloginText);
		password = (EditText) findViewById(R.id.passwordloginText);

		// A saved user name means remember-me was on at the last login, so the box is ticked and
		// the saved password preference is read into its field as well.
		if (!TextUtils.isEmpty(prefsusername)) {
			check_ref.setChecked(true);
			email.setText(prefsusername);
			String prefspasswrd = Utilities.loadPref(Login_Activity.this, "prefspasswrd", "");
			password.setText(prefspasswrd);
		}

		dom = Utilities.loadPref(this,"dom", "");

		// Stores this activity in a static field on Utilities.
		Utilities.domclass = Login_Activity.this;

		// The logo comes from the same host as the services, under a fixed path; Picasso loads it
		// asynchronously into the image view.
		Imageurl = Utilities.loadPref(this,"URLSecure", "")+"://m."+Utilities.loadPref(this,"BaseUrl", "")+"/CMPLogo/CompanyLogo.PNG";

		imglogo = (ImageView) findViewById(R.id.imglogo);
		Picasso.with(this)
				.load(Imageurl)
				.into(imglogo);
		cmpname = (TextView) findViewById(R.id.cmpname);

		String personname = Utilities.loadPref(Login_Activity.this, "PERSONNAME", "");
		cmpname.setText(personname);


		// Initializing progress dialog
		dialog = new ProgressDialog(Login_Activity.this);
		dialog.setMessage("Authenticating...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);

		Button btn = (Button) findViewById(R.id.btnSubmit);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login is attempted only after the local checks pass, so the progress dialog
				// never appears for empty fields.
				if (doValidation()) {
					loginAction();
				}
			}
		});

		check_ref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unticking clears the password field and both saved credential preferences;
				// ticking again saves nothing until the next successful login.
				if (!check_ref.isChecked()) {
					password.setText("");
					Utilities.savePref(getApplicationContext(), "prefspasswrd", "");
					Utilities.savePref(getApplicationContext(), "prefsusername", "");
				}
			}
		});
		String[] permisions = new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_NETWORK_STATE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_SETTINGS, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};
		// Requested with code 10 whenever any listed permission is missing; the system prompts
		// only for those not yet granted.
		if(!hasPermissions(this, permisions)){
			ActivityCompat.requestPermissions(this, permisions, 10);
		}
	}

	public boolean hasPermissions(Context context, String[] permissions){
		// Before API 23 permissions are granted at install time, so the method returns true there,
		// and also when the context or the array is null.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context!=null && permissions != null){
			for(String permission: permissions) {
				int permission_result = ActivityCompat.checkSelfPermission(this, permission);
				boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
				// Returns false at the first permission not granted, so true means every listed
				// permission is held.
				if (permission_result != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}
	
	public void displayActionBarr() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(ACTION_BAR_COLOR)));
	}

	protected void loginAction() {
		dialog.show();

		// The request body is {"AgentLoginRequest":{"UserName":...,"UserPwd":...}}; the inner
		// object is added before it is filled, which works because org.json stores the reference.
		final JSONObject json = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		try {
			json.put("AgentLoginRequest", jsonObj);

			jsonObj.put("UserName", email.getText());
			jsonObj.put("UserPwd", password.getText());

			// The network call runs on a separate thread because Android rejects network access on
			// the main thread; the progress dialog stays up until the reply is handled.
			new Thread() {
				public void run() {
					final String response = WebServices.postRequest(Baseurl + "/CollectionAgentLogin", json, Login_Activity.this);
					handler.post(new Runnable() {
						public void run() {
							// Dismissed first, so the dialog closes on every outcome, including
							// the exceptions caught below.
							dialog.dismiss();
							try {
								if (response == null) {
									Toast.makeText(getApplicationContext(), "Check your credentials/Domain Name", Toast.LENGTH_LONG).show();
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
								}
								JSONObject jsonRootObject = null;

								jsonRootObject = new JSONObject(response);
								// Success needs a CollectionAgentLoginResult object whose Result
								// is exactly "Success"; any other value shows "Login failed", and
								// a missing field inside it throws into the catch.
								if (jsonRootObject.has("CollectionAgentLoginResult")
										&& jsonRootObject.getJSONObject("CollectionAgentLoginResult").getString("Result").equals("Success")) {
									if (check_ref.isChecked()) {
										// Only the user name is remembered; the password is not kept on the device
										Utilities.savePref(getApplicationContext(), "prefspasswrd", "");
										Utilities.savePref(getApplicationContext(), "prefsusername", email.getText().toString());
									}

									// The whole result object is kept as JSON under "Login", next
									// to separate keys for LoginValidate, AgentId and the agent
									// type under "TYPE", for later screens to read.
									Utilities.savePref(getApplicationContext(), "Login", jsonRootObject.getJSONObject("CollectionAgentLoginResult").toString());

									// Saves the static DomainActivity.et_domain value under the
									// "dom" key.
									Utilities.savePref(Login_Activity.this, "dom", DomainActivity.et_domain);

									String loginValidate = jsonRootObject.getJSONObject("CollectionAgentLoginResult").getString("LoginValidate");
									Utilities.savePref(getApplicationContext(), "LoginValidate", loginValidate);

									String agentId = jsonRootObject.getJSONObject("CollectionAgentLoginResult").getString("AgentId");
									Utilities.savePref(getApplicationContext(), "AgentId", agentId);

									String Agenttype = jsonRootObject.getJSONObject("CollectionAgentLoginResult").getString("Agenttype");
									Utilities.savePref(getApplicationContext(), "TYPE", Agenttype);

									String imeiStatus = jsonRootObject.getJSONObject("CollectionAgentLoginResult").getString("IMEINoStatus");
									// When the server marks the device check as "true", this
									// device's ANDROID_ID must equal the IMEINo it returns;
									// otherwise login is refused even with correct credentials.
									if (imeiStatus.equals("true")) {
										imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
										String imeiFrmService = jsonRootObject.getJSONObject("CollectionAgentLoginResult").getString("IMEINo");
										if (imeiFrmService.equals(imei)) {
											Intent intent = new Intent(Login_Activity.this, MainView.class);
											startActivity(intent);
											// Finishing removes the login screen, so Back from
											// MainView does not return to it.
											finish();
										} else {
											Toast.makeText(getApplicationContext(), "Login failed", Toast.LENGTH_LONG).show();
										}
									} else {
										Intent mainviw = new Intent(Login_Activity.this, MainView.class);
										startActivity(mainviw);
										finish();

									}
								} else {
									Toast.makeText(getApplicationContext(), "Login failed", Toast.LENGTH_LONG).show();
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

	private boolean doValidation() {

		// Checks run in order and stop at the first failure, setting the error on that field:
		// empty email, empty password, then a password over 16 characters. For example, 17
		// characters fails and 16 passes.
		if (email.getText().length() == 0) {
			email.setError("Please enter email");
			return false;
		} else if (password.getText().length() == 0) {
			password.setError("Please enter password");
			return false;
		} else if (password.getText().length() >= 0 && password.getText().length() <= 16) {
			return true;
		} else {
			password.setError("Password should be between 3 - 16 characters");
			return false;
		}

	}

	@Override
	public void onBackPressed() {
		// Back sends the user to the home screen instead of finishing this activity, so the app
		// stays as it is in the background.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Reads the store listing in the background, then in onPostExecute, on the UI thread, offers
	 * an update dialog when the versions differ.
	 */
	class GetVersionCode extends AsyncTask<Void, String, String> {

		@Override
		protected String doInBackground(Void... voids) {

			onlineVersion = null;
			String packagename=getApplicationContext().getPackageName();

			try {
				// Fetches the listing with a 3-second timeout and a desktop browser user agent;
				// any network or parse error is printed and leaves onlineVersion null.
				Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + packagename + "&hl=en").timeout(3000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").referrer("http://www.google.com").get();
				if (document != null) {
					// Takes each element whose own text contains "Current Version" and reads its
					// siblings; each sibling overwrites onlineVersion, so the last sibling of the
					// last match wins.
					Elements element = document.getElementsContainingOwnText("Current Version");
					for (Element ele : element) {
						if (ele.siblingElements() != null) {
							Elements sibElemets = ele.siblingElements();
							for (Element sibElemet : sibElemets) {
								onlineVersion = sibElemet.text();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return onlineVersion;
		}

		@Override
		protected void onPostExecute(final String s) {
			super.onPostExecute(s);
			// Nothing happens on a null or empty result, so an unreachable store shows no popup.
			if (s != null && !s.isEmpty()) {
				// A plain string comparison, so any difference, older or newer, shows the popup;
				// the isFinishing check avoids attaching a dialog to a closing activity.
				if (!s.equals(currentVersion) && !isFinishing()) {
					final String packagename=getApplicationContext().getPackageName();
					LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View v = li.inflate(R.layout.version_lyt, null);
					version_popup = new Dialog(Login_Activity.this);
					version_popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
					version_popup.setContentView(v);
					version_popup.setCanceledOnTouchOutside(false);
					version_popup.setCancelable(true);

					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.copyFrom(version_popup.getWindow().getAttributes());
					// On a screen 1080 px wide this is 972 px.
					lp.width = (int) (screen_Width * 0.90);
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					lp.gravity = Gravity.CENTER;
					version_popup.getWindow().setAttributes(lp);

					latest_version = (TextView) v.findViewById(R.id.latest_version);
					old_version = (TextView) v.findViewById(R.id.old_version);

					// Once passed through Html.fromHtml, the font tags colour the labels black and
					// the version numbers teal.
					String latest = "<font color=#000> Latest Version : </font> <font color=#21767a>"+s+" </font> ";
					latest_version.setText(Html.fromHtml(latest));
					String oldVersion= "<font color=#000> Current Version : </font> <font color=#21767a>"+currentVersion+" </font>";
					old_version.setText(Html.fromHtml(oldVersion));

					update = (Button) v.findViewById(R.id.update);
					update.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// Tries the store app's market: link first and falls back to the
								// web listing when no app handles that link.
								startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id=" + packagename)));
							} catch (ActivityNotFoundException anfe) {
								startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("https://play.google.com/store/apps/details?id=" + packagename)));
							}
							version_popup.dismiss();
						}
					});

					cancel = (Button) v.findViewById(R.id.cancel);
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							version_popup.dismiss();
						}
					});
					version_popup.show();
				}
				// Logged whenever a version was read, whether or not the popup was shown.
				Log.d("update", "Current version " + currentVersion + "playstore version " + s);
			}
		}
	}

}
