/*
 * Parses the settings shared by banner ad responses from a JSON object into public fields, all
 * filled once by the constructor. The keys ad_network_type, ad_network and timeout are required
 * and checked before any field is read; the rest are read as given in the response, with the
 * close-button block timeout defaulting to 7. The category comes from an optional
 * category_extractor object: the factory turns it into an extractor, which then reads the category
 * from the whole response.
 */
package com.zenretec.ads.implementation.banner;

import com.zenretec.ads.exceptions.InvalidBannerDataException;
import com.zenretec.ads.exceptions.MissingJSonParamException;
import com.zenretec.ads.implementation.banner.category.PAAdCategoryExtractor;
import com.zenretec.ads.implementation.banner.category.PAAdCategoryFactory;
import com.zenretec.ads.json.JSON;

public class PAAdBannerCommonData {
	private static final String kPAAdResponseAdNetworkType = "ad_network_type";
	private static final String kPAAdResponseAdNetwork = "ad_network";
	private static final String kPAAdResponseTimeout = "timeout";
	private static final String kPAAdResponseRequestId = "request_id";
	private static final String kPAAdResponseCloseButtonBlockTimeout = "close_button_block_timeout";
	private static final String kPAAdResponseNetworkNeedSecondaryClicks = "need_secondary_clicks";
	private static final String kPAAdResponseLandingVersion = "landing_version";
	private static final String kPAAdResponseCacheResponse = "cache_response";
	private static final String kPAAdResponseCatergoryExtractor = "category_extractor";

	private static final int kPAAdDefaultCloseButtonBlockTimeout = 7;

	public String adNetworkType;
	public String networkId;
	public int timeout;
	public String requestId;
	public int closeButtonBlockTimeout;
	public boolean needsSecondaryClicks;
	public int landingVersion;
	public boolean cacheResponse;
	public String category;

	public PAAdBannerCommonData(JSON json) throws IllegalArgumentException, InvalidBannerDataException,
			MissingJSonParamException {
		if (json == null) {
			throw new IllegalArgumentException("JSon is null");
		}

		// Throws MissingJSonParamException before any field is set if one of these keys is absent.
		json.checkRequiredNames(kPAAdResponseAdNetworkType, kPAAdResponseAdNetwork, kPAAdResponseTimeout);

		adNetworkType = json.getString(kPAAdResponseAdNetworkType);
		networkId = json.getString(kPAAdResponseAdNetwork);
		timeout = json.getInt(kPAAdResponseTimeout);
		requestId = json.getString(kPAAdResponseRequestId);
		// Falls back to 7 when the key is missing, so a response without
		// close_button_block_timeout yields 7.
		closeButtonBlockTimeout = json.getInt(kPAAdResponseCloseButtonBlockTimeout, kPAAdDefaultCloseButtonBlockTimeout);
		needsSecondaryClicks = json.getBoolean(kPAAdResponseNetworkNeedSecondaryClicks);
		landingVersion = json.getInt(kPAAdResponseLandingVersion);
		cacheResponse = json.getBoolean(kPAAdResponseCacheResponse);
		category = tryParseCategory(json);
	}

	/**
	 * Returns null when the response has no category_extractor object or the factory yields no
	 * extractor; a found extractor is given the full response, not only its own parameters.
	 */
	private String tryParseCategory(JSON json) {
		JSON extractorParamsJson = json.getJSON(kPAAdResponseCatergoryExtractor);
		if (extractorParamsJson != null) {
			PAAdCategoryExtractor extractor = tryGetCategoryParser(extractorParamsJson);
			if (extractor != null) {
				return extractor.tryExtractCategoryFromJson(json);
			}
		}
		return null;
	}

	private PAAdCategoryExtractor tryGetCategoryParser(JSON json) {
		if (json == null) {
			throw new IllegalArgumentException("Unable to parse category extractor: json is null");
		}
		return PAAdCategoryFactory.tryParseCategoryExtractorFromJson(json);
	}
}
