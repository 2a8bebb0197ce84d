/*
 * One static tab position, starting at 0, shared across the process.
 */
package com.evrevio.sportify.Data;

public class TabLayoutConstant {

    public static int position = 0;
}
