package com.zenretec.ads.implementation.banner.category;

import com.zenretec.ads.exceptions.BadCategoryExtractorException;
import com.zenretec.ads.json.JSON;

/**
 * Extract category by returning a hard-coded category string specified in very simple JSon.
 * <p/>
 * Format:
 * {
 * "category" : the_actual_category_to_return
 * }
 */
public class PAAdCategorySimpleExtractor extends PAAdCategoryExtractor {

    private static final String kParamCategory = "category";

    /**
     * The value is read once at construction and returned for every ad, whatever ad data is passed
     * in.
     */
    private String category;

    public PAAdCategorySimpleExtractor(JSON json) throws BadCategoryExtractorException {
        super(json);

        // Get hardcoded category
        category = json.getString(kParamCategory);
    }

    @Override
    public String tryExtractCategoryFromJson(JSON json) {
        // May be null if the category key exists but holds no string, and a chain then falls
        // through to the next extractor.
        return category;
    }

    @Override
    public boolean isCategoryExtractorValid(JSON json) {
        return json.contains(kParamCategory);
    }
}
