/*
 * Animator callback that sets a view's height to the current animated value on every frame. It
 * expects an animator of Integer values and a view inside a LinearLayout, because both casts fail
 * otherwise; calling setLayoutParams again makes the new height take effect.
 */
package org.mivaro.widget;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

public class RequestLinearLayout$4 implements ValueAnimator.AnimatorUpdateListener {
    
    final RequestLinearLayout layout;
    final View view;
    
    public RequestLinearLayout$4(RequestLinearLayout layout, View view){
        this.layout = layout;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int val = (Integer) animation.getAnimatedValue();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = val;
        view.setLayoutParams(layoutParams);
        
    }
    
}
