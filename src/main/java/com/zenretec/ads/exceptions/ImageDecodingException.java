/*
 * Checked exception carrying a message, used for image decoding failures.
 */
package com.zenretec.ads.exceptions;

public class ImageDecodingException extends Exception {
	public ImageDecodingException(String message) { super(message); }
}
