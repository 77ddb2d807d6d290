// Stand-in for the charting library's (1.x) text settings shared by its labels and legend.
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

public class LabelStyle {
    private Typeface typeface;
    private int textColor = 0xFF000000;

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
}
