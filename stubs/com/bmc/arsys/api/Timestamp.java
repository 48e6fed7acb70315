// Stand-in for the AR System Java API type com.bmc.arsys.api.Timestamp (a parameter type only; setEntry
// is called with null, i.e. without a last-modified check).
package com.bmc.arsys.api;

public class Timestamp {
}
