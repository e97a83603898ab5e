/*
 * All three values are fixed when the advert is built, and none of them has an accessor.
 */
package com.zenvitec.Bean;

/** A footer advert: its image, the address a tap opens, and its id. */
public class AdvertiesMentbottomView {
    private final String image, url, id;

    public AdvertiesMentbottomView(String image, String url, String id) {
        this.image = image;
        this.url = url;
        this.id = id;
    }
}
