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

    public DataSet ds(String name) {
        return getAttachedDataSet().ds(name);
    }

    public DataField de(String name) {
        return getAttachedDataSet().de(name);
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
}
