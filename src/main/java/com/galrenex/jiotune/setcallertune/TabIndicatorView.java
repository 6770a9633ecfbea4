package com.galrenex.jiotune.setcallertune;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Draws the selected-tab indicator and a full-width bottom underline beneath its tab children. The
 * indicator slides and blends its color while the pager scrolls.
 */
class TabIndicatorView extends LinearLayout {
    private final int defaultSelectedColor;
    private int selectedPosition;
    private float positionOffset;

    private final Paint indicatorPaint;
    private final Paint underlinePaint;

    private final SimpleTabColorizer defaultColorizer;
    private SlidingTabLayout.TabColorizer customColorizer;

    private final int indicatorHeight;
    private final int underlineHeight;

    TabIndicatorView(Context context) {
        this(context, null);
    }

    TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A LinearLayout skips onDraw by default. Without this line, neither the indicator nor the
        // underline is drawn.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        final int themeForegroundColor = outValue.data;
        // 0x26 is 38 out of 255, which is about 15% opacity, applied to the theme foreground
        // color.
        this.defaultSelectedColor = withAlpha(themeForegroundColor, (byte) 0x26); // 15% opacity

        this.defaultColorizer = new SimpleTabColorizer();
        defaultColorizer.setIndicatorColors(0xFF33B5E5); // Holo blue light

        // This is zero pixels, so the underline rectangle has no height.
        this.underlineHeight = (int)(0.0f * density); // px
        this.underlinePaint = new Paint();
        underlinePaint.setColor(defaultSelectedColor);

        // 3dp in pixels. For example, density 2.0 gives 6px.
        this.indicatorHeight = (int)(3.0f * density);

        this.indicatorPaint = new Paint();
    }

    /**
     * Convert a color to one with the supplied alpha. This is use to convert a color to is 15% opacity version.
     *
     * @param color to convert
     * @param alpha of the resulting color
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1.0f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        // Alpha is dropped, so the blended color is always opaque.
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * position must be a valid child index, because onDraw reads getChildAt(position) without a
     * bounds check.
     */
    void setScrollPosition(int position, float positionOffset) {
        this.selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    void setCustomColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        customColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * The array is stored as given, so later changes to a caller's array change the drawn colors.
     */
    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customColorizer = null;
        defaultColorizer.setIndicatorColors(colors);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer = customColorizer != null ? customColorizer : defaultColorizer;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // positionOffset weights the next tab's color. At 0.25, the result is 25% next
                    // color and 75% current color.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Linear interpolation between the two tabs. At offset 0.5, with left edges 0 and
                // 200, the indicator starts at 100.
                left = (int)(positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int)(positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);

            canvas.drawRect(left, height - indicatorHeight, right,
                    height, indicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - underlineHeight, getWidth(), height, underlinePaint);
    }

    /**
     * Colorizer that cycles through a fixed list of indicator colors.
     */
    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;

        @Override
        public final int getIndicatorColor(int position) {
            // The colors repeat by position. The array must hold at least one color, or the modulo
            // throws.
            return indicatorColors[position % indicatorColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

    }
}
