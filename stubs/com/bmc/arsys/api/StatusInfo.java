// Stand-in for the AR System Java API class com.bmc.arsys.api.StatusInfo: one status message
// (type, number, text) of the last server call.
package com.bmc.arsys.api;

public class StatusInfo {
    public static final int AR_RETURN_WARNING = 1;
    public static final int AR_RETURN_ERROR = 2;

    private final int messageType;
    private final long messageNum;
    private final String messageText;

    public StatusInfo(int messageType, long messageNum, String messageText) {
        this.messageType = messageType;
        this.messageNum = messageNum;
        this.messageText = messageText;
    }

    public long getMessageNum() {
        return messageNum;
    }

    @Override
    public String toString() {
        return (messageType == AR_RETURN_ERROR ? "ERROR" : "WARNING") + " (" + messageNum + "): " + messageText;
    }
}
