/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

/** Where a message points: a node (the node in error), or several of them, the first shown. */
public interface MessageDestination {

    Data getShadowSource();
}
