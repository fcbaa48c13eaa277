/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.DefaultListModel;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.events.client.GUIFormGainFocusEvent;

/**
 * The window of a document: its forms in tabs, the host's buttons above them, and the error window
 * below, which lists the messages of the document's rules.
 */
public class VisualDocument extends JInternalFrame implements InternalFrameListener {

    private static final long serialVersionUID = 1L;

    private transient Document document;
    private final transient List<VisualForm> forms = new ArrayList<>();
    private final transient List<VisualForm> shown = new ArrayList<>();
    private final JTabbedPane tabs = new JTabbedPane();
    private final JToolBar toolBar = new JToolBar();
    private final DefaultListModel<String> errorModel = new DefaultListModel<>();
    private final JScrollPane errorWindow = new JScrollPane(new JList<>(errorModel));
    private boolean selecting;
    protected JMenuItem menuItemCancel = new JMenuItem("Close");
    protected JMenuItem menuItemErrorWindow = new JMenuItem("Error window");
    public Locale locale = DesktopMain.language;

    public VisualDocument() {
        super("", true, true, true, true);
        toolBar.setFloatable(false);
        toolBar.setLayout(new WrapLayout());
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(tabs, BorderLayout.CENTER);
        errorWindow.setPreferredSize(new java.awt.Dimension(100, 90));
        errorWindow.setVisible(false);
        getContentPane().add(errorWindow, BorderLayout.SOUTH);
        JMenuBar bar = new JMenuBar();
        JMenu menu = new JMenu("Document");
        menu.add(menuItemErrorWindow);
        menu.add(menuItemCancel);
        bar.add(menu);
        setJMenuBar(bar);
        menuItemErrorWindow.addActionListener(e -> setErrorWindowVisible(!errorWindow.isVisible()));
        addInternalFrameListener(this);
        tabs.addChangeListener(e -> {
            if (!selecting && document != null && getSelectedForm() != null)
                document.fire(new GUIFormGainFocusEvent(document, getSelectedForm()));
        });
    }

    public Document getDocument() {
        return document;
    }

    /** Links the window to its document (host side); the host then calls initializeForms(). */
    public void setDocument(Document document) {
        this.document = document;
        document.getMessageContainer().addChangeListener(() -> SwingUtilities.invokeLater(this::refreshErrors));
    }

    public void initializeForms() {
    }

    public JToolBar getToolBar() {
        return toolBar;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    // ----- forms
    public void addForm(VisualForm form) {
        forms.add(form);
        shown.add(form);
        form.build(this);
        refreshTabs();
    }

    public void removeForm(VisualForm form) {
        forms.remove(form);
        shown.remove(form);
        refreshTabs();
    }

    public int getVisualFormCount() {
        return forms.size();
    }

    public VisualForm getVisualFormAt(int i) {
        return forms.get(i);
    }

    public VisualForm getForm(String name) {
        for (VisualForm f : forms) if (name != null && name.equals(f.getName())) return f;
        return null;
    }

    public VisualForm getFormAtTabbedPane(String name) {
        VisualForm f = getForm(name);
        return f != null && shown.contains(f) ? f : null;
    }

    public boolean isFormAdded(String name) {
        return getForm(name) != null;
    }

    public boolean isFormVisible(VisualForm form) {
        return shown.contains(form);
    }

    public void setFormVisible(String name, boolean visible) {
        VisualForm f = getForm(name);
        if (f != null) setFormVisible(f, visible);
    }

    public void setFormVisible(VisualForm form, boolean visible) {
        if (visible && !shown.contains(form)) shown.add(form);
        if (!visible) shown.remove(form);
        refreshTabs();
    }

    private void refreshTabs() {
        VisualForm selected = getSelectedForm();
        selecting = true;
        try {
            tabs.removeAll();
            for (VisualForm f : forms) if (shown.contains(f)) tabs.addTab(f.getName(), f);
            if (selected != null && shown.contains(selected)) tabs.setSelectedComponent(selected);
        } finally {
            selecting = false;
        }
    }

    public VisualForm getSelectedForm() {
        return (VisualForm) tabs.getSelectedComponent();
    }

    public void setSelectedForm(VisualForm form) {
        if (!shown.contains(form)) setFormVisible(form, true);
        tabs.setSelectedComponent(form);
    }

    public void setSelectedForm(String name) {
        VisualForm f = getForm(name);
        if (f != null) setSelectedForm(f);
    }

    // ----- verification and errors
    /**
     * Fires DOCUMENT_VERIFY and DOCUMENT_ALWAYS_VERIFY; true when no rule consumed them and no error
     * message is left on the document.
     */
    protected boolean verifyDocument() {
        KernelEvent verify = new KernelEvent(document, KernelEventConstants.DOCUMENT_VERIFY.getID());
        document.fire(verify);
        KernelEvent always = new KernelEvent(document, KernelEventConstants.DOCUMENT_ALWAYS_VERIFY.getID());
        document.fire(always);
        boolean ok = !verify.isConsumed() && !always.isConsumed() && !document.getMessageContainer().hasErrors();
        refreshErrors();
        if (!ok && document.getMessageContainer().size() > 0) setErrorWindowVisible(true);
        return ok;
    }

    /** Runs the verification as the host's Verify button does. */
    public boolean verify() {
        return verifyDocument();
    }

    public void setErrorWindowVisible(boolean visible) {
        errorWindow.setVisible(visible);
        revalidate();
    }

    public boolean isErrorWindowVisible() {
        return errorWindow.isVisible();
    }

    private void refreshErrors() {
        errorModel.clear();
        if (document != null) for (String m : document.getMessageContainer().getTexts()) errorModel.addElement(m);
    }

    // ----- frame events
    public void internalFrameOpened(InternalFrameEvent e) {
    }

    public void internalFrameClosing(InternalFrameEvent e) {
    }

    public void internalFrameClosed(InternalFrameEvent e) {
    }

    public void internalFrameIconified(InternalFrameEvent e) {
    }

    public void internalFrameDeiconified(InternalFrameEvent e) {
    }

    public void internalFrameActivated(InternalFrameEvent e) {
    }

    public void internalFrameDeactivated(InternalFrameEvent e) {
    }

    /** The form shown at a tab's index, or null. */
    public VisualForm getFormAtTabbedPane(int index) {
        return index >= 0 && index < tabs.getTabCount() ? (VisualForm) tabs.getComponentAt(index) : null;
    }

    public boolean isFormVisible(String name) {
        VisualForm f = getForm(name);
        return f != null && isFormVisible(f);
    }

    /** Takes in the parts of an XML file that the spec names: the document's XML import. */
    public void importFromXML(java.io.InputStream in, so.kernel.core.xml.Document2XMLSpec spec)
            throws java.io.IOException, so.kernel.core.xml.XmlParseException {
        so.kernel.core.DataSet read = so.kernel.core.xml.Document2XML.readXml(document, in, spec);
        for (String path : spec.getPaths()) {
            so.kernel.core.Data src = read.getData(path);
            so.kernel.core.Data dst = document.getData(path);
            if (src == null || dst == null) continue;
            if (dst instanceof so.kernel.core.DataSet) ((so.kernel.core.DataSet) dst).copyFrom(src);
            else dst.tryToSetContent(src.getContent());
        }
    }

    /**
     * The user chose another language: each page of each form relabels itself and binds its
     * lookups to the names in that language; listeners of "locale" hear of it.
     */
    public void languageChanged(Locale l) {
        Locale old = locale;
        locale = l;
        firePropertyChange("locale", old, l);
        for (VisualForm f : forms)
            for (int p = 0; p < f.getPageCount(); p++) f.getPageAtTabbedPane(p).languageChanged(l);
    }

    /**
     * The tool bar's layout: buttons in rows as wide as the window, so that a document with many
     * operation events shows them all.
     */
    static class WrapLayout extends java.awt.FlowLayout {
        private static final long serialVersionUID = 1L;

        WrapLayout() {
            super(LEFT, 2, 2);
        }

        @Override
        public java.awt.Dimension preferredLayoutSize(java.awt.Container target) {
            synchronized (target.getTreeLock()) {
                int width = target.getParent() == null || target.getParent().getWidth() == 0 ? Integer.MAX_VALUE
                        : target.getParent().getWidth();
                java.awt.Insets in = target.getInsets();
                int max = width - in.left - in.right - 2 * getHgap();
                int w = 0, h = 0, rowW = 0, rowH = 0;
                for (java.awt.Component c : target.getComponents()) {
                    if (!c.isVisible()) continue;
                    java.awt.Dimension d = c.getPreferredSize();
                    if (rowW > 0 && rowW + d.width > max) {
                        w = Math.max(w, rowW);
                        h += rowH + getVgap();
                        rowW = 0;
                        rowH = 0;
                    }
                    rowW += d.width + getHgap();
                    rowH = Math.max(rowH, d.height);
                }
                return new java.awt.Dimension(Math.max(w, rowW) + in.left + in.right + 2 * getHgap(),
                        h + rowH + in.top + in.bottom + 2 * getVgap());
            }
        }

        @Override
        public java.awt.Dimension minimumLayoutSize(java.awt.Container target) {
            return preferredLayoutSize(target);
        }
    }
}
