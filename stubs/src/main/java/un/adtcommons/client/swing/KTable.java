/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/** A table with alternating row colours. */
public class KTable extends JTable {

    private static final long serialVersionUID = 1L;

    private Color evenColor = Color.WHITE;
    private Color oddColor = Color.WHITE;

    public KTable() {
        super();
    }

    public KTable(Font font, int rowHeight, boolean striped, Color evenColor, Color oddColor, Color headerBackground,
            Color headerForeground) {
        super();
        if (font != null) setFont(font);
        setRowHeight(rowHeight);
        if (striped) {
            this.evenColor = evenColor;
            this.oddColor = oddColor;
        }
        if (headerBackground != null) getTableHeader().setBackground(headerBackground);
        if (headerForeground != null) getTableHeader().setForeground(headerForeground);
        setFillsViewportHeight(true);
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        if (!isRowSelected(row)) c.setBackground(row % 2 == 0 ? evenColor : oddColor);
        return c;
    }

    /** Sets each column's width (0 hides the column) and the alignment of its cells (a SwingConstants value). */
    public void customizeTable(int[] widths, int[] alignments) {
        for (int i = 0; i < getColumnCount(); i++) {
            if (widths != null && i < widths.length) {
                getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
                if (widths[i] == 0) {
                    getColumnModel().getColumn(i).setMinWidth(0);
                    getColumnModel().getColumn(i).setMaxWidth(0);
                }
            }
            if (alignments != null && i < alignments.length) {
                DefaultTableCellRenderer r = new DefaultTableCellRenderer() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    protected void setValue(Object value) {
                        super.setValue(value instanceof Number ? so.kernel.core.DataField.format(value) : value);
                    }
                };
                r.setHorizontalAlignment(alignments[i]);
                getColumnModel().getColumn(i).setCellRenderer(r);
            }
        }
    }

    /** Removes a child component (an editor or a popup menu added to the table), if there is one. */
    @Override
    public void remove(int index) {
        if (index >= 0 && index < getComponentCount()) super.remove(index);
    }
}
