// Stand-in for the charting library's (1.x) y-axis label settings.
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

public class YLabels {
    private Typeface typeface;
    private int textColor = 0xFF000000;
    private boolean showOnlyMinMax;

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setShowOnlyMinMax(boolean showOnlyMinMax) {
        this.showOnlyMinMax = showOnlyMinMax;
    }

    public boolean isShowOnlyMinMaxEnabled() {
        return showOnlyMinMax;
    }
}
