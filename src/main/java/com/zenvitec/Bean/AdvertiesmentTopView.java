/*
 * An immutable record of one header advert; only the image and the tap address can be read back,
 * while the id stays inside.
 */
package com.zenvitec.Bean;

/** A header advert: its image, the address a tap opens, and its id. */
public class AdvertiesmentTopView {
    private final String image, url, id;

    public AdvertiesmentTopView(String image, String url, String id) {
        this.image = image;
        this.url = url;
        this.id = id;
    }

    public String getImage() { return image; }
    public String getUrl() { return url; }
}
