// Test/start replacement for the app's backend (stubs/server): a small HTTPS server on 127.0.0.1 that
// answers every /interfaces/... path whatever the host, serves stored files under /files/, and keeps
// its state in memory, loaded from seed.json (system property backend.seed). Its certificate is made
// by the JDK's keytool for 127.0.0.1 once per JVM; the JVM that starts the server (tests, the start
// command) trusts it for HttpsURLConnection.
package backend;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class BackendServer {

	private final HttpServer server;
	private final String baseUrl;
	private final Store store;
	private final Records records;
	private final Posts posts;
	private final List<Api.Area> areas = new ArrayList<Api.Area>();

	private static SSLContext tls;

	private BackendServer(int port) throws IOException {
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		server = https;
		baseUrl = "https://127.0.0.1:" + server.getAddress().getPort();
		store = new Store(new File(System.getProperty("backend.seed", "stubs/server/seed.json")), baseUrl);
		records = new Records(store);
		areas.add(new Account(store));
		areas.add(new Doctor(store));
		areas.add(new Patients(store));
		areas.add(records);
		areas.add(new Alerts(store));
		areas.add(new FollowUps(store));
		posts = new Posts(store);
		areas.add(posts);
		areas.add(new Points(store));
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					route(ex);
				} finally {
					ex.close();
				}
			}
		});
		server.start();
	}

	/** Starts the server on port (0: any free port). */
	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A key pair for 127.0.0.1, made by keytool once per JVM (its file is kept in the system property
	 * backend.keystore, so that Robolectric's class loaders share it); the context serves it and trusts it as a client.
	 */
	private static synchronized SSLContext tls() throws IOException {
		if (tls == null) {
			char[] pass = "backend".toCharArray();
			String path = System.getProperty("backend.keystore");
			try {
				if (path == null) {
					File file = File.createTempFile("backend", ".p12");
					file.delete();
					file.deleteOnExit();
					String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
					Process p = new ProcessBuilder(keytool, "-genkeypair", "-keyalg", "RSA", "-keysize", "2048",
							"-alias", "backend", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "30",
							"-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(pass))
							.redirectErrorStream(true).start();
					if (p.waitFor() != 0) {
						throw new IOException("keytool failed");
					}
					path = file.getPath();
					System.setProperty("backend.keystore", path);
				}
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (FileInputStream in = new FileInputStream(path)) {
					keys.load(in, pass);
				}
				KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				km.init(keys, pass);
				TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tm.init(keys);
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(km.getKeyManagers(), tm.getTrustManagers(), null);
				tls = context;
			} catch (InterruptedException | GeneralSecurityException e) {
				throw new IOException(e);
			}
		}
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		return tls;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void stop() {
		server.stop(0);
	}

	private void route(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int i = path.indexOf("/interfaces/");
		if (i >= 0) {
			String name = path.substring(i + "/interfaces/".length());
			JSONObject answer = answer(name, Api.parse(ex));
			System.out.println("[backend] " + ex.getRequestMethod() + " " + name + " -> " + answer.getBooleanValue("state")
					+ " " + answer.getString("msg"));
			send(ex, 200, "application/json;charset=UTF-8", answer.toJSONString().getBytes(Api.UTF8));
		} else if (path.startsWith("/files/")) {
			byte[] b = store.file(path.substring("/files/".length()));
			if (b == null) {
				send(ex, 404, "text/plain", "not found".getBytes(Api.UTF8));
			} else {
				send(ex, 200, contentType(path), b);
			}
		} else if (path.startsWith("/view/record/list1/")) {
			send(ex, 200, "text/html;charset=UTF-8", records.page(path.substring("/view/record/list1/".length())).getBytes(Api.UTF8));
		} else if (path.startsWith("/view/post/")) {
			send(ex, 200, "text/html;charset=UTF-8", posts.page(path.substring("/view/post/".length())).getBytes(Api.UTF8));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(Api.UTF8));
		}
	}

	/** Requests are handled one at a time (the server's single dispatcher thread), so state needs no locks. */
	private JSONObject answer(String name, Api.Req r) {
		try {
			for (Api.Area a : areas) {
				JSONObject answer = a.handle(name, r);
				if (answer != null) {
					return answer;
				}
			}
			return Api.fail("接口不存在：" + name);
		} catch (Api.Fail f) {
			return Api.fail(f.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			return Api.fail("服务器出错了，请稍后再试");
		}
	}

	private static String contentType(String path) {
		String p = path.toLowerCase();
		return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") ? "image/jpeg" : p.endsWith(".amr") ? "audio/amr"
				: p.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Start command: port from args[0] (default 8080); prints the base URL and keeps running. */
	public static void main(String[] args) {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.getBaseUrl());
	}
}
