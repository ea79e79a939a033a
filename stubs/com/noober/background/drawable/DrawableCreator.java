/*
 * Builds one GradientDrawable with a single look, optionally wrapped in a RippleDrawable. The
 * library's builder also has setters for pressed, selected, checked and other state colors and
 * drawables, and builds a StateListDrawable from them. This stub has none of those setters, so a
 * view given its drawable does not change with state.
 */
package com.noober.background.drawable;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;

/**
 * Stand-in for the background library's drawable builder: builds a GradientDrawable (shape,
 * corners, solid or gradient fill, stroke, size), wrapped in a RippleDrawable when a ripple is set.
 */
public class DrawableCreator {

    public enum Shape {
        Rectangle, Oval, Line, Ring
    }

    public enum Gradient {
        Linear, Radial, Sweep
    }

    public static class Builder {
        private Shape shape = Shape.Rectangle;
        private float[] radii;
        private Integer solidColor;
        private Gradient gradient;
        private int gradientAngle;
        private int[] gradientColors;
        private float strokeWidth;
        private int strokeColor;
        private int width = -1;
        private int height = -1;
        private boolean ripple;
        private int rippleColor;

        public Builder setShape(Shape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setCornersRadius(float radius) {
            this.radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
            return this;
        }

        /** Radii of the bottom-left, bottom-right, top-left and top-right corners. */
        public Builder setCornersRadius(float bottomLeft, float bottomRight, float topLeft, float topRight) {
            this.radii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
            return this;
        }

        public Builder setSolidColor(int color) {
            this.solidColor = color;
            return this;
        }

        public Builder setGradient(Gradient gradient) {
            this.gradient = gradient;
            return this;
        }

        public Builder setGradientAngle(int angle) {
            this.gradientAngle = angle;
            return this;
        }

        public Builder setGradientColor(int startColor, int endColor) {
            this.gradientColors = new int[]{startColor, endColor};
            if (gradient == null) {
                gradient = Gradient.Linear;
            }
            return this;
        }

        public Builder setStrokeWidth(float width) {
            this.strokeWidth = width;
            return this;
        }

        public Builder setStrokeColor(int color) {
            this.strokeColor = color;
            return this;
        }

        public Builder setSizeWidth(float width) {
            this.width = (int) width;
            return this;
        }

        public Builder setSizeHeight(float height) {
            this.height = (int) height;
            return this;
        }

        public Builder setRipple(boolean ripple, int color) {
            this.ripple = ripple;
            this.rippleColor = color;
            return this;
        }

        public Drawable build() {
            GradientDrawable d = new GradientDrawable();
            switch (shape) {
                case Oval:
                    d.setShape(GradientDrawable.OVAL);
                    break;
                case Line:
                    d.setShape(GradientDrawable.LINE);
                    break;
                case Ring:
                    d.setShape(GradientDrawable.RING);
                    break;
                default:
                    d.setShape(GradientDrawable.RECTANGLE);
            }
            if (radii != null) {
                d.setCornerRadii(radii);
            }
            if (gradientColors != null) {
                d.setColors(gradientColors);
                d.setGradientType(gradient == Gradient.Radial ? GradientDrawable.RADIAL_GRADIENT
                        : gradient == Gradient.Sweep ? GradientDrawable.SWEEP_GRADIENT : GradientDrawable.LINEAR_GRADIENT);
                d.setOrientation(orientationOf(gradientAngle));
            } else if (solidColor != null) {
                d.setColor(solidColor);
            }
            if (strokeWidth > 0) {
                d.setStroke((int) strokeWidth, strokeColor);
            }
            if (width >= 0 || height >= 0) {
                d.setSize(width, height);
            }
            if (ripple) {
                return new RippleDrawable(ColorStateList.valueOf(rippleColor), d, null);
            }
            return d;
        }

        private static GradientDrawable.Orientation orientationOf(int angle) {
            switch (((angle % 360) + 360) % 360 / 45) {
                case 1:
                    return GradientDrawable.Orientation.BL_TR;
                case 2:
                    return GradientDrawable.Orientation.BOTTOM_TOP;
                case 3:
                    return GradientDrawable.Orientation.BR_TL;
                case 4:
                    return GradientDrawable.Orientation.RIGHT_LEFT;
                case 5:
                    return GradientDrawable.Orientation.TR_BL;
                case 6:
                    return GradientDrawable.Orientation.TOP_BOTTOM;
                case 7:
                    return GradientDrawable.Orientation.TL_BR;
                default:
                    return GradientDrawable.Orientation.LEFT_RIGHT;
            }
        }
    }
}
