package com.pelmevex.zozo.interf;

/**
 * Told when the account logs out.
 */
public interface OnLogoutListener {

    void onLogout();
}
