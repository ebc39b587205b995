/*
 * Shows a three-ball looping animation while a sticker URL from the launching intent is handed to
 * IemojiShareUtil.shareStickerToMessenger. onActivityResult with request code 1111 logs a Flurry
 * event on RESULT_OK and finishes in either case. startBallAnimations runs on window focus
 * changes, once the views have sizes. Each ball's listener restarts its set when it ends, so the
 * loop runs until onPause detaches the listeners and clears the animations. onStart and onStop
 * open and close the Flurry session.
 */
package com.brinedor.keyboard.emoji.ui.iemoji;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.brinedor.emoji.keyboard.R;

import java.lang.ref.WeakReference;

public class FakeShareActivity extends android.support.v7.app.AppCompatActivity {
    private ImageView ballOneView, ballTwoView, ballThreeView;
    private FrameLayout ballContainer;

    private AnimationSet ballOneAnimation;
    private AnimationSet ballTwoAnimation;
    private AnimationSet ballThreeAnimation;

    /**
     * Duration in milliseconds of each half of a ball's cycle, so one out-and-back loop takes 1600
     * ms.
     */
    private int animationDuration = 800;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_share);
        ballOneView = (ImageView) findViewById(R.id.ball_1);
        ballTwoView = (ImageView) findViewById(R.id.ball_2);
        ballThreeView = (ImageView) findViewById(R.id.ball_3);
        ballContainer = (FrameLayout) findViewById(R.id.ball_container);

        Log.i("FakeShareActivity", "onCreate");
        if (null != getIntent()) {
            // The value is null if the extra is missing, and it is passed on as is.
            String shareImojiUrl = getIntent().getStringExtra("share_imoji_url");

            // The weak reference is dereferenced at once, so the share call receives this activity
            // itself.
            final WeakReference<FakeShareActivity> activityWeakReference = new WeakReference<FakeShareActivity>(this);
            IemojiShareUtil.shareStickerToMessenger(activityWeakReference.get(), shareImojiUrl);
        }
    }

    /**
     * Must run after layout, because every offset comes from the container and ball sizes, which
     * are 0 before that.
     */
    private void startBallAnimations() {
        float containViewHeight = ballContainer.getHeight();
        float containViewWidth = ballContainer.getWidth();
        float offsetSize = ballOneView.getWidth();

        //======== animation 1 ========
        float vOffset = 1.0f * containViewHeight / 2.0f - offsetSize / 2.0f;
        // With a 400 px high container and a 40 px ball, vOffset is 400/2 - 40/2 = 180.
        // AnimationSet(false) lets each child keep its own interpolator.
        ballOneAnimation = new AnimationSet(false);
        TranslateAnimation downAnimation = new TranslateAnimation(0, 0, 0, vOffset);
        downAnimation.setDuration(animationDuration);
        downAnimation.setFillAfter(true);
        downAnimation.setInterpolator(new AccelerateInterpolator(2.0f));

        // The set applies both transforms together, and fillAfter holds the down move at vOffset,
        // so adding -vOffset brings the ball back to its start.
        TranslateAnimation upAnimation = new TranslateAnimation(0, 0, 0, -vOffset);
        upAnimation.setDuration(animationDuration);
        upAnimation.setFillAfter(true);
        // A start offset of one duration makes the up move begin exactly when the down move ends.
        upAnimation.setStartOffset(animationDuration);
        upAnimation.setInterpolator(new DecelerateInterpolator(1.0f));

        ballOneAnimation.addAnimation(downAnimation);
        ballOneAnimation.addAnimation(upAnimation);
        ballOneAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting the same set gives an endless loop: 800 ms accelerating out, then 800
                // ms decelerating back.
                ballOneView.clearAnimation();
                ballOneView.startAnimation(ballOneAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        //======== animation 2 ========
        float hOffset2 = 1.0f * containViewWidth / 2.0f - offsetSize / 2.0f;
        // Ball two moves right by half the width less half a ball and up by the same vertical
        // amount as ball one's drop, then returns.
        float vOffset2 = -(1.0f * containViewHeight / 2.0f - offsetSize / 2.0f);
        ballTwoAnimation = new AnimationSet(false);
        TranslateAnimation downAnimation2 = new TranslateAnimation(0, hOffset2, 0, vOffset2);
        downAnimation2.setDuration(animationDuration);
        downAnimation2.setFillAfter(true);
        downAnimation2.setInterpolator(new AccelerateInterpolator(2.0f));

        TranslateAnimation upAnimation2 = new TranslateAnimation(0, -hOffset2, 0, -vOffset2);
        upAnimation2.setDuration(animationDuration);
        upAnimation2.setFillAfter(true);
        upAnimation2.setStartOffset(animationDuration);
        upAnimation2.setInterpolator(new DecelerateInterpolator(1.0f));

        ballTwoAnimation.addAnimation(downAnimation2);
        ballTwoAnimation.addAnimation(upAnimation2);
        ballTwoAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ballTwoView.clearAnimation();
                ballTwoView.startAnimation(ballTwoAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        //======== animation 3 ========
        float hOffset3 = -(1.0f * containViewWidth / 2.0f - offsetSize / 2.0f);
        // hOffset3 is hOffset2 negated, so ball three mirrors ball two toward the left.
        float vOffset3 = -(1.0f * containViewHeight / 2.0f - offsetSize / 2.0f);
        ballThreeAnimation = new AnimationSet(false);
        TranslateAnimation downAnimation3 = new TranslateAnimation(0, hOffset3, 0, vOffset3);
        downAnimation3.setDuration(animationDuration);
        downAnimation3.setFillAfter(true);
        downAnimation3.setInterpolator(new AccelerateInterpolator(2.0f));

        TranslateAnimation upAnimation3 = new TranslateAnimation(0, -hOffset3, 0, -vOffset3);
        upAnimation3.setDuration(animationDuration);
        upAnimation3.setFillAfter(true);
        upAnimation3.setStartOffset(animationDuration);
        upAnimation3.setInterpolator(new DecelerateInterpolator(1.0f));

        ballThreeAnimation.addAnimation(downAnimation3);
        ballThreeAnimation.addAnimation(upAnimation3);
        ballThreeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ballThreeView.clearAnimation();
                ballThreeView.startAnimation(ballThreeAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The three sets have equal durations and start together, so the balls stay in step.
        ballOneView.startAnimation(ballOneAnimation);
        ballTwoView.startAnimation(ballTwoAnimation);
        ballThreeView.startAnimation(ballThreeAnimation);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, whether focus is gained or lost, and builds fresh sets with
        // new listeners each time.
        startBallAnimations();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing an animation ends it, and the listeners restart an ended one, so they go
        // first. startBallAnimations builds them anew when the window has focus again.
        if (ballOneAnimation != null) {
            ballOneAnimation.setAnimationListener(null);
            ballTwoAnimation.setAnimationListener(null);
            ballThreeAnimation.setAnimationListener(null);
        }
        ballOneView.clearAnimation();
        ballTwoView.clearAnimation();
        ballThreeView.clearAnimation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1111 is handled here. Any result code finishes the activity, and only
        // RESULT_OK logs the success event.
        if (requestCode == 1111) {
            if (resultCode == Activity.RESULT_OK) {
                FlurryAgent.logEvent("imoji_messenger_keyboardview_share_successfully");
            }
            finish();
        }
    }
}
