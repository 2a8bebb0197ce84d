/*
 * Declares a click callback receiving the clicked View and an int position.
 */
package com.evrevio.sportify.Interface;

import android.view.View;

public interface ItemClickedInterface {
    void itemClickedListener(View view, int position);
}
