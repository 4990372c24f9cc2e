// Stand-in for the Baidu map SDK searches: lets the code run. No map service is reached: a reverse geocode answers
// with the address of the location setting (baidu.location.*), every other search answers "not found".
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/** Suggested keywords (none here). */
public class SuggestionResult extends SearchResult {

    /** One suggested keyword. */
    public static class SuggestionInfo {
        public String key;
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return null;
    }
}
