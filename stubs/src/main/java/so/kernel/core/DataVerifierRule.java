/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

/** Runs a data verifier (a rule that checks the document) when its event fires. */
public class DataVerifierRule extends Rule {

    private static final long serialVersionUID = 1L;

    private final RuleInterface verifier;

    public DataVerifierRule(RuleInterface verifier) {
        this.verifier = verifier;
    }

    @Override
    protected void apply(KernelEvent e) {
        verifier.execute(e);
    }
}
