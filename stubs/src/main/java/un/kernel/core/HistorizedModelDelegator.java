/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.kernel.core;

import so.kernel.core.Document;
import so.kernel.core.ht.HTModel;

/** The choices of a reference table's column, as a document holds them. */
public class HistorizedModelDelegator extends HTModel {

    private static final long serialVersionUID = 1L;

    private final transient so.kernel.core.KDocument document;

    public HistorizedModelDelegator(Document document, String table, int column) {
        super(table, column);
        this.document = document instanceof so.kernel.core.KDocument ? (so.kernel.core.KDocument) document : null;
    }

    public so.kernel.core.KDocument getDocument() {
        return document;
    }
}
