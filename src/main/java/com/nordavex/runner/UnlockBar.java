/*
 * A slide-to-unlock control built in code: a white centred label and a 56 dp square thumb sit in a
 * bar at least 56 dp high, green until setImageRed() is called. The owner sets the text, colour,
 * thumb icon and inset, and must call setOnUnlockListener before a drag can finish, because the
 * unlocking release calls the listener directly. onTouchEvent moves the thumb only through
 * translationX, so its layout position never changes. A release near the right end locks the thumb
 * there and fires onUnlock() once, and no new drag starts until reset() is called.
 */
package com.nordavex.runner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

// Slide-to-unlock bar: dragging the thumb to the right end calls onUnlock(); the thumb stays there until reset().
public class UnlockBar extends RelativeLayout {

    public interface OnUnlockListener {
        void onUnlock();
    }

    OnUnlockListener listener;
    TextView label;
    ImageView thumb;
    /**
     * dragging holds from a down on the thumb until the release or cancel; unlocked stops new
     * drags until reset().
     */
    boolean dragging, unlocked;
    /**
     * Finger x at ACTION_DOWN minus the thumb's translation, so the thumb keeps the same grip on
     * the finger while it moves.
     */
    float touchOffset;
    /**
     * Pixels per dp, read when the field is initialised; every dp size here is multiplied by it,
     * e.g. 56 dp is 112 px at density 2.
     */
    float density = getResources().getDisplayMetrics().density;

    public UnlockBar(Context context) {
        this(context, null);
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (56 * density));
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setTextSize(18);
        LayoutParams labelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        labelParams.addRule(CENTER_VERTICAL);
        addView(label, labelParams);
        thumb = new ImageView(context);
        thumb.setImageResource(android.R.drawable.ic_media_play);
        thumb.setBackgroundColor(Color.WHITE);
        LayoutParams thumbParams = new LayoutParams((int) (56 * density), (int) (56 * density));
        thumbParams.addRule(CENTER_VERTICAL);
        addView(thumb, thumbParams);
        setImageGreen();
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        label.setText(text);
    }

    public String getText() {
        return label.getText().toString();
    }

    public void setImageRed() {
        setBackgroundColor(Color.parseColor("#e32640"));
    }

    public void setImageGreen() {
        setBackgroundColor(Color.parseColor("#2e9e45"));
    }

    public void setImageReturnThumb() {
        thumb.setImageResource(android.R.drawable.ic_menu_revert);
    }

    // inset of the thumb inside the bar, in dp
    public void setThumb(int inset) {
        LayoutParams params = (LayoutParams) thumb.getLayoutParams();
        params.setMargins((int) (inset * density), (int) (inset * density), (int) (inset * density), (int) (inset * density));
        thumb.setLayoutParams(params);
    }

    public void reset() {
        unlocked = false;
        dragging = false;
        thumb.setTranslationX(0);
    }

    // a touch that starts on the thumb drags it; releasing it at the right end unlocks
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Track length: bar width minus the thumb's right edge, minus its left margin once more,
        // so the same gap is left on the right at the end. E.g. width 400 px, thumb 112 px, left
        // margin 8 px gives 400 − 120 − 8 = 272.
        float end = getWidth() - thumb.getRight() - thumb.getLeft();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchOffset = event.getX() - thumb.getTranslationX();
            // A drag starts only while locked, when there is room to move, and when the down lands
            // at or left of the thumb's right edge.
            dragging = !unlocked && end > 0 && touchOffset <= thumb.getRight();
            if (dragging) {
                // Stops a scrolling parent from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // Returning false for any other down lets the touch go to views behind the bar.
            return dragging;
        }
        if (!dragging) {
            return false;
        }
        // The thumb follows the finger, clamped between 0 and end.
        thumb.setTranslationX(Math.max(0, Math.min(end, event.getX() - touchOffset)));
        // A release at 90% of the track or more unlocks, e.g. 245 px of 272, and the thumb then
        // snaps fully to the end.
        if (action == MotionEvent.ACTION_UP && thumb.getTranslationX() >= end * 0.9f) {
            dragging = false;
            unlocked = true;
            thumb.setTranslationX(end);
            listener.onUnlock();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A short release or a cancelled gesture puts the thumb back at the start.
            reset();
        }
        return true;
    }
}
