/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.rules;

import java.util.Date;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.Transaction;
import so.kernel.core.ht.ReferenceTable;

/**
 * A connector between a field and a reference table: the row whose key column holds the field's
 * value fills each target with its column; an unknown value is an error. Mode 0 (a code filling
 * its name) clears the targets when the value is empty or unknown; mode 3 (a reverse lookup, a
 * name filling its code) leaves them. A target that changes has its own verification run.
 */
public class KR_HTConnector extends Rule {

    private static final long serialVersionUID = 1L;

    private final String table;
    private final int mode;
    private final String keyColumn;
    private final transient Data[] targets;
    private final String[] targetColumns;

    public KR_HTConnector(String table, int mode, String keyColumn, Data[] targets, String[] targetColumns) {
        this.table = table;
        this.mode = mode;
        this.keyColumn = keyColumn;
        this.targets = targets;
        this.targetColumns = targetColumns;
    }

    @Override
    protected void apply(KernelEvent e) {
        DataField d = e.getDataField();
        if (d == null) return;
        boolean clears = mode == 0;
        if (d.isEmpty()) {
            if (clears) fill(null);
            return;
        }
        ReferenceTable t = Transaction.server().table(table);
        String[] key = {keyColumn};
        Object[] value = {d.getString("")};
        if (t == null || t.find(new Date(), keyColumn, key, value) == null) {
            if (clears) fill(null);
            setError(d, "Unknown value: " + d.getString(""), e);
            return;
        }
        String[] values = new String[targets.length];
        for (int i = 0; i < targets.length; i++) values[i] = t.find(new Date(), targetColumns[i], key, value);
        fill(values);
    }

    private void fill(String[] values) {
        for (int i = 0; i < targets.length; i++) {
            Object before = targets[i].getContent();
            targets[i].tryToSetContent(values == null ? null : values[i]);
            Object after = targets[i].getContent();
            if (before == null ? after != null : !before.equals(after))
                targets[i].fire(new KernelEvent(targets[i], KernelEventConstants.DATA_VERIFY.getID()));
        }
    }
}
