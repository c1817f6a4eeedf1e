/*
 * Checked exception for an ad that cannot be shown, built from either a message or a wrapped
 * cause.
 */
package com.zenretec.ads.exceptions;

public class CouldNotDisplayAdException extends Exception {
    private static final long serialVersionUID = -9135985907602806617L;

    public CouldNotDisplayAdException(String message) {
        super(message);
    }

    public CouldNotDisplayAdException(Throwable t) {
        super(t);
    }

}
