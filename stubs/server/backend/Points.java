// Test/start replacement for the app's backend (stubs/server): a doctor's points (earned from the
// services patients buy) and the payout account a doctor submits to cash them out.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Api.Req;

public class Points implements Api.Area {

	private final Store s;

	Points(Store s) {
		this.s = s;
	}

	@Override
	public JSONObject handle(String path, Req r) {
		switch (path) {
		case "service/doctorViewScore":
			long did = s.doctor(r.id("did")).getLongValue("uid");
			JSONArray records = new JSONArray();
			for (JSONObject p : Store.sorted(s.rows("scores", "did", did), "at", false)) {
				records.add(Api.obj("buyDate", p.get("at"), "uid", p.get("uid"), "nickname", s.user(p.getLongValue("uid")).get("nickname"),
						"serviceWeek", p.getIntValue("serviceWeek"), "useScore", p.getIntValue("useScore")));
			}
			return Api.ok("查询成功", Api.obj("score", s.score(did), "serviceRecords", records));
		case "service/doctorSubmitPayAccount":
			return submit(r);
		default:
			return null;
		}
	}

	/** Keeps the payout request: a bank card (bankCode 1..13 and its number) or an Alipay account. */
	private JSONObject submit(Req r) {
		long did = s.doctor(r.id("uid")).getLongValue("uid");
		JSONObject request = Api.obj("id", s.newId(), "did", did, "score", s.score(did), "at", System.currentTimeMillis());
		if (r.get("alipayNo") != null) {
			request.put("alipayNo", r.get("alipayNo").trim());
		} else {
			int bank = (int) r.id("bankCode");
			String no = r.need("bankNo").replace(" ", "");
			if (bank < 1 || bank > 13) {
				throw new Api.Fail("请选择银行");
			}
			if (!no.matches("\\d{12,19}")) {
				throw new Api.Fail("银行卡号有误");
			}
			request.put("bankCode", bank);
			request.put("bankNo", no);
		}
		s.insert("payAccounts", request);
		return Api.ok("提交成功，我们将尽快为您处理", null);
	}
}
