/*
 * Hands out loggers: each call builds a new CommonLog tagged "TAG".
 */
package com.solvelia.tyjy.pubdoc.util;

public class LogFactory {

	public static CommonLog createLog() {
		return new CommonLog("TAG");
	}
}
