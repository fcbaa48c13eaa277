/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.kernel.util;

/** Generic error texts of the server, by number; only those the project shows are known here. */
public interface AWError {
    String[] genErrorFromServer2 = { null, null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, "Deletion only permitted on records whose start date is after today" };
}
