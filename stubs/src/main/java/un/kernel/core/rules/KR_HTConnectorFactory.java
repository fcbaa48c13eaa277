/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.kernel.core.rules;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.Transaction;
import so.kernel.core.ht.ReferenceTable;

/**
 * Connector rules between a code field and a reference table: the row whose key column holds the
 * field's value fills the target field with another column; an unknown value is an error and
 * clears the target; an empty value clears it.
 */
public class KR_HTConnectorFactory {

    public static Rule getHTConnectorRule(Document doc, String table, int index, String keyColumn, DataField target,
            String targetColumn) {
        return new Connector(table, keyColumn, target, targetColumn);
    }

    static class Connector extends Rule {
        private static final long serialVersionUID = 1L;
        private final String table;
        private final String keyColumn;
        private final DataField target;
        private final String targetColumn;

        Connector(String table, String keyColumn, DataField target, String targetColumn) {
            this.table = table;
            this.keyColumn = keyColumn;
            this.target = target;
            this.targetColumn = targetColumn;
        }

        @Override
        protected void apply(KernelEvent e) {
            DataField d = e.getDataField();
            if (d == null) return;
            if (d.isEmpty()) {
                fill(null);
                return;
            }
            ReferenceTable t = Transaction.server().table(table);
            String value = t == null ? null
                    : t.find(new java.util.Date(), targetColumn, new String[] {keyColumn}, new Object[] {d.getString("")});
            if (value == null) {
                fill(null);
                setError(d, "Unknown value: " + d.getString(""), e);
            } else {
                fill(value);
            }
        }

        /** Fills the target, whose own verification then runs. */
        private void fill(String value) {
            target.tryToSetContent(value);
            target.fire(new KernelEvent(target, so.kernel.core.KernelEventConstants.DATA_VERIFY.getID()));
        }
    }

    /**
     * A connector filling several targets, each with its column (see KR_HTConnector for the modes);
     * with no targets it only checks that the value is known.
     */
    public static Rule getHTConnectorRule(Document doc, String table, int index, String keyColumn, Data[] targets,
            String[] targetColumns) {
        return new so.kernel.core.rules.KR_HTConnector(table, index, keyColumn, targets, targetColumns);
    }
}
