/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.swing.tabletree;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A table whose rows are the visible rows of a tree: the first column shows the tree (indented,
 * with a +/- mark) and a click on it opens or closes the row; the other columns show the cells.
 */
public class KTableTree extends JTable {

    private static final long serialVersionUID = 1L;

    private final JTree tree = new JTree();
    private TableTreeSorterModel model;
    private final AbstractTableModel rows = new AbstractTableModel() {
        private static final long serialVersionUID = 1L;

        public int getRowCount() {
            return tree.getRowCount();
        }

        public int getColumnCount() {
            return model.getColumnNames().length;
        }

        @Override
        public String getColumnName(int c) {
            return model.getColumnNames()[c];
        }

        public Object getValueAt(int row, int c) {
            Object[] r = node(row).getRow();
            return c < r.length ? r[c] : null;
        }
    };

    public KTableTree(TableTreeSorterModel model) {
        setTableTreeModel(model);
        setModel(rows);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                if (row < 0 || columnAtPoint(e.getPoint()) != 0) return;
                if (tree.isExpanded(row)) tree.collapseRow(row);
                else tree.expandRow(row);
                rows.fireTableDataChanged();
            }
        });
        setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getTableCellRendererComponent(JTable t, Object v, boolean sel, boolean focus, int row, int col) {
                Object shown = v;
                if (col == 0) {
                    Node n = node(row);
                    String mark = n.isLeaf() ? "  " : tree.isExpanded(row) ? "- " : "+ ";
                    shown = "    ".repeat(Math.max(0, n.getLevel() - 1)) + mark + (v == null ? "" : v);
                }
                return super.getTableCellRendererComponent(t, shown, sel, focus, row, col);
            }
        });
    }

    private Node node(int row) {
        TreePath p = tree.getPathForRow(row);
        return (Node) p.getLastPathComponent();
    }

    public JTree getTree() {
        return tree;
    }

    public TableTreeSorterModel getTableTreeModel() {
        return model;
    }

    public void setTableTreeModel(TableTreeSorterModel model) {
        this.model = model;
        tree.setModel(model);
        tree.setRootVisible(false);
        rows.fireTableStructureChanged();
    }
}
