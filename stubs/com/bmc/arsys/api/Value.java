// Stand-in for the AR System Java API class com.bmc.arsys.api.Value: one field value of an entry,
// held as text; new Value() is the NULL value.
package com.bmc.arsys.api;

import java.util.Objects;

public class Value {
    private final String value;

    public Value() {
        this(null);
    }

    public Value(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Value && Objects.equals(value, ((Value) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}
