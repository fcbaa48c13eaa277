/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.SubDocument;
import so.kernel.core.un.FreeDocument;

/**
 * A document of another program, which this one does not hold: the host opens a plain window that
 * lists its keys and the data its caller fills in.
 */
public class ExternalWindow extends VisualDocument {

    private static final long serialVersionUID = 1L;

    private final JTextArea text = new JTextArea();
    private final Catalogue.Entry entry;
    private final String operation;
    private final DataSet keys;

    ExternalWindow(Catalogue.Entry entry, String operation, DataSet keys) {
        this.entry = entry;
        this.operation = operation;
        this.keys = keys;
        setTitle(entry.title + " - " + operation);
        setName(entry.className);
        text.setEditable(false);
        getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
        FreeDocument doc = new FreeDocument();
        setDocument(doc);
        doc.addPropertyChangeListener(e -> SwingUtilities.invokeLater(this::refresh));
        refresh();
        setSize(520, 420);
    }

    static ExternalWindow open(Catalogue.Entry entry, String operation, DataSet keys) {
        ExternalWindow w = new ExternalWindow(entry, operation, keys);
        DesktopMain.sharedInstance().show(w);
        return w;
    }

    /** What the window lists: document, operation, keys and data. */
    public String getText() {
        StringBuilder b = new StringBuilder();
        b.append("Document: ").append(entry.className).append('\n');
        b.append("Operation: ").append(operation).append('\n');
        b.append("This document belongs to another program; its data:\n");
        if (keys != null) list(b, keys, "keys");
        list(b, getDocument(), "");
        return b.toString();
    }

    public void refresh() {
        text.setText(getText());
    }

    private static void list(StringBuilder b, Data d, String path) {
        if (d instanceof DataField) {
            if (d.getContent() != null) b.append(path).append(" = ").append(d).append('\n');
            return;
        }
        if (d.getContent() != null) b.append(path).append(" = ").append(d.getContent()).append('\n');
        if (d instanceof KNumberedSubDataSet)
            for (SubDocument r : ((KNumberedSubDataSet) d).getRows())
                list(b, r, path + "[" + ((KNumberedSubDocument) r).getRank() + "]");
        for (Data c : ((DataSet) d).getChildren())
            if (!"keys".equals(c.getName()) || !(d instanceof KNumberedSubDocument))
                list(b, c, path.isEmpty() ? c.getName() : "normal".equals(c.getName()) ? path : path + "." + c.getName());
    }
}
