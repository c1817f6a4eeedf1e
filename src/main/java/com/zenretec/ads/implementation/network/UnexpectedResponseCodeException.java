package com.zenretec.ads.implementation.network;

import java.io.IOException;
import java.net.URL;

/**
 * Thrown when the server answers with any code but 200.
 */
public class UnexpectedResponseCodeException extends IOException
{
	/**
	 * Subclasses IOException, so callers that catch IOException handle it too.
	 */
	public UnexpectedResponseCodeException(URL url, int responseCode)
	{
		super("Unexpected response code " + responseCode + " for " + url);
	}
}
