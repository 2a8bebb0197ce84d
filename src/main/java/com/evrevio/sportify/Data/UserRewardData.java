/*
 * Holds a customer's reward code and reward amounts. Balance, earned and redeemed amounts are
 * doubles that default to 0.0 until set, while the reward amount is kept as a string. The fields
 * are public and also have getters and setters, so direct access and the accessors read and write
 * the same values.
 */
package com.evrevio.sportify.Data;

public class UserRewardData {

    public String rewardCode;
    public String rewardAmount;
    public boolean isCustomerRedeemCode;
    public double amountBalance;
    public double amountEarn;
    public double amountRedeem;
    public String customerId;

    public double getAmountBalance() {
        return amountBalance;
    }

    public void setAmountBalance(double amountBalance) {
        this.amountBalance = amountBalance;
    }

    public double getAmountEarn() {
        return amountEarn;
    }

    public void setAmountEarn(double amountEarn) {
        this.amountEarn = amountEarn;
    }

    public double getAmountRedeem() {
        return amountRedeem;
    }

    public void setAmountRedeem(double amountRedeem) {
        this.amountRedeem = amountRedeem;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public boolean isCustomerRedeemCode() {
        return isCustomerRedeemCode;
    }

    /**
     * The setter drops the field's "is" prefix and pairs with the isCustomerRedeemCode getter;
     * both touch the same boolean.
     */
    public void setCustomerRedeemCode(boolean customerRedeemCode) {
        isCustomerRedeemCode = customerRedeemCode;
    }

    public String getRewardAmount() {
        return rewardAmount;
    }

    public void setRewardAmount(String rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public String getRewardCode() {
        return rewardCode;
    }

    public void setRewardCode(String rewardCode) {
        this.rewardCode = rewardCode;
    }
}
