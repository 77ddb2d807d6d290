package com.cymetro.wifiswitch.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.util.CustomLengthFilter;
import com.cymetro.wifiswitch.util.EmojiInputFilter;

public class CustomEditText extends EditText{
   /**
    * This constructor skips Init, so no length or emoji filters are applied.
    */
   public CustomEditText(Context context){
       super(context);
   }

    public CustomEditText(Context context, AttributeSet attrs){
        super(context, attrs);
        Init(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        Init(context, attrs);
    }

    /**
     * Attribute 0 is the maximum length, where 0 or less means no limit. Attribute 1 allows emoji
     * and defaults to true. With no limit and emoji allowed, the existing filters are left
     * untouched.
     */
    private void Init(Context context, AttributeSet attrs){
        TypedArray TA = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        int textLength = TA.getInteger(0, 0);
        boolean supportEmoji = TA.getBoolean(1, true);
        if (textLength > 0 && !supportEmoji){
            InputFilter[] filters = {new CustomLengthFilter(textLength), new EmojiInputFilter()};
            setFilters(filters);
        }else if (textLength > 0 && supportEmoji){
            InputFilter[] filters = {new CustomLengthFilter(textLength)};
            setFilters(filters);
        }else if (textLength <= 0 && !supportEmoji){
            InputFilter[] filters = {new EmojiInputFilter()};
            setFilters(filters);
        }
        // The TypedArray must be recycled after reading.
        TA.recycle();
    }



}
