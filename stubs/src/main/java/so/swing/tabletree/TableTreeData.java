/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.swing.tabletree;

/** The plain rows of a table tree. */
public class TableTreeData extends TableTreeDataAbstract {
}
