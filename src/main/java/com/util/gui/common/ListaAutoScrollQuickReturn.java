/*
 * Keeps a header view that scrolls away with the content and comes back as soon as the user
 * scrolls up, without waiting for the top of the list. setReturnView adds the header and hooks
 * global layout, where the header height and every adapter item's top offset are measured. Each
 * scroll event turns the first visible row's position into an absolute offset, then into rawY, and
 * feeds it to a four-state machine in mState that sets the header's vertical translation. Two 250
 * ms slide animations run the entering and leaving steps. Their end callbacks write mState and
 * mMinRawY, which onScroll shares, and noAnimation blocks a new slide while one runs.
 */
package com.util.gui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;

public class ListaAutoScrollQuickReturn extends ListaAutoScroll implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * States of the header: following the list near the top, hidden, sliding back in, and shown
     * while the list is scrolled away from the top.
     */
    private static final int  STATE_ONSCREEN  = 0;
    private static final int  STATE_OFFSCREEN = 1;
    private static final int  STATE_RETURNING = 2;
    private static final int  STATE_EXPANDED  = 3;
    private View              mQuickReturnView;
    /**
     * Total content height from the last layout, used in onScroll to cap the scroll offset.
     */
    private int               mCachedVerticalScrollRange;
    /**
     * Lowest rawY seen while hidden, so a rise above it starts the return; in the shown state it
     * holds the previous rawY instead.
     */
    private int               mMinRawY;
    // Quick Return variables
    private boolean           scrollIsComputed    = false;
    private int               mState              = STATE_ONSCREEN;
    /**
     * Kept as a field because the slide-in end callback reads it later, when it holds the latest
     * scroll's value rather than the one that started the slide.
     */
    private int               rawY;
    /**
     * Top offset of each adapter item in content pixels, filled by computeScrollY; the array only
     * grows.
     */
    private int[]             mItemOffsetY;
    private int               mItemCount;
    private int               mScrollY;
    private int               mHeight;
    private int               mQuickReturnHeight;
    /**
     * True while a slide animation runs; the end callbacks clear it.
     */
    private boolean           noAnimation         = false;
    private TranslateAnimation anim;

    public ListaAutoScrollQuickReturn(Context context) {
        super(context);
    }

    public ListaAutoScrollQuickReturn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListaAutoScrollQuickReturn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each call registers another layout listener and adds the view once more as a header, so one
     * call per view is expected.
     */
    public void setReturnView(View v) {
        mQuickReturnView = v;

        // Setup the height, when the content has loaded
        getViewTreeObserver().addOnGlobalLayoutListener(this);

        addHeaderView(v);

    }

    public int getListHeight() {
        return mHeight;
    }

    /**
     * Measures every adapter item with an unspecified size and stores running tops, so heights 50,
     * 80 and 30 give offsets 0, 50 and 130 and mHeight 160. Each call inflates every item with a
     * null convertView, and a null adapter fails here.
     */
    public void computeScrollY() {
        mHeight = 0;
        mItemCount = getAdapter().getCount();

        if (mItemOffsetY == null || mItemOffsetY.length < mItemCount)
            mItemOffsetY = new int[mItemCount];
        for (int i = 0; i < mItemCount; ++i) {
            View view = getAdapter().getView(i, null, this);
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
                                                                                                               MeasureSpec.UNSPECIFIED));
            mItemOffsetY[i] = mHeight;
            mHeight += view.getMeasuredHeight();
            System.out.println(mHeight);
        }
        scrollIsComputed = true;
    }

    public boolean scrollYIsComputed() {
        return scrollIsComputed;
    }

    /**
     * Adds how far the first visible child has scrolled past its own top to that item's stored
     * offset, so position 2 at offset 130 with top -20 gives 150. This needs computeScrollY to
     * have covered that position and at least one child on screen.
     */
    public int getComputedScrollY() {
        int pos;
        int nItemY;
        int nScrollY;

        // Calculate the scrolling depending on the position
        pos = getFirstVisiblePosition();
        View view = getChildAt(0);
        nItemY = view.getTop();

        nScrollY = mItemOffsetY[pos] - nItemY;
        return nScrollY;
    }

    @Override
    public void onGlobalLayout() {
        mQuickReturnHeight = mQuickReturnView.getHeight();
        computeScrollY();
        mCachedVerticalScrollRange = getListHeight();
    }

    @SuppressLint("NewApi")
    @Override
    public void onScroll(AbsListView listView, int firstVisible, int visibleCount, int totalCount) {
        // The list reports a scroll as soon as its listener is set, in the constructor, and may
        // scroll before setReturnView: with no return view there is nothing to move yet.
        if (mQuickReturnView == null) {
            super.onScroll(listView, firstVisible, visibleCount, totalCount);
            return;
        }

        // Until offsets have been computed, the scroll offset counts as 0.
        mScrollY = 0;
        int translationY = 0;

        if (scrollYIsComputed()) {
            mScrollY = getComputedScrollY();
        }

        // The offset is capped at the largest reachable value, content height minus list height.
        // Example: top 0, content 2000, height 800; scroll 300 gives rawY -300, while scroll 1500
        // is capped at 1200 and gives -1200.
        rawY = getTop() - Math.min(mCachedVerticalScrollRange - getHeight(), mScrollY);



        switch (mState) {
        // Hidden: track the lowest rawY, and any move back up above it starts the return.
        case STATE_OFFSCREEN:
            if (rawY <= mMinRawY) {
                mMinRawY = rawY;
            } else {
                mState = STATE_RETURNING;
            }
            translationY = rawY;
            break;

        case STATE_ONSCREEN:
            // Once the header has scrolled more than its own height above the top (height 100,
            // rawY -101), it counts as hidden and the minimum starts from there.
            if (rawY < -mQuickReturnHeight) {
                System.out.println("test3");
                mState = STATE_OFFSCREEN;
                mMinRawY = rawY;
            }
            translationY = rawY;
            break;

        case STATE_RETURNING:
            if (translationY > 0) {
                translationY = 0;
                mMinRawY = rawY - mQuickReturnHeight;
            } else if (rawY > 0) {
                mState = STATE_ONSCREEN;
                translationY = rawY;
            } else if (translationY < -mQuickReturnHeight) {
                mState = STATE_OFFSCREEN;
                mMinRawY = rawY;
            } else {
                // Slides the header in from its full height above, once. fillAfter keeps it shown.
                // When the slide ends, the current rawY becomes the new reference. The old platforms
                // below have no translation getter (their offset is an animation), so they slide.
                if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && mQuickReturnView.getTranslationY() == 0) || noAnimation) {
                    break;
                }


                noAnimation = true;
                anim = new TranslateAnimation(0, 0, -mQuickReturnHeight, 0);
                anim.setFillAfter(true);
                anim.setDuration(250);
                mQuickReturnView.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {


                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        noAnimation = false;
                        mMinRawY = rawY;
                        mState = STATE_EXPANDED;


                    }
                });


            }
            break;
        case STATE_EXPANDED:
            // A drop of more than 2 px below the previous rawY while shown slides the header out,
            // from 0 to its full height above, and then marks it hidden. With mMinRawY -500, rawY
            // -503 starts the slide and rawY -501 does not.
            if(rawY<mMinRawY-2&&!noAnimation){
                noAnimation = true;
                anim = new TranslateAnimation(0, 0, 0, -mQuickReturnHeight);
                anim.setFillAfter(true);
                anim.setDuration(250);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        noAnimation = false;
                        mState = STATE_OFFSCREEN;


                    }
                });
                mQuickReturnView.startAnimation(anim);
                break;
            }
            if (translationY > 0) {
                translationY = 0;
                mMinRawY = rawY - mQuickReturnHeight;
            } else if (rawY > 0) {
                mState = STATE_ONSCREEN;
                translationY = rawY;
            } else if (translationY < -mQuickReturnHeight) {
                mState = STATE_OFFSCREEN;
                mMinRawY = rawY;
            } else{
                // Otherwise the reference follows rawY, so the 2 px test compares each scroll
                // event with the one before it.
                mMinRawY = rawY;
            }
        break;
        }

        // On old platforms apply the offset with a zero-length animation
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            anim = new TranslateAnimation(0, 0, translationY, translationY);
            anim.setFillAfter(true);
            anim.setDuration(0);
            mQuickReturnView.startAnimation(anim);
        } else {
            mQuickReturnView.setTranslationY(translationY);
        }

        // The superclass handling runs after the header moves, just as in the early return above.
        super.onScroll(listView, firstVisible, visibleCount, totalCount);
    }
}
