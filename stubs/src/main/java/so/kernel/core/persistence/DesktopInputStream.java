/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/** Reads back a saved desktop. */
public class DesktopInputStream extends ObjectInputStream {

    public DesktopInputStream(InputStream in) throws IOException {
        super(in);
    }
}
