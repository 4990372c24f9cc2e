package com.baidu.mapapi.search.sug;

public class SuggestionSearch {
}
