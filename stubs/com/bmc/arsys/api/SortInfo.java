// Stand-in for the AR System Java API type com.bmc.arsys.api.SortInfo (a parameter type only; list
// calls pass null and get entries in entry-id order).
package com.bmc.arsys.api;

public class SortInfo {
}
