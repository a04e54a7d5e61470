/*
 * Holds one ledger line of reward points as four text fields with plain accessors.
 */
package com.almebex.app.lib.model;

/**
 * One line of the reward points ledger.
 */
public class RewardPoint {

    private String date;
    private String particulars;
    /**
     * Debit and credit are independent strings. No balance is computed here, so a running total
     * needs the caller to parse both, with empty text handled first.
     */
    private String debit;
    private String credit;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getParticulars() {
        return particulars;
    }

    public void setParticulars(String particulars) {
        this.particulars = particulars;
    }

    public String getDebit() {
        return debit;
    }

    public void setDebit(String debit) {
        this.debit = debit;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }
}
