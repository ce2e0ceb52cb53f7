// Stand-in for the SwipeMenuListView library (com.baoyz): a ListView whose rows show their menu buttons when swiped left.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A left swipe (at least 40dp, more across than down) over a row shows that row's menu as a strip
 * of buttons over the row's right end; a tap on a button calls the listener with (row position,
 * menu, button index) and closes the strip unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int SWIPE_DP = 40;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private PopupWindow popup;
    private float downX;
    private float downY;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && menuCreator != null) {
            float dx = downX - ev.getX();
            int position = pointToPosition((int) downX, (int) downY);
            // The menu opens only when the finger lifts and does not follow it, while the library
            // slides the row with the finger.
            if (dx > SWIPE_DP * getResources().getDisplayMetrics().density
                    && dx > Math.abs(ev.getY() - downY) && position != INVALID_POSITION) {
                // The swipe is no tap: the row gets a cancel instead of the up.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                showMenu(position);
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showMenu(final int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return;
        }
        closeMenu();
        final SwipeMenu menu = new SwipeMenu();
        menuCreator.create(menu);
        LinearLayout strip = new LinearLayout(getContext());
        int width = 0;
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            ImageView button = new ImageView(getContext());
            button.setBackground(item.getBackground());
            button.setImageDrawable(item.getIcon());
            button.setScaleType(ImageView.ScaleType.CENTER);
            final int index = i;
            button.setOnClickListener(v -> {
                if (onMenuItemClickListener == null
                        || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                    closeMenu();
                }
            });
            strip.addView(button, new LinearLayout.LayoutParams(item.getWidth(), row.getHeight()));
            width += item.getWidth();
        }
        // The buttons float in a popup over the row; the library lays them out inside it.
        popup = new PopupWindow(strip, width, row.getHeight(), true);
        popup.setOutsideTouchable(true);
        int[] location = new int[2];
        row.getLocationInWindow(location);
        popup.showAtLocation(this, Gravity.TOP | Gravity.LEFT, location[0] + row.getWidth() - width, location[1]);
    }

    private void closeMenu() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        closeMenu();
        super.onDetachedFromWindow();
    }
}
