/*
 * Stand-in for the PeopleSoft client's network class: the connector reads only its PeopleTools release
 * (the static field TOOLS_REL, found by reflection).
 */
package psft.pt8.net;

public final class ND {

    /** PeopleTools release of this client. */
    private static final String TOOLS_REL = "8.58.07";

    private ND() {
    }
}
