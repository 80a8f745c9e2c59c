/*
 * Sends JSON requests by HTTP POST to a remote service and turns each reply into a list of model
 * objects. Each list method joins a base URL with one path constant. The base comes either from
 * the caller or from baseUrl, which reads saved preferences. The method then hands the caller's
 * JSONObject to postRequest and wraps each element of the array stored under the path name plus
 * "Result" in a model constructor. postRequest checks connectivity through isNetworkAvailable
 * first and returns null when offline or when any step of the request fails. Every list method
 * returns the list it created, never null, and that list is empty when nothing could be read; the
 * calls block on the network, so Android requires them to run off the main thread.
 */
package com.mibetec.collectionagent.models;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ParseException;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServices {
	private static final String TAG = "WebServices";

	/**
	 * Each list method reads the reply array under the path without its slash plus "Result", so
	 * VACANT_CHITS_URL "/VacantChits" is answered under "VacantChitsResult".
	 */
	public static final String LOGINVALID_RESULT = "/Login_Validate";
	public static final String UP_COMING_GRP_RETRIVE_URL = "/UpcommingGroupsRetrive";
	public static final String COLLECTION_LIMIT_URL = "/Collection_Limit";
	public static final String RECEIPT_LIST_URL = "/ReceiptList";
	public static final String GET_AREA_AUTOFILL_URL = "/GetAreasAutoFill";
	public static final String GPS_LOCATION_UPDATE_URL = "/GPS_Loc_Update";
	public static final String CHIT_REFERENCE_WISE_OUTSTANDING_INFORMATION_URL = "/ChitReferenceWiseOutstandingInformation";
	public static final String COLLECTION_AGENT_OUTSTAND_INFOR_URL = "/CollectionAgentOutstandingInformation";
	public static final String MEMBER_REGISTRATION_LIST_URL = "/MemberRegistration_List";
	public static final String CHIT_REF_AUTO_FILLINFOR__URL = "/ChitRefAutoFillInformation";
	public static final String VACANT_CHITS_URL = "/VacantChits";
	public static final String COLLECTION_LOGIN_URL = "/CollectionAgentLogin";
	public static final String MEMBER_REGISTRATION_INSERT_URL = "/MemberRegistration_Insert";
	public static final String RECEIPT_PRINT_FORMAT_NEW_URL = "/ReceiptPrintFormatNew";
	public static final String ADVANCE_RECEIPT_PRINT_FORMAT_URL = "/ReceiptPrintFormatNew";
	public static final String RECEIPT_INSERT_URL = "/ReceiptInsert";
	public static final String RECEIPT_AMOUNT_WISE_PENALTY_URL = "/ReceiptAmtWisePenality";
	public static final String COS_INSERT_URL = "/COSReceiptInsert";
	public static final String ADVANCE_RECEIPT_INSERT_URL = "/AdvanceReceiptInsert";
	public static final String GET_ADRS_URL = "/GetAddress";
	public static final String GET_ADDRESS_BASED_AREAID_URL = "/GetAddressBasedAreaId";

	/**
	 * A failover network counts as unavailable; otherwise the active network must exist, be
	 * available and be connected. With no active network the result is false, and a context that
	 * yields no ConnectivityManager throws, which postRequest treats as offline.
	 */
	public static boolean isNetworkAvailable(Context cx) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) cx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is queried afresh for each test, and this null check keeps the
		// failover test from running on a missing network.
		if (cm.getActiveNetworkInfo() != null) {
			if (cm.getActiveNetworkInfo().isFailover()) {
				return false;
			}
		}
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected();
	}

	/**
	 * Returns the response body as text, or null when offline, when the body can't be encoded,
	 * when execute throws or when the body can't be read. A null jo throws NullPointerException at
	 * toString before any network check. The HTTP status code is not inspected, so an error
	 * reply's body is returned like any other.
	 */
	public static String postRequest(String url, JSONObject jo, Context cx) {

		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(url);
		String json = "";
		json = jo.toString();

		// The request body may carry login credentials, so only the URL is logged
		Log.i(TAG, "===> postRequest(" + url + ")");
		HttpResponse response;

		String ret = null;

		// Any exception from the connectivity check leaves connected false, so nothing is sent and
		// ret stays null.
		boolean connected = false;
		try {
			connected = isNetworkAvailable(cx);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (connected) {
			StringEntity se;
			try {
				// The JSON text is sent as UTF-8 bytes, so non-ASCII values in jo reach the server
				// intact.
				se = new StringEntity(json, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return ret;
			}

			httppost.setEntity(se);

			// Both headers declare JSON, matching the JSONObject parsing the list methods apply to
			// the returned text.
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");

			try {
				// A fresh DefaultHttpClient is used per call; execute blocks until the server
				// answers or the connection fails, and either failure type ends the call with
				// null.
				response = httpclient.execute(httppost);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

			try {
				// Reads the whole entity into a string using the charset the response declares,
				// falling back to ISO-8859-1 when none is declared.
				ret = EntityUtils.toString(response.getEntity());
			} catch (ParseException e2) {
				e2.printStackTrace();
				return null;
			} catch (IOException e2) {
				e2.printStackTrace();
				return null;
			}
			// The body is logged in full, and only after a successful read.
			Log.i(TAG, "<=== postRequest response: " + url + ", " + ret);

		}

		return ret;
	}

	/**
	 * The service's base URL as the screens build it from the saved scheme and domain.
	 */
	private static String baseUrl(Context cx) {
		// The host is always the saved domain with "m." in front, and the saved scheme is placed
		// before "://" exactly as stored.
		return Utilities.loadPref(cx, "URLSecure", "") + "://m." + Utilities.loadPref(cx, "BaseUrl", "")
				+ "/ChitcareServices.svc";
	}

	/**
	 * Posts to CHIT_REF_AUTO_FILLINFOR__URL under the saved base URL.
	 * getAutoFIllInformationData is the variant that takes one.
	 */
	public static List<AutoFIllInformation> getDuesList(JSONObject jo,
			Context cx) {

		List<AutoFIllInformation> autoFillList = new ArrayList<AutoFIllInformation>();
		try {
			String response = WebServices
					.postRequest(baseUrl(cx)
							+ WebServices.CHIT_REF_AUTO_FILLINFOR__URL, jo, cx);
			// A null reply from postRequest or a non-JSON body throws here and is swallowed below,
			// so the caller gets the empty list.
			JSONObject result = new JSONObject(response);

			if (result.has("ChitRefAutoFillInformationResult")) {
				JSONArray ar = result
						.getJSONArray("ChitRefAutoFillInformationResult");

				// getJSONObject throws on a non-object entry, which ends the loop early; the
				// returned list then holds only the entries before it.
				for (int i = 0; i < ar.length(); i++) {
					autoFillList.add(new AutoFIllInformation(ar.getJSONObject(i)));

				}

			}
		} catch (Exception e) {
		}
		return autoFillList;
	}

	/**
	 * Posts to UP_COMING_GRP_RETRIVE_URL under the saved base URL. getUpCoimngGroupList takes a
	 * base URL for the same path.
	 */
	public static List<UpComingGroups> getGroupNameUp(JSONObject jo, Context cx) {
		List<UpComingGroups> listofgroup = new ArrayList<UpComingGroups>();
		try {
			String response = WebServices.postRequest(baseUrl(cx)
					+ WebServices.UP_COMING_GRP_RETRIVE_URL, jo, cx);
			JSONObject result = new JSONObject(response);

			if (result.has("UpcommingGroupsRetriveResult")) {
				JSONArray ar = result.getJSONArray("UpcommingGroupsRetriveResult");

				for (int i = 0; i < ar.length(); i++) {
					// optJSONObject yields null for a non-object entry, and that null is passed to
					// the UpComingGroups constructor as is.
					listofgroup.add(new UpComingGroups(ar.optJSONObject(i)));

				}

			}
		} catch (Exception e) {
		}
		return listofgroup;

	}

	/**
	 * Posts to MEMBER_REGISTRATION_LIST_URL under the caller's base URL; any failure, including a
	 * null reply, yields the entries read so far, or none.
	 */
	public static List<GoToList> getMemberGotoListData(JSONObject jo,
			Context context, String baseUrl) {
		List<GoToList> gotoList = new ArrayList<GoToList>();
		try {
			String response = WebServices.postRequest(baseUrl
					+ WebServices.MEMBER_REGISTRATION_LIST_URL, jo, context);
			JSONObject result = new JSONObject(response);

			if (result.has("MemberRegistration_ListResult")) {
				JSONArray ar = result
						.getJSONArray("MemberRegistration_ListResult");

				for (int i = 0; i < ar.length(); i++) {
					gotoList.add(new GoToList(ar.optJSONObject(i)));

				}

			}
		} catch (Exception e) {
		}
		return gotoList;

	}

	/**
	 * Posts to COLLECTION_AGENT_OUTSTAND_INFOR_URL under the caller's base URL; a non-object array
	 * entry stops the loop, keeping earlier entries.
	 */
	public static List<ColleAgentWise_Outstanding> getOutstandList(JSONObject jo,
			Context context, String baseUrl) {
		List<ColleAgentWise_Outstanding> outStandList = new ArrayList<ColleAgentWise_Outstanding>();
		try {
			String response = WebServices.postRequest(baseUrl + WebServices.COLLECTION_AGENT_OUTSTAND_INFOR_URL,
					jo, context);
			JSONObject result = new JSONObject(response);

			if (result.has("CollectionAgentOutstandingInformationResult")) {
				JSONArray ar = result
						.getJSONArray("CollectionAgentOutstandingInformationResult");

				for (int i = 0; i < ar.length(); i++) {

					outStandList.add(new ColleAgentWise_Outstanding(ar
							.getJSONObject(i)));
				}

			}
		} catch (Exception e) {
		}
		return outStandList;

	}

	/**
	 * Posts to CHIT_REFERENCE_WISE_OUTSTANDING_INFORMATION_URL under the caller's base URL;
	 * failures are swallowed and leave the list empty or partly filled.
	 */
	public static List<ChitRefWise_Outstanding> getChitReferenceWiseOutstandList(
			JSONObject jo, Context context, String baseUrl) {
		List<ChitRefWise_Outstanding> outStandList = new ArrayList<ChitRefWise_Outstanding>();
		try {
			String response = WebServices
					.postRequest(
							baseUrl
									+ WebServices.CHIT_REFERENCE_WISE_OUTSTANDING_INFORMATION_URL,
							jo, context);
			JSONObject result = new JSONObject(response);

			if (result
					.has("ChitReferenceWiseOutstandingInformationResult")) {
				JSONArray ar = result.getJSONArray("ChitReferenceWiseOutstandingInformationResult");

				for (int i = 0; i < ar.length(); i++) {

					outStandList.add(new ChitRefWise_Outstanding(ar
							.getJSONObject(i)));
				}

			}
		} catch (Exception e) {
		}
		return outStandList;

	}

	/**
	 * Unlike the other list methods, only JSONException is caught, so a runtime exception thrown
	 * by the GetAreaAutoFill constructor reaches the caller.
	 */
	public static List<GetAreaAutoFill> getAreaList(JSONObject jo, Activity act) {
		List<GetAreaAutoFill> getAreaLists = new ArrayList<GetAreaAutoFill>();
		JSONObject result;
		JSONArray ar;
		String response = WebServices.postRequest(baseUrl(act)
				+ WebServices.GET_AREA_AUTOFILL_URL, jo, act);
		// postRequest returns null when offline or on a request failure
		if (response == null) {
			return getAreaLists;
		}
		try {
			result = new JSONObject(response);
			if (result.has("GetAreasAutoFillResult")) {

				ar = result.getJSONArray("GetAreasAutoFillResult");

				// A non-object entry throws JSONException here; the catch below keeps the areas
				// already added.
				for (int i = 0; i < ar.length(); i++) {
					getAreaLists.add(new GetAreaAutoFill(ar.getJSONObject(i)));

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getAreaLists;

	}

	/**
	 * Posts to VACANT_CHITS_URL under the caller's base URL; every exception is swallowed and the
	 * list built so far is returned.
	 */
	public static List<VacantChits> getVacantList(JSONObject jo, Context context,
			String baseUrl) {
		List<VacantChits> vacantList = new ArrayList<VacantChits>();
		try {
			String response = WebServices.postRequest(baseUrl + WebServices.VACANT_CHITS_URL,
					jo, context);
			JSONObject result = new JSONObject(response);

			if (result.has("VacantChitsResult")) {
				JSONArray ar = result.getJSONArray("VacantChitsResult");

				for (int i = 0; i < ar.length(); i++) {
					vacantList.add(new VacantChits(ar.getJSONObject(i)));

				}

			}
		} catch (Exception e) {
		}
		return vacantList;

	}
	
	/**
	 * Same request as getGroupNameUp with a caller-supplied base, but getJSONObject stops the loop
	 * at a non-object entry where getGroupNameUp passes null through.
	 */
	public static List<UpComingGroups> getUpCoimngGroupList(JSONObject jo,
			Context context, String baseUrl) {
		List<UpComingGroups> upCominggroupList = new ArrayList<UpComingGroups>();
		try {
			String response = WebServices.postRequest(
					baseUrl + WebServices.UP_COMING_GRP_RETRIVE_URL, jo, context);
			JSONObject upcoming = new JSONObject(response);

			if (upcoming.has("UpcommingGroupsRetriveResult")) {
				JSONArray ar = upcoming
						.getJSONArray("UpcommingGroupsRetriveResult");

				for (int i = 0; i < ar.length(); i++) {
					upCominggroupList.add(new UpComingGroups(ar
							.getJSONObject(i)));

				}

			}
		} catch (Exception e) {
		}
		return upCominggroupList;

	}

	/**
	 * Same request as getDuesList with a caller-supplied base; here optJSONObject passes null for
	 * a non-object entry instead of stopping the loop.
	 */
	public static List<AutoFIllInformation> getAutoFIllInformationData(JSONObject jo,
			Context context, String baseUrl) {
		List<AutoFIllInformation> ChitRefAtoFillList = new ArrayList<AutoFIllInformation>();
		try {
			String response = WebServices
					.postRequest(
							baseUrl
									+ WebServices.CHIT_REF_AUTO_FILLINFOR__URL,
									jo, context);
			JSONObject result = new JSONObject(response);

			if (result.has("ChitRefAutoFillInformationResult")) {
				JSONArray ar = result
						.getJSONArray("ChitRefAutoFillInformationResult");

				for (int i = 0; i < ar.length(); i++) {
					ChitRefAtoFillList.add(new AutoFIllInformation(ar
							.optJSONObject(i)));

				}
			}

		} catch (Exception e) {
		}
		return ChitRefAtoFillList;


	}

	/**
	 * Same request as getAreaList with a caller-supplied base, but every exception is swallowed
	 * and non-object entries reach the constructor as null.
	 */
	public static List<GetAreaAutoFill> getAreaAutoFIllData(JSONObject jo,
			Activity activity, String baseUrl) {
		List<GetAreaAutoFill> mGetAreaAutoFills = new ArrayList<GetAreaAutoFill>();
		try {
			String response = WebServices.postRequest(
					baseUrl + WebServices.GET_AREA_AUTOFILL_URL, jo, activity);
			JSONObject result = new JSONObject(response);

			if (result.has("GetAreasAutoFillResult")) {
				JSONArray ar = result
						.getJSONArray("GetAreasAutoFillResult");

				for (int i = 0; i < ar.length(); i++) {
					mGetAreaAutoFills.add(new GetAreaAutoFill(ar
							.optJSONObject(i)));

				}
			}
		} catch (Exception e) {
		}
		return mGetAreaAutoFills;

	}

	/**
	 * Posts to GPS_LOCATION_UPDATE_URL under the caller's base URL and wraps each reply entry in a
	 * GpsResult; failures give an empty or partial list.
	 */
	public static List<GpsResult> getGpsLocationData(JSONObject jo,
			Context context, String baseUrl) {
		List<GpsResult> gpsresultList = new ArrayList<GpsResult>();
		try {
			String response = WebServices.postRequest(
					baseUrl + WebServices.GPS_LOCATION_UPDATE_URL, jo, context);
			JSONObject result = new JSONObject(response);

			if (result.has("GPS_Loc_UpdateResult")) {
				JSONArray ar = result.getJSONArray("GPS_Loc_UpdateResult");

				for (int i = 0; i < ar.length(); i++) {
					gpsresultList.add(new GpsResult(ar.optJSONObject(i)));

				}
			}
		} catch (Exception e) {
		}
		return gpsresultList;

	}

	/**
	 * Posts to RECEIPT_LIST_URL under the caller's base URL and wraps each "ReceiptListResult"
	 * entry, null for non-objects, in a CollectionRecipientList.
	 */
	public static List<CollectionRecipientList> getCollectionRecipientListData(
			JSONObject jo, Context context, String baseUrl) {
		List<CollectionRecipientList> collectionRecipientList = new ArrayList<CollectionRecipientList>();
		try {
			String response = WebServices.postRequest(
					baseUrl + WebServices.RECEIPT_LIST_URL, jo, context);
			JSONObject result = new JSONObject(response);

			if (result.has("ReceiptListResult")) {
				JSONArray ar = result.getJSONArray("ReceiptListResult");

				for (int i = 0; i < ar.length(); i++) {
					collectionRecipientList.add(new CollectionRecipientList(ar
							.optJSONObject(i)));

				}
			}
		} catch (Exception e) {
		}
		return collectionRecipientList;

	}
	
	
	
}
