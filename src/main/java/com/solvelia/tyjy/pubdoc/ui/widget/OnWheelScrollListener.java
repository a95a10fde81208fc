/*
 * Paired callbacks for when a wheel's scrolling starts and finishes, each receiving that wheel.
 */
package com.solvelia.tyjy.pubdoc.ui.widget;

public interface OnWheelScrollListener {
    void onScrollingFinished(WheelView wheelView);

    void onScrollingStarted(WheelView wheelView);
}
