/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import so.kernel.core.DataField;
import so.kernel.core.ht.HTModel;

/**
 * A text field with a list of choices (a reference table's column): the Down key or a double
 * click opens the list; picking a choice writes its value as if typed.
 */
public class VisualFacetHistorize extends VisualFacetJTextField {

    private final ListModel<?> choices;
    private final JTextField field;

    public VisualFacetHistorize(DataField data, JTextField field, ListModel<?> choices, String format) {
        super(data, field, keyFormat(format));
        this.field = field;
        this.choices = choices;
        field.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_F2) showChoices();
            }
        });
        field.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) showChoices();
            }
        });
        field.setToolTipText("Down arrow or double click: list of values");
    }

    public ListModel<?> getChoices() {
        return choices;
    }

    /** Writes the value of a choice, as a user picking it does. */
    public void choose(Object choice) {
        Object v = choice instanceof HTModel.Entry ? ((HTModel.Entry) choice).getValue() : choice;
        field.setText(v == null ? "" : v.toString());
        commit();
    }

    public void showChoices() {
        if (!field.isEnabled() || !field.isEditable() || choices == null) return;
        JList<Object> list = new JList<>();
        javax.swing.DefaultListModel<Object> m = new javax.swing.DefaultListModel<>();
        for (int i = 0; i < choices.getSize(); i++) m.addElement(choices.getElementAt(i));
        list.setModel(m);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new javax.swing.DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public java.awt.Component getListCellRendererComponent(JList<?> l, Object value, int index,
                    boolean selected, boolean focus) {
                Object shown = value instanceof HTModel.Entry ? ((HTModel.Entry) value).getLabel() : value;
                return super.getListCellRendererComponent(l, shown, index, selected, focus);
            }
        });
        JPopupMenu popup = new JPopupMenu();
        JScrollPane sp = new JScrollPane(list);
        sp.setPreferredSize(new java.awt.Dimension(Math.max(250, field.getWidth()), 160));
        popup.add(sp);
        Runnable pick = () -> {
            Object v = list.getSelectedValue();
            popup.setVisible(false);
            if (v != null) choose(v);
        };
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                pick.run();
            }
        });
        list.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) pick.run();
            }
        });
        popup.show(field, 0, field.getHeight());
        list.requestFocusInWindow();
    }

    /** The text format of the lookup's key column, such as "UN5" for "CUO_COD [UN5] * 60; ...". */
    static String keyFormat(String lookup) {
        so.kernel.client.KLookupModel m = lookup == null ? null : so.kernel.client.FormatDictionary.getInstance().getLookupFormat(lookup);
        for (int i = 0; m != null && i < m.size(); i++) if (m.isKey(i)) return m.getColFormat(i);
        return null;
    }
}
