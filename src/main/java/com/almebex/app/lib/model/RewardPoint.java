package com.almebex.app.lib.model;

/**
 * One line of the reward points ledger.
 */
public class RewardPoint {

    private String date;
    private String particulars;
    private String debit;
    private String credit;

    public String getDate() {
        return date;
    }

    public String getParticulars() {
        return particulars;
    }

    public String getDebit() {
        return debit;
    }

    public String getCredit() {
        return credit;
    }
}
