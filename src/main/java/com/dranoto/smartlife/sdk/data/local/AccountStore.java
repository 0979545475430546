package com.dranoto.smartlife.sdk.data.local;

/** The account that access records are made for: the app key given to LopeAPI.init. */
public class AccountStore {
    private static final AccountStore instance = new AccountStore();
    /**
     * Null until LopeAPI.init succeeds; a later init with another key replaces it.
     */
    private String accountId;

    public static AccountStore getInstance() {
        return instance;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
