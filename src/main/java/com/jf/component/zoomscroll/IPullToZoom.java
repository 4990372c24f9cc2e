/*
 * Methods a scrollable view must provide to support pull-to-zoom, with its header, zoom and root
 * views and styled attributes.
 */
package com.jf.component.zoomscroll;

import android.content.res.TypedArray;
import android.view.View;

/**
 * 通过实现此接口使View具有伸缩功能接口
 */
public interface IPullToZoom<T extends View> {
    boolean isZooming();

    boolean isParallax();

    boolean isHideHeader();

    boolean isPullToZoomEnabled();

    View getHeaderView();

    View getZoomView();

    T getRootView();

    void handleStyledAttributes(TypedArray a);
}
