// Stand-in for the charting library's (1.x) y-axis label settings.
package com.github.mikephil.charting.utils;

public class YLabels extends LabelStyle {
    private boolean showOnlyMinMax;

    public void setShowOnlyMinMax(boolean showOnlyMinMax) {
        this.showOnlyMinMax = showOnlyMinMax;
    }

    public boolean isShowOnlyMinMaxEnabled() {
        return showOnlyMinMax;
    }
}
