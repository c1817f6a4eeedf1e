/*
 * Checked exception carrying a message about a rejected landing template.
 */
package com.zenretec.ads.exceptions;

public class BadLandingTemplateException extends Exception {
    public BadLandingTemplateException(String detailedMessage) {
        super(detailedMessage);
    }
}
