// Stand-in for the company's ChitcareServices JSON service: answers every call the app makes from stubs/seed.json and from what the app has posted.
package chitcare;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ChitcareServer {

	/** The seed company's domain: the app reaches this server at m.DOMAIN. */
	public static final String DOMAIN = "demochits.com";

	private static final String SERVICE = "/ChitcareServices.svc/";
	private static final String LOGO = "/CMPLogo/CompanyLogo.PNG";
	private static final String[] LOGIN_KEYS = {"AgentId", "AgentName", "Agenttype", "Brn_Id", "IsPenality",
			"LoginValidate", "IMEINoStatus", "IMEINo"};
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH);

	private final HttpServer http;
	private final Data data;
	private final Set<String> dropped = Collections.synchronizedSet(new HashSet<String>());

	private ChitcareServer(int port) throws IOException {
		try {
			data = new Data(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")),
					StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException("stubs/seed.json is not valid", e);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("m." + DOMAIN), port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	/** Starts a server on the port, with its state freshly loaded from stubs/seed.json. */
	public static ChitcareServer start(int port) throws IOException {
		ChitcareServer server = new ChitcareServer(port);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** From now on closes each call to this endpoint unanswered, as a lost connection does. */
	public void drop(String endpoint) {
		dropped.add(endpoint);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		start(port);
		System.out.println("ChitcareServices stand-in for m." + DOMAIN + " on port " + port);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith(SERVICE) && dropped.contains(path.substring(SERVICE.length()))) {
			exchange.close();
			return;
		}
		int status = 404;
		byte[] body = new byte[0];
		String type = "text/plain";
		try {
			if (path.equals(LOGO)) {
				body = Files.readAllBytes(Paths.get("stubs/CompanyLogo.PNG"));
				type = "image/png";
				status = 200;
			} else if (path.startsWith(SERVICE) && "POST".equals(exchange.getRequestMethod())) {
				String text = read(exchange.getRequestBody()).trim();
				JSONObject reply = answer(path.substring(SERVICE.length()),
						text.isEmpty() ? new JSONObject() : new JSONObject(text));
				if (reply != null) {
					body = reply.toString().getBytes(StandardCharsets.UTF_8);
					type = "application/json; charset=utf-8";
					status = 200;
				}
			}
		} catch (JSONException e) {
			status = 400;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The reply {"<endpoint>Result": ...}, {} when there is no result, or null for an unknown endpoint. */
	private JSONObject answer(String endpoint, JSONObject body) throws JSONException {
		Object result;
		synchronized (data) {
			switch (endpoint) {
				case "CompanyPersonalDetails": result = data.company; break;
				case "CollectionAgentLogin": result = login(in(body, "AgentLoginRequest")); break;
				case "Login_Validate": result = validate(in(body, "PersonCommonRequest")); break;
				case "ChitRefAutoFillInformation": result = autoFill(in(body, "ChitRefAutoFillRequest")); break;
				case "CollectionAgentOutstandingInformation":
					result = outstanding(in(body, "CollectionAgentWiseOutstandingDetailsRequest")); break;
				case "ChitReferenceWiseOutstandingInformation": result = instalments(in(body, "PersonIDRequest")); break;
				case "ReceiptAmtWisePenality": result = penalty(in(body, "ReceiptPenalityRequest")); break;
				case "Collection_Limit": result = collectionLimit(in(body, "PersonIDRequest")); break;
				case "ReceiptInsert": result = chitReceipt(in(body, "ReceiptRequest"), "regular"); break;
				case "COSReceiptInsert": result = chitReceipt(in(body, "ReceiptRequest"), "cos"); break;
				case "AdvanceReceiptInsert": result = advanceReceipt(in(body, "AdvanceReceiptRequest")); break;
				case "ReceiptPrintFormatNew": result = print(body.has("ReceiptPrintRequestNew")
						? in(body, "ReceiptPrintRequestNew") : in(body, "ReceiptPrintRequest")); break;
				case "ReceiptList": result = receiptList(in(body, "ReceiptListRequest")); break;
				case "UpcommingGroupsRetrive": result = upcomingGroups(); break;
				case "VacantChits": result = vacantChits(in(body, "VacantsRequest")); break;
				case "GetAddress": result = address(in(body, "PersonsAddressRequest")); break;
				case "GetAddressBasedAreaId": result = Data.byId(data.areas, "ID", in(body, "AreaIDRequest").optInt("id")); break;
				case "GetAreasAutoFill": result = areas(in(body, "AreaAutoFillRequest")); break;
				case "GPS_Loc_Update": result = gpsUpdate(in(body, "GPS_Loc_UpdateRequest")); break;
				case "MemberRegistration_Insert": result = register(in(body, "MemberRegistrationRequest")); break;
				case "MemberRegistration_List": result = memberList(in(body, "MemberListRequest")); break;
				default: return null;
			}
		}
		JSONObject reply = new JSONObject();
		reply.put(endpoint + "Result", result);
		return reply;
	}

	// ---- agents ----

	private JSONObject login(JSONObject rq) throws JSONException {
		JSONObject agent = null;
		for (JSONObject a : data.agents) {
			if (a.optString("UserName").equalsIgnoreCase(rq.optString("UserName").trim())) {
				agent = a;
			}
		}
		JSONObject res = new JSONObject();
		if (agent == null || !agent.optString("UserPwd").equals(rq.optString("UserPwd"))) {
			return res.put("Result", "Invalid user name or password");
		}
		for (String key : LOGIN_KEYS) {
			res.put(key, agent.opt(key));
		}
		return res.put("Result", "Success");
	}

	/** Mode 1 checks an agent, modes 3 and 4 a chit: id "1" with the reason in res when it is blocked. */
	private JSONObject validate(JSONObject rq) throws JSONException {
		String mode = rq.optString("Mode");
		JSONObject row = null;
		if (mode.equals("1")) {
			row = Data.byId(data.agents, "AgentId", rq.optInt("id"));
		} else if (mode.equals("3") || mode.equals("4")) {
			row = Data.byId(data.enrolments, "Enl_ID", rq.optInt("id"));
		}
		String reason = row == null ? "Not found" : row.optString("Blocked");
		return new JSONObject().put("id", reason.isEmpty() ? "0" : "1").put("res", reason.isEmpty() ? "Valid" : reason);
	}

	/** Bal is the agent's limit less the cash the agent holds (cash receipts not yet updated). */
	private JSONObject collectionLimit(JSONObject rq) throws JSONException {
		int id = rq.optInt("id");
		JSONObject agent = Data.byId(data.agents, "AgentId", id);
		if (agent == null) {
			return null;
		}
		int cash = 0;
		for (JSONObject r : data.receipts) {
			if (r.optInt("AgentId") == id && r.optInt("TrMode") == 0 && !r.optBoolean("Updated")) {
				cash += r.optInt("Amount");
			}
		}
		return new JSONObject().put("Bal", agent.optInt("Limit") - cash).put("Collection_Amt", cash)
				.put("PrId", id).put("Target_coll", agent.optInt("Limit"));
	}

	// ---- chits and dues ----

	/**
	 * Type 0/1: the agent's monthly/daily chits whose GrpRef starts with Prefix; 11: COS chits; 10: groups
	 * (Enl_ID = GrpId); 5 and 7: the agent's members, 6: members with self chits, 8: members with no chit
	 * (for persons Enl_ID and TrNo hold the PrId). CollAgntId 0 means every agent.
	 */
	private JSONArray autoFill(JSONObject rq) throws JSONException {
		int agent = rq.optInt("CollAgntId");
		int type = rq.optInt("Type", -1);
		String prefix = rq.optString("Prefix").trim().toLowerCase(Locale.ROOT);
		JSONArray out = new JSONArray();
		if (type == 0 || type == 1 || type == 11) {
			for (JSONObject e : data.enrolments) {
				boolean kind = type == 11 ? e.optBoolean("Cos") : !e.optBoolean("Cos") && e.optInt("PayMode") == type;
				if (kind && (agent == 0 || e.optInt("AgentId") == agent)
						&& e.optString("GrpRef").toLowerCase(Locale.ROOT).startsWith(prefix)) {
					out.put(fill(e.optInt("Enl_ID"), e.optString("GrpRef"), data.name(e.optInt("PrId")), e.optString("TrNo")));
				}
			}
		} else if (type == 10) {
			for (JSONObject g : data.groups) {
				if (!g.optString("Status").equals("upcoming") && g.optString("Name").toLowerCase(Locale.ROOT).startsWith(prefix)) {
					out.put(fill(g.optInt("GrpId"), g.optString("Name"), g.optString("Name"), ""));
				}
			}
		} else if (type == 5 || type == 6 || type == 7 || type == 8) {
			for (JSONObject p : data.persons) {
				boolean anyChit = false, agentsChit = false, selfChit = false;
				for (JSONObject e : data.enrolments) {
					if (e.optInt("PrId") == p.optInt("PrId")) {
						anyChit = true;
						if (agent == 0 || e.optInt("AgentId") == agent) {
							agentsChit = true;
							selfChit |= e.optBoolean("Self");
						}
					}
				}
				boolean wanted = type == 6 ? selfChit : type == 8 ? !anyChit : agentsChit;
				String name = p.optString("Name");
				if (wanted && name.toLowerCase(Locale.ROOT).startsWith(prefix)) {
					out.put(fill(p.optInt("PrId"), name, name, String.valueOf(p.optInt("PrId"))));
				}
			}
		}
		return out;
	}

	private static JSONObject fill(int id, String grpRef, String subName, String trNo) throws JSONException {
		return new JSONObject().put("Enl_ID", id).put("GrpRef", grpRef).put("SubName", subName).put("TrNo", trNo);
	}

	/**
	 * One row per chit, chosen by the first non-zero of EnlID, GrpId, PrID (Mode 1: self chits only), AgentId.
	 * Mode 2 keeps COS chits only.
	 */
	private JSONArray outstanding(JSONObject rq) throws JSONException {
		int enl = rq.optInt("EnlID"), grp = rq.optInt("GrpId"), pr = rq.optInt("PrID"), agent = rq.optInt("AgentId");
		int mode = rq.optInt("Mode");
		JSONArray out = new JSONArray();
		for (JSONObject e : data.enrolments) {
			boolean match;
			if (enl != 0) {
				match = e.optInt("Enl_ID") == enl;
			} else if (grp != 0) {
				match = e.optInt("GrpId") == grp;
			} else if (pr != 0) {
				match = e.optInt("PrId") == pr && (mode != 1 || e.optBoolean("Self"));
			} else {
				match = agent != 0 && e.optInt("AgentId") == agent;
			}
			if (match && (mode != 2 || e.optBoolean("Cos"))) {
				int due = data.due(e);
				int total = due + e.optInt("Penality") + e.optInt("Others") + e.optInt("NoticeCharges");
				out.put(new JSONObject().put("Enl_ID", String.valueOf(e.optInt("Enl_ID"))).put("Due", due)
						.put("Others", e.optInt("Others")).put("Penality", e.optInt("Penality"))
						.put("GrpRef", e.optString("GrpRef")).put("PendInst", data.pending(e).size())
						.put("Total", total).put("NoticeCharges", e.optInt("NoticeCharges")));
			}
		}
		return out;
	}

	/**
	 * The chit's unpaid instalments, oldest first, at their full amount; LessatCr is minus the part already paid
	 * on them (at credit), so Inst_Amt total + LessatCr is the due; the last row carries the penalty.
	 */
	private JSONArray instalments(JSONObject rq) throws JSONException {
		JSONArray out = new JSONArray();
		JSONObject e = Data.byId(data.enrolments, "Enl_ID", rq.optInt("id"));
		if (e == null) {
			return out;
		}
		List<JSONObject> rows = data.pending(e);
		JSONObject group = Data.byId(data.groups, "GrpId", e.optInt("GrpId"));
		int credit = 0;
		for (JSONObject row : rows) {
			int full = group.optInt("SubAmount") - row.optInt("Dividend");
			credit += full - row.optInt("Inst_Amt");
			row.put("Inst_Amt", full);
		}
		for (int i = 0; i < rows.size(); i++) {
			JSONObject row = rows.get(i);
			row.put("LessatCr", -credit).put("Penality", i == rows.size() - 1 ? e.optInt("Penality") : 0);
			out.put(row);
		}
		return out;
	}

	/**
	 * The penalty's share of the amount: penalty due x amount / (subscription due + penalty due), at most the penalty
	 * due. Enl_ID is a chit, or (self-chit receipt) a member: then the member's self chits count together.
	 */
	private JSONObject penalty(JSONObject rq) throws JSONException {
		int id = rq.optInt("Enl_ID"), amount = rq.optInt("Rect_Amt"), penaltyDue = 0, owed = 0;
		for (JSONObject e : data.enrolments) {
			if (e.optInt("Enl_ID") == id || e.optInt("PrId") == id && e.optBoolean("Self")) {
				penaltyDue += e.optInt("Penality");
				owed += Math.max(0, data.due(e)) + e.optInt("Penality");
			}
		}
		long share = amount <= 0 || owed == 0 ? 0 : Math.min(penaltyDue, Math.round((double) penaltyDue * amount / owed));
		return new JSONObject().put("Pnlt_Amt", String.valueOf(share));
	}

	// ---- receipts ----

	/** A regular or COS receipt: pays the penalty and others it names, and the rest off the chit's dues. */
	private JSONObject chitReceipt(JSONObject rq, String kind) throws JSONException {
		JSONObject e = Data.byId(data.enrolments, "Enl_ID", rq.optInt("Enl_ID"));
		int amount = rq.optInt("Rect_Amt"), penalties = rq.optInt("Penalties"), others = rq.optInt("Others");
		if (e == null || amount <= 0 || penalties < 0 || others < 0 || penalties + others > amount) {
			return new JSONObject().put("Result", "Failed").put("TRId", 0);
		}
		e.put("Paid", e.optInt("Paid") + amount - penalties - others);
		e.put("Penality", Math.max(0, e.optInt("Penality") - penalties));
		e.put("Others", Math.max(0, e.optInt("Others") - others));
		JSONObject r = newReceipt(rq, kind, rq.optInt("TrMode"), amount, penalties, others);
		r.put("Enl_ID", e.optInt("Enl_ID")).put("PrId", e.optInt("PrId")).put("GrpRef", e.optString("GrpRef"))
				.put("TRNumber", rq.optString("TRNumber", e.optString("TrNo"))).put("Balance", data.due(e));
		return new JSONObject().put("Result", "Success").put("TRId", r.optInt("TRId"));
	}

	/** An advance from a member towards an upcoming group (UpComingGroup 0: any group). */
	private JSONObject advanceReceipt(JSONObject rq) throws JSONException {
		JSONObject person = Data.byId(data.persons, "PrId", rq.optInt("PR_ID", rq.optInt("Enl_ID")));
		int amount = rq.optInt("Rect_Amt"), penalties = rq.optInt("Penalties"), charges = rq.optInt("Charges");
		if (person == null || amount <= 0 || penalties < 0 || charges < 0 || penalties + charges > amount) {
			return new JSONObject().put("Result", "Failed").put("AdvTRId", 0);
		}
		JSONObject group = Data.byId(data.groups, "GrpId", rq.optInt("UpComingGroup"));
		JSONObject r = newReceipt(rq, "advance", rq.optInt("Pay_Mode"), amount, penalties, charges);
		r.put("Enl_ID", 0).put("PrId", person.optInt("PrId")).put("TRNumber", rq.optString("TRNumber"))
				.put("GrpRef", group == null ? "All Groups" : group.optString("Name"));
		return new JSONObject().put("Result", "Success").put("AdvTRId", r.optInt("TRId"));
	}

	private JSONObject newReceipt(JSONObject rq, String kind, int trMode, int amount, int penalties, int others)
			throws JSONException {
		int id = Data.nextId(data.receipts, "TRId");
		LocalDateTime now = LocalDateTime.now();
		JSONObject r = new JSONObject().put("TRId", id).put("Kind", kind).put("TrMode", trMode)
				.put("AgentId", rq.optInt("Agnt_ID", rq.optInt("AgentId"))).put("Amount", amount)
				.put("Penalties", penalties).put("Others", others);
		for (String key : new String[]{"Chq_No", "Chq_Date", "Bnk_Name", "Bnk_Place"}) {
			r.put(key, rq.optString(key));
		}
		r.put("Location", rq.optString("CollectionLoacation")).put("Latitude", rq.optDouble("Latitude", 0))
				.put("Longitude", rq.optDouble("Longitude", 0)).put("Date", now.format(DAY))
				.put("Time", now.format(DateTimeFormatter.ofPattern("HH:mm"))).put("Updated", false);
		data.receipts.add(r);
		return r;
	}

	/** Mode 0 regular, 1 advance, 3 COS receipt, no Mode a (self-chit) regular receipt; Mode 2 the agent's (TRId) non-updated collection. */
	private JSONArray print(JSONObject rq) throws JSONException {
		int id = rq.optInt("TRId");
		int mode = rq.has("Mode") ? rq.optInt("Mode") : 0;
		if (mode == 2) {
			return collectionPrint(id);
		}
		String kind = mode == 0 ? "regular" : mode == 1 ? "advance" : mode == 3 ? "cos" : "";
		JSONObject r = Data.byId(data.receipts, "TRId", id);
		if (r == null || !r.optString("Kind").equals(kind)) {
			return null;
		}
		int amount = r.optInt("Amount"), penalties = r.optInt("Penalties"), others = r.optInt("Others");
		List<String> lines = header(mode == 1 ? "ADVANCE RECEIPT" : mode == 3 ? "COS RECEIPT" : "RECEIPT");
		lines.add("Receipt No : " + id);
		lines.add("Date : " + r.optString("Date") + " " + r.optString("Time"));
		lines.add((mode == 1 ? "Group : " : "Chit Ref : ") + r.optString("GrpRef"));
		lines.add("Tr No : " + r.optString("TRNumber"));
		lines.add("Name : " + data.name(r.optInt("PrId")));
		lines.add("Mode : " + modeName(r.optInt("TrMode")));
		if (r.optInt("TrMode") != 0) {
			lines.add("Chq/Ref : " + r.optString("Chq_No") + " " + r.optString("Chq_Date"));
			lines.add("Bank : " + r.optString("Bnk_Name") + " " + r.optString("Bnk_Place"));
		}
		lines.add("Subscription : " + (amount - penalties - others));
		lines.add("Penalty : " + penalties);
		lines.add((mode == 1 ? "Charges : " : "Others : ") + others);
		lines.add("Total : " + amount);
		if (r.has("Balance")) {
			lines.add("Balance Due : " + r.optInt("Balance"));
		}
		lines.add("Agent : " + agentName(r.optInt("AgentId")));
		return printLines(lines);
	}

	private JSONArray collectionPrint(int agentId) throws JSONException {
		if (Data.byId(data.agents, "AgentId", agentId) == null) {
			return null;
		}
		List<String> lines = header("NON-UPDATED COLLECTION");
		lines.add("Agent : " + agentName(agentId));
		lines.add("Date : " + LocalDate.now().format(DAY));
		int count = 0, cash = 0, cheque = 0;
		for (JSONObject r : data.receipts) {
			if (r.optInt("AgentId") == agentId && !r.optBoolean("Updated")) {
				lines.add(r.optInt("TRId") + " " + r.optString("GrpRef") + " " + r.optInt("Amount"));
				count++;
				if (r.optInt("TrMode") == 0) {
					cash += r.optInt("Amount");
				} else {
					cheque += r.optInt("Amount");
				}
			}
		}
		lines.add("Receipts : " + count);
		lines.add("Cash : " + cash);
		lines.add("Cheque : " + cheque);
		lines.add("Total : " + (cash + cheque));
		return printLines(lines);
	}

	private List<String> header(String title) {
		List<String> lines = new ArrayList<String>();
		lines.add(data.company.optString("CompnayName"));
		lines.add(data.company.optString("Address"));
		lines.add("Ph : " + data.company.optString("Phone"));
		lines.add(title);
		return lines;
	}

	private static JSONArray printLines(List<String> lines) throws JSONException {
		JSONArray out = new JSONArray();
		for (String line : lines) {
			out.put(new JSONObject().put("Checksumvalue", line));
		}
		return out;
	}

	/**
	 * The agent's receipts dated up to ToDate, by Status (0 non-updated, 1 updated, 2 all), TRNumber and
	 * Enl_ID when given: Mode 0 one row each, Mode 1 one row of totals.
	 */
	private JSONArray receiptList(JSONObject rq) throws JSONException {
		int agent = rq.optInt("Agnt_ID", rq.optInt("AgentId")), status = rq.optInt("Status"), enl = rq.optInt("Enl_ID");
		String trNumber = rq.optString("TRNumber").trim();
		LocalDate toDate = date(rq.optString("ToDate"), "d MMM yyyy");
		JSONArray out = new JSONArray();
		int others = 0, penalties = 0, cash = 0, cheque = 0;
		for (JSONObject r : data.receipts) {
			LocalDate day = date(r.optString("Date"), "d/M/yyyy");
			if (r.optInt("AgentId") == agent && (status == 2 || r.optBoolean("Updated") == (status == 1))
					&& (toDate == null || day == null || !day.isAfter(toDate))
					&& (trNumber.isEmpty() || trNumber.equals(r.optString("TRNumber")))
					&& (enl == 0 || r.optInt("Enl_ID") == enl)) {
				int amount = r.optInt("Amount");
				boolean isCash = r.optInt("TrMode") == 0;
				out.put(listRow(r.optString("GrpRef"), modeName(r.optInt("TrMode")), r.optString("TRNumber"),
						r.optInt("Others"), r.optInt("Penalties"), isCash ? amount : 0, isCash ? 0 : amount));
				others += r.optInt("Others");
				penalties += r.optInt("Penalties");
				cash += isCash ? amount : 0;
				cheque += isCash ? 0 : amount;
			}
		}
		if (rq.optInt("Mode") == 1) {
			out = new JSONArray().put(listRow("", "Summary", "", others, penalties, cash, cheque));
		}
		return out;
	}

	private static JSONObject listRow(String grpRef, String mode, String trNumber, int others, int penalties,
			int cash, int cheque) throws JSONException {
		int total = cash + cheque;
		return new JSONObject().put("Grp_Ref", grpRef).put("Mode", mode).put("TRNumber", trNumber)
				.put("Others", others).put("Penalties", penalties).put("Total", total).put("cash", cash)
				.put("cheque", cheque).put("Rect_Amt", total - penalties - others);
	}

	private static String modeName(int trMode) {
		return trMode == 0 ? "Cash" : trMode == 12 ? "NEFT/RTGS" : "Cheque";
	}

	private String agentName(int id) {
		JSONObject agent = Data.byId(data.agents, "AgentId", id);
		return agent == null ? "" : agent.optString("AgentName");
	}

	// ---- groups ----

	private JSONArray upcomingGroups() throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject g : data.groups) {
			if (g.optString("Status").equals("upcoming")) {
				out.put(new JSONObject().put("ChitAmount", g.optInt("ChitAmount")).put("GroupName", g.optString("Name"))
						.put("InstNo", g.optInt("Months")).put("SubAmount", g.optInt("SubAmount"))
						.put("Max_Bid", g.optInt("Max_Bid")).put("UpGrp_id", String.valueOf(g.optInt("GrpId"))));
			}
		}
		return out;
	}

	/** The free tickets of the open groups in the branch (Brnid, else the agent's). */
	private JSONArray vacantChits(JSONObject rq) throws JSONException {
		int branch = rq.optInt("Brnid");
		JSONObject agent = Data.byId(data.agents, "AgentId", rq.optInt("Agnt_ID"));
		if (branch == 0 && agent != null) {
			branch = agent.optInt("Brn_Id");
		}
		JSONArray out = new JSONArray();
		for (JSONObject g : data.groups) {
			JSONArray free = g.optJSONArray("FreeTickets");
			if (g.optInt("Brn_Id") == branch && !g.optString("Status").equals("closed") && free != null && free.length() > 0) {
				StringBuilder tickets = new StringBuilder();
				for (int i = 0; i < free.length(); i++) {
					tickets.append(i == 0 ? "" : ", ").append(free.optInt(i));
				}
				out.put(new JSONObject().put("Count", free.length()).put("Grp_Name", g.optString("Name"))
						.put("VacantChits", tickets.toString()));
			}
		}
		return out;
	}

	// ---- members and areas ----

	/** Mode 0: id is a member; Mode 1: id is a chit (its member), or else a member. */
	private JSONArray address(JSONObject rq) throws JSONException {
		int id = rq.optInt("id");
		JSONObject chit = rq.optInt("Mode") == 1 ? Data.byId(data.enrolments, "Enl_ID", id) : null;
		JSONObject p = Data.byId(data.persons, "PrId", chit != null ? chit.optInt("PrId") : id);
		JSONArray out = new JSONArray();
		if (p != null) {
			JSONObject area = Data.byId(data.areas, "ID", p.optInt("AreaId"));
			String place = area == null ? "" : ", " + area.optString("Name") + " - " + area.optString("Pincode");
			out.put(new JSONObject().put("GPS_Loc", p.optString("GPS_Loc")).put("Mobile", p.optString("Mobile"))
					.put("Name", p.optString("Name")).put("Per_Address", p.optString("Address") + place)
					.put("PrId", p.optInt("PrId")));
		}
		return out;
	}

	private JSONArray gpsUpdate(JSONObject rq) throws JSONException {
		JSONObject p = Data.byId(data.persons, "PrId", rq.optInt("Pr_id"));
		if (p != null) {
			p.put("GPS_Loc", rq.optString("GPS_Loc"));
		}
		return new JSONArray().put(new JSONObject().put("res", p == null ? 0 : 1));
	}

	private JSONArray areas(JSONObject rq) throws JSONException {
		String key = rq.optString("Key").trim().toLowerCase(Locale.ROOT);
		JSONArray out = new JSONArray();
		for (JSONObject a : data.areas) {
			if (a.optString("Name").toLowerCase(Locale.ROOT).contains(key)) {
				out.put(new JSONObject().put("ID", a.optInt("ID")).put("Name", a.optString("Name")));
			}
		}
		return out;
	}

	private JSONObject register(JSONObject rq) throws JSONException {
		String name = (rq.optString("Pr_First").trim() + " " + rq.optString("Pr_Last").trim()).trim();
		if (rq.optString("Pr_First").trim().isEmpty()) {
			return new JSONObject().put("Pr_ID", 0);
		}
		int id = Data.nextId(data.persons, "PrId");
		StringBuilder address = new StringBuilder();
		for (String key : new String[]{"Pr_Address", "Pr_Address1", "Pr_Address2"}) {
			String part = rq.optString(key).trim();
			address.append(address.length() > 0 && !part.isEmpty() ? ", " : "").append(part);
		}
		JSONObject p = new JSONObject().put("PrId", id).put("Name", name).put("Mobile", rq.optString("Pr_Cell"))
				.put("Address", address.toString()).put("AreaId", rq.optInt("Pr_CityId")).put("GPS_Loc", "")
				.put("RegDate", LocalDate.now().format(DAY)).put("CreatedBy", rq.optInt("CreatedBy"))
				.put("Remarks", rq.optString("pr_Remarks"));
		for (String key : new String[]{"Brn_ID", "Pr_Honor", "Pr_So", "Pr_Gender", "Pr_DOB", "Pr_Age", "Pr_Pin", "Pr_Email"}) {
			p.put(key, rq.opt(key));
		}
		data.persons.add(p);
		return new JSONObject().put("Pr_ID", id);
	}

	/** The agent's registered members, by name part and registration dates (dd/MM/yyyy, either may be blank). */
	private JSONArray memberList(JSONObject rq) throws JSONException {
		int agent = rq.optInt("CollAgntId");
		String name = rq.optString("PersonName").trim().toLowerCase(Locale.ROOT);
		LocalDate from = date(rq.optString("FromDate"), "d/M/yyyy"), to = date(rq.optString("ToDate"), "d/M/yyyy");
		JSONArray out = new JSONArray();
		for (JSONObject p : data.persons) {
			LocalDate day = date(p.optString("RegDate"), "d/M/yyyy");
			if (day != null && (agent == 0 || p.optInt("CreatedBy") == agent)
					&& p.optString("Name").toLowerCase(Locale.ROOT).contains(name)
					&& (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to))) {
				JSONObject area = Data.byId(data.areas, "ID", p.optInt("AreaId"));
				String remarks = p.optString("Remarks");
				out.put(new JSONObject().put("Name", p.optString("Name"))
						.put("Place", area == null ? p.optString("Address") : area.optString("Name"))
						.put("Cell", p.optString("Mobile"))
						.put("Activity", "Registered " + p.optString("RegDate") + (remarks.isEmpty() ? "" : ": " + remarks)));
			}
		}
		return out;
	}

	// ---- helpers ----

	private static JSONObject in(JSONObject body, String wrapper) {
		JSONObject inner = body.optJSONObject(wrapper);
		return inner == null ? new JSONObject() : inner;
	}

	/** The date in the text, or null when it is blank or not in the pattern. */
	private static LocalDate date(String text, String pattern) {
		try {
			return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
