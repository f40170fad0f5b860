/*
 * Wraps an activity's content in a FrameLayout that follows a rightward drag. It captures the drag
 * only when a mostly horizontal move passes the touch slop and nothing under the finger can scroll
 * left. On release it either animates the content off to the right and finishes the activity, or
 * animates it back. ActivityBuilder puts option extras into the starting intent and records the
 * starting activity in a static weak reference. init later reads both, to add the extras to the
 * options set here and to find the previous screen's content for parallax.
 */
package com.elmevik.anibearar.ui.swipeback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elmevik.anibearar.R;

import java.lang.ref.WeakReference;

/**
 * Lets the user close an activity by dragging its content to the right. Released past a third of
 * the width (or flung right), the content slides out and the activity finishes; otherwise it
 * slides back. With parallax, the screen that started this one (when it was started through
 * {@link #activityBuilder(Activity)}) moves along from a third of the width to the left; with the
 * background shadow, the uncovered strip is dimmed less the further the content has moved.
 *
 * Configure with the setters, then call {@link #init(Activity)} once the content view is set.
 */
public class SwipeBackActivityHelper {

    /**
     * Log tag, used only when debuggable is set.
     */
    private static final String TAG = "SwipeBack";

    /**
     * These extra keys link ActivityBuilder, which writes them, to init, which reads them from the
     * started activity's intent.
     */
    private static final String EXTRA_NEED_PARALLAX = "swipe_back_need_parallax";
    private static final String EXTRA_NEED_BACKGROUND_SHADOW = "swipe_back_need_background_shadow";
    private static final String EXTRA_FIT_SYSTEM_WINDOW = "swipe_back_fit_system_window";

    /**
     * The activity that last started another one through activityBuilder; the started activity's
     * helper moves its content for the parallax effect.
     */
    private static WeakReference<Activity> lastStartingActivity = new WeakReference<>(null);

    /**
     * Turns on the drag-started and released log lines.
     */
    private boolean debuggable = false;
    private boolean edgeMode = false;
    private boolean parallaxMode = false;
    private float parallaxRatio = 3f;
    private boolean needBackgroundShadow = false;
    /**
     * Checked when a touch is intercepted. A drag already under way keeps going, because
     * onTouchEvent skips the check while dragging is true.
     */
    private boolean swipeBackEnabled = true;

    /**
     * Null until init runs. finish returns early in that case.
     */
    private Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackActivityHelper setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
        return this;
    }

    /**
     * In edge mode a drag counts only when it starts near the left edge; otherwise a rightward
     * drag anywhere on the content does.
     */
    public SwipeBackActivityHelper setEdgeMode(boolean edgeMode) {
        this.edgeMode = edgeMode;
        return this;
    }

    public SwipeBackActivityHelper setParallaxMode(boolean parallaxMode) {
        this.parallaxMode = parallaxMode;
        return this;
    }

    /**
     * The previous screen starts 1/ratio of the width to the left.
     */
    public SwipeBackActivityHelper setParallaxRatio(float parallaxRatio) {
        this.parallaxRatio = parallaxRatio;
        return this;
    }

    public SwipeBackActivityHelper setNeedBackgroundShadow(boolean needBackgroundShadow) {
        this.needBackgroundShadow = needBackgroundShadow;
        return this;
    }

    public void enableSwipeBack() {
        swipeBackEnabled = true;
    }

    public void disableSwipeBack() {
        swipeBackEnabled = false;
    }

    /**
     * Moves the activity's content into a layout that follows the drag. The options passed by
     * {@link ActivityBuilder} in the starting intent are added to the ones set here.
     */
    public void init(Activity activity) {
        this.activity = activity;

        Intent intent = activity.getIntent();
        boolean fitSystemWindow = false;
        if (intent != null) {
            // Combined with |=, so an option turned on with a setter stays on even when the intent
            // carries false.
            parallaxMode |= intent.getBooleanExtra(EXTRA_NEED_PARALLAX, false);
            needBackgroundShadow |= intent.getBooleanExtra(EXTRA_NEED_BACKGROUND_SHADOW, false);
            // Unlike the other two options, this one comes only from the intent. It has no setter.
            fitSystemWindow = intent.getBooleanExtra(EXTRA_FIT_SYSTEM_WINDOW, false);
        }

        Activity previous = lastStartingActivity.get();
        View previousContent = null;
        // The previous content is taken only when this activity was started with the parallax
        // extra present, is not itself the recorded activity, and that activity is not finishing.
        // The extra counts even when its value is false.
        if (previous != null && previous != activity && !previous.isFinishing()
                && intent != null && intent.hasExtra(EXTRA_NEED_PARALLAX)) {
            // The previous window's first decor child, which is that activity's SwipeBackLayout if
            // it also ran init.
            previousContent = ((ViewGroup) previous.getWindow().getDecorView()).getChildAt(0);
        }

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        // The window itself becomes see-through; the content keeps the window's background, so it
        // looks the same until it is dragged.
        Drawable windowBackground = activity.getWindow().getDecorView().getBackground();
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A background the content already has is kept. The window's is copied only when there is
        // none.
        if (content.getBackground() == null) {
            content.setBackground(windowBackground);
        }

        // A view can have only one parent, so it must leave the decor before SwipeBackLayout adds
        // it. Otherwise addView throws.
        decor.removeView(content);
        swipeBackLayout = new SwipeBackLayout(activity, content, previousContent);
        swipeBackLayout.setFitsSystemWindows(fitSystemWindow);
        decor.addView(swipeBackLayout);
    }

    /**
     * Closes the activity with the slide-out-to-the-right transition.
     */
    public void finish() {
        if (activity == null) {
            return;
        }
        if (swipeBackLayout != null) {
            // Returns the previous screen to its resting position before this one closes, so it is
            // not left shifted.
            swipeBackLayout.resetPreviousContent();
        }
        activity.finish();
        activity.overridePendingTransition(R.anim.anim_slide_keep, R.anim.anim_slide_out_right);
    }

    public static ActivityBuilder activityBuilder(Activity activity) {
        return new ActivityBuilder(activity);
    }

    /**
     * Starts the actual activity with the prepared intent.
     */
    public interface ActivityStarter {
        void startActivity(Intent intent);
    }

    /**
     * Starts an activity whose helper takes the options given here.
     */
    public static class ActivityBuilder {
        private final Activity activity;
        private Intent intent;
        private boolean needParallax = false;
        private boolean needBackgroundShadow = false;
        private boolean fitSystemWindow = false;

        private ActivityBuilder(Activity activity) {
            this.activity = activity;
        }

        public ActivityBuilder intent(Intent intent) {
            this.intent = intent;
            return this;
        }

        public ActivityBuilder needParallax(boolean needParallax) {
            this.needParallax = needParallax;
            return this;
        }

        public ActivityBuilder needBackgroundShadow(boolean needBackgroundShadow) {
            this.needBackgroundShadow = needBackgroundShadow;
            return this;
        }

        public ActivityBuilder fitSystemWindow(boolean fitSystemWindow) {
            this.fitSystemWindow = fitSystemWindow;
            return this;
        }

        /**
         * intent(...) must be called first, since the extras are put into that intent directly.
         */
        public void startActivityBy(ActivityStarter starter) {
            intent.putExtra(EXTRA_NEED_PARALLAX, needParallax);
            intent.putExtra(EXTRA_NEED_BACKGROUND_SHADOW, needBackgroundShadow);
            intent.putExtra(EXTRA_FIT_SYSTEM_WINDOW, fitSystemWindow);
            // Recorded before starting, so that the new activity's init can find this one.
            lastStartingActivity = new WeakReference<>(activity);
            starter.startActivity(intent);
        }
    }

    /**
     * Holds the activity's content and moves it with a rightward drag.
     */
    private class SwipeBackLayout extends FrameLayout {
        private static final float FINISH_THRESHOLD = 1f / 3f;
        private static final int EDGE_SIZE_DP = 24;
        private static final int SHADOW_MAX_ALPHA = 0x99;

        private final View content;
        private final View previousContent;
        private final int touchSlop;
        private final int edgeSize;
        private final float minFlingVelocity;

        private float downX;
        private float downY;
        private boolean dragging = false;
        private boolean settling = false;
        private VelocityTracker velocityTracker;

        SwipeBackLayout(Context context, View content, View previousContent) {
            super(context);
            this.content = content;
            this.previousContent = previousContent;
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            // Eight times the platform minimum fling speed, in pixels per second, because velocity
            // is computed with 1000 ms units.
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8f;
            // Example: at density 3.0 the 24 dp edge zone is 72 px wide.
            edgeSize = Math.round(EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density);
            setWillNotDraw(false);
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // While the settle animation runs, touches pass to the content and no new drag can
            // start.
            if (!swipeBackEnabled || settling) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    // Tested against the down position, so in edge mode a gesture that began
                    // farther right than edgeSize is never taken over.
                    if (edgeMode && downX > edgeSize) {
                        return false;
                    }
                    // A rightward, mostly horizontal drag that nothing under the finger can
                    // scroll itself.
                    if (dx > touchSlop && dx > Math.abs(dy)
                            && !canScrollLeft(content, (int) downX, (int) downY)) {
                        dragging = true;
                        // Restarting from the current x makes the content move from zero instead
                        // of jumping by the distance already travelled past the slop.
                        downX = event.getX();
                        if (debuggable) Log.d(TAG, "drag started in " + activity.getLocalClassName());
                    }
                    break;
            }
            return dragging;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Reached when no child took the touch. Sending the event through the intercept logic
            // lets a drag start here too, and returning true for ACTION_DOWN keeps the later
            // events of the gesture coming to this view.
            if (!dragging && !onInterceptTouchEvent(event)) {
                return event.getActionMasked() == MotionEvent.ACTION_DOWN && swipeBackEnabled && !settling;
            }
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Clamped at 0, so dragging back past the start point cannot move the content
                    // left.
                    moveContent(Math.max(0f, event.getX() - downX));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    velocityTracker.recycle();
                    velocityTracker = null;
                    dragging = false;
                    // A cancel always slides back. Example: on a 1080 px wide layout, releasing at
                    // more than 360 px closes the activity, and so does a faster rightward fling
                    // from any position.
                    boolean close = event.getActionMasked() == MotionEvent.ACTION_UP
                            && (content.getTranslationX() > getWidth() * FINISH_THRESHOLD || velocity > minFlingVelocity);
                    if (debuggable) Log.d(TAG, "released, close=" + close);
                    settle(close);
                    break;
            }
            return true;
        }

        /**
         * Checks the view itself, then recurses into visible children under the point. Children
         * are tried from last to first, so the topmost drawn child is asked first.
         */
        private boolean canScrollLeft(View view, int x, int y) {
            if (view.canScrollHorizontally(-1)) {
                return true;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = group.getChildCount() - 1; i >= 0; i--) {
                    View child = group.getChildAt(i);
                    if (child.getVisibility() != View.VISIBLE) {
                        continue;
                    }
                    // Converts the point into the child's coordinates, taking into account the
                    // group's scroll offset and the child's position and translation.
                    int childX = x + group.getScrollX() - child.getLeft() - Math.round(child.getTranslationX());
                    int childY = y + group.getScrollY() - child.getTop() - Math.round(child.getTranslationY());
                    if (childX >= 0 && childX < child.getWidth() && childY >= 0 && childY < child.getHeight()
                            && canScrollLeft(child, childX, childY)) {
                        return true;
                    }
                }
            }
            return false;
        }

        private void moveContent(float x) {
            content.setTranslationX(x);
            if (parallaxMode && previousContent != null && getWidth() > 0) {
                float progress = x / getWidth();
                // Example with width 1080 and ratio 3: at x 0 the previous screen sits at -360; at
                // 540 it sits at -180; at 1080 it reaches 0.
                previousContent.setTranslationX(-(getWidth() / parallaxRatio) * (1f - progress));
            }
            invalidate();
        }

        private void settle(boolean close) {
            settling = true;
            // Closing animates the content a full width to the right; cancelling animates it back
            // to 0.
            float target = close ? getWidth() : 0f;
            content.animate()
                    .translationX(target)
                    .setDuration(200)
                    .setUpdateListener(animation -> moveContent(content.getTranslationX()))
                    .withEndAction(() -> {
                        settling = false;
                        // Runs on both outcomes, so the previous screen is back at 0 whether this
                        // one closes or stays.
                        resetPreviousContent();
                        if (close) {
                            activity.finish();
                            // The content has already slid off screen, so the window transition is
                            // turned off to avoid a second animation.
                            activity.overridePendingTransition(0, 0);
                        }
                    })
                    .start();
        }

        void resetPreviousContent() {
            if (previousContent != null) {
                previousContent.setTranslationX(0f);
            }
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            float left = content.getTranslationX();
            if (needBackgroundShadow && left > 0 && getWidth() > 0) {
                // The dimming falls linearly with the distance moved. At half the width the alpha
                // is half of SHADOW_MAX_ALPHA, and at the full width it reaches 0.
                int alpha = Math.round(SHADOW_MAX_ALPHA * (1f - left / getWidth()));
                canvas.drawColor(Color.argb(alpha, 0, 0, 0));
            }
            // The shadow is painted before the children, so it shows only in the strip the moved
            // content has uncovered.
            super.dispatchDraw(canvas);
        }
    }
}
