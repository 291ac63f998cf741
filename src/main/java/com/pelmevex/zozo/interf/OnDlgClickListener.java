package com.pelmevex.zozo.interf;

/**
 * OK handler of the input / pay dialogs; the input dialogs pass the entered text.
 */
public interface OnDlgClickListener {

    void onClickOK();

    void onClickOKWithString(String str);
}
