// Test/start replacement for the app's backend (stubs/server): accounts (login, register with an SMS
// code, password reset and change) and the IM calls (token, user list, user type).
package backend;

import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Api.Req;

public class Account implements Api.Area {

	private final Store s;
	/** SMS codes by phone (no SMS is sent: the code is printed on the console and tests read it with code()). */
	private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/** Phones whose reset code was checked, until the new password is set. */
	private final Set<String> verified = new HashSet<String>();
	private final Random random = new Random();

	Account(Store s) {
		this.s = s;
	}

	/** The SMS code last sent to the phone and not yet used, or null. */
	public static String code(String phone) {
		return codes.get(phone);
	}

	@Override
	public JSONObject handle(String path, Req r) {
		switch (path) {
		case "log/drLogin":
			return login(r);
		case "account/registercaptcha":
			if (s.row("users", "phone", phone(r)) != null) {
				throw new Api.Fail("该手机号已注册");
			}
			return sendCode(phone(r));
		case "account/register":
			return register(r);
		case "account/captcha":
			s.need("users", "phone", phone(r), "该手机号未注册");
			return sendCode(phone(r));
		case "account/testCaptcha":
			checkCode(phone(r), r.get("captcha"));
			verified.add(phone(r));
			return Api.ok("验证成功", new JSONObject());
		case "account/modifyPassword":
			if (!verified.contains(phone(r))) {
				throw new Api.Fail("请先验证手机号");
			}
			s.need("users", "phone", phone(r), "该手机号未注册").put("password", password(r.get("password")));
			verified.remove(phone(r));
			return Api.ok("密码修改成功", new JSONObject());
		case "account/changePasswordByUid":
			return changePassword(r);
		case "im/getToken":
			return token(r);
		case "user/getAllUserAndDoctor":
			JSONArray users = new JSONArray();
			for (JSONObject u : s.rows("users", null, null)) {
				users.add(Api.obj("id", u.get("uid"), "type", u.get("type"), "nickname", u.get("nickname"), "picture", u.get("picture")));
			}
			return Api.ok("查询成功", Api.obj("users", users));
		case "user/checkType":
			return Api.ok("查询成功", Api.obj("type", s.user(r.id("uid")).getString("type")));
		default:
			return null;
		}
	}

	private static String phone(Req r) {
		String p = r.need("username").trim();
		if (!p.matches("1\\d{10}")) {
			throw new Api.Fail("手机号码格式不正确");
		}
		return p;
	}

	private static String password(String p) {
		if (p == null || p.length() < 6) {
			throw new Api.Fail("密码不能少于6位");
		}
		return p;
	}

	private JSONObject sendCode(String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(phone, code);
		System.out.println("[backend] SMS code for " + phone + ": " + code);
		return Api.ok("验证码已发送", new JSONObject());
	}

	private void checkCode(String phone, String code) {
		if (!codes.containsKey(phone)) {
			throw new Api.Fail("请先获取验证码");
		}
		if (!codes.get(phone).equals(code)) {
			throw new Api.Fail("验证码错误");
		}
		codes.remove(phone);
	}

	/** The data the app keeps as its account (LoginReponseEntity). */
	private static JSONObject account(JSONObject u) {
		long uid = u.getLongValue("uid");
		JSONObject info = Api.obj("uid", uid, "username", u.get("phone"), "nickname", u.get("nickname"), "picture", u.get("picture"),
				"type", u.get("type"), "sex", u.get("sex"), "title", u.get("title"), "hospital", u.get("hospital"));
		return Api.obj("userinfo", info, "doctorinfo", Api.obj("did", uid, "nickname", u.get("nickname"), "picture", u.get("picture")),
				"accountinfo", Api.obj("uid", uid, "username", u.get("phone")), "doctorGuideMapMark", u.getString("guideMark"));
	}

	private JSONObject login(Req r) {
		JSONObject u = s.row("users", "phone", r.need("username").trim());
		if (u == null) {
			throw new Api.Fail("该账号未注册");
		}
		if (u.getIntValue("type") == 1) {
			throw new Api.Fail("该账号不是医生账号");
		}
		if (!u.getString("password").equals(r.get("password"))) {
			throw new Api.Fail("密码错误");
		}
		// pass: 1 approved; 2 under review and 3 refused open the qualification screen
		String pass = u.getString("pass");
		if ("1".equals(pass)) {
			return Api.ok("登录成功", account(u));
		}
		JSONObject answer = Api.fail("2".equals(pass) ? "您的账号正在审核中，请耐心等待" : "您的资质审核未通过，请重新提交资料");
		JSONObject data = account(u);
		data.put("pass", pass);
		answer.put("data", data);
		return answer;
	}

	private JSONObject register(Req r) {
		String phone = phone(r);
		if (s.row("users", "phone", phone) != null) {
			throw new Api.Fail("该手机号已注册");
		}
		String type = r.get("atype");
		if (!"2".equals(type) && !"4".equals(type)) {
			throw new Api.Fail("请选择身份");
		}
		String password = password(r.get("password"));
		checkCode(phone, r.get("captcha"));
		// a new account waits for its qualification to be submitted and reviewed
		JSONObject u = s.insert("users", Api.obj("uid", s.newId(), "type", Integer.parseInt(type), "phone", phone, "password", password,
				"pass", "2", "nickname", "", "picture", "", "sex", 1, "title", "", "hospital", "", "department", "", "introduction", "",
				"speciality", "", "autoupdate", "1", "push", "1", "guideMark", "0", "createdAt", System.currentTimeMillis()));
		return Api.ok("注册成功", account(u));
	}

	private JSONObject changePassword(Req r) {
		JSONObject u = s.user(r.id("uid"));
		if (!u.getString("password").equals(r.get("password"))) {
			throw new Api.Fail("原密码错误");
		}
		String p = password(r.get("newpassword"));
		if (p.equals(u.getString("password"))) {
			throw new Api.Fail("新密码不能与原密码相同");
		}
		u.put("password", p);
		return Api.ok("密码修改成功", null);
	}

	private JSONObject token(Req r) {
		JSONObject u = s.user(r.id("userId"));
		if (u.getString("token") == null) {
			u.put("token", UUID.randomUUID().toString());
		}
		return Api.ok("获取成功", Api.obj("token", u.getString("token")));
	}
}
