// Stand-in for the charting library's (1.x) line chart base: keeps its data and settings, draws the
// lines plainly, and reports a tapped x index (equal-width bands across the view) to its listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

public abstract class BarLineChartBase extends View {
    public enum BorderPosition { LEFT, RIGHT, TOP, BOTTOM }

    private LineData data;
    private OnChartValueSelectedListener listener;
    private final Legend legend = new Legend();
    private final XLabels xLabels = new XLabels();
    private final YLabels yLabels = new YLabels();
    private BorderPosition[] borderPositions = {BorderPosition.LEFT, BorderPosition.BOTTOM};
    private boolean startAtZero = true, drawYValues = true, drawBorder = true, highlightEnabled = true,
            touchEnabled = true, drawHorizontalGrid = true;
    private int gridColor = 0xFFC0C0C0;
    private String description = "", noDataText = "";
    private int highlighted = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        paint.setTextSize(11 * dp);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        listener = l;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = -1;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public boolean isEmpty() {
        return data == null || data.getYValCount() == 0;
    }

    public Legend getLegend() {
        return legend;
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    public void setStartAtZero(boolean b) { startAtZero = b; }
    public void setDrawYValues(boolean b) { drawYValues = b; }
    public void setDrawBorder(boolean b) { drawBorder = b; }
    public void setBorderPositions(BorderPosition[] p) { borderPositions = p; }
    public void setDescription(String s) { description = s; }
    public void setNoDataText(String s) { noDataText = s; }
    /**
     * Ignored here, while the library draws this text below the no-data text.
     */
    public void setNoDataTextDescription(String s) { }
    public void setHighlightEnabled(boolean b) { highlightEnabled = b; invalidate(); }
    public void setTouchEnabled(boolean b) { touchEnabled = b; }
    /**
     * Dragging, scaling and pinch zoom are all ignored by this stub, which never moves or zooms;
     * the library's chart supports all three.
     */
    public void setDragEnabled(boolean b) { }
    public void setScaleEnabled(boolean b) { }
    public void setPinchZoom(boolean b) { }
    /**
     * Grid background and vertical grid lines are never drawn here, whatever the flag, while the
     * library draws them when enabled.
     */
    public void setDrawGridBackground(boolean b) { }
    public void setGridColor(int c) { gridColor = c; }
    public void setDrawVerticalGrid(boolean b) { }
    public void setDrawHorizontalGrid(boolean b) { drawHorizontalGrid = b; }

    /**
     * No animation here: the chart just redraws at once, while the library animates along the x
     * axis over the given milliseconds.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    private int xCount() {
        int n = data.getXVals().size();
        for (LineDataSet set : data.getDataSets())
            for (Entry e : set.getYVals()) n = Math.max(n, e.getXIndex() + 1);
        return Math.max(n, 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchEnabled) return false;
        if (ev.getAction() != MotionEvent.ACTION_UP) return true;
        Entry best = null;
        int bestSet = -1;
        if (!isEmpty() && getWidth() > 0) {
            range();
            // A tap maps to an x index through equal-width bands over the whole view width,
            // without the library's axis offsets or zoom.
            int index = Math.min((int) (ev.getX() * xCount() / getWidth()), xCount() - 1);
            for (int s = 0; s < data.getDataSets().size(); s++)
                for (Entry e : data.getDataSets().get(s).getYVals())
                    if (e.getXIndex() == index && (best == null
                            || Math.abs(y(e.getVal()) - ev.getY()) < Math.abs(y(best.getVal()) - ev.getY()))) {
                        best = e;
                        bestSet = s;
                    }
        }
        highlighted = best == null ? -1 : best.getXIndex();
        invalidate();
        if (listener != null) {
            if (best != null) listener.onValueSelected(best, bestSet);
            else listener.onNothingSelected();
        }
        return true;
    }

    private float min, max;

    private float y(float val) {
        float top = paint.getTextSize(), bottom = getHeight() - 3 * paint.getTextSize();
        return bottom - (val - min) / (max - min) * (bottom - top);
    }

    private void range() {
        min = Float.MAX_VALUE;
        max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets())
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        if (startAtZero) min = Math.min(min, 0);
        if (max <= min) max = min + 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), ts = paint.getTextSize();
        paint.setStyle(Paint.Style.FILL);
        if (isEmpty()) {
            paint.setColor(0xFF888888);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, w / 2, h / 2, paint);
            return;
        }
        range();
        int n = xCount();
        float band = w / n, top = y(max), bottom = y(min);

        paint.setColor(gridColor);
        paint.setStrokeWidth(dp);
        // Only one horizontal grid line, at mid-height, is drawn here; the library draws one at
        // each y label.
        if (drawHorizontalGrid) canvas.drawLine(0, (top + bottom) / 2, w, (top + bottom) / 2, paint);
        if (drawBorder)
            for (BorderPosition p : borderPositions) {
                if (p == BorderPosition.BOTTOM) canvas.drawLine(0, bottom, w, bottom, paint);
                if (p == BorderPosition.TOP) canvas.drawLine(0, top, w, top, paint);
                if (p == BorderPosition.LEFT) canvas.drawLine(0, top, 0, bottom, paint);
                if (p == BorderPosition.RIGHT) canvas.drawLine(w - 1, top, w - 1, bottom, paint);
            }

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(yLabels.getTypeface());
        paint.setColor(yLabels.getTextColor());
        canvas.drawText(String.format("%.2f", max), 0, top + ts, paint);
        canvas.drawText(String.format("%.2f", min), 0, bottom - 2, paint);
        if (!yLabels.isShowOnlyMinMaxEnabled())
            canvas.drawText(String.format("%.2f", (max + min) / 2), 0, (top + bottom) / 2 - 2, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(xLabels.getTypeface());
        paint.setColor(xLabels.getTextColor());
        int step = (int) Math.ceil(n * 3 * ts / w);
        float labelY = xLabels.getPosition() == XLabels.XLabelPosition.BOTTOM ? bottom + ts : top - 2;
        for (int i = 0; i < data.getXVals().size(); i += Math.max(step, 1))
            canvas.drawText(data.getXVals().get(i), band * (i + 0.5f), labelY, paint);

        float legendX = 0;
        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            for (Entry e : set.getYVals()) {
                float x = band * (e.getXIndex() + 0.5f);
                if (path.isEmpty()) path.moveTo(x, y(e.getVal()));
                else path.lineTo(x, y(e.getVal()));
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * dp);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : set.getYVals()) {
                float x = band * (e.getXIndex() + 0.5f);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y(e.getVal()), set.getCircleSize() * dp / 2, paint);
                if (drawYValues) canvas.drawText(String.format("%.2f", e.getVal()), x, y(e.getVal()) - ts / 2, paint);
            }
            if (highlightEnabled && highlighted >= 0) {
                paint.setColor(set.getHighLightColor());
                canvas.drawLine(band * (highlighted + 0.5f), top, band * (highlighted + 0.5f), bottom, paint);
            }
            paint.setColor(set.getColor());
            if (legend.getForm() == Legend.LegendForm.CIRCLE) canvas.drawCircle(legendX + ts / 2, h - ts, ts / 3, paint);
            else canvas.drawRect(legendX + ts / 4, h - ts * 1.25f, legendX + ts * 0.75f, h - ts * 0.75f, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(legend.getTypeface());
            paint.setColor(legend.getTextColor());
            canvas.drawText(set.getLabel() == null ? "" : set.getLabel(), legendX + ts, h - ts * 0.6f, paint);
            legendX += ts * 2 + paint.measureText(set.getLabel() == null ? "" : set.getLabel());
            paint.setTextAlign(Paint.Align.CENTER);
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, w, h - ts * 0.6f, paint);
    }
}
