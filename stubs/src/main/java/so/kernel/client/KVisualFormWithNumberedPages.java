/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client;

import java.util.ArrayList;
import java.util.List;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.SubDocument;

/**
 * A form whose pages follow the rows of a numbered sub data set: page n is named "n#" and shows
 * the row(s) connected to it. The add event fired on the document adds a row; each new row gets
 * a page when shouldCreateNewPage says so, then the page event fires on the row (no add or page
 * event when given as 0: the form only follows the rows). The rule that
 * deletes a row drops its page through deletePage(SubDocument).
 */
public abstract class KVisualFormWithNumberedPages extends VisualForm {

    private static final long serialVersionUID = 1L;

    private final String subDataSetName;
    private final int addEvent;
    private final int pageEvent;
    private transient List<SubDocument> known = new ArrayList<>();
    private boolean syncing;

    public KVisualFormWithNumberedPages(String name, String subDataSetName, int addEvent, int pageEvent) {
        super(name);
        this.subDataSetName = subDataSetName;
        this.addEvent = addEvent;
        this.pageEvent = pageEvent;
    }

    /** A page for the page number (from 1); its rows are connected by the caller. */
    public abstract KVisualPage getVisualPage(int pageNumber);

    protected boolean shouldCreateNewPage(SubDocument newItem) {
        return true;
    }

    private KNumberedSubDataSet rows() {
        return (KNumberedSubDataSet) getDocument().ds(subDataSetName);
    }

    @Override
    protected void initializePages() {
        KNumberedSubDataSet sds = rows();
        if (sds.countDocuments() == 0) sds.at(1);
        sync();
        sds.addPropertyChangeListener(e -> {
            if ("ModifySubDataSet".equals(e.getPropertyName())) sync();
        });
        if (addEvent > 0) getDocument().addRule(new Rule() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void apply(KernelEvent e) {
                KNumberedSubDataSet s = rows();
                s.at(s.countDocuments() + 1);
            }
        }, addEvent);
    }

    /** Gives pages to the rows that have none yet. */
    private void sync() {
        if (syncing) return;
        syncing = true;
        try {
            KNumberedSubDataSet sds = rows();
            known.removeIf(gone -> gone.getParent() != sds);
            for (int i = 0; i < sds.countAll(); i++) {
                KNumberedSubDocument row = (KNumberedSubDocument) sds.getAllAt(i);
                if (known.contains(row)) continue;
                known.add(row);
                if (pages.isEmpty() || shouldCreateNewPage(row)) {
                    int n = pages.size() + 1;
                    KVisualPage page = getVisualPage(n);
                    page.connectNewDocument(row);
                    if (!pages.contains(page)) {
                        page.setName(n + "#");
                        addPage(page);
                    } else page.reinit();
                }
                if (pageEvent > 0) row.fire(new KernelEvent(row, pageEvent));
            }
        } finally {
            syncing = false;
        }
    }

    /** Drops the page showing the row. */
    public void deletePage(SubDocument subDoc) {
        for (VisualPage p : new ArrayList<>(pages))
            for (java.util.Enumeration<?> e = p.getConnectedDocuments(); e.hasMoreElements();)
                if (e.nextElement() == subDoc) {
                    deletePage(p);
                    return;
                }
    }

    @Override
    public void deletePage(VisualPage page) {
        super.deletePage(page);
        for (int i = 0; i < pages.size(); i++) pages.get(i).setName((i + 1) + "#");
        relayout();
    }

    @Override
    protected String pageTitle(VisualPage p, int i) {
        return String.valueOf(i + 1);
    }

    /** The data set the pages follow. */
    public DataSet getSubDataSet() {
        return rows();
    }
}
