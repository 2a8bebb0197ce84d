/*
 * Static one-letter sport codes and a shared tab index starting at 0.
 */
package com.evrevio.sportify.Data;

public class HomeTabLayoutConstant {

    public static String futsal = "F";
    public static String badminton = "B";
    public static String golf = "G";
    public static int position = 0;


}
