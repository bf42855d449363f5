/*
 * Scroll view that lets its content be pulled past the top or bottom edge with resistance and
 * springs it back on release. Dragging beyond an edge changes the view's translationY instead of
 * scrolling, and on lift or cancel a SpringAnimation returns the translation to 0. startDragY is
 * shared across move events, and a value of 0 marks that no overscroll drag is in progress.
 */
package com.brinevex.luncha_android.ui.view;

import android.content.Context;
import android.support.animation.SpringAnimation;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SpringScrollView extends NestedScrollView{

    private float startDragY; //开始下拉时的Y值
    private SpringAnimation springAnim = new SpringAnimation(this,SpringAnimation.TRANSLATION_Y, 0); //DynamicAnimation类中的预设属性

    public SpringScrollView(Context context){
        this(context, null);
    }

    public SpringScrollView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpringScrollView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stiffness 900 with a damping ratio of 0.5 is underdamped, so the view overshoots 0 and
        // bounces briefly before it settles.
        springAnim.getSpring().setStiffness(900f);
        springAnim.getSpring().setDampingRatio(0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The spring only runs when the view is displaced, but the anchor is cleared
                // either way so the next drag records a fresh one.
                if(this.getTranslationY() != 0) {
                    springAnim.start();
                }
                startDragY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if(this.getScrollY()<= 0) { //滑动到顶部时
                    if (startDragY == 0) {
                        startDragY = e.getRawY();
                    }
                    if ((e.getRawY() - startDragY) >= 0) { //只允许下拉
                        this.setTranslationY(((e.getRawY() - startDragY) / 3)); //除以3可以产生阻力效果
                        // Returning true without calling super keeps the content from scrolling
                        // while it is stretched; 90px of finger travel past the anchor gives 30px
                        // of translation.
                        return true;
                    } else {
                        // Moving back past the anchor ends the stretch at once: the anchor is
                        // cleared, any running spring is stopped and the translation snaps to 0
                        // before normal scrolling resumes.
                        startDragY = 0;
                        springAnim.cancel();
                        this.setTranslationY(0);
                    }
                }else  if(this.getScrollY() + this.getHeight() >= this.getChildAt(0).getMeasuredHeight()){ //滑动倒最底部时
                    if (startDragY == 0) {
                        startDragY = e.getRawY();
                    }
                    if ((e.getRawY() - startDragY) <= 0) { //只允许上拉
                        this.setTranslationY(((e.getRawY() - startDragY) / 3));
                        return true;
                    } else {
                        startDragY = 0;
                        springAnim.cancel();
                        this.setTranslationY(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

}
