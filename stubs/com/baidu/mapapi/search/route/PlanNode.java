package com.baidu.mapapi.search.route;

public class PlanNode {
}
