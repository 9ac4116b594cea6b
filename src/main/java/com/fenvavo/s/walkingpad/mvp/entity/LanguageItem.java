/*
 * Pairs a display name with a Locale and a selection flag for one row of a language list. The
 * two-argument constructor always starts the row unselected. The no-argument one leaves the name
 * and locale null until the setters run.
 */
package com.fenvavo.s.walkingpad.mvp.entity;

import java.util.Locale;

/**
 * @Description:  语言表的Item
 */
public class LanguageItem {

    private String countryName;

    private Locale loc;

    private boolean isSelect; // 是否被选择

    public LanguageItem() {
        super();
    }

    public LanguageItem(String countryName, Locale loc) {
        super();
        this.countryName = countryName;
        this.loc = loc;
        this.isSelect = false;
    }

    public String getCountryName() {
        return countryName;
    }

    public Locale getLoc() {
        return loc;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setLoc(Locale loc) {
        this.loc = loc;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

}
