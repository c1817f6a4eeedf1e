/*
 * Checked exception whose message names the missing required JSON key.
 */
package com.zenretec.ads.exceptions;

public class MissingJSonParamException extends Exception {
	public MissingJSonParamException(String name) { super("Missing json required key: " + name); }
}
