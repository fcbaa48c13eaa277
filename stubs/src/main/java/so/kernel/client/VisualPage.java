/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.RuleInterface;
import so.kernel.core.VisualFacet;

/**
 * A page of a form: its controls, and the facets that bind them to the attached data set (the
 * document unless a sub document is attached). The host builds it, attaches the document, then
 * calls initFacets() and initRules().
 */
public class VisualPage extends JPanel {

    private static final long serialVersionUID = 1L;

    private transient Document document;
    private transient DataSet attached;
    private transient VisualForm form;
    protected transient List<VisualFacet> facets = new ArrayList<>();

    public VisualPage() {
        super(null);
    }

    public Document getDocument() {
        return document;
    }

    /** Links the page to its document (host side). */
    public void setDocument(Document document) {
        this.document = document;
    }

    public VisualForm getVisualForm() {
        return form;
    }

    void setVisualForm(VisualForm form) {
        this.form = form;
    }

    public VisualDocument getVisualDocument() {
        return form == null ? null : form.getVisualDocument();
    }

    public DataSet getAttachedDataSet() {
        return attached != null ? attached : document;
    }

    public void attachDataSet(DataSet ds) {
        attached = ds;
    }

    /** A data set of the document, else of the attached data set (a sub document shown). */
    public DataSet ds(String name) {
        DataSet d = document == null ? null : document.ds(name);
        return d == null && attached != null ? attached.ds(name) : d;
    }

    public DataField de(String name) {
        DataField d = document == null ? null : document.de(name);
        return d == null && attached != null ? attached.de(name) : d;
    }

    public void addVisualFacet(VisualFacet f) {
        facets.add(f);
        f.connect();
    }

    public List<VisualFacet> getVisualFacets() {
        return new ArrayList<>(facets);
    }

    /** The facet bound to a node, or null. */
    public VisualFacet getFacet(Data d) {
        for (VisualFacet f : facets) if (f.getData() == d) return f;
        return null;
    }

    public void removeAllFacets() {
        for (VisualFacet f : facets) f.disconnect();
        facets.clear();
    }

    public void addRule(Data d, RuleInterface rule, int event) {
        d.addRule(rule, event);
    }

    public void addRule(Data d, RuleInterface rule, KernelEvent event) {
        d.addRule(rule, event);
    }

    protected void initVisualControls() {
    }

    public void initFacets() {
    }

    public void initRules() {
    }

    /** Called when the page is shown. */
    protected void pageFocused() {
    }

    public void focusFirstComponent() {
        for (java.awt.Component c : getComponents())
            if (c.isFocusable() && c.isEnabled() && c instanceof javax.swing.JTextField) {
                c.requestFocusInWindow();
                return;
            }
    }

    // ----- sub documents shown by the page (pages of numbered forms)
    private transient List<so.kernel.core.interfaces.DocumentInterface> connected = new ArrayList<>();

    /** Shows a sub document on this page; the first one connected becomes the attached data set. */
    public void connectNewDocument(so.kernel.core.interfaces.DocumentInterface subDoc) {
        if (subDoc == null || connected.contains(subDoc)) return;
        connected.add(subDoc);
        if (attached == null && subDoc instanceof DataSet) attached = (DataSet) subDoc;
    }

    public void disconnectSubDocument(so.kernel.core.interfaces.DocumentInterface subDoc) {
        connected.remove(subDoc);
        if (attached == subDoc) attached = null;
    }

    public java.util.Enumeration<so.kernel.core.interfaces.DocumentInterface> getConnectedDocuments() {
        return new java.util.Vector<>(connected).elements();
    }

    /** The page's number in its form, from 1. */
    public int getVisiblePageNumber() {
        return form == null ? 1 : form.pages.indexOf(this) + 1;
    }

    /** Binds the page again: its facets are rebuilt on the data now attached, then its rules. */
    public void reinit() {
        removeAllFacets();
        initFacets();
        initRules();
        revalidate();
        repaint();
    }

    /** Relabels the page after the user chose another language. */
    public void languageChanged(java.util.Locale l) {
        setLocale(l);
    }

    /** Hook: re-resolves the page's translated texts. */
    public void intermediateReinit() {
    }

    /** Saves the page's own state with the desktop. */
    public void saveDesktop(so.kernel.core.persistence.DesktopOutputStream out) throws java.io.IOException {
        out.writeObject(getName());
    }

    public void loadDesktop(so.kernel.core.persistence.DesktopInputStream in) throws java.io.IOException, ClassNotFoundException {
        setName((String) in.readObject());
    }

    /** Releases the page: its facets stop following the data. */
    public void destroy() {
        removeAllFacets();
        connected.clear();
    }
}
