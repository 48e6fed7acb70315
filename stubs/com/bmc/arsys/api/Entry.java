// Stand-in for the AR System Java API class com.bmc.arsys.api.Entry: the field values of one form
// entry, keyed by field id (ascending).
package com.bmc.arsys.api;

import java.util.TreeMap;

public class Entry extends TreeMap<Integer, Value> {
}
