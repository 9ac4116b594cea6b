/*
 * Holds a grid cell's title and its number, kept as text; a cell built with only a title shows
 * "0".
 */
package com.fenvavo.s.walkingpad.mvp.entity;

import java.util.Locale;

public class GridItem {
    private String mTitle;
    private String mNum;

    public GridItem(String title) {
        this(title, "0");
    }

    public GridItem(String title, String num) {
        mTitle = title;
        mNum = num;
    }

    public String getNum() {
        return mNum;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setNum(float num) {
        // Rounds to one decimal using the device locale, so 3.14f becomes "3.1", or "3,1" where
        // the comma is the decimal mark.
        mNum = String.format(Locale.getDefault(), "%.1f", num);
    }

    public void setNum(int num) {
        mNum = String.valueOf(num);
    }

    public void setNum(String num) {
        mNum = num;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
