/*
 * Builds styled text whose font size is set either in sp or by steps of big/small tags. HTML
 * strings carry custom size tags, and Html.fromHtml hands each <spN> tag to SpSizeTagHandler,
 * which turns the tagged range into an absolute pixel size. SpanBuilder sets colour and size spans
 * directly on a SpannableStringBuilder instead. The wrapper classes give these routes one
 * append/getResult interface.
 */
package com.cymetro.wifiswitch.util;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;

import com.cymetro.wifiswitch.MyApplication;

import java.util.regex.Pattern;

import org.xml.sax.XMLReader;

/**
 * 处理自定义大小的文字
 */
public class SpanUtil {

    //使用sp,在tag里面绝对sp
    public static Spanned getSpanned(int resId, Object... args) {
        // The resource string is a format pattern. args fill its placeholders before the result is
        // parsed as HTML, so args may themselves carry tags made by getHtmlTagStrAbs.
        String str = MyApplication.mContext.getResources().getString(resId);
        String outStr = String.format(str, args);
        return Html.fromHtml(outStr, null, new SpSizeTagHandler(MyApplication.mContext));
    }

    //包装类抽象化返回类型
    private static abstract class SBWrapper<Result> {
        /**
         * objs holds the text, a size number and a colour, in that order; each subclass casts them
         * to the types its builder expects.
         */
        abstract SBWrapper append(Object... objs);

        abstract Result getResult();
    }

    //将使得当前某字体大小，如果 size > 0 -> big , 否则-> small;
    private static class StringBuilderWrapperRel extends StringBuilderWrapperAbs {
        @Override
        StringBuilderWrapperRel append(Object... objs) {
            // Reuses the parent's buffer, but nests big/small tags objs[1] times instead of
            // writing an sp tag.
            sb.append(getHtmlTagStrRel(objs[0], ((Number) objs[1]).intValue(), (String) objs[2]));
            return this;
        }
    }

    //将使得当前某字体大小，绝对为 size 号字体
    private static class StringBuilderWrapperAbs extends SBWrapper<String> {

        protected StringBuilder sb = new StringBuilder();

        @Override
        StringBuilderWrapperAbs append(Object... objs) {
            sb.append(getHtmlTagStrAbs(objs[0], ((Number) objs[1]).floatValue(), (String) objs[2]));
            return this;
        }

        @Override
        String getResult() {
            return sb.toString();
        }
    }

    //将使得当前某字体大小，绝对为 size 号字体
    private static class SpanBuilderWrapper extends SBWrapper<Spanned> {

        private SpanBuilder sb = new SpanBuilder(MyApplication.mContext);

        @Override
        SpanBuilderWrapper append(Object... objs) {
            // Here the colour is a numeric colour int, not the colour string used by the HTML
            // wrappers.
            sb.append(objs[0].toString(), ((Number) objs[1]).floatValue(), ((Number) objs[2]).intValue());
            return this;
        }

        @Override
        Spanned getResult() {
            return sb.builder();
        }
    }

    //将使得当前某字体大小，如果 size > 0 -> big , 否则-> small;
    public static String getHtmlTagStrRel(Object str, int size, String cor) {

        StringBuilder sb = new StringBuilder();

        // A non-empty colour wraps the text in a font tag, and the size tags then go around that
        // tag.
        if (!TextUtils.isEmpty(cor))
            sb.append("<font color=\"").append(cor).append("\">").append(str).append("</font>");
        else
            sb.append(str);

        String bSmall;

        if (size > 0)
            bSmall = "<big>";
        else
            bSmall = "<small>";

        String esmall = size > 0 ? "</big>" : "</small>";

        // Each step adds one more level of nesting. Size 2 gives <big><big>text</big></big>, size
        // -1 gives <small>text</small>, and size 0 adds no tags.
        for (int i = Math.abs(size); i > 0; i--) {
            sb.insert(0, bSmall);
            sb.append(esmall);
        }

        return sb.toString();
    }

    //将使得当前某字体大小，绝对为 spSize 号字体
    public static String getHtmlTagStrAbs(Object str, float spSize, String cor) {

        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(cor))
            sb.append("<font color=\"").append(cor).append("\">").append(str).append("</font>");
        else
            sb.append(str);

        // The float is concatenated as is, so 14 becomes <sp14.0>. SpSizeTagHandler's pattern
        // accepts that as sp followed by digits and an optional fraction.
        String bSmall = "<sp" + spSize + ">";
        String esmall = "</sp" + spSize + ">";
        sb.insert(0, bSmall);
        sb.append(esmall);

        return sb.toString();
    }

    static class SpSizeTagHandler implements Html.TagHandler {

        /**
         * Matches tag names such as sp14 or sp14.0, in any letter case.
         */
        Pattern pattern = Pattern.compile("sp(-?\\d+)(\\.\\d+)?", Pattern.CASE_INSENSITIVE);
        /**
         * Holds the pixel size and start offset of the last opening tag. Only one pair is kept, so
         * an inner opening tag replaces the outer one's values, and the outer closing tag then
         * uses them.
         */
        private int px;
        private int start;
        private Context mContext;

        SpSizeTagHandler(Context context) {
            mContext = context;
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (pattern.matcher(tag).matches()) {
                if (opening) {
                    start = output.length();
                    // substring(2) drops the sp prefix. The value is converted to pixels with the
                    // display metrics and then truncated to int.
                    float sp = Float.valueOf(tag.substring(2));
                    px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, mContext.getResources().getDisplayMetrics());
                } else {
                    // The span runs from the length recorded at the opening tag to the current
                    // length, so it covers all text emitted in between.
                    output.setSpan(new AbsoluteSizeSpan(px), start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    public static class SpanBuilder {

        private Context mContext;
        private SpannableStringBuilder ssb;

        public SpanBuilder(Context context) {
            ssb = new SpannableStringBuilder();
            mContext = context;
        }

        /**
         * 添加自定义样式的字符串
         *
         * @param str   添加的字符串
         * @param sp    字号大小 单位sp
         * @param color 字符串颜色
         * @return this
         */
        public SpanBuilder append(String str, float sp, int color) {

            int start = ssb.length();

            ssb.append(str);
            // Both spans cover only the text just appended, and EXCLUSIVE_EXCLUSIVE keeps them
            // from spreading over text appended later.
            ssb.setSpan(new ForegroundColorSpan(color), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, mContext.getResources().getDisplayMetrics())), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return this;
        }

        /**
         * @return 返回一个自定义样式的字符串
         */
        public SpannableStringBuilder builder() {
            // Returns the live builder, so later append calls also change text that was already
            // handed out.
            return ssb;
        }
    }
}
