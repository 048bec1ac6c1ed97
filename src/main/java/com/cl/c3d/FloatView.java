/*
 * Draggable, semi-transparent logo button that snaps to the nearer side edge when released. After
 * five seconds without a touch it slides half off that edge while spinning. A CountDownTimer
 * drives the hiding: it starts in the constructor and after each release, and a press cancels it.
 * mState records which edge the view rests on and whether it is hidden, and both the touch handler
 * and the timer read and write it. Edge positions come from the decor view size, read once in the
 * constructor, so the view must be built after the window has been laid out.
 */
package com.cl.c3d;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

public class FloatView extends ImageView {
    /**
     * Records which side the view rests on and whether it is fully shown or half hidden there; the
     * timer reads it to pick the hide direction.
     */
    enum FloatState {
        FLOAT_STATE_SHOW_LEFT, FLOAT_STATE_SHOW_RIGHT, FLOAT_STATE_HIDE_LEFT, FLOAT_STATE_HIDE_RIGHT
    }

    private Activity activity;
    private FloatState mState;
    private int drawableId;

    /**
     * Decor view size captured once in the constructor; it bounds dragging and gives the
     * right-edge positions, and nothing here refreshes it after a size change.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Raw screen coordinates of the last down or move event; each move applies only the change
     * since the previous event.
     */
    float downY;
    float downX;
    /**
     * Time of the last press on a shown view; the release compares against it to tell a tap from a
     * drag.
     */
    long downTime;

    /**
     * Five-second one-shot countdown whose ticks do nothing. On finish, any state other than
     * SHOW_LEFT, including one already hidden, hides to the right.
     */
    CountDownTimer timer = new CountDownTimer(5000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {}

        @Override
        public void onFinish() {
            if (mState == FloatState.FLOAT_STATE_SHOW_LEFT) {
                mState = FloatState.FLOAT_STATE_HIDE_LEFT;
                hideToLeft();
            } else {
                mState = FloatState.FLOAT_STATE_HIDE_RIGHT;
                hideToRight();
            }

        }
    };

    public FloatView(Activity context) {
        super(context);
        activity = context;
        drawableId =R.drawable.ic_logo;
        this.setAlpha(0.8f);

        // The side is 11.5% of the shorter display dimension; for example, 1080 px gives 1080 *
        // 115 / 1000 = 124 px, and the integer division drops the fraction.
        int min = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        int wh = min * 115 / 1000;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(wh, wh);
        this.setLayoutParams(params);

        // A zero size here would put every edge and clamp at 0, so construction needs a laid-out
        // window.
        View decorView = activity.getWindow().getDecorView();
        screenWidth = decorView.getWidth();
        screenHeight = decorView.getHeight();

        this.setBackground(context.getDrawable(drawableId));
        // Starts at 80% of the decor height (for example, 1920 on a 2400 px window), at the left
        // edge.
        this.setY((float) (screenHeight * 0.8));

        mState = FloatState.FLOAT_STATE_SHOW_LEFT;

        timer.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        System.out.println("M1 TEST onTouchEvent 1");
        super.onTouchEvent(event);
        System.out.println("M1 TEST onTouchEvent 2");
        // A disabled view returns false so the touch is not consumed; an enabled one consumes
        // every event.
        if (isEnabled()) {
            System.out.println("M1 TEST onTouchEvent 3");
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // The new position is the old one plus the finger's raw movement since the
                    // previous event; it is then clamped so the view stays inside the decor
                    // bounds.
                    float x = getX() + (event.getRawX() - downX);
                    float y = getY() + (event.getRawY() - downY);
                    downX = event.getRawX();
                    downY = event.getRawY();

                    if (x < 0) {
                        x = 0;
                    }

                    if (y < 0) {
                        y = 0;
                    }

                    if (x >= screenWidth - getWidth()) {
                        x = screenWidth - getWidth();
                    }

                    if (y >= screenHeight - getHeight()) {
                        y = screenHeight - getHeight();
                    }

                    setX(x);
                    setY(y);
                    // Keeps the dragged view drawn above its siblings in the parent.
                    bringToFront();
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Stops the hide countdown while the finger is down; the release restarts it.
                    timer.cancel();
                    downX = event.getRawX();
                    downY = event.getRawY();
                    // A hidden view is snapped fully back on screen at its edge. downTime is not
                    // updated in that case, so the release's tap check uses the previous press
                    // time.
                    if (mState == FloatState.FLOAT_STATE_HIDE_LEFT) {
                        setX(0);
                    } else if (mState == FloatState.FLOAT_STATE_HIDE_RIGHT) {
                        setX(screenWidth - getWidth());
                    } else {
                        downTime = System.currentTimeMillis();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Snaps to the edge nearer the view's centre. For example, with a 1080 px
                    // window and a 124 px view at x 400, the centre 462 is below 540, so the view
                    // goes left.
                    if (getX() + getWidth() * 0.5 < screenWidth * 0.5) {
                        animatorToLeft();
                        mState = FloatState.FLOAT_STATE_SHOW_LEFT;
                    } else {
                        animatorToRight();
                        mState = FloatState.FLOAT_STATE_SHOW_RIGHT;
                    }
                    onFinishMoving();
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Restarts the five-second hide countdown and treats a press of at most 200 ms as a tap,
     * showing a short toast.
     */
    private void onFinishMoving() {
        timer.start();
        if (System.currentTimeMillis() - downTime <= 200) {
            Toast.makeText(activity, "触发点击", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Animates translationX over 100 ms from the current x to 0.
     */
    private void animatorToLeft() {
        ObjectAnimator transX = ObjectAnimator.ofFloat(this, "translationX", this.getX(), 0);
        transX.setDuration(100);
        transX.start();
    }

    private void animatorToRight() {
        ObjectAnimator transX = ObjectAnimator.ofFloat(this, "translationX", this.getX(), screenWidth - getWidth());
        transX.setDuration(100);
        transX.start();
    }

    /**
     * Slides to minus half the width, leaving half the view past the left edge, while spinning one
     * full turn over 300 ms at constant speed; when it ends, the listener reapplies the logo
     * background.
     */
    private void hideToLeft() {
        ObjectAnimator transX = ObjectAnimator.ofFloat(this, "translationX", this.getX(), (float) (-getWidth() * 0.5));
        ObjectAnimator rotaAni = ObjectAnimator.ofFloat(this, "rotation", 360f, 0f);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.setInterpolator(new LinearInterpolator());
        set.play(transX).with(rotaAni);
        set.start();

        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                setBackground(activity.getDrawable(drawableId));
            }
        });

    }

    private void hideToRight() {
        // The target leaves half the view past the right edge; for example, 1080 - 62 = 1018 for a
        // 124 px view.
        ObjectAnimator transX = ObjectAnimator.ofFloat(this, "translationX", this.getX(), (float) (screenWidth - getWidth() * 0.5));
        ObjectAnimator rotaAni = ObjectAnimator.ofFloat(this, "rotation", 360f, 0f);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.setInterpolator(new LinearInterpolator());
        set.play(transX).with(rotaAni);
        set.start();

        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                setBackground(activity.getDrawable(drawableId));
            }
        });

    }

    /**
     * Cancels and drops the timer; the null check turns repeat calls into no-ops.
     */
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
