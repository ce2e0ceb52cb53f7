// Stand-in for the android-viewbadger library (com.readystatesoftware): a small count label drawn over a corner of a target view.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The label lives in the overlay of the target's parent, so the layout is left untouched; it sits
 * in the target's bottom right corner, moved in by the margins (px).
 */
public class BadgeView extends TextView {

    public static final int POSITION_BOTTOM_RIGHT = 4;

    private final View target;
    private int badgePosition = POSITION_BOTTOM_RIGHT;
    private int marginHorizontal;
    private int marginVertical;
    private boolean shown;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        float density = context.getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setGravity(Gravity.CENTER);
        setPadding((int) (5 * density), 0, (int) (5 * density), 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
        background.setCornerRadius(10 * density);
        setBackground(background);
        target.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> place());
    }

    public void setBadgePosition(int badgePosition) {
        this.badgePosition = badgePosition;
        place();
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        this.marginHorizontal = horizontal;
        this.marginVertical = vertical;
        place();
    }

    public void show() {
        if (!shown) {
            ViewGroup parent = (ViewGroup) target.getParent();
            // A parent that draws nothing of its own is drawn without its overlay.
            parent.setWillNotDraw(false);
            parent.getOverlay().add(this);
            shown = true;
        }
        place();
    }

    /**
     * Hides a shown badge and shows a hidden one; the stand-in does not animate.
     */
    public void toggle(boolean animate) {
        if (shown) {
            ((ViewGroup) target.getParent()).getOverlay().remove(this);
            shown = false;
        } else {
            show();
        }
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        place();
    }

    private void place() {
        // Called from TextView's constructor too, before the fields are set.
        if (!shown || target == null || badgePosition != POSITION_BOTTOM_RIGHT) {
            return;
        }
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = getMeasuredHeight();
        int width = Math.max(getMeasuredWidth(), height);
        int right = target.getRight() - marginHorizontal;
        int bottom = target.getBottom() - marginVertical;
        layout(right - width, bottom - height, right, bottom);
        invalidate();
    }
}
