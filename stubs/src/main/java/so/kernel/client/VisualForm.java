/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import so.kernel.core.Document;
import so.kernel.core.events.client.GUIPageGainFocusEvent;

/**
 * A form of a visual document: one page shown alone, or several pages in tabs. Pages added once the
 * form belongs to a document are bound at once (document attached, initFacets, initRules).
 */
public class VisualForm extends JPanel {

    private static final long serialVersionUID = 1L;

    private transient VisualDocument visualDocument;
    protected transient List<VisualPage> pages = new ArrayList<>();
    private final JTabbedPane tabs = new JTabbedPane();
    private boolean built;

    public VisualForm() {
        super(new BorderLayout());
        tabs.addChangeListener(e -> {
            VisualPage p = getSelectedPage();
            if (p != null && getDocument() != null) {
                p.pageFocused();
                getDocument().fire(new GUIPageGainFocusEvent(getDocument(), p));
            }
        });
    }

    public VisualForm(String name) {
        this();
        setName(name);
    }

    protected void initializePages() {
    }

    public VisualDocument getVisualDocument() {
        return visualDocument;
    }

    public Document getDocument() {
        return visualDocument == null ? null : visualDocument.getDocument();
    }

    /** Builds the pages once the form belongs to a visual document with its document. */
    void build(VisualDocument vd) {
        visualDocument = vd;
        if (built || vd.getDocument() == null) return;
        built = true;
        initializePages();
        relayout();
    }

    public void addPage(VisualPage page) {
        pages.add(page);
        page.setVisualForm(this);
        Document doc = getDocument();
        if (doc != null) {
            page.setDocument(doc);
            page.initFacets();
            page.initRules();
        }
        relayout();
    }

    public void removePage(VisualPage page) {
        page.removeAllFacets();
        pages.remove(page);
        relayout();
    }

    protected void relayout() {
        removeAll();
        tabs.removeAll();
        if (pages.size() == 1 && !isTabbedPaneAlwaysVisible()) {
            add(scrolled(pages.get(0)), BorderLayout.CENTER);
        } else {
            for (int i = 0; i < pages.size(); i++) {
                VisualPage p = pages.get(i);
                tabs.addTab(pageTitle(p, i), scrolled(p));
            }
            add(tabs, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }

    public boolean isTabbedPaneAlwaysVisible() {
        return false;
    }

    public int getPageCount() {
        return pages.size();
    }

    public VisualPage getPageAtTabbedPane(int i) {
        return i >= 0 && i < pages.size() ? pages.get(i) : null;
    }

    public VisualPage getVisualPageAt(int i) {
        return getPageAtTabbedPane(i);
    }

    public VisualPage getSelectedPage() {
        if (pages.isEmpty()) return null;
        if (pages.size() == 1 && !isTabbedPaneAlwaysVisible()) return pages.get(0);
        int i = tabs.getSelectedIndex();
        return i < 0 ? pages.get(0) : pages.get(i);
    }

    public void setSelectedPage(VisualPage page) {
        int i = pages.indexOf(page);
        if (i >= 0 && tabs.getTabCount() > i) tabs.setSelectedIndex(i);
    }

    /** A page in a scroll pane that scrolls by lines of text. */
    private static JScrollPane scrolled(VisualPage page) {
        JScrollPane sp = new JScrollPane(page);
        sp.getVerticalScrollBar().setUnitIncrement(16);
        return sp;
    }

    /** The title of a page's tab: its name, else its number. */
    protected String pageTitle(VisualPage p, int i) {
        return p.getName() != null ? p.getName() : String.valueOf(i + 1);
    }

    public int countPagesAtTabbedPane() {
        return pages.size();
    }

    public int getVisualPageCount() {
        return pages.size();
    }

    /** Shows or hides this form's tab in its visual document. */
    public void setFormVisible(boolean visible) {
        if (visualDocument != null) visualDocument.setFormVisible(this, visible);
    }

    public void deletePage(VisualPage page) {
        if (page == null || !pages.contains(page)) return;
        page.destroy();
        removePage(page);
    }

    /** Releases the form's pages. */
    protected void destroy() {
        for (VisualPage p : new ArrayList<>(pages)) p.destroy();
    }

    /** The index of the page shown (0 with a single page). */
    public int getSelectedIndexAtTabbedPane() {
        return pages.indexOf(getSelectedPage());
    }

    public void setSelectedIndexAtTabbedPane(int index) {
        setSelectedPage(getPageAtTabbedPane(index));
    }

    public VisualPage getPage(int index) {
        return getPageAtTabbedPane(index);
    }

    /**
     * A form whose tab shows but is not chosen is not painted over the chosen one when a rule shows
     * it: its tab shows it once chosen.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible && visualDocument != null && visualDocument.isFormVisible(this) && visualDocument.getSelectedForm() != this) return;
        super.setVisible(visible);
    }
}
