/*
 * Checked exception that wraps another throwable as its cause.
 */
package com.zenretec.ads.json;

public class JSONException extends Exception
{
	public JSONException(Throwable cause)
	{
		super(cause);
	}
}
