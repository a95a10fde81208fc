/*
 * Bean of four Strings with plain accessors. version and autoupdate stay text, so any comparison
 * of versions or reading of the autoupdate flag happens in the code that uses them.
 */
package com.solvelia.tyjy.pubdoc.entity;

/**
 * The latest release of the app.
 */
public class SetChangeinfo {

	private String version;
	private String url;
	private String autoupdate;
	private String log;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAutoupdate() {
		return autoupdate;
	}

	public void setAutoupdate(String autoupdate) {
		this.autoupdate = autoupdate;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}
}
