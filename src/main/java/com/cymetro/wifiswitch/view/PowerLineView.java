/*
 * Filled line chart of one series, drawn across the whole view width. Invalidate turns raw values
 * into pixel heights and requests a redraw. The scaling puts the largest value TOP_GRAP pixels
 * below the top and zero on the bottom edge. onDraw paints the filled area under the points, then
 * a thick white line over it, using the size recorded by onMeasure.
 */
package com.cymetro.wifiswitch.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.cymetro.wifiswitch.R;

/**
 * power 折线图
 */
public class PowerLineView extends View {
    /**
     * Pixel y positions, already flipped so that larger values sit higher on screen; null until
     * the first Invalidate.
     */
    private float[] yValues; //得到的y坐标值
    private float originXLabel=0;	// 原点X坐标
    private float originYLabel=0;	// 原点Y坐标
    /**
     * Reciprocal of the largest value, so a value times this gives its fraction of the usable
     * chart height.
     */
    private float	yLabelScale=1;	// Y轴刻度：显示值与像素之比

    /**
     * Horizontal step between neighbouring points; the first point sits at x 0 and point
     * xLabelNumb-1 at the right edge.
     */
    private float xOnePerLength = 1;	// X轴刻度间的像素数

    private int mWidth = 0;			// 视图宽度
    private int mHeight = 0;        // 视图高度

    private int minWidth = 0;            // 最小宽度
    private int minHeight = 0;             // 最小高度

    private int maxWidth = 0;            // 最大宽度
    private int maxHeight = 0;             // 最大高度

    /**
     * Minimum number of x slots. A longer series raises it and the raised value stays for later
     * calls, so points never run past the right edge.
     */
    private int xLabelNumb = 10; //x 标签个数
    private final int TOP_GRAP = 70;    // 顶部坐标上方的留空

    public PowerLineView(Context context) {
        this(context, null);
    }

    public PowerLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void SetXLabelNumb(int numb){
        xLabelNumb = numb;
    }

    /**
     * The size is taken from the measure specs, so it is known from the first measure pass.
     * Invalidate must come after it. The top TOP_GRAP pixels stay free above the highest point.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidth = maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        maxHeight = mHeight - TOP_GRAP; // 留空位置
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (yValues != null) {
            try{
                // A single point has no segment to draw; this return also skips super.onDraw.
                if (yValues.length <= 1) return;
                Paint linePaint = new Paint();
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setAntiAlias(true);
                linePaint.setColor(Color.WHITE);
                linePaint.setStrokeWidth(10);

                Paint paintFill = new Paint();
                paintFill.setColor(getContext().getResources().getColor(R.color.colLightGreen));
                paintFill.setStyle(Paint.Style.FILL);

                if(yValues.length>1){
                    // 先画填充的背景色
                    Path areaPath = new Path();
                    float startXlabel = 0;
                    float startYlabel = 0;
                    // The fill outline starts at the bottom-left, climbs through every point and
                    // drops back to the bottom under the last point; drawPath closes it for
                    // filling.
                    areaPath.moveTo(originXLabel,mHeight);
                    for(int i=0;i<yValues.length;i++){
                        startXlabel = originXLabel + xOnePerLength *  i;
                        startYlabel = yValues[i];
                        areaPath.lineTo(startXlabel, startYlabel);
                    }
                    areaPath.lineTo(originXLabel + xOnePerLength *  (yValues.length - 1), mHeight);
                    canvas.drawPath(areaPath,paintFill); //填充背景

                    // 再仅制作线
                    for(int i=1;i<yValues.length;i++){
                        // Each segment joins point i-1 to point i and is drawn after the fill, so
                        // the white line sits on top. originYLabel stays 0, so these heights are
                        // the same as the fill's.
                        startXlabel = originXLabel + xOnePerLength *  (i - 1);
                        startYlabel = originYLabel + yValues[i - 1];

                        float endXlabel = originXLabel + xOnePerLength *  i;
                        float endYlabel = originYLabel + yValues[i];

                        canvas.drawLine(startXlabel, startYlabel, endXlabel, endYlabel, linePaint);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        super.onDraw(canvas);
    }

    /**
     * 刷新曲线图
     * @param dataCode y坐标值
     */
    public void Invalidate(float[] dataCode) {
        try{
            // The slot count only grows: a 15-value series over the default of 10 gives 15, while
            // a 5-value series keeps 10 and leaves the right part empty.
            xLabelNumb = dataCode.length > xLabelNumb ? dataCode.length : xLabelNumb;
            // Example: width 900 with 10 slots gives 100 pixels per step, putting the tenth point
            // at x 900.
            xOnePerLength = mWidth * 1.0f / (xLabelNumb - 1);
            yLabelScale = GetyLabelScale(dataCode);

            yValues = null;
            yValues = new float[dataCode.length];
            for(int i=0;i<dataCode.length;i++){
                // Example: height 370 (maxHeight 300) and values 0, 5, 10 give a scale of 0.1 and
                // y values 370, 220 and 70, so the peak sits exactly TOP_GRAP below the top.
                yValues[i] = mHeight - maxHeight * (yLabelScale * dataCode[i]);
            }
            invalidate();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private float GetyLabelScale(float[]  dataCode) throws Exception{
        float yLabelScale = 0;

        float yLabelMaxData = GetMaxValue(dataCode);
        // All-zero data would divide by zero, so the maximum becomes 1 and every point lands on
        // the bottom edge.
        if(yLabelMaxData==0){
            yLabelMaxData = 1;
        }

        yLabelScale = 1 / yLabelMaxData;

        return yLabelScale;
    }
    private float GetMaxValue(float[]  dataCode) throws Exception{
        // Starting from the first element means an empty array throws here. Invalidate's catch
        // absorbs it, so yValues keeps the previous series while the step computed before this
        // call has already changed.
        float max=dataCode[0];
        int i;

        for(i=0; i<dataCode.length; i++){
            if (max < dataCode[i]){
                max = dataCode[i];
            }
        }

        return max;
    }

}
