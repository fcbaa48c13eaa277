/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

import java.io.Serializable;

/** A message a rule recorded: its text and whether it is an error or a warning. */
public class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String message;
    private final int level;

    public Message(String message, int level) {
        this.message = message;
        this.level = level;
    }

    public String getMessage() {
        return message;
    }

    public boolean isError() {
        return level == Data.ERROR;
    }

    @Override
    public String toString() {
        return message;
    }
}
