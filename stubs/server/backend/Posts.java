// Test/start replacement for the app's backend (stubs/server): health articles (posts) by category,
// a doctor's own posts, writing one with a cover picture (multipart), and a post's page (/view/post/{id}).
package backend;

import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Api.Req;

public class Posts implements Api.Area {

	private final Store s;

	Posts(Store s) {
		this.s = s;
	}

	@Override
	public JSONObject handle(String path, Req r) {
		switch (path) {
		case "post/getPostMainPage":
			// the subtitle of each category tile is its newest published title
			return Api.ok("查询成功", Api.obj("sportTitle", newest("1"), "dietTitle", newest("23"), "discoveryTitle", newest("4"),
					"complicationTitle", newest("5"), "medicationTitle", newest("6"), "zytyTitle", newest("7")));
		case "post/selectPostByType":
			return byType(type(r.get("postType")));
		case "post/doctorPostList":
			JSONObject d = s.doctor(r.id("did"));
			JSONArray posts = new JSONArray();
			for (JSONObject p : Store.sorted(s.rows("posts", "authorId", d.get("uid")), "at", false)) {
				posts.add(Api.obj("id", p.get("id"), "postTitle", p.get("postTitle"), "postAuthor", d.get("nickname"),
						"postAuthorTitle", d.get("title"), "pageViewCount", p.getIntValue("views"), "postPublishDate", p.get("at"),
						"pageStatus", p.getString("pageStatus"), "postThumbnail", p.get("thumbnail"), "postType", p.getString("postType")));
			}
			return Api.ok("查询成功", Api.obj("posts", posts));
		case "post/doctorUploadPostWithImage":
			return upload(r);
		default:
			return null;
		}
	}

	private static String type(String t) {
		if (t == null || !t.trim().matches("[1-7]")) {
			throw new Api.Fail("文章类型有误");
		}
		return t.trim();
	}

	private List<JSONObject> published(String types) {
		List<JSONObject> out = s.rows("posts", "pageStatus", "1");
		for (int i = out.size() - 1; i >= 0; i--) {
			if (!types.contains(out.get(i).getString("postType"))) {
				out.remove(i);
			}
		}
		return Store.sorted(out, "at", false);
	}

	private String newest(String types) {
		List<JSONObject> l = published(types);
		return l.isEmpty() ? "暂无文章" : l.get(0).getString("postTitle");
	}

	private JSONObject byType(String type) {
		JSONArray posts = new JSONArray(), banner = new JSONArray();
		for (JSONObject p : published(type)) {
			posts.add(Api.obj("id", p.get("id"), "postType", type, "postTitle", p.get("postTitle"), "postDescription", p.get("postDescription"),
					"storeUpCount", p.getIntValue("saves"), "postAuthor", s.user(p.getLongValue("authorId")).get("nickname"),
					"pageViewCount", p.getIntValue("views"), "postThumbnail", p.get("thumbnail"), "postPublishDate", p.get("at")));
			if (p.getBooleanValue("recommend")) {
				banner.add(Api.obj("id", p.get("id"), "postTitle", p.get("postTitle"), "postPreview", p.get("preview")));
			}
		}
		JSONObject data = Api.obj("posts", posts);
		// with nothing recommended the answer carries no banner list
		if (!banner.isEmpty()) {
			data.put("recommendPosts", banner);
		}
		return Api.ok("查询成功", data);
	}

	/** The page of a post, as the app's article screen loads it (/view/post/{id}). */
	String page(String id) {
		JSONObject p = id.matches("\\d+") ? s.row("posts", "id", id) : null;
		if (p == null) {
			return "<html><body><p>文章不存在</p></body></html>";
		}
		String thumbnail = p.getString("thumbnail");
		return "<html><head><meta charset=\"utf-8\"><title>" + html(p.getString("postTitle")) + "</title></head><body><h3>"
				+ html(p.getString("postTitle")) + "</h3><p>作者：" + html(s.user(p.getLongValue("authorId")).getString("nickname"))
				+ "</p>" + (thumbnail == null || thumbnail.isEmpty() ? "" : "<img src=\"" + thumbnail + "\" width=\"100%\">")
				+ "<p>" + html(p.getString("postContent")) + "</p></body></html>";
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A new post waits for review (pageStatus 2); its cover, if sent, is kept and served back. */
	private JSONObject upload(Req r) {
		long did = s.doctor(r.id("postAuthorId")).getLongValue("uid");
		String type = type(r.get("postType"));
		String title = r.need("postTitle").trim();
		String content = r.need("postContent").trim();
		String createType = "2".equals(r.get("postCreateType")) ? "2" : "1";
		byte[] cover = r.files.get("previewFile");
		String url = "";
		if (cover != null && cover.length > 0) {
			String name = r.fileNames.get("previewFile");
			String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).replaceAll("[^A-Za-z0-9]", "") : "png";
			url = s.saveFile("post", ext.isEmpty() ? "png" : ext, cover);
		}
		long id = s.newId();
		s.insert("posts", Api.obj("id", id, "authorId", did, "postType", type, "postTitle", title, "postContent", content,
				"postDescription", content.length() > 40 ? content.substring(0, 40) + "…" : content, "thumbnail", url, "preview", url,
				"at", System.currentTimeMillis(), "pageStatus", "2", "views", 0, "saves", 0, "createType", createType, "recommend", false));
		return Api.ok("提交成功，请等待审核", Api.obj("id", id));
	}
}
