package com.baidu.mapapi.overlayutil;

public class OverlayManager {
}
