/*
 * Holds the list of ad items that Gson fills from the metadata JSON's images array.
 */
package com.symezo.app.shoppinglist.ads;

import java.util.List;

public class AdMetaData {
    private List<AdItem> images;

    public List<AdItem> getImages() {
        return images;
    }

    public void setImages(List<AdItem> images) {
        this.images = images;
    }
}
