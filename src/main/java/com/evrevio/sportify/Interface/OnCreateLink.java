/*
 * Declares a no-argument callback; FirebaseDynamicLink implements it to build and share links.
 */
package com.evrevio.sportify.Interface;

public interface OnCreateLink {
    void onCreateLinkListener();
}
