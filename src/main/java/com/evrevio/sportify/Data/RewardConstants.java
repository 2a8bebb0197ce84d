/*
 * A single static reward-state string, null until assigned, shared across the process.
 */
package com.evrevio.sportify.Data;

public class RewardConstants {
    public static String rewardState;
}
