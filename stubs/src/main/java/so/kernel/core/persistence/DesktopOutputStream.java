/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.persistence;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/** Where a saved desktop (the open windows and their pages' state) is written. */
public class DesktopOutputStream extends ObjectOutputStream {

    public DesktopOutputStream(OutputStream out) throws IOException {
        super(out);
    }
}
