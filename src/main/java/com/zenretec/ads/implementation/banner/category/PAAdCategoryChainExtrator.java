package com.zenretec.ads.implementation.banner.category;

import com.zenretec.ads.exceptions.BadCategoryExtractorException;
import com.zenretec.ads.json.JSON;
import com.zenretec.ads.json.JSONArray;

import java.util.ArrayList;

/**
 * Extract category by delegating to a list of other extractors, in order,
 * until one of them returns a category.
 * <p/>
 * Format:
 * {
 * "type" = "chain"
 * "chain" = [
 * { category_type_1 },
 * { category_type_2 },
 * { category_type_3 }
 * ]
 * }
 */
public class PAAdCategoryChainExtrator extends PAAdCategoryExtractor {

    /**
     * The chain key is also what isCategoryExtractorValid requires, so a JSON without it is
     * rejected before the loop runs.
     */
    private static final String kParamChain = "chain";

    /**
     * List of extractor that will be tried in the parameter order
     */
    private ArrayList<PAAdCategoryExtractor> categoryExtractors = new ArrayList<PAAdCategoryExtractor>();

    public PAAdCategoryChainExtrator(JSON json) throws IllegalArgumentException, BadCategoryExtractorException {
        super(json);
        // Get chain
        JSONArray array = json.getArray(kParamChain);
        // A missing array or entries that fail to parse are skipped, so the chain may hold no
        // extractors and then always returns null.
        if (array != null) {
            PAAdCategoryExtractor tempExtractor;
            JSON tempJSON;
            for (int i = 0; i < array.length(); i++) {
                tempJSON = array.getJSON(i);
                if (tempJSON != null) {
                    // Get extractor from JSON
                    tempExtractor = PAAdCategoryFactory.tryParseCategoryExtractorFromJson(tempJSON);
                    if (tempExtractor != null) {
                        categoryExtractors.add(tempExtractor);
                    }
                }
            }
        }
    }

    @Override
    public String tryExtractCategoryFromJson(JSON json) {
        String category;
        // Order matters: the first extractor returning a non-null category wins, even if a later
        // one would also match.
        for (PAAdCategoryExtractor extractor : categoryExtractors) {
            category = extractor.tryExtractCategoryFromJson(json);
            if (category != null) {
                return category;
            }
        }
        return null;
    }

    @Override
    public boolean isCategoryExtractorValid(JSON json) {
        return json.contains(kParamChain);
    }
}
