/*
 * Builds the launcher screen and prints its shown texts. It then lets two seconds of main-looper
 * time pass, builds whichever screen the launcher started and prints that too; nothing is
 * asserted.
 */
package com.cymetro.wifiswitch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymetro.wifiswitch.activity.StartPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The app's start (README): opens the launcher with the stand-in server running and prints the screens it reaches. */
public class LaunchApp extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Built directly rather than through start, so AppTest's cleanup does not close it.
        Activity screen = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        print(screen);
        // Runs tasks posted with delays up to two seconds, so the launcher has started its next
        // screen before the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The class comes from the intent's component name, so whatever screen the launcher chose
        // is built with its intent.
        screen = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        print(screen);
    }

    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("Opened " + screen.getClass().getSimpleName() + ":" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // Only visible, non-empty text views count, buttons and edit fields included; the walk
        // goes depth-first in child order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
