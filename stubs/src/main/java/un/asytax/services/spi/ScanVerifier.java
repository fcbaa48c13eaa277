/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.asytax.services.spi;

import so.kernel.core.DataSet;

/** Tells whether a document shows a scanned document of a code (null when it cannot tell). */
public interface ScanVerifier {

    Boolean exists(DataSet doc, String code, Number itemNumber);

    Boolean exists(DataSet doc, String code);
}
