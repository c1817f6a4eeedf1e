/*
 * Checked exception carrying a message about a rejected category extractor.
 */
package com.zenretec.ads.exceptions;

public class BadCategoryExtractorException extends Exception {
	public BadCategoryExtractorException(String detailedMessage) { super(detailedMessage); }
}
