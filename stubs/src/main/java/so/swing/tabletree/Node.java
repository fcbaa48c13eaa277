/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.swing.tabletree;

import javax.swing.tree.DefaultMutableTreeNode;

/** A row of a table tree: its cells, and its child rows. */
public class Node extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    public Node(Object[] row) {
        super(row);
    }

    public Object[] getRow() {
        return (Object[]) getUserObject();
    }

    @Override
    public String toString() {
        Object[] r = getRow();
        return r == null || r.length == 0 || r[0] == null ? "" : r[0].toString();
    }
}
