// Stand-in for com.github.mikephil.charting.animation.Easing of MPAndroidChart (not served):
// the easing curves a chart animation can follow.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }

    /**
     * The curve of option as an interpolator over 0..1.
     */
    public static TimeInterpolator getEasingFunctionFromOption(EasingOption option) {
        switch (option) {
            case EaseInOutQuad:
            default:
                return new TimeInterpolator() {
                    @Override
                    public float getInterpolation(float t) {
                        if (t < 0.5f) {
                            return 2f * t * t;
                        }
                        float u = -2f * t + 2f;
                        return 1f - u * u / 2f;
                    }
                };
        }
    }
}
