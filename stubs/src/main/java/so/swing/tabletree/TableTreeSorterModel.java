/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.swing.tabletree;

import javax.swing.tree.DefaultTreeModel;

/** The model of a table tree: its columns, and the tree of rows built with addMainNode/addChildNode. */
public class TableTreeSorterModel extends DefaultTreeModel {

    private static final long serialVersionUID = 1L;

    private final String[] columnNames;
    private final Class<?>[] columnClasses;
    private final boolean[] editable;

    public TableTreeSorterModel(TableTreeDataAbstract data, String[] columnNames, Class<?>[] columnClasses, boolean[] editable) {
        super(data.getRoot());
        this.columnNames = columnNames;
        this.columnClasses = columnClasses;
        this.editable = editable;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    public Class<?> getColumnClass(int column) {
        return column < columnClasses.length ? columnClasses[column] : Object.class;
    }

    public boolean isColumnEditable(int column) {
        return column < editable.length && editable[column];
    }

    /** A row directly under the root. */
    public Node addMainNode(Object[] row) {
        return addChildNode((Node) getRoot(), row);
    }

    public Node addChildNode(Node parent, Object[] row) {
        Node n = new Node(row);
        parent.add(n);
        nodeStructureChanged(parent);
        return n;
    }
}
