/*
 * Static process-wide state: a page number starting at 0, a customer id and a previous tag.
 */
package com.evrevio.sportify.Data;

public class UserData {

    public static int pageNumber;
    public static String customerId;

    public static String previousTag = "courtFragment";
}
