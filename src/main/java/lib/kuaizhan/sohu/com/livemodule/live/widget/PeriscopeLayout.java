/*
 * Each addHeart call adds an ImageView with one of five heart drawables, picked at random, at the
 * bottom centre. It then animates the heart for three seconds: it rises by the layout's full
 * height, drifts sideways and fades out, and the end listener removes it so finished hearts do not
 * build up. Hearts are independent, so rapid calls stack several at once.
 */
package lib.kuaizhan.sohu.com.livemodule.live.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

import lib.kuaizhan.sohu.com.livemodule.R;

/**
 * 点赞区域：每颗心从底部中间出现，向上飘动并渐隐，结束后移除
 */
public class PeriscopeLayout extends RelativeLayout {

    private static final int[] HEARTS = {R.drawable.ic_live_heart_s1, R.drawable.ic_live_heart_s2,
            R.drawable.ic_live_heart_s3, R.drawable.ic_live_heart_s4, R.drawable.ic_live_heart_s5};
    private final Random random = new Random();

    public PeriscopeLayout(Context context) {
        super(context);
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeart() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(HEARTS[random.nextInt(HEARTS.length)]);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(heart, params);

        AnimatorSet set = new AnimatorSet();
        // Height and width are read when the heart is added, so before the first layout both are 0
        // and the heart only fades in place. The drift spans plus or minus a quarter of the width,
        // e.g. up to 100 px either way in a 400 px layout.
        set.playTogether(ObjectAnimator.ofFloat(heart, View.TRANSLATION_Y, 0, -getHeight()),
                ObjectAnimator.ofFloat(heart, View.TRANSLATION_X, 0, (random.nextFloat() - 0.5f) * getWidth() / 2),
                ObjectAnimator.ofFloat(heart, View.ALPHA, 1f, 0f));
        set.setDuration(3000);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel, so a cancelled heart is removed too.
                removeView(heart);
            }
        });
        set.start();
    }
}
