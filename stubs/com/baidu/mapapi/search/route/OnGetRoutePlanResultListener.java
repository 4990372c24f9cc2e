package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {
}
