package com.sumup.merchant.location;

public interface LocationStatusListener {
    /**
     * @param usable whether location can be used now
     * @param failed whether the check itself failed
     */
    void onStatus(boolean usable, boolean failed);
}
