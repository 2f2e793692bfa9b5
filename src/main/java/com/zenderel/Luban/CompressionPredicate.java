package com.zenderel.Luban;

/**
 * apply decides, per image path, whether that image goes through compression.
 */
public interface CompressionPredicate {
    /**
     * Determine the tor compress the picture
     *
     * @param path original image path
     * @return the compress check
     */
    boolean apply(String path);
}
