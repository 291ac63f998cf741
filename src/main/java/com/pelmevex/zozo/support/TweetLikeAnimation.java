package com.pelmevex.zozo.support;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * The "like" effect of a tweet: the like button pops (grows and shrinks back) while the hidden
 * "good" badge shows, floats up by its own height and fades out, then takes back the visibility
 * it had before.
 */
public class TweetLikeAnimation {

    private static final long DURATION = 800;

    public static void playAnimation(final View goodView, View likeButton) {
        ScaleAnimation pop = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pop.setDuration(DURATION / 4);
        pop.setRepeatCount(1);
        pop.setRepeatMode(Animation.REVERSE);
        likeButton.startAnimation(pop);

        final int oldVisibility = goodView.getVisibility();
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.0f));
        set.addAnimation(new AlphaAnimation(1.0f, 0.0f));
        set.setDuration(DURATION);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                goodView.setVisibility(oldVisibility == View.VISIBLE ? View.INVISIBLE : oldVisibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        goodView.setVisibility(View.VISIBLE);
        goodView.startAnimation(set);
    }
}
