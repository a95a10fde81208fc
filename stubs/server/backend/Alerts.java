// Test/start replacement for the app's backend (stubs/server): the alerts tab. Abnormal values are the
// blood-sugar readings of the last 7 days outside the patient's target ranges; each keeps a handled flag.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Api.Req;

public class Alerts implements Api.Area {

	private final Store s;

	Alerts(Store s) {
		this.s = s;
	}

	@Override
	public JSONObject handle(String path, Req r) {
		switch (path) {
		case "record/getAbnormalUser":
			return users(s.doctor(r.id("did")).getLongValue("uid"));
		case "record/getAbnormalData":
			JSONObject u = s.patient(r.id("uid"));
			JSONArray list = new JSONArray();
			for (JSONObject b : abnormal(u.getLongValue("uid"))) {
				list.add(Api.obj("id", b.get("id"), "recorddate", b.get("at"), "mark", b.getString("mark"), "status", s.status(b),
						"bgvalue", Api.dec(b.getDoubleValue("bgvalue")), "note", b.get("note")));
			}
			return Api.ok("查询成功", Api.obj("uid", u.get("uid"), "nickname", u.get("nickname"), "picture", u.get("picture"),
					"done", done(abnormal(u.getLongValue("uid"))), "sex", u.getString("sex"), "age", u.getString("age"),
					"mobile", u.getString("mobile"), "diabetes", list));
		case "record/changeAbnormalDataState":
			List<JSONObject> values = abnormal(s.patient(r.id("uid")).getLongValue("uid"));
			if (values.isEmpty()) {
				throw new Api.Fail("该患者没有异常数据");
			}
			for (JSONObject b : values) {
				b.put("handled", true);
			}
			return Api.ok("处理完成", Api.obj("done", true));
		default:
			return null;
		}
	}

	/** The patient's abnormal readings of the last 7 days, newest first. */
	private List<JSONObject> abnormal(long uid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject b : s.between("bloodSugar", uid, Api.day(-6), Api.day(1))) {
			if (s.status(b) != null) {
				out.add(b);
			}
		}
		return Store.sorted(out, "at", false);
	}

	private static boolean done(List<JSONObject> values) {
		for (JSONObject b : values) {
			if (!b.getBooleanValue("handled")) {
				return false;
			}
		}
		return true;
	}

	/** The doctor's patients with abnormal readings, the latest first. */
	private JSONObject users(long did) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject rel : s.rows("relations", "did", did)) {
			JSONObject u = s.user(rel.getLongValue("uid"));
			List<JSONObject> values = abnormal(u.getLongValue("uid"));
			if (values.isEmpty()) {
				continue;
			}
			Set<String> marks = new LinkedHashSet<String>();
			for (JSONObject b : values) {
				marks.add(b.getString("mark"));
			}
			// type "1": abnormal blood sugar
			rows.add(Api.obj("uid", u.get("uid"), "nickname", u.get("nickname"), "picture", u.get("picture"), "done", done(values),
					"lastAbnormalTime", values.get(0).get("at"), "diabetes", Api.obj("marks", marks, "type", "1")));
		}
		return Api.ok("查询成功", Api.obj("users", Store.sorted(rows, "lastAbnormalTime", false)));
	}
}
