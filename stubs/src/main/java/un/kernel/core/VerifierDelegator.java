/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.kernel.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import so.kernel.core.Document;
import so.kernel.core.Transaction;
import so.kernel.core.ht.ReferenceTable;

/** Gives a document its reference-table verifier, reading the server's tables. */
public class VerifierDelegator {

    public static ArefHTCompatible getVerifier(Document doc) {
        return new ArefHTCompatible() {
            public Iterator<String> find(String table, Date date, String column, String[] keyColumns, Object[] keyValues) {
                List<String> out = new ArrayList<>();
                ReferenceTable t = Transaction.server().table(table);
                int c = t == null ? -1 : t.column(column);
                if (c >= 0)
                    for (String[] r : t.rows(date == null ? new Date() : date)) {
                        boolean match = true;
                        for (int k = 0; k < keyColumns.length && match; k++) {
                            int kc = t.column(keyColumns[k]);
                            match = kc >= 0 && r[kc].equalsIgnoreCase(keyValues[k] == null ? "" : keyValues[k].toString().trim());
                        }
                        if (match) out.add(r[c]);
                    }
                return out.iterator();
            }

            public void closeIterator(Iterator<?> it) {
            }
        };
    }
}
