/*
 * Read-only holder for one carousel item: two image ids, a title and a description, all set in the
 * constructor and never changed afterwards.
 */
package com.valdavex.radiovalevo.lite;

/**
 * One advantage of the pro version on the free screen's carousel.
 */
public class ProAdvantage {
    private int mainImageSrc;
    private int iconSrc;
    private String title;
    private String description;

    public ProAdvantage(int mainImageSrc, int iconSrc, String title, String description) {
        this.mainImageSrc = mainImageSrc;
        this.iconSrc = iconSrc;
        this.title = title;
        this.description = description;
    }

    public int getMainImageSrc() {
        return mainImageSrc;
    }

    public int getIconSrc() {
        return iconSrc;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
