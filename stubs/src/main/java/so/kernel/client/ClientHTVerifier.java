/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client;

import so.kernel.core.Document;
import so.kernel.core.HTVerifier;
import un.kernel.core.VerifierDelegator;

/** The reference-table verifier of a document on the client. */
public class ClientHTVerifier {

    public static HTVerifier getHTVerifier(Document doc) {
        return VerifierDelegator.getVerifier(doc);
    }
}
