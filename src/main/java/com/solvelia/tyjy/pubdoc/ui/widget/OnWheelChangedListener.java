/*
 * Callback receiving a wheel's old and new values; AmountSetTypeDialog stores newValue as its
 * selection.
 */
package com.solvelia.tyjy.pubdoc.ui.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheelView, int oldValue, int newValue);
}
