/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

/** Where a message points: a node (every node is one) or a list of nodes made by Rule.getList. */
public interface MessageDestination {
    /** The node in error (the first one of a list). */
    Data getShadowSource();
}
