// Stand-in for the AR System Java API type com.bmc.arsys.api.QuerySourceValues (named by a field
// type only).
package com.bmc.arsys.api;

public class QuerySourceValues {
}
