package com.zenderel.Bean;

import android.graphics.Bitmap;

/**
 * One image, video or folder entry. type "2" is a video, empty an image. For a folder entry
 * fileName, pisNum and thumbnail describe the folder and path is a file inside it.
 */
public class ImageFolderBean {
    public String path;
    public Bitmap thumbnail;
    public String type;
    public long time;
    public String duration;
    public String fileName;
    public int pisNum;
    public int position;
    public int selectPosition;

    public ImageFolderBean(Bitmap thumbnail, String path) {
        this.thumbnail = thumbnail;
        this.path = path;
    }

    /**
     * mediaType is a Material type: 1 (video) is stored as "2", anything else as "" (image).
     */
    public ImageFolderBean(String path, Bitmap thumbnail, int mediaType, long time, String duration) {
        this.path = path;
        this.thumbnail = thumbnail;
        this.type = mediaType == 1 ? "2" : "";
        this.time = time;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }
}
