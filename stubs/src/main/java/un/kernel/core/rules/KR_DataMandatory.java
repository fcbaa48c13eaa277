/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.kernel.core.rules;

/** The mandatory-field rule as the un.kernel layer names it. */
public class KR_DataMandatory extends so.kernel.core.rules.KR_DataMandatory {

    private static final long serialVersionUID = 1L;
}
