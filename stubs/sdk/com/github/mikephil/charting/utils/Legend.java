// Stand-in for the charting library's (1.x) Legend settings.
package com.github.mikephil.charting.utils;

public class Legend extends LabelStyle {
    public enum LegendForm { SQUARE, CIRCLE }

    private LegendForm form = LegendForm.SQUARE;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }
}
