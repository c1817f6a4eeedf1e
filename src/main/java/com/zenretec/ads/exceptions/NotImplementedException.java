/*
 * Checked exception with no message or cause of its own.
 */
package com.zenretec.ads.exceptions;

public class NotImplementedException extends Exception {
}
