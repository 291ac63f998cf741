// Stand-in for com.xinlan.imageeditlibrary.editimage.fragment.MainMenuFragment of the image edit
// library (not served). The app only borrows its log tag.
package com.xinlan.imageeditlibrary.editimage.fragment;

public class MainMenuFragment {
    public static final String TAG = MainMenuFragment.class.getName();
}
