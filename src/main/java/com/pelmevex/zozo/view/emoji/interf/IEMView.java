package com.pelmevex.zozo.view.emoji.interf;

import com.pelmevex.zozo.view.emoji.Emotion;

/**
 * Receives what happens on an emotion grid: an item shown, an item tapped, and the emotion set
 * whose pages are now on screen.
 */
public interface IEMView {

    void onItemDisplay(Emotion emotion);

    void onItemClick(Emotion emotion);

    void onPageChangeTo(int position);
}
