// Test/start replacement for the app's backend (stubs/server): a doctor's patients (relations with a
// service period and a note), patient profiles, and the service applications patients send.
package backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Api.Req;

public class Patients implements Api.Area {

	private final Store s;

	Patients(Store s) {
		this.s = s;
	}

	@Override
	public JSONObject handle(String path, Req r) {
		switch (path) {
		case "service/searchApplicantCount":
			int count = 0;
			for (JSONObject a : s.rows("applications", "did", s.doctor(r.id("did")).get("uid"))) {
				if (a.getIntValue("type") == 1) {
					count++;
				}
			}
			return Api.ok("查询成功", Api.obj("count", String.valueOf(count)));
		case "service/searchApplyService":
			return applications(s.doctor(r.id("did")).getLongValue("uid"));
		case "service/doctorCheckUsers/v1":
			return check(r);
		case "service/giveUserService":
			return give(r);
		case "service/doctorsUserList":
			return patients(s.doctor(r.id("did")).getLongValue("uid"));
		case "service/doctorDeleteUser":
			JSONObject rel = s.need("relations", "id", r.id("id"), "该患者已不在列表中");
			if (Store.active(rel)) {
				throw new Api.Fail("该患者正在服务中，不能删除");
			}
			s.table("relations").remove(rel);
			return Api.ok("删除成功", null);
		case "user/ifTheUserBelongsToDoctor":
			if (s.relation(r.id("did"), s.patient(r.id("uid")).getLongValue("uid")) == null) {
				throw new Api.Fail("该患者不属于您");
			}
			return Api.ok("该患者属于您", null);
		case "user/searchUserDetails/v1":
			return details(r);
		case "service/doctorNoteUser":
			if (r.get("id") == null) {
				// opened from a chat or an alert: there is no relation to keep the note on
				return Api.ok("未保存备注", null);
			}
			String note = r.params.get("note");
			s.need("relations", "id", r.id("id"), "该患者已不在列表中").put("note", note == null ? "" : note.trim());
			return Api.ok("备注已保存", null);
		case "user/searchUserSimple":
		case "user/searchUserDetailedInfo":
			JSONObject u = s.patient(r.id("uid"));
			JSONObject info = new JSONObject(true);
			for (String k : new String[] { "nickname", "picture", "sex", "age", "height", "weight", "diabetestype", "diabetesduration" }) {
				// these screens skip a value whose text is "null"
				info.put(k, u.get(k) == null ? "null" : u.get(k));
			}
			return Api.ok("查询成功", Api.obj("userInfo", info));
		default:
			return null;
		}
	}

	private JSONObject applications(long did) {
		JSONArray wait = new JSONArray(), agree = new JSONArray(), refuse = new JSONArray();
		for (JSONObject a : Store.sorted(s.rows("applications", "did", did), "at", false)) {
			JSONObject u = s.user(a.getLongValue("uid"));
			JSONObject row = Api.obj("id", a.get("id"), "uid", a.get("uid"), "type", a.get("type"), "nickname", u.get("nickname"),
					"picture", u.get("picture"), "serviceWeek", a.get("serviceWeek"));
			int type = a.getIntValue("type");
			(type == 2 ? agree : type == 3 ? refuse : wait).add(row);
		}
		return Api.ok("查询成功", Api.obj("waitUser", wait, "agreeUser", agree, "refuseUser", refuse));
	}

	/** Agree (type 2) or refuse (type 3) a waiting application. */
	private JSONObject check(Req r) {
		JSONObject a = s.need("applications", "id", r.id("id"), "申请不存在");
		String type = r.need("type");
		if (!type.equals("2") && !type.equals("3")) {
			throw new Api.Fail("操作有误");
		}
		if (a.getIntValue("type") != 1) {
			throw new Api.Fail(a.getIntValue("type") == 4 ? "该申请已过期" : "该申请已处理");
		}
		a.put("type", Integer.parseInt(type));
		if (type.equals("3")) {
			return Api.ok("已拒绝该申请", null);
		}
		long did = a.getLongValue("did"), uid = a.getLongValue("uid");
		grant(did, uid, a.getIntValue("serviceWeek"));
		// the patient pays for the service with points, which the doctor earns
		s.insert("scores", Api.obj("id", s.newId(), "did", did, "uid", uid, "serviceWeek", a.get("serviceWeek"),
				"useScore", a.getIntValue("useScore"), "at", System.currentTimeMillis()));
		return Api.ok("已同意该申请", null);
	}

	/** Creates or extends the service of (did, uid) by weeks. */
	private void grant(long did, long uid, int weeks) {
		JSONObject rel = s.relation(did, uid);
		if (rel == null) {
			rel = s.insert("relations", Api.obj("id", s.newId(), "did", did, "uid", uid, "note", "", "end", 0L));
		}
		long from = Math.max(rel.getLongValue("end"), System.currentTimeMillis());
		rel.put("end", from + weeks * 7L * Api.DAY);
	}

	/** Code 1: already under a service; 2: applying to another doctor; 3: given. */
	private JSONObject give(Req r) {
		long did = s.doctor(r.id("did")).getLongValue("uid");
		long uid = s.patient(r.id("uid")).getLongValue("uid");
		int weeks = (int) r.id("serviceWeek");
		if (weeks != 4 && weeks != 12 && weeks != 24) {
			throw new Api.Fail("请选择赠送时长");
		}
		String code = "3", msg = "监管服务赠送成功";
		for (JSONObject rel : s.rows("relations", "uid", uid)) {
			if (Store.active(rel)) {
				code = "1";
				msg = "该患者处于监管中，暂不能赠送服务";
			}
		}
		for (JSONObject a : s.rows("applications", "uid", uid)) {
			if (code.equals("3") && a.getIntValue("type") == 1 && a.getLongValue("did") != did) {
				code = "2";
				msg = "该患者正在申请其他医生的监管服务";
			}
		}
		if (code.equals("3")) {
			grant(did, uid, weeks);
		}
		JSONObject answer = Api.ok(msg, null);
		answer.put("code", code);
		return answer;
	}

	/** The doctor's patients, those in service first. */
	private JSONObject patients(long did) {
		List<JSONObject> in = new ArrayList<JSONObject>(), out = new ArrayList<JSONObject>();
		for (JSONObject rel : Store.sorted(s.rows("relations", "did", did), "id", true)) {
			JSONObject u = s.user(rel.getLongValue("uid"));
			long uid = u.getLongValue("uid");
			List<JSONObject> all = Store.sorted(s.rows("bloodSugar", "uid", uid), "at", false);
			JSONObject row = Api.obj("id", rel.get("id"), "uid", uid, "nickname", u.get("nickname"), "picture", u.get("picture"),
					"sex", u.getString("sex"), "age", u.getString("age"), "isEffective", Store.active(rel) ? "1" : "0",
					"diabetesduration", u.get("diabetesduration"), "bgvalue", all.isEmpty() ? null : Api.dec(all.get(0).getDoubleValue("bgvalue")),
					"dayCount", daysOnTarget(uid));
			(Store.active(rel) ? in : out).add(row);
		}
		in.addAll(out);
		return Api.ok("查询成功", Api.obj("userList", in));
	}

	/** Days of the last 7 with readings that all lie within range, or null without readings. */
	private String daysOnTarget(long uid) {
		List<JSONObject> week = s.between("bloodSugar", uid, Api.day(-6), Api.day(1));
		if (week.isEmpty()) {
			return null;
		}
		Set<Long> days = new HashSet<Long>(), missed = new HashSet<Long>();
		for (JSONObject b : week) {
			long day = Api.dayStart(b.getLongValue("at"));
			days.add(day);
			if (s.status(b) != null) {
				missed.add(day);
			}
		}
		days.removeAll(missed);
		return String.valueOf(days.size());
	}

	private JSONObject details(Req r) {
		JSONObject u = s.patient(r.id("uid"));
		JSONObject rel = s.relation(r.id("did"), u.getLongValue("uid"));
		JSONObject info = new JSONObject(true);
		for (String k : new String[] { "uid", "nickname", "picture", "sex", "age", "mobile", "height", "weight", "diabetestype",
				"diabetesduration", "otherdisease", "medications", "insulins", "complications" }) {
			info.put(k, u.get(k));
		}
		info.put("note", rel == null ? "" : rel.getString("note"));
		return Api.ok("查询成功", Api.obj("userInfo", info));
	}
}
