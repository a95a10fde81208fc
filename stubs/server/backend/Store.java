// Test/start replacement for the app's backend (stubs/server): the in-memory state, loaded from
// seed.json, the stored files, and the few values several areas derive from the state.
package backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public class Store {

	/** The server's own address; stored file URLs start with it. */
	final String base;
	private final File filesDir;
	private final JSONObject db;
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private long lastId;

	/**
	 * Each top-level key of the seed is a table (an array of rows). "{base}" in the seed becomes the
	 * server's address; a row's "day" (offset from today) and "time" (HH:mm) become "at" (epoch ms),
	 * and "endDay" becomes "end", so the data always lies around today.
	 */
	Store(File seed, String base) throws IOException {
		this.base = base;
		filesDir = new File(seed.getAbsoluteFile().getParentFile(), "files");
		InputStream in = new FileInputStream(seed);
		String text;
		try {
			text = new String(Api.readAll(in), Api.UTF8).replace("{base}", base);
		} finally {
			in.close();
		}
		db = JSON.parseObject(text, Feature.OrderedField);
		for (String name : db.keySet()) {
			for (JSONObject row : rows(name, null, null)) {
				if (row.containsKey("day")) {
					row.put("at", at(row.getIntValue("day"), row.getString("time")));
				}
				if (row.containsKey("endDay")) {
					row.put("end", at(row.getIntValue("endDay"), null));
				}
				for (String k : new String[] { "id", "uid", "lid", "sid" }) {
					if (row.get(k) instanceof Number) {
						lastId = Math.max(lastId, row.getLongValue(k));
					}
				}
			}
		}
	}

	static long at(int day, String hhmm) {
		long t = Api.day(day);
		if (hhmm != null) {
			String[] p = hhmm.split(":");
			t += (Integer.parseInt(p[0]) * 60L + Integer.parseInt(p[1])) * 60000L;
		}
		return t;
	}

	long newId() {
		return ++lastId;
	}

	JSONArray table(String name) {
		JSONArray t = db.getJSONArray(name);
		if (t == null) {
			t = new JSONArray();
			db.put(name, t);
		}
		return t;
	}

	/** The rows of table whose key reads as value (all rows when key is null). */
	List<JSONObject> rows(String table, String key, Object value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : table(table)) {
			JSONObject row = (JSONObject) o;
			if (key == null || String.valueOf(row.get(key)).equals(String.valueOf(value))) {
				out.add(row);
			}
		}
		return out;
	}

	JSONObject row(String table, String key, Object value) {
		List<JSONObject> l = rows(table, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The row, or a state=false answer with msg when there is none. */
	JSONObject need(String table, String key, Object value, String msg) {
		JSONObject row = row(table, key, value);
		if (row == null) {
			throw new Api.Fail(msg);
		}
		return row;
	}

	JSONObject insert(String table, JSONObject row) {
		table(table).add(row);
		return row;
	}

	JSONObject user(long uid) {
		return need("users", "uid", uid, "用户不存在");
	}

	/** A doctor or nurse account (any type but 1, the patient). */
	JSONObject doctor(long did) {
		JSONObject u = row("users", "uid", did);
		if (u == null || u.getIntValue("type") == 1) {
			throw new Api.Fail("医生不存在");
		}
		return u;
	}

	JSONObject patient(long uid) {
		JSONObject u = row("users", "uid", uid);
		if (u == null || u.getIntValue("type") != 1) {
			throw new Api.Fail("患者不存在");
		}
		return u;
	}

	/** The relation (service) of doctor did and patient uid, or null. */
	JSONObject relation(long did, long uid) {
		for (JSONObject r : rows("relations", "did", did)) {
			if (r.getLongValue("uid") == uid) {
				return r;
			}
		}
		return null;
	}

	static boolean active(JSONObject relation) {
		return relation.getLongValue("end") > System.currentTimeMillis();
	}

	/** Points of doctor did: the sum of what patients paid for the doctor's services. */
	int score(long did) {
		int sum = 0;
		for (JSONObject s : rows("scores", "did", did)) {
			sum += s.getIntValue("useScore");
		}
		return sum;
	}

	/** The patient's blood-sugar target ranges, or the defaults. */
	JSONObject standard(long uid) {
		JSONObject s = row("standards", "uid", uid);
		return s != null ? s : Api.obj("uid", uid, "lowFasting", 4.4, "highFasting", 7.0, "lowAc", 4.4, "highAc", 7.0,
				"lowPc", 4.4, "highPc", 10.0);
	}

	/**
	 * "2" for a blood-sugar reading under its range, "3" over it, null within. Mark 1 is fasting,
	 * the other odd marks (before meals, bedtime) use the Ac range, even marks (after meals) the Pc one.
	 */
	String status(JSONObject reading) {
		JSONObject s = standard(reading.getLongValue("uid"));
		int mark = reading.getIntValue("mark");
		String k = mark == 1 ? "Fasting" : mark % 2 == 1 ? "Ac" : "Pc";
		double v = reading.getDoubleValue("bgvalue");
		return v < s.getDoubleValue("low" + k) ? "2" : v > s.getDoubleValue("high" + k) ? "3" : null;
	}

	/** Rows sorted by a numeric key. */
	static List<JSONObject> sorted(List<JSONObject> rows, final String key, final boolean ascending) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = Long.compare(a.getLongValue(key), b.getLongValue(key));
				return ascending ? c : -c;
			}
		});
		return rows;
	}

	/** Rows of table for patient uid whose "at" lies in [from, to), oldest first. */
	List<JSONObject> between(String table, long uid, long from, long to) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : rows(table, "uid", uid)) {
			long at = r.getLongValue("at");
			if (at >= from && at < to) {
				out.add(r);
			}
		}
		return sorted(out, "at", true);
	}

	/** Keeps an uploaded file and returns its URL under this server. */
	String saveFile(String prefix, String ext, byte[] data) {
		if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
			ext = "jpg";
		}
		String name = prefix + "-" + newId() + "." + ext;
		uploads.put(name, data);
		return base + "/files/" + name;
	}

	/** An uploaded file, else a seed file from files/ next to seed.json, else null. */
	byte[] file(String name) throws IOException {
		byte[] b = uploads.get(name);
		File f = new File(filesDir, name);
		if (b == null && !name.contains("..") && f.isFile()) {
			InputStream in = new FileInputStream(f);
			try {
				b = Api.readAll(in);
			} finally {
				in.close();
			}
		}
		return b;
	}
}
