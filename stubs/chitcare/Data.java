// The ChitcareServices stand-in's in-memory records, loaded from stubs/seed.json, and the dues worked out from them.
package chitcare;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class Data {
	final JSONObject company;
	final List<JSONObject> agents, areas, persons, groups, enrolments, receipts;

	Data(JSONObject seed) throws JSONException {
		company = seed.getJSONObject("Company");
		agents = rows(seed, "Agents");
		areas = rows(seed, "Areas");
		persons = rows(seed, "Persons");
		groups = rows(seed, "Groups");
		enrolments = rows(seed, "Enrolments");
		receipts = rows(seed, "Receipts");
	}

	private static List<JSONObject> rows(JSONObject seed, String name) throws JSONException {
		JSONArray array = seed.getJSONArray(name);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			rows.add(array.getJSONObject(i));
		}
		return rows;
	}

	/** The row whose key holds the id; ids are positive, so 0 finds nothing. */
	static JSONObject byId(List<JSONObject> rows, String key, int id) {
		for (JSONObject row : rows) {
			if (id != 0 && row.optInt(key) == id) {
				return row;
			}
		}
		return null;
	}

	/** One more than the largest id under the key, so a new row's id is free. */
	static int nextId(List<JSONObject> rows, String key) {
		int id = 1;
		for (JSONObject row : rows) {
			id = Math.max(id, row.optInt(key) + 1);
		}
		return id;
	}

	String name(int prId) {
		JSONObject p = byId(persons, "PrId", prId);
		return p == null ? "" : p.optString("Name");
	}

	/**
	 * The amount called so far for each of the group's instalments: its subscription less its dividend.
	 * Monthly groups label instalments by month, daily groups by day.
	 */
	private List<JSONObject> called(JSONObject group) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray dividends = group.optJSONArray("Dividends");
		LocalDate start = LocalDate.parse(group.optString("Start"));
		boolean daily = group.optInt("PayMode") == 1;
		for (int i = 0; i < group.optInt("Due"); i++) {
			int dividend = dividends == null ? 0 : dividends.optInt(i);
			String label = daily ? start.plusDays(i).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
					: start.plusMonths(i).format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH));
			rows.add(new JSONObject().put("InstNo", i + 1).put("Month", label).put("Dividend", dividend)
					.put("Inst_Amt", group.optInt("SubAmount") - dividend));
		}
		return rows;
	}

	/** Subscription still due on the chit: all that was called less all that was paid (negative when in credit). */
	int due(JSONObject enrolment) throws JSONException {
		int due = -enrolment.optInt("Paid");
		for (JSONObject inst : called(byId(groups, "GrpId", enrolment.optInt("GrpId")))) {
			due += inst.optInt("Inst_Amt");
		}
		return due;
	}

	/** The instalments that the payments, applied oldest first, have not covered; Inst_Amt is what is left of each. */
	List<JSONObject> pending(JSONObject enrolment) throws JSONException {
		int paid = enrolment.optInt("Paid");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject inst : called(byId(groups, "GrpId", enrolment.optInt("GrpId")))) {
			int amount = inst.optInt("Inst_Amt");
			int covered = Math.min(paid, amount);
			paid -= covered;
			if (covered < amount) {
				rows.add(inst.put("Inst_Amt", amount - covered));
			}
		}
		return rows;
	}
}
