/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.kernel.core;

/** A rule as the un.kernel layer names it. */
public abstract class Rule extends so.kernel.core.Rule {

    private static final long serialVersionUID = 1L;
}
