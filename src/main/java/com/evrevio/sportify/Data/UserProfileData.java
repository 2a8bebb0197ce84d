/*
 * Keeps a profile picture bitmap and profile JSON in static, process-wide fields.
 */
package com.evrevio.sportify.Data;

import android.graphics.Bitmap;

public class UserProfileData {
    public static Bitmap profilePicBitmap = null;
    public static String profileJson = "";
}
