/*
 * Shared helpers for plug-screen tests: plugOnline creates an account with one plug and returns
 * its MAC once it is online, and toasted compares the latest toast exactly with a resource or
 * text.
 */
package com.cymetro.wifiswitch.activity;

import com.cymetro.wifiswitch.AppTest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens of a plug that is online on the home screen. */
abstract class PlugScreens extends AppTest {
    static String plugOnline() throws Exception {
        String email = newAccount();
        String mac = addPlug(email);
        logIn(email);
        waitFor(() -> online(mac));
        return mac;
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static boolean toasted(int id) {
        return toasted(str(id));
    }

    static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }
}
