/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.swing.tabletree;

/** The rows of a table tree, under an invisible root. */
public abstract class TableTreeDataAbstract {

    private final Node root = new Node(new Object[0]);

    public Node getRoot() {
        return root;
    }
}
