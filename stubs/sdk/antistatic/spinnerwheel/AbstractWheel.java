// Stand-in for the spinner-wheel library's AbstractWheel: a plain row of the items around the current one.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

public abstract class AbstractWheel extends LinearLayout {
    private AbstractWheelTextAdapter adapter;
    private int current;
    private boolean cyclic;
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public AbstractWheel(Context context, AttributeSet attrs, int orientation) {
        super(context, attrs);
        setOrientation(orientation);
        setGravity(Gravity.CENTER);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        current = Math.max(0, Math.min(current, count() - 1));
        rebuild();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuild();
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * The animated flag is ignored in this stub, which jumps straight to the item and fires both
     * scroll callbacks back to back; the library scrolls to the item when animated is true.
     */
    public void setCurrentItem(int index, boolean animated) {
        int n = count();
        if (n == 0) return;
        // This stub clamps an out-of-range index on a non-cyclic wheel to the first or last item,
        // whereas the library leaves the wheel unchanged.
        index = cyclic ? (index % n + n) % n : Math.max(0, Math.min(index, n - 1));
        if (index == current) return;
        current = index;
        rebuild();
        for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) l.onScrollingStarted(this);
        for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) l.onScrollingFinished(this);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    // As in the library, the wheel takes every touch itself (its OnTouchListener first), and a tap
    // goes to the item under it.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP)
            for (int i = 0; i < getChildCount(); i++) {
                View item = getChildAt(i);
                if (event.getX() >= item.getLeft() && event.getX() < item.getRight()
                        && event.getY() >= item.getTop() && event.getY() < item.getBottom()) {
                    item.performClick();
                    break;
                }
            }
        return true;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    // Shows the current item between its neighbours; a tap on an item goes to the clicking
    // listeners, or selects it when there are none.
    private void rebuild() {
        removeAllViews();
        int n = count();
        for (int d = -1; d <= 1 && n > 0; d++) {
            int i = cyclic ? ((current + d) % n + n) % n : current + d;
            if (i < 0 || i >= n || (d != 0 && i == current)) continue;
            final int index = i;
            View item = adapter.getItem(i, null, this);
            item.setAlpha(d == 0 ? 1f : 0.4f);
            item.setOnClickListener(v -> {
                if (clickingListeners.isEmpty()) setCurrentItem(index, true);
                for (OnWheelClickedListener l : new ArrayList<>(clickingListeners)) l.onItemClicked(this, index);
            });
            addView(item);
        }
    }
}
