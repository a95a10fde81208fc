// Test/start replacement for the app's backend (stubs/server): the doctor's own data (profile, voice
// introduction and welcome, avatar, QR code, my page, specialty tags, statistics, settings) and the
// list of other doctors.
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Api.Req;

public class Doctor implements Api.Area {

	private final Store s;

	Doctor(Store s) {
		this.s = s;
	}

	@Override
	public JSONObject handle(String path, Req r) {
		switch (path) {
		case "user/searchDrInfo":
			JSONObject d = s.doctor(r.id("did"));
			return Api.ok("查询成功", Api.obj("doctor", Api.obj("uid", d.get("uid"), "nickname", d.get("nickname"), "title", d.get("title"),
					"sex", d.get("sex"), "picture", d.get("picture"), "speciality", d.get("speciality"), "introduction", d.get("introduction"),
					"hospital", d.get("hospital"), "age", d.get("age"))));
		case "user/updateUser":
			return update(r);
		case "user/changeAudioByBase64ConvertIntoMp3":
			return Api.ok("上传成功", Api.obj("audio", upload(r, "did", "audio", "audio")));
		case "user/changeSelectedAudioByBase64ConvertIntoMp3":
			return Api.ok("上传成功", Api.obj("selectedaudio", upload(r, "did", "selectedaudio", "welcome")));
		case "user/changePictureByBase64":
			return Api.ok("头像修改成功", Api.obj("picture", upload(r, "uid", "picture", "avatar")));
		case "user/getQuickResponseCode":
			d = s.doctor(r.id("did"));
			if (d.get("codeUrl") == null) {
				d.put("codeUrl", qrCode(d.getString("uid")));
			}
			return Api.ok("查询成功", Api.obj("quickResponseCode", Api.obj("realName", d.get("nickname"), "hospital", d.get("hospital"),
					"codeUrl", d.get("codeUrl"))));
		case "doctor/myPage":
			return myPage(r.id("did"));
		case "doctor/selectAllSpecialtyTag":
			JSONArray tags = new JSONArray();
			for (JSONObject t : s.rows("tags", "did", s.doctor(r.id("did")).get("uid"))) {
				tags.add(Api.obj("sid", t.get("sid"), "specialtyTag", t.get("specialtyTag")));
			}
			return Api.ok("查询成功", Api.obj("doctorSpecialty", tags));
		case "doctor/addSpecialtyTag":
			return addTag(r);
		case "doctor/deleteSpecialtyTag":
			s.table("tags").remove(s.need("tags", "sid", r.id("sid"), "标签不存在"));
			return Api.ok("删除成功", null);
		case "doctor/myStatistics":
			return statistics(r.id("did"));
		case "doctor/doctorsDoctorList":
			long did = r.id("did");
			JSONArray list = new JSONArray();
			for (JSONObject u : s.rows("users", "pass", "1")) {
				if (u.getIntValue("type") != 1 && u.getLongValue("uid") != did) {
					list.add(Api.obj("id", u.get("uid"), "nickname", u.get("nickname"), "picture", u.get("picture"),
							"sex", u.getString("sex"), "hospital", u.get("hospital"), "title", u.get("title")));
				}
			}
			return Api.ok("查询成功", Api.obj("doctorList", list));
		case "setting/searchDoctorSetting":
			d = s.doctor(r.id("did"));
			return Api.ok("查询成功", Api.obj("setting", Api.obj("autoupdate", d.get("autoupdate"), "push", d.get("push"))));
		case "setting/saveDoctorSetting":
			d = s.doctor(r.id("did"));
			for (String k : new String[] { "autoupdate", "push" }) {
				String v = r.get(k);
				if (v != null && !v.equals("0") && !v.equals("1")) {
					throw new Api.Fail("设置有误");
				}
				if (v != null) {
					d.put(k, v);
				}
			}
			return Api.ok("保存成功", null);
		default:
			return null;
		}
	}

	/** Updates the fields that are sent (the intro editor sends only id and introduction). */
	private JSONObject update(Req r) {
		JSONObject d = s.doctor(r.id("id"));
		if (r.params.containsKey("nickname") && r.get("nickname") == null) {
			throw new Api.Fail("姓名不能为空");
		}
		for (String k : new String[] { "nickname", "hospital", "title", "introduction", "speciality" }) {
			if (r.params.containsKey(k)) {
				d.put(k, r.params.get(k).trim());
			}
		}
		try {
			for (String k : new String[] { "sex", "age" }) {
				if (r.get(k) != null) {
					d.put(k, Integer.parseInt(r.get(k).trim()));
				}
			}
		} catch (NumberFormatException e) {
			throw new Api.Fail("资料格式有误");
		}
		return Api.ok("修改成功", null);
	}

	/** Keeps a Base64 upload as the user's file field and returns its URL. */
	private String upload(Req r, String idKey, String field, String prefix) {
		JSONObject u = s.user(r.id(idKey));
		byte[] data;
		try {
			data = Base64.getMimeDecoder().decode(r.need("base64Code"));
		} catch (IllegalArgumentException e) {
			throw new Api.Fail("文件格式有误，上传失败");
		}
		if (data.length == 0) {
			throw new Api.Fail("文件为空，上传失败");
		}
		String ext = r.get("extension") == null ? "bin" : r.get("extension").replaceAll("[^A-Za-z0-9]", "");
		String url = s.saveFile(prefix + u.get("uid"), ext, data);
		u.put(field, url);
		return url;
	}

	/** A QR code PNG that encodes the doctor's id, kept under /files/ (made once per doctor); returns its URL. */
	private String qrCode(String uid) {
		try {
			BitMatrix m = new QRCodeWriter().encode(uid, BarcodeFormat.QR_CODE, 240, 240);
			BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
			for (int y = 0; y < m.getHeight(); y++) {
				for (int x = 0; x < m.getWidth(); x++) {
					img.setRGB(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			return s.saveFile("qrcode" + uid, "png", png.toByteArray());
		} catch (WriterException | IOException e) {
			throw new Api.Fail("二维码生成失败");
		}
	}

	private JSONObject myPage(long did) {
		JSONObject d = s.doctor(did);
		String intro = d.getString("introduction");
		return Api.ok("查询成功", Api.obj("realName", d.get("nickname"), "department", d.get("department"), "title", d.get("title"),
				"hospitalName", d.get("hospital"), "score", s.score(did), "postCount", s.rows("posts", "authorId", did).size(),
				"introduction", intro == null ? "" : intro, "picture", d.get("picture")));
	}

	private JSONObject addTag(Req r) {
		long did = s.doctor(r.id("did")).getLongValue("uid");
		String text = r.need("specialtyTag").trim();
		for (JSONObject t : s.rows("tags", "did", did)) {
			if (t.getString("specialtyTag").equals(text)) {
				throw new Api.Fail("该标签已添加");
			}
		}
		if (s.rows("tags", "did", did).size() >= 5) {
			throw new Api.Fail("最多添加5个标签");
		}
		long sid = s.newId();
		s.insert("tags", Api.obj("sid", sid, "did", did, "specialtyTag", text));
		return Api.ok("添加成功", Api.obj("sid", sid));
	}

	private JSONObject statistics(long did) {
		s.doctor(did);
		int vip = 0;
		for (JSONObject rel : s.rows("relations", "did", did)) {
			if (Store.active(rel)) {
				vip++;
			}
		}
		return Api.ok("查询成功", Api.obj("createDate", System.currentTimeMillis(), "score", s.score(did), "vipCount", vip,
				"postCount", s.rows("posts", "authorId", did).size(), "followUpCount", s.rows("followUps", "did", did).size()));
	}
}
