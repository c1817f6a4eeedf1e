/*
 * Checked exception carrying a message about invalid banner data.
 */
package com.zenretec.ads.exceptions;

public class InvalidBannerDataException extends Exception {
	public InvalidBannerDataException(String message) { super(message); }
}
