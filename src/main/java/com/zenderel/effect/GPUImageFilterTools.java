/*
 * Turns a FilterType into a fresh GPUImage filter and lets callers tune it afterwards through
 * FilterAdjuster. FilterAdjuster checks the filter's concrete class to find which parameter to
 * change. Plain, grayscale and vignette filters have no such parameter, so canAdjust returns false
 * for them and adjust leaves them unchanged.
 */
package com.zenderel.effect;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * Builds the GPUImage filter for a filter type, and adjusts a filter's strength.
 */
public class GPUImageFilterTools {

    public enum FilterType {
        NONE, CONTRAST, SATURATION, SEPIA, GRAYSCALE, SHARPEN, VIGNETTE
    }

    /**
     * NONE falls to the default, a plain GPUImageFilter that draws the image unchanged. Every call
     * builds a new instance.
     */
    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case CONTRAST:
                // These starting strengths equal adjust(75): 1.5 is 75 percent of 0 to 2, and 2.0
                // is 75 percent of -4 to 4.
                return new GPUImageContrastFilter(1.5f);
            case SATURATION:
                return new GPUImageSaturationFilter(1.5f);
            case SEPIA:
                return new GPUImageSepiaFilter();
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SHARPEN:
                return new GPUImageSharpenFilter(2.0f);
            case VIGNETTE:
                return new GPUImageVignetteFilter();
            default:
                return new GPUImageFilter();
        }
    }

    /**
     * Maps a percentage (0..100) onto the adjustable parameter of the filter, when it has one.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * Lists the same four classes that adjust handles, so true means adjust will change
         * something.
         */
        public boolean canAdjust() {
            return filter instanceof GPUImageContrastFilter || filter instanceof GPUImageSaturationFilter
                    || filter instanceof GPUImageSepiaFilter || filter instanceof GPUImageSharpenFilter;
        }

        public void adjust(int percent) {
            if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percent, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percent, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageSepiaFilter) {
                ((GPUImageSepiaFilter) filter).setIntensity(range(percent, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageSharpenFilter) {
                ((GPUImageSharpenFilter) filter).setSharpness(range(percent, -4.0f, 4.0f));
            }
        }

        /**
         * Linear mapping with no clamp. 50 percent of -4 to 4 gives -4 + 8 * 0.5 = 0, and 150
         * percent of 0 to 2 gives 3.0.
         */
        private static float range(int percent, float start, float end) {
            return start + (end - start) * percent / 100.0f;
        }
    }
}
