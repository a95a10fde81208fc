// Test/start replacement for the app's backend (stubs/server): follow-ups a doctor sets for patients
// (future and past lists by page, one follow-up, adding one).
package backend;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Api.Req;

public class FollowUps implements Api.Area {

	/** Small pages, so that the seed's few follow-ups already span pages. */
	private static final int PAGE = 2;
	private static final String[] PURPOSES = { "做检查", "配药", "用药指导", "并发症筛查", "活动通知" };
	private final Store s;

	FollowUps(Store s) {
		this.s = s;
	}

	@Override
	public JSONObject handle(String path, Req r) {
		switch (path) {
		case "follow/up/doctorFollowUpListByPage/future":
			return page(r, true);
		case "follow/up/doctorFollowUpListByPage/past":
			return page(r, false);
		case "follow/up/selectById":
			JSONObject f = s.need("followUps", "id", r.id("id"), "随访不存在");
			return Api.ok("查询成功", Api.obj("followUpRecordView", Api.obj("id", f.get("id"), "purpose", f.get("purpose"),
					"purposeTime", f.get("at"), "userNickname", s.user(f.getLongValue("uid")).get("nickname"),
					"aheadOfTime", f.get("aheadOfTime"), "note", f.get("note"), "warnDoctor", f.get("warnDoctor"), "warnUser", f.get("warnUser"))));
		case "follow/up/doctorSetFollowUp":
			return add(r);
		default:
			return null;
		}
	}

	/**
	 * Future follow-ups (from now on) or past ones, PAGE a page: future pages run from the nearest on,
	 * past pages from the latest back; each page is sorted by time, oldest first, as the screen stacks them.
	 */
	private JSONObject page(Req r, boolean future) {
		long did = s.doctor(r.id("did")).getLongValue("uid");
		int page = r.get("currentPage") == null ? 1 : (int) r.id("currentPage");
		long now = System.currentTimeMillis();
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject f : s.rows("followUps", "did", did)) {
			if (f.getLongValue("at") >= now == future) {
				all.add(f);
			}
		}
		Store.sorted(all, "at", future);
		List<JSONObject> part = all.subList(Math.min(all.size(), (page - 1) * PAGE), Math.min(all.size(), page * PAGE));
		JSONArray views = new JSONArray();
		for (JSONObject f : Store.sorted(new ArrayList<JSONObject>(part), "at", true)) {
			JSONObject u = s.user(f.getLongValue("uid"));
			// tag: 1 today, 2 tomorrow, 3 the day after, 0 any other day
			long days = Math.round((Api.dayStart(f.getLongValue("at")) - Api.day(0)) / (double) Api.DAY);
			views.add(Api.obj("id", f.get("id"), "purposeTime", f.get("at"), "tag", days >= 0 && days <= 2 ? String.valueOf(days + 1) : "0",
					"uid", u.get("uid"), "userPicture", u.get("picture"), "userNickname", u.get("nickname"), "purpose", f.get("purpose")));
		}
		JSONObject data = Api.obj("totalPage", (all.size() + PAGE - 1) / PAGE, "currentPage", page);
		// an empty page leaves the list out: the screen reads its absence as "nothing (more)"
		if (!views.isEmpty()) {
			data.put("followUpRecordViews", views);
		}
		return Api.ok("查询成功", data);
	}

	private JSONObject add(Req r) {
		long did = s.doctor(r.id("did")).getLongValue("uid");
		if (r.get("uid") == null) {
			throw new Api.Fail("请选择患者");
		}
		long uid = s.patient(r.id("uid")).getLongValue("uid");
		String purpose = r.get("purpose");
		boolean known = false;
		for (String p : PURPOSES) {
			known |= p.equals(purpose);
		}
		if (!known) {
			throw new Api.Fail("请选择目的");
		}
		long at = Api.time(r.need("purposeTime"));
		String warnDoctor = "1".equals(r.get("warnDoctor")) ? "1" : "0";
		String warnUser = "1".equals(r.get("warnUser")) ? "1" : "0";
		String ahead = r.get("aheadOfTime");
		if (ahead == null && (warnDoctor.equals("1") || warnUser.equals("1"))) {
			throw new Api.Fail("请设置提醒时间");
		}
		String note = r.params.get("note");
		s.insert("followUps", Api.obj("id", s.newId(), "did", did, "uid", uid, "purpose", purpose, "at", at,
				"aheadOfTime", ahead == null ? 0 : (int) r.id("aheadOfTime"), "warnDoctor", warnDoctor, "warnUser", warnUser,
				"note", note == null ? "" : note.trim()));
		return Api.ok("设置成功", null);
	}
}
