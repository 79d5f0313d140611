/*
 * Draws an icon in one of three modes: the emphasizer circle behind the main icon, a separate
 * highlight icon behind it, or the main icon alone. Every layer is drawn into one rectangle, sized
 * by the circle drawable and placed at the padding offset. Measuring uses that same size whatever
 * the mode. Nothing is drawn while the view is disabled unless drawing is forced. The view also
 * carries the IconTouchStrategy that TopSlider reads on touch.
 */
package com.velnenor.lockscreen.topslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.sonyericsson.lockscreen.util.ViewUtils;
import com.sonyericsson.lockscreen.uxpnxt.R;

/**
 * A top slider icon
 */
public class TopSliderIcon extends View {
    /** Highlight mode. No highlight is drawn behind the main icon. */
    public static final int HIGHLIGHT_MODE_NONE = 1;

    /** Highlight mode. The emphasizer circle is drawn behind the main icon. */
    public static final int HIGHLIGHT_MODE_EMPHASIZE = 2;

    /**
     * Highlight mode. The highlight icon is drawn behind the main icon at the main icon's
     * transparency; nothing extra is drawn if no highlight icon is set.
     */
    public static final int HIGHLIGHT_MODE_ICON = 3;

    private Drawable mEmphasizerIcon;

    private Drawable mMainIcon;

    private Drawable mHighlightIcon;

    // Ranges from 0 (fully transparent) to 255 (no transparency)
    private int mMainIconTransparency = 255;

    private int mHighlightMode = HIGHLIGHT_MODE_EMPHASIZE;

    private boolean mDrawingForced;

    private IconTouchStrategy mIconTouchStrategy;

    public TopSliderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Loaded for every icon because its intrinsic size defines every layer and the view
        // itself.
        mEmphasizerIcon = getResources().getDrawable(R.drawable.circle_icon);
    }

    public TopSliderIcon(Context context) {
        this(context, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Forced drawing lets a disabled icon still be shown.
        if (isEnabled() || mDrawingForced) {
            int left = getPaddingLeft();
            int top = getPaddingTop();
            int right = left + mEmphasizerIcon.getIntrinsicWidth();
            int bottom = top + mEmphasizerIcon.getIntrinsicHeight();

            if (mHighlightMode == HIGHLIGHT_MODE_EMPHASIZE) {
                mEmphasizerIcon.setBounds(left, top, right, bottom);
                mEmphasizerIcon.draw(canvas);
            }

            // Uses the main icon's transparency so both layers fade together; at 0 the highlight
            // is skipped too.
            if (mHighlightMode == HIGHLIGHT_MODE_ICON && mHighlightIcon != null
                    && mMainIconTransparency > 0) {
                mHighlightIcon.setAlpha(mMainIconTransparency);
                mHighlightIcon.setBounds(left, top, right, bottom);
                mHighlightIcon.draw(canvas);
            }

            // Zero transparency skips drawing altogether rather than drawing invisibly.
            if (mMainIcon != null && mMainIconTransparency > 0) {
                mMainIcon.setAlpha(mMainIconTransparency);
                mMainIcon.setBounds(left, top, right, bottom);
                mMainIcon.draw(canvas);
            }
        }
    }

    /**
     * @see View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sized to the circle plus padding, even in modes that never draw the circle.
        int childWidth = getPaddingLeft() + mEmphasizerIcon.getIntrinsicWidth() + getPaddingRight();
        int childHeight = getPaddingTop() + mEmphasizerIcon.getIntrinsicHeight() + getPaddingBottom();
        childWidth = ViewUtils.getMeasuredSize(childWidth,
                widthMeasureSpec, getSuggestedMinimumWidth());
        childHeight = ViewUtils.getMeasuredSize(childHeight,
                heightMeasureSpec, getSuggestedMinimumHeight());
        setMeasuredDimension(childWidth, childHeight);
    }

    /**
     * Set the transparency of the main icon.
     * 
     * @param transparency ranges from 0 (fully transparent) to 255 (no transparency).
     */
    public void setMainIconTransparency(int transparency) {
        // Only stores and invalidates; the value is applied to the drawables in onDraw.
        mMainIconTransparency = transparency;
        invalidate();
    }

    public int getMainIconTransparency() {
        return mMainIconTransparency;
    }

    public void setIconTouchStrategy(IconTouchStrategy iconTouchStrategy) {
        mIconTouchStrategy = iconTouchStrategy;
    }

    public IconTouchStrategy getIconTouchStrategy() {
        return mIconTouchStrategy;
    }

    public Drawable getMainIcon() {
        return mMainIcon;
    }

    public Drawable getHighlightIcon() {
        return mHighlightIcon;
    }

    /**
     * Either may be null. Without a main icon that layer is skipped, and without a highlight icon
     * HIGHLIGHT_MODE_ICON draws only the main icon.
     */
    public void setIcons(Drawable icon, Drawable highlightIcon) {
        mMainIcon = icon;
        mHighlightIcon = highlightIcon;
        invalidate();
    }

    /**
     * Values other than the three constants draw only the main icon.
     */
    public void setHighlightMode(int highlightMode) {
        mHighlightMode = highlightMode;
        invalidate();
    }

    public int getHighlightMode() {
        return mHighlightMode;
    }

    public void setDrawingForced(boolean drawingForced) {
        // Takes effect at the next draw; no invalidate is requested here.
        mDrawingForced = drawingForced;
    }

    public boolean getDrawingForced() {
        return mDrawingForced;
    }

}
