/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.interfaces;

/** A document or a row of a sub data set. */
public interface DocumentInterface {
}
