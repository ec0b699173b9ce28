package com.eldavik.haveeru;

import android.support.v7.widget.RecyclerView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Entry animations of the feed's cards.
 */
public class AnimationUtils {

    /**
     * Slides the card in from below when the list goes down, from above otherwise, while it fades
     * in.
     */
    public static void animateScatter(RecyclerView.ViewHolder holder, boolean goesDown) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator translateY = ObjectAnimator.ofFloat(holder.itemView, "translationY",
                goesDown ? 200 : -200, 0);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(holder.itemView, "alpha", 0.3f, 1f);
        animatorSet.playTogether(translateY, alpha);
        animatorSet.setDuration(500);
        animatorSet.start();
    }
}
