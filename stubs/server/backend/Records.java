// Test/start replacement for the app's backend (stubs/server): a patient's records (blood sugar by day
// and week, blood pressure, medication, insulin, blood lipids), blood-sugar target ranges, lab sheets
// with their comments, and the record-table web page.
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Api.Req;

public class Records implements Api.Area {

	private static final String[] RANGE = { "lowFasting", "highFasting", "lowAc", "highAc", "lowPc", "highPc" };
	private static final String[] MARKS = { "早餐前", "早餐后2h", "午餐前", "午餐后2h", "晚餐前", "晚餐后2h", "睡前" };
	private final Store s;

	Records(Store s) {
		this.s = s;
	}

	@Override
	public JSONObject handle(String path, Req r) {
		switch (path) {
		case "record/getDiabetesRecordByDate":
			return list(r, "bloodSugar", "diabetesRecord", 0, "mark", "bgvalue", "note");
		case "record/getDiabetesRecordByWeek":
			return list(r, "bloodSugar", "diabetesRecord", -6, "mark", "bgvalue", "note");
		case "record/getBpRecordByDate":
			return list(r, "bloodPressure", "BasBp", 0, "sbp", "dbp", "pulse", "note");
		case "record/newGetMedicationRecordByDate":
			return list(r, "medication", "BasMedication", 0, "name", "dose", "mark", "note");
		case "record/newGetInsulinRecordByDate":
			// the app reads insulin under the same key as medication
			return list(r, "insulin", "BasMedication", 0, "name", "dose", "mark", "hour", "note");
		case "record/searchBloodFatByUid":
			List<JSONObject> fats = Store.sorted(s.rows("bloodFat", "uid", s.patient(r.id("uid")).get("uid")), "at", false);
			if (fats.isEmpty()) {
				return Api.ok("暂无血脂数据", null);
			}
			JSONObject f = fats.get(0);
			return Api.ok("查询成功", Api.obj("tg", f.getString("tg"), "tc", f.getString("tc"), "hdlc", f.getString("hdlc"),
					"ldlc", f.getString("ldlc"), "recorddate", f.get("at")));
		case "standard/searchBgStandardByUid":
			JSONObject st = s.standard(s.patient(r.id("uid")).getLongValue("uid"));
			JSONObject data = new JSONObject(true);
			for (String k : RANGE) {
				data.put(k, st.getFloatValue(k));
			}
			return Api.ok("查询成功", data);
		case "standard/setBgStandardByDoctor":
			return setStandard(r);
		case "record/searchLaboratorySheet":
			JSONArray sheets = new JSONArray();
			for (JSONObject l : Store.sorted(s.rows("sheets", "uid", s.patient(r.id("uid")).get("uid")), "at", false)) {
				sheets.add(Api.obj("lid", l.get("lid"), "uid", l.get("uid"), "type", l.getString("type"), "addDate", l.get("at"),
						"imageCount", l.getJSONArray("images").size(), "note", l.get("note")));
			}
			return Api.ok("查询成功", sheets);
		case "record/searchLaboratorySheetByLidWithComment":
			return sheet(r.id("lid"));
		case "record/commentLaboratorySheet":
			JSONObject sheet = s.need("sheets", "lid", r.id("lid"), "化验单不存在");
			s.user(r.id("uid"));
			sheet.getJSONArray("comments").add(Api.obj("uid", r.id("uid"), "comment", r.need("comment").trim(),
					"at", System.currentTimeMillis()));
			return Api.ok("评论成功", null);
		case "record/deleteLaboratorySheetByLid":
			s.table("sheets").remove(s.need("sheets", "lid", r.id("lid"), "化验单不存在"));
			return Api.ok("删除成功", null);
		default:
			return null;
		}
	}

	/** The patient's rows of table on the day of recorddate (and fromDay days before it), oldest first. */
	private JSONObject list(Req r, String table, String key, int fromDay, String... fields) {
		long uid = s.patient(r.id("uid")).getLongValue("uid");
		long day = Api.dayStart(Api.time(r.need("recorddate")));
		long from = Api.dayStart(day + fromDay * Api.DAY + 12 * 3600000L);
		long to = Api.dayStart(day + 30 * 3600000L);
		JSONArray rows = new JSONArray();
		for (JSONObject row : s.between(table, uid, from, to)) {
			JSONObject o = Api.obj("id", row.get("id"), "uid", uid, "recorddate", row.get("at"));
			for (String f : fields) {
				o.put(f, row.get(f));
			}
			rows.add(o);
		}
		return Api.ok("查询成功", Api.obj(key, rows));
	}

	private JSONObject setStandard(Req r) {
		s.doctor(r.id("doid"));
		long uid = s.patient(r.id("uid")).getLongValue("uid");
		JSONObject st = Api.obj("uid", uid);
		try {
			for (String k : RANGE) {
				st.put(k, Double.parseDouble(r.need(k).trim()));
			}
		} catch (NumberFormatException e) {
			throw new Api.Fail("请输入正确的血糖值");
		}
		for (int i = 0; i < RANGE.length; i += 2) {
			if (st.getDoubleValue(RANGE[i]) >= st.getDoubleValue(RANGE[i + 1])) {
				throw new Api.Fail("血糖范围的下限应小于上限");
			}
		}
		JSONObject old = s.row("standards", "uid", uid);
		if (old != null) {
			s.table("standards").remove(old);
		}
		s.insert("standards", st);
		return Api.ok("保存成功", null);
	}

	private JSONObject sheet(long lid) {
		JSONObject l = s.need("sheets", "lid", lid, "化验单不存在");
		JSONArray urls = new JSONArray(), comments = new JSONArray();
		for (Object url : l.getJSONArray("images")) {
			urls.add(Api.obj("url", url));
		}
		for (Object o : l.getJSONArray("comments")) {
			JSONObject c = (JSONObject) o;
			comments.add(Api.obj("uidRealname", s.user(c.getLongValue("uid")).get("nickname"), "comment", c.get("comment")));
		}
		// the screen shows "暂无备注" for the text "null"
		return Api.ok("查询成功", Api.obj("lid", lid, "urls", urls, "type", l.getIntValue("type"),
				"note", l.get("note") == null ? "null" : l.get("note"), "commentViews", comments));
	}

	/** The record table (/view/record/list1/{uid}/{yyyyMMdd}/{yyyyMMdd}): blood sugar by day and meal. */
	String page(String rest) {
		String[] p = rest.split("/");
		JSONObject u = p.length < 3 ? null : s.row("users", "uid", p[0]);
		if (u == null || !p[1].matches("\\d{8}") || !p[2].matches("\\d{8}")) {
			return "<html><body><p>没有找到记录</p></body></html>";
		}
		long from = Api.time(p[1].substring(0, 4) + "-" + p[1].substring(4, 6) + "-" + p[1].substring(6));
		long to = Api.dayStart(Api.time(p[2].substring(0, 4) + "-" + p[2].substring(4, 6) + "-" + p[2].substring(6)) + 30 * 3600000L);
		StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>血糖记录</title></head><body><h3>")
				.append(u.getString("nickname")).append(" 血糖记录 (mmol/L)</h3><table border=\"1\"><tr><th>日期</th>");
		for (String m : MARKS) {
			h.append("<th>").append(m).append("</th>");
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		List<JSONObject> rows = s.between("bloodSugar", u.getLongValue("uid"), from, to);
		for (long day = from; day < to; day = Api.dayStart(day + 30 * 3600000L)) {
			String[] cells = new String[MARKS.length];
			boolean any = false;
			for (JSONObject b : rows) {
				int mark = b.getIntValue("mark");
				if (Api.dayStart(b.getLongValue("at")) == day && mark >= 1 && mark <= 7) {
					cells[mark - 1] = Api.dec(b.getDoubleValue("bgvalue"));
					any = true;
				}
			}
			if (any) {
				h.append("</tr><tr><td>").append(f.format(new Date(day))).append("</td>");
				for (String c : cells) {
					h.append("<td>").append(c == null ? "" : c).append("</td>");
				}
			}
		}
		return h.append("</tr></table></body></html>").toString();
	}
}
