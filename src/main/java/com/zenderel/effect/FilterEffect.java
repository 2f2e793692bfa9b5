package com.zenderel.effect;

/**
 * One entry of the filter list: the name shown and the filter it stands for.
 */
public class FilterEffect {
    private String title;
    private GPUImageFilterTools.FilterType type;

    public FilterEffect(String title, GPUImageFilterTools.FilterType type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public GPUImageFilterTools.FilterType getType() {
        return type;
    }
}
