/*
 * One date choice for a new game; starts available and unselected.
 */
package com.evrevio.sportify.Data;

import java.util.Calendar;

public class CreateGameDateSlot {

    public Calendar date;
    public boolean availability = true;
    public boolean selected = false;


}
