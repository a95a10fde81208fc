/*
 * Serves an array to a wheel. Each item appears as its toString() text, an out-of-range index
 * yields null, the count is the array length and the maximum length is the stored value.
 */
package com.solvelia.tyjy.pubdoc.ui.widget;

public class LocaWheelAdapter<T> implements WheelAdapter {
    public static final int DEFAULT_LENGTH = -1;
    
    
    private T items[];
    private int length;
    
    public LocaWheelAdapter(T items[], int length) {
        this.items = items;
        this.length = length;
    }
    
    /**
     * length is not assigned here, so getMaximumLength returns 0 rather than DEFAULT_LENGTH.
     */
    public LocaWheelAdapter(T items[]) {
        this.items = items;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
    
    
}
