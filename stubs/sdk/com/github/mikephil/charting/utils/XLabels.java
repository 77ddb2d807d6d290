// Stand-in for the charting library's (1.x) x-axis label settings.
package com.github.mikephil.charting.utils;

public class XLabels extends LabelStyle {
    public enum XLabelPosition { TOP, BOTTOM }

    private XLabelPosition position = XLabelPosition.TOP;

    public void setPosition(XLabelPosition position) {
        this.position = position;
    }

    public XLabelPosition getPosition() {
        return position;
    }
}
