// Stand-in for the access-manager Java API message: a code and its text (see standin.tam.Registry for the codes).
package com.tivoli.pd.jutil;

public class PDMessage {

    private final int code;
    private final String text;

    public PDMessage(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public int getMsgCode() {
        return code;
    }

    public String getMsgText() {
        return text;
    }
}
