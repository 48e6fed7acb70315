/*
 * Stand-in for the PeopleSoft client's exception: thrown by the stand-in component interfaces when a
 * call cannot be made at all (invalid session, unknown property, bad value).
 */
package psft.pt8.joa;

public class JOAException extends RuntimeException {

    public JOAException(String message) {
        super(message);
    }
}
