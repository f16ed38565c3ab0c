package com.sumup.merchant.helpers;

import com.sumup.merchant.Network.rpcEvents.rpcEvent;

public class RpcEventProgressHelper {

    /**
     * Receives the outcome of an API call whose progress the screen shows.
     */
    public abstract static class ResponseProgressHandler<T extends rpcEvent> {
        public abstract void onError(rpcEvent error);

        public abstract void onSuccess(T result);
    }
}
