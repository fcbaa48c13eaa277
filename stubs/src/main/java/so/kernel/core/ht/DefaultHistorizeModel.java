/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.ht;

/** The rows of a reference table valid today, as choices taking one column (see HTModel). */
public class DefaultHistorizeModel extends HTModel {

    private static final long serialVersionUID = 1L;

    public DefaultHistorizeModel(String table, int column) {
        super(table, column);
    }
}
