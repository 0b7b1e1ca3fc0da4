/*
 * An ImageView with no behavior of its own: the one-argument constructor serves creation in code,
 * and the two-argument one serves inflation from layout XML.
 */
package lib.kuaizhan.sohu.com.livemodule.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 布局中显示头像的 ImageView
 */
public class EaseImageView extends ImageView {

    public EaseImageView(Context context) {
        super(context);
    }

    public EaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
