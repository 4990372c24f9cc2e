package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
}
