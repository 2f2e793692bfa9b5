package com.zenderel.Bean;

/**
 * One article block: its text, an image file path (may be empty) and the image as base64.
 */
public class content_been {
    private String edit;
    private String view;
    private String bitmap64;

    public content_been(String edit, String view, String bitmap64) {
        this.edit = edit;
        this.view = view;
        this.bitmap64 = bitmap64;
    }

    public String getEdit() {
        return edit;
    }

    public String getView() {
        return view;
    }

    public String getBitmap64() {
        return bitmap64;
    }
}
