/*
 * Declares a callback that receives a username string and an int selection value.
 */
package com.evrevio.sportify.Interface;

public interface OnUserClickedListener {
    void onClick(String username, int selected);
}
