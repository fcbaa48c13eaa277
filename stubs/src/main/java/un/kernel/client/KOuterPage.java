/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.kernel.client;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import so.kernel.client.VisualDocument;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.client.facets.TextFormat;

/**
 * A panel outside the forms with fields of its own (tmp), bound to editable combos that remember
 * what was entered under a history name.
 */
public class KOuterPage extends so.kernel.client.KOuterPage {

    private static final long serialVersionUID = 1L;
    private static final ComboBoxPool POOL = new ComboBoxPool();
    private static final Map<String, List<String>> HISTORIES = new HashMap<>();

    private final transient DataSet fields = new DataSet("tmp");

    /** Hands out the combos of outer pages. */
    public static class ComboBoxPool {
        public JComboBox<Object> getKComboBox() {
            return new JComboBox<>();
        }
    }

    public KOuterPage(VisualDocument vd) {
        super(vd);
    }

    public static ComboBoxPool getComboBoxPool() {
        return POOL;
    }

    /** A field of this page, not of the document. */
    public DataField tmp(String name) {
        return fields.add(name);
    }

    /** Binds an editable combo to a field; it offers the values kept under the history name. */
    public void addFacet(JComboBox combo, DataField field, String format, String history) {
        List<String> kept = HISTORIES.computeIfAbsent(history, h -> new ArrayList<>());
        combo.setEditable(true);
        for (String v : kept) combo.addItem(v);
        combo.setSelectedItem(field.getString(""));
        JTextComponent editor = (JTextComponent) combo.getEditor().getEditorComponent();
        TextFormat f = TextFormat.of(format);
        if (f != null) f.install(editor);
        Runnable commit = () -> {
            String v = editor.getText().trim();
            field.tryToSetContent(v);
            if (!v.isEmpty() && !kept.contains(v)) kept.add(0, v);
        };
        combo.addActionListener(e -> commit.run());
        editor.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                commit.run();
            }
        });
    }
}
