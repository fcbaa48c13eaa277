/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.swing.filelist;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import so.swing.SButton;

/**
 * A list of files: a table of the files with their properties and, above it, the buttons that
 * add and remove files. Whoever binds it (a facet) reacts to the buttons.
 */
public class KFileList extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Extra buttons a list may show besides Add and Remove. */
    public enum Buttons {
        OPEN
    }

    private final JTable table = new JTable();
    private final SButton add = new SButton("Add file");
    private final SButton remove = new SButton("Remove file");
    private boolean editable = true;

    public KFileList() {
        super(new BorderLayout());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(add);
        buttons.add(remove);
        add(buttons, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public JTable getTable() {
        return table;
    }

    public SButton getAddButton() {
        return add;
    }

    public SButton getRemoveButton() {
        return remove;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        add.setEnabled(editable && isEnabled());
        remove.setEnabled(editable && isEnabled());
    }

    public boolean isEditable() {
        return editable;
    }

    /** A disabled list shows its files; they can't be added or removed. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        add.setEnabled(enabled && editable);
        remove.setEnabled(enabled && editable);
    }

    /** The files of the list as rows of property values. */
    public Model getModel() {
        return new Model();
    }

    /** The rows of the list's table. */
    public class Model {
        public int getRowCount() {
            return table.getModel().getRowCount();
        }

        public Object getValue(int row, int column) {
            return table.getModel().getValueAt(row, column);
        }
    }
}
