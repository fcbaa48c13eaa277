/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

/** Anything that can be bound to an event of a document or a node. */
public interface RuleInterface {
    void execute(KernelEvent event);
}
