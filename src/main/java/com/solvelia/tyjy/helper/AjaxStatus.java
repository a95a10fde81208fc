package com.solvelia.tyjy.helper;

/**
 * The body of a FastHttp answer.
 */
public class AjaxStatus {

	private String content;

	public AjaxStatus(String content) {
		this.content = content;
	}

	public String getContentAsString() {
		return content;
	}
}
