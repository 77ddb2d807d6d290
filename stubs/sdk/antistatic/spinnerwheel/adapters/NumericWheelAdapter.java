// Stand-in for the spinner-wheel library's numeric adapter (min..max, optional format or labels).
package antistatic.spinnerwheel.adapters;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    private final int min;
    private final int max;
    private final String format;
    private final String[] labels;

    public NumericWheelAdapter(Context context, int min, int max) {
        this(context, min, max, null, null);
    }

    public NumericWheelAdapter(Context context, int min, int max, String format, String[] labels) {
        super(context, 0, 0);
        this.min = min;
        this.max = max;
        this.format = format;
        this.labels = labels;
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // No range check here, unlike the library's adapter, which gives null for an index outside
        // 0 to count-1.
        if (labels != null && index < labels.length) return labels[index];
        return format != null ? String.format(format, min + index) : Integer.toString(min + index);
    }
}
