package com.dranoto.smartlife.frame.model;

/**
 * One access record: who opened (account id), which lock (lock id, device id), when it started
 * and ended, and the result (0 opened, else the error code).
 */
public class Access {
    /**
     * For records parsed from a lock, this holds the tag id as decimal text, and lockId stays
     * null.
     */
    private String accountId;
    private String lockId;
    private int devId;
    /**
     * Start and end are in milliseconds. Records from a lock get both equal: the lock's seconds
     * times 1000.
     */
    private long startTime;
    private long endTime;
    private int result;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getLockId() {
        return lockId;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public int getDevId() {
        return devId;
    }

    public void setDevId(int devId) {
        this.devId = devId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
