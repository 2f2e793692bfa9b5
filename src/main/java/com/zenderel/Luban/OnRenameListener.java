package com.zenderel.Luban;

/**
 * Maps an input image path to the path where its compressed file is saved.
 */
public interface OnRenameListener {
    /**
     * Fired before compression
     *
     * @param filePath the path for image to compress
     * @return compressed image save path
     */
    String rename(String filePath);
}
