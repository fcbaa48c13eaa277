/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client;

/**
 * Base of a document's client rules class (DC_x). The host finds DC_x by naming convention and calls
 * its initRules(D_x) and initRules(D_x, VD_x).
 */
public class ClientDocument {
}
