/*
 * Static strings shared process-wide during password reset, each null until assigned.
 */
package com.evrevio.sportify.Data;

public class ForgetPasswordData {

    public static String customerId;
    public static String customerOtp;
    public static String token;
    public static String OtpRequestTime;

}
