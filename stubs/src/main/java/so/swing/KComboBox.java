/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.swing;

import java.awt.Dimension;

import javax.swing.JComboBox;

/** The host's combo box; its popup may show the choices as a table of columns. */
@SuppressWarnings("rawtypes")
public class KComboBox extends JComboBox {

    private static final long serialVersionUID = 1L;

    private Dimension popupSize;
    private boolean tableView;

    public void setPreferredPopupSize(Dimension d) {
        popupSize = d;
    }

    public Dimension getPreferredPopupSize() {
        return popupSize;
    }

    /** Width of a column of the table popup (the renderer of HT choices lays the row out). */
    public void setRangeAt(int column, int min, int max) {
    }

    public void setTableViewInPopup(boolean tableView) {
        this.tableView = tableView;
    }

    public boolean isTableViewInPopup() {
        return tableView;
    }

    public KComboBox() {
        super();
    }

    @SuppressWarnings("unchecked")
    public KComboBox(Object[] items) {
        super(items);
    }
}
