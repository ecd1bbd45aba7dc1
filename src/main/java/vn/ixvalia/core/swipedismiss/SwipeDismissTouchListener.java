/*
 * Tracks one view's horizontal drag from the down event. On down it notes the x position and, when
 * canDismiss allows, starts a VelocityTracker. A move past the touch slop turns on swiping, which
 * stops the parent from taking the gesture and drags the view with fading alpha. On up the view
 * either slides fully off and then calls onDismiss, or springs back; a cancel always springs back.
 * The tracker and the swiping flag are reset after each up or cancel.
 */
package vn.ixvalia.core.swipedismiss;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a view be swiped away sideways. A swipe past half the view's width, or a fast fling, slides
 * the view out and then calls onDismiss; a shorter one springs back.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    private final View view;
    private final Object token;
    private final DismissCallbacks callbacks;
    private final int slop;
    private final int minFlingVelocity;
    private final long animationTime;

    private float downX;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
        this.slop = configuration.getScaledTouchSlop();
        // Sixteen times the system's minimum fling speed, so only quick flicks dismiss a short
        // swipe.
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        this.animationTime = view.getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.view = view;
        this.token = token;
        this.callbacks = callbacks;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            // When dismissal is refused, no tracker is made, and the null check below then ignores
            // the rest of the gesture.
            if (callbacks.canDismiss(token)) {
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
            }
            // A tap still reaches the view's click listener.
            return false;
        }
        if (velocityTracker == null) {
            return false;
        }
        float deltaX = event.getRawX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(event);
                if (Math.abs(deltaX) > slop) {
                    swiping = true;
                    // Keeps a scrolling parent from taking over the gesture once the drag is
                    // horizontal.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    view.setTranslationX(deltaX);
                    // Alpha falls with distance: on a 400 px wide view, a 100 px drag gives 0.75,
                    // and a drag of 400 px or more gives 0.
                    view.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / view.getWidth()));
                }
                return swiping;
            case MotionEvent.ACTION_UP:
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                // A fling must follow a real swipe and point the same way as the drag, so a flick
                // back toward the start does not dismiss.
                boolean fling = swiping && Math.abs(velocityX) >= minFlingVelocity && (velocityX > 0) == (deltaX > 0);
                // getWidth()/2 is integer division. On a 400 px view a 250 px drag dismisses,
                // while a 150 px drag dismisses only with a fling and otherwise springs back.
                if (Math.abs(deltaX) > view.getWidth() / 2 || fling) {
                    view.animate().translationX(deltaX > 0 ? view.getWidth() : -view.getWidth()).alpha(0)
                            .setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    callbacks.onDismiss(view, token);
                                }
                            });
                } else {
                    springBack();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                springBack();
                break;
            default:
                return false;
        }
        // Returns true after a swipe so the up is consumed and no click fires; a tap returns false
        // and reaches the click listener.
        boolean swiped = swiping;
        velocityTracker.recycle();
        velocityTracker = null;
        swiping = false;
        return swiped;
    }

    private void springBack() {
        view.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
    }
}
