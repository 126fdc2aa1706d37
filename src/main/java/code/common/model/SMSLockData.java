package code.common.model;

/**
 * Locks the resend of an SMS code for a number of seconds.
 */
public class SMSLockData {

    public boolean isLock = false;
    private long mUnlockTime = 0;

    public void lock(long seconds) {
        mUnlockTime = System.currentTimeMillis() + seconds * 1000;
        isLock = true;
    }

    /**
     * Seconds left; at 0 the lock opens.
     */
    public long remainingTime() {
        long remaining = (mUnlockTime - System.currentTimeMillis() + 999) / 1000;
        if (remaining <= 0) {
            remaining = 0;
            isLock = false;
        }
        return remaining;
    }

}
