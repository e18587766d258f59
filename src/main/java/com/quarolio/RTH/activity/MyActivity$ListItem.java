package com.quarolio.RTH.activity;

/**
 * Row data for the index list. subText may be empty or a placeholder such as "--".
 */
public class MyActivity$ListItem {
    public String title;
    public String subText;
    public int imageResource;

    public MyActivity$ListItem(String title, String subText, int imageResource) {
        this.title = title;
        this.subText = subText;
        this.imageResource = imageResource;
    }
}
