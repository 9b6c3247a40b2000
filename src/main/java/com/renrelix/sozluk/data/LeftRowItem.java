/*
 * Holds a drawer row's label and drawable resource id; TitlesActivity builds these and passes them
 * to LeftMenuAdapter.
 */
package com.renrelix.sozluk.data;

public class LeftRowItem {
    private String title;
    private int imageId;

    public LeftRowItem(String title, int imageId) {
        this.title = title;
        this.imageId = imageId;
    }

    public String getTitle() {
        return title;
    }

    public int getImageId() {
        return imageId;
    }
}
