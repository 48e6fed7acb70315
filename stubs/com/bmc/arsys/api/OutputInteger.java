// Stand-in for the AR System Java API class com.bmc.arsys.api.OutputInteger: an out-parameter that
// receives a count (the total number of matches of a list call).
package com.bmc.arsys.api;

public class OutputInteger {
    private int value;

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
