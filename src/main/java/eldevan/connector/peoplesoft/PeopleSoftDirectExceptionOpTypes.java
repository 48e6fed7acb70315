/*
 * Lists the operation kinds used in error handling, each holding the camel-case name that toString
 * returns instead of the constant's name.
 */
package eldevan.connector.peoplesoft;

public enum PeopleSoftDirectExceptionOpTypes {
    TESTCONNECTION("testConnection"),
    ITERATE("iterate"),
    READ("read"),
    SET_PASSWORD("setPassword"),
    CREATE("create"),
    UPDATE("update"),
    DELETE("delete"),
    DISABLE("disable"),
    ENABLE("enable"),
    UNLOCK("unlock"),
    UNKNOWN("unknown");

    private final String exceptionOpType;

    private PeopleSoftDirectExceptionOpTypes(String operation) {
        exceptionOpType = operation;
    }

    /**
     * Error messages and logs then show "setPassword" rather than "SET_PASSWORD".
     */
    @Override
    public String toString() {
        return exceptionOpType;
    }
}
