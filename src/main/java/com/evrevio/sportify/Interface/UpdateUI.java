/*
 * Declares a single callback that takes an int position argument.
 */
package com.evrevio.sportify.Interface;

public interface UpdateUI {
    void updateUI(int position);
}
