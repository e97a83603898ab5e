/*
 * Immutable pair of a picked image's file path and its source screen; only the path can be read
 * back.
 */
package com.zenvitec.Bean;

/** An image picked for a comment, and the screen it was picked on. */
public class GallaryBean {
    private final String imagePath, from;

    public GallaryBean(String imagePath, String from) {
        this.imagePath = imagePath;
        this.from = from;
    }

    public String getImagePath() {
        return imagePath;
    }
}
