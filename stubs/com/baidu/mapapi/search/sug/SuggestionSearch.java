// Stand-in for the Baidu map SDK searches: lets the code run. No map service is reached: a reverse geocode answers
// with the address of the location setting (baidu.location.*), every other search answers "not found".
package com.baidu.mapapi.search.sug;

/** Keyword suggestions. */
public class SuggestionSearch {

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    /** No request is ever made here, so the listener is never told anything. */
    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
    }

    public void destroy() {
    }
}
