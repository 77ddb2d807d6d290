// Stand-in for the circular-progress button: a Button whose progress is 0 idle, 1-99 running, 100 done, -1 error.
package com.circularprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CircularProgressButton extends Button {
    private int progress;
    private boolean indeterminate;
    private CharSequence idleText;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        idleText = getText();
    }

    public void setIndeterminateProgressMode(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // 100 and -1 show the idle text here, while the library shows its complete or error text.
        setText(progress > 0 && progress < 100 ? (indeterminate ? "" : progress + "%") : idleText);
    }

    public void setIdleText(String text) {
        idleText = text;
        if (progress == 0) setText(text);
    }
}
