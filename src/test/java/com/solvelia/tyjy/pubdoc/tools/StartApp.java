package com.solvelia.tyjy.pubdoc.tools;

import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import backend.BackendServer;

/**
 * The start command's entry point: starts the backend replacement, points the app at it (tyjy.server) and runs the
 * app in Robolectric through {@link LaunchApp}.
 */
public final class StartApp {
	private StartApp() {
	}

	private static void setDefault(String k, String v) {
		if (System.getProperty(k) == null) {
			System.setProperty(k, v);
		}
	}

	public static void main(String[] args) {
		// the same settings surefire passes (set before Robolectric's classes load)
		setDefault("robolectric.usePreinstrumentedJars", "false");
		setDefault("robolectric.offline", "true");
		BackendServer server = BackendServer.start(Integer.getInteger("server.port", 0));
		System.setProperty("tyjy.server", server.getBaseUrl());
		System.out.println("backend: " + server.getBaseUrl());
		JUnitCore core = new JUnitCore();
		core.addListener(new TextListener(System.out));
		Result r = core.run(LaunchApp.class);
		server.stop();
		System.out.println("StartApp: " + (r.wasSuccessful() ? "OK" : "FAILED"));
		// the image loader and Robolectric leave non-daemon threads behind
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
