package com.evrerel.chinamobile.redpacket.data;

/**
 * Plain holder for wallet data. It is neither Parcelable nor Serializable, so it cannot go into an
 * Intent as is. account_withdraw is false and account_balance is 0 until they are set.
 */
public class MyWalletBean {

    private String withdraw_msg;

    public String getWithdraw_msg() {
        return withdraw_msg;
    }

    public void setWithdraw_msg(String withdraw_msg) {
        this.withdraw_msg = withdraw_msg;
    }


    private boolean account_withdraw;

    private int account_balance;

    private String account_phone;

    /**
     * @return the account_withdraw
     */
    public boolean isAccount_withdraw() {
        return account_withdraw;
    }


    /**
     * @param account_withdraw the account_withdraw to set
     */
    public void setAccount_withdraw(boolean account_withdraw) {
        this.account_withdraw = account_withdraw;
    }


    /**
     * @return the account_balance
     */
    public int getAccount_balance() {
        return account_balance;
    }


    /**
     * @param account_balance the account_balance to set
     */
    public void setAccount_balance(int account_balance) {
        this.account_balance = account_balance;
    }


    /**
     * @return the account_phone
     */
    public String getAccount_phone() {
        return account_phone;
    }


    /**
     * @param account_phone the account_phone to set
     */
    public void setAccount_phone(String account_phone) {
        this.account_phone = account_phone;
    }


}
