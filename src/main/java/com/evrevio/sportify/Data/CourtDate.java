/*
 * One day as string parts, with blocked defaulting to false.
 */
package com.evrevio.sportify.Data;

public class CourtDate {

    public   String day;
    public   String date;
    public   String month;
    public   String year;
    public   boolean blocked = false;

}
