/*
 * Keeps one shared, lazily built catalogue of filter entries in a fixed order.
 */
package com.zenderel.receiver;

import com.zenderel.effect.FilterEffect;
import com.zenderel.effect.GPUImageFilterTools.FilterType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the filters offered on the picture screen, the original first.
 */
public class EffectService {
    private static EffectService inst;
    /**
     * Filled once in the constructor; the order of these calls is the order callers receive.
     */
    private final List<FilterEffect> localFilters = new ArrayList<>();

    private EffectService() {
        localFilters.add(new FilterEffect("原图", FilterType.NONE));
        localFilters.add(new FilterEffect("对比", FilterType.CONTRAST));
        localFilters.add(new FilterEffect("鲜艳", FilterType.SATURATION));
        localFilters.add(new FilterEffect("怀旧", FilterType.SEPIA));
        localFilters.add(new FilterEffect("黑白", FilterType.GRAYSCALE));
        localFilters.add(new FilterEffect("锐化", FilterType.SHARPEN));
        localFilters.add(new FilterEffect("暗角", FilterType.VIGNETTE));
    }

    /**
     * Synchronized so that two threads asking at the same time still get one instance.
     */
    public static synchronized EffectService getInst() {
        if (inst == null) {
            inst = new EffectService();
        }
        return inst;
    }

    public List<FilterEffect> getLocalFilters() {
        // Returns the list itself, not a copy, so a change made by any caller is seen by all.
        return localFilters;
    }
}
