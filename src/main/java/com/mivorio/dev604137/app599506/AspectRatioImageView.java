/*
 * Sizes an ImageView from its drawable's intrinsic aspect ratio on the axes selected by the
 * arAdjust flag. The space it may use can first be capped by a fraction of a chosen ancestor's
 * size. The constructor reads the styled attributes once into final fields. onMeasure then caps
 * the assigned content size, picks a branch from the two flags and the drawable's intrinsic size,
 * and hands ImageView.onMeasure either the incoming specs or EXACTLY specs built from the scaled
 * size plus padding.
 */
package com.mivorio.dev604137.app599506;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

    private final boolean adjustWidth;
    private final boolean adjustHeight;

    /**
     * Id of the ancestor whose size, scaled by the two ratios, caps the space this view may use.
     */
    private final int ratioViewId;

    /**
     * Fractions of the ancestor's width and height. When both stay at the default 1.0, the
     * ancestor search in onMeasure is skipped entirely, even if arRatioAncestor is set.
     */
    private final double widthRatio;
    private final double heightRatio;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);

        // arAdjust is a bit mask: bit 1 adjusts width and bit 2 adjusts height, so 3 adjusts
        // both. The default 0 means plain ImageView measuring.
        adjustWidth = (a.getInt(R.styleable.AspectRatioImageView_arAdjust, 0) & 1) == 1;
        adjustHeight = (a.getInt(R.styleable.AspectRatioImageView_arAdjust, 0) & 2) == 2;

        // NO_ID means no ancestor cap. getResourceId returns this default when the attribute is
        // unset.
        ratioViewId = a.getResourceId(R.styleable.AspectRatioImageView_arRatioAncestor, View.NO_ID);

        widthRatio = a.getFloat(R.styleable.AspectRatioImageView_arWidthRatio, 1.0f);
        heightRatio = a.getFloat(R.styleable.AspectRatioImageView_arHeightRatio, 1.0f);

        // Every attribute read must come before recycle, since the TypedArray may not be used
        // after it is returned.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        int wmode = MeasureSpec.getMode(widthMeasureSpec);
        int hmode = MeasureSpec.getMode(heightMeasureSpec);
        int wsize = MeasureSpec.getSize(widthMeasureSpec);
        int hsize = MeasureSpec.getSize(heightMeasureSpec);

        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();

        // The assigned sizes describe the content box, which is the spec size minus padding. They
        // go negative when padding exceeds the spec size, and the both-axes branch takes absolute
        // values of its scales for that reason.
        double assignedWidth = MeasureSpec.getSize(widthMeasureSpec) - hPadding;
        double assignedHeight = MeasureSpec.getSize(heightMeasureSpec) - vPadding;

        // Walks up the parents and stops at the first whose id matches ratioViewId. If none
        // matches, the assigned sizes are left as they are. Example: the ancestor has layout width
        // 1000, widthRatio is 0.5 and hPadding is 20, so the cap is 480 and an assigned width of
        // 700 drops to 480.
        if (ratioViewId != View.NO_ID && (widthRatio != 1.0 || heightRatio != 1.0)) {
            ViewParent parent = getParent();
            while (parent != null) {
                View parentView = (View)parent;
                if (parentView.getId() == ratioViewId) {
                    double parentRatioWidth = 0;
                    double parentRatioHeight = 0;

                    ViewGroup.LayoutParams parentParams = parentView.getLayoutParams();
                    if (parentParams != null) {
                        // Use the view's given layout width/height if specified, otherwise use the current measured width/height.
                        parentRatioWidth = (parentParams.width > 0 ? parentParams.width : parentView.getMeasuredWidth()) * widthRatio - hPadding;
                        parentRatioHeight = (parentParams.height > 0 ? parentParams.height : parentView.getMeasuredHeight()) * heightRatio - vPadding;

                        // A cap can only shrink the assigned size. A cap of zero or less, such as
                        // from an ancestor whose layout size is MATCH_PARENT or WRAP_CONTENT and
                        // which has not yet been measured, is ignored.
                        if (parentRatioWidth > 0 && assignedWidth > parentRatioWidth)
                            assignedWidth = parentRatioWidth;
                        if (parentRatioHeight > 0 && assignedHeight > parentRatioHeight)
                            assignedHeight = parentRatioHeight;
                    }
                    // The search ends at the matching ancestor even when it has no layout params,
                    // in which case no cap applies.
                    break;
                }
                parent = parentView.getParent();
            }
        }

        double adjustedWidth = assignedWidth;
        double adjustedHeight = assignedHeight;

        Drawable drawable = getDrawable();

        // Without a drawable there is no ratio to keep, so the view measures like a plain
        // ImageView and any ancestor cap is dropped.
        if (drawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // With both axes adjusted, the image is fitted inside the assigned box by the smaller
        // scale, and both specs become EXACTLY. Example: intrinsic 200x100 in an assigned 300x300
        // gives xScale 1.5 and yScale 3, so scale 1.5 and a content size of 300x150.
        if (adjustWidth && adjustHeight) {
            double intrinsicWidth = drawable.getIntrinsicWidth();
            double intrinsicHeight = drawable.getIntrinsicHeight();
            // Drawables without an intrinsic size report a value of zero or less, so the normal
            // measure is used instead.
            if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                double xScale = assignedWidth / intrinsicWidth;
                double yScale = assignedHeight / intrinsicHeight;
                xScale = Math.abs(xScale);
                yScale = Math.abs(yScale);

                double scale = Math.min(xScale, yScale);
                // Adding 0.5 before the int casts below rounds non-negative sizes to the nearest
                // pixel.
                adjustedWidth = (intrinsicWidth * scale) + 0.5;
                adjustedHeight = (intrinsicHeight * scale) + 0.5;

                wmode = MeasureSpec.EXACTLY;
                wsize = (int)adjustedWidth + hPadding;

                hmode = MeasureSpec.EXACTLY;
                hsize = (int)adjustedHeight + vPadding;

                super.onMeasure(MeasureSpec.makeMeasureSpec(wsize, wmode), MeasureSpec.makeMeasureSpec(hsize, hmode));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else if (adjustWidth) {
            // Scale height based on the assigned width
            double intrinsicWidth = drawable.getIntrinsicWidth();
            double intrinsicHeight = drawable.getIntrinsicHeight();
            // Width stays as assigned, and only the height spec is replaced with an EXACTLY size
            // that keeps the ratio. Example: an assigned width of 400 with an intrinsic size of
            // 200x100 gives a height of 200 plus vertical padding.
            if (intrinsicWidth > 0) {
                adjustedWidth = assignedWidth;
                adjustedHeight = (adjustedWidth * intrinsicHeight) / intrinsicWidth;

                // Make adjusted width and height available for the superclass to measure
                hsize = (int)(adjustedHeight + 0.5);
                hsize += vPadding;
                hmode = MeasureSpec.EXACTLY;

                // The original width spec is passed through, so the superclass still decides the
                // final width. The capped width only feeds into the height calculation.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(hsize, hmode));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else if (adjustHeight) {
            // Scale width based on the assigned height
            double intrinsicWidth = drawable.getIntrinsicWidth();
            double intrinsicHeight = drawable.getIntrinsicHeight();
            // Mirrors the width branch: the height is kept, and the width spec becomes EXACTLY at
            // height times the intrinsic width-to-height ratio.
            if (intrinsicHeight > 0) {
                adjustedHeight = assignedHeight;
                adjustedWidth = (adjustedHeight * intrinsicWidth) / intrinsicHeight;

                // Make adjusted width and height available for the superclass to measure
                wsize = (int)(adjustedWidth + 0.5);
                wsize += hPadding;
                wmode = MeasureSpec.EXACTLY;

                super.onMeasure(MeasureSpec.makeMeasureSpec(wsize, wmode), heightMeasureSpec);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            // Just measure normally
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
