/*
 * Contracts for a slide-away button: commands to show, hide or remove it, and CompleteCallback for
 * reporting a slide-out.
 */
package com.cymetro.wifiswitch.view;

public class RightSlide {
    public interface CompleteCallback {
        public void rightSlideComplete(RightSlideButtonInterface button);
    }
    public interface RightSlideButtonInterface{
        public void removeThis(boolean immediately);
        public void hide();
        public void showThis();
        public void setCallback(CompleteCallback cb);
        public boolean isShowing();
    }
}
