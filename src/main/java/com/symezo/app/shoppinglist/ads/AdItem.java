package com.symezo.app.shoppinglist.ads;

/**
 * One open-screen ad of ad_meta.json: where a tap goes and where its image is downloaded from.
 */
public class AdItem {
    private String url;
    private String imageURL;

    public String getUrl() {
        return url;
    }

    public String getImageURL() {
        return imageURL;
    }
}
