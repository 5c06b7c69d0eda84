package com.valsafen.android.internal.view;

import android.view.View;

import com.valsafen.android.api.player.AspectRatio;

/**
 * A view that shows video content of a given size in the view's own size, scaled by an aspect
 * ratio mode.
 */
public interface AspectRatioView {
    View getView();

    AspectRatio getAspectRatio();

    void setAspectRatio(AspectRatio aspectRatio);

    int getViewWidth();

    int getViewHeight();

    int getContentWidth();

    int getContentHeight();

    void setContentSize(int contentWidth, int contentHeight);
}
