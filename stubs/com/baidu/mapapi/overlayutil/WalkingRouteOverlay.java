package com.baidu.mapapi.overlayutil;

public class WalkingRouteOverlay {
}
