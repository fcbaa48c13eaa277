/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.kernel.core;

import so.kernel.core.KNumberedSubDocument;

/** The numbered sub data set as the un.kernel layer names it. */
public class KNumberedSubDataSet extends so.kernel.core.KNumberedSubDataSet {

    private static final long serialVersionUID = 1L;

    public KNumberedSubDataSet(String name, Class<? extends KNumberedSubDocument> rowType) {
        super(name, rowType);
    }

    public KNumberedSubDataSet(String name) {
        super(name);
    }
}
