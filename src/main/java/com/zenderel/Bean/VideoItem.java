/*
 * Describes one video by path, name, a data string and duration, all set through the constructor.
 */
package com.zenderel.Bean;

public class VideoItem {
    public String path;
    public String name;
    public String data;
    public long duration;

    public VideoItem(String path, String name, String data, long duration) {
        this.path = path;
        this.name = name;
        this.data = data;
        this.duration = duration;
    }
}
