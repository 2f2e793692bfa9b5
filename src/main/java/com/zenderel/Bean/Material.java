package com.zenderel.Bean;

/**
 * One media-store record: type 0 is a photo, 1 a video; time is the date added.
 */
public class Material {
    private String filePath;
    private int type;
    private long time;

    public Material(String filePath, int type, long time) {
        this.filePath = filePath;
        this.type = type;
        this.time = time;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }
}
