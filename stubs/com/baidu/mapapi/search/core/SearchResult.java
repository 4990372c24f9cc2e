// Stand-in for the Baidu map SDK searches: lets the code run. No map service is reached: a reverse geocode answers
// with the address of the location setting (baidu.location.*), every other search answers "not found".
package com.baidu.mapapi.search.core;

/** What a search answers: its error code first. */
public class SearchResult {

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD, AMBIGUOUS_ROURE_ADDR
    }

    public ERRORNO error;

    public SearchResult() {
        this(ERRORNO.RESULT_NOT_FOUND);
    }

    public SearchResult(ERRORNO error) {
        this.error = error;
    }
}
