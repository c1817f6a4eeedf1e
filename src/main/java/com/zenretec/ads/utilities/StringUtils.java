package com.zenretec.ads.utilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class StringUtils {

	/**
	 * Builds a query string such as "?app_id=1&uid=ab", each key and value URL-encoded as UTF-8.
	 */
	public static String encodeURLParams(Map<String, Object> params) throws UnsupportedEncodingException {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			// The first pair gets "?" and the rest "&"; an empty map gives "". Pairs follow the
			// map's iteration order.
			builder.append(builder.length() == 0 ? "?" : "&");
			builder.append(URLEncoder.encode(e.getKey(), "UTF-8"));
			builder.append("=");
			// A null value is sent as the text "null", and a space is encoded as "+".
			builder.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
		}
		return builder.toString();
	}

	/**
	 * Formats like String.format, but gives the format itself back when it does not fit the args.
	 */
	public static String tryFormatString(String format, Object... args) {
		try {
			return String.format(format, args);
		} catch (Exception e) {
			// This also covers a null format, which gives null back.
			return format;
		}
	}
}
