// Stand-in for the AR System Java API class com.bmc.arsys.api.ARException: a failed server call,
// carrying the status list of that call.
package com.bmc.arsys.api;

import java.util.List;

public class ARException extends Exception {
    private final List<StatusInfo> lastStatus;

    public ARException(List<StatusInfo> lastStatus) {
        super(String.join("; ", lastStatus.stream().map(StatusInfo::toString).toList()));
        this.lastStatus = lastStatus;
    }

    ARException(long messageNum, String messageText) {
        this(List.of(new StatusInfo(StatusInfo.AR_RETURN_ERROR, messageNum, messageText)));
    }

    public List<StatusInfo> getLastStatus() {
        return lastStatus;
    }
}
