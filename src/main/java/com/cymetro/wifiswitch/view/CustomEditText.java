/*
 * Edit text whose length limit and emoji blocking come from the lengthFilter and isEmoji XML
 * attributes, read once at construction.
 */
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
    * Built from code with no attributes, so Init is not called and no filters are installed.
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
     * lengthFilter is the maximum length, where 0 or less means no limit. isEmoji allows emoji
     * and defaults to true. With no limit and emoji allowed, the existing filters are left
     * untouched.
     */
    private void Init(Context context, AttributeSet attrs){
        TypedArray TA = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        int textLength = TA.getInteger(R.styleable.CustomEditText_lengthFilter, 0);
        boolean supportEmoji = TA.getBoolean(R.styleable.CustomEditText_isEmoji, true);
        // setFilters replaces the whole filter array, so in these three branches any filter the
        // view already had is dropped; for example lengthFilter 10 with isEmoji false installs
        // exactly a 10-character filter and the emoji filter.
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
        // Recycled only after both values are read, since a TypedArray cannot be used after
        // recycling.
        TA.recycle();
    }



}
