/*
 * Pairs an image path with a state string, given together at construction.
 */
package com.zenderel.Bean;

public class ImageSelectBean {
    public ImageSelectBean(String path, String state) {
        this.path = path;
        this.state = state;
    }

    public String path;
    public String state;
}
