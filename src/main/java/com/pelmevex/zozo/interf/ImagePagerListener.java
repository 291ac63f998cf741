package com.pelmevex.zozo.interf;

/**
 * Told which contact was picked in D5_ContactSelActivity.
 */
public interface ImagePagerListener {

    void onBackClick(long globalkey);
}
