/*
 * Draws a cell as word-wrapped text; each paint fits its row to the tallest cell drawn by this
 * renderer, measured at that cell's column width, and never below the table's row height.
 */
package un.broker.asysad.client.rules;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a long text in a table cell on several lines, the row growing to hold it.
 */
public class TextAreaRenderer extends JTextArea implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	public TextAreaRenderer() {
		setLineWrap(true);
		setWrapStyleWord(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		setText(value == null ? "" : value.toString());
		setFont(table.getFont());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		int height = table.getRowHeight();
		for (int c = 0; c < table.getColumnCount(); c++) {
			if (!(table.getCellRenderer(row, c) instanceof TextAreaRenderer))
				continue;
			Object cellValue = table.getValueAt(row, c);
			setText(cellValue == null ? "" : cellValue.toString());
			// With a fixed width and an unbounded height, the preferred height becomes the height
			// of the wrapped text.
			setSize(table.getColumnModel().getColumn(c).getWidth(), Short.MAX_VALUE);
			height = Math.max(height, getPreferredSize().height);
		}
		// The loop left another cell's text and width here, so the painted cell's own are
		// restored.
		setText(value == null ? "" : value.toString());
		setSize(table.getColumnModel().getColumn(column).getWidth(), Short.MAX_VALUE);
		// Resizing only on change avoids repainting the table on every paint.
		if (table.getRowHeight(row) != height)
			table.setRowHeight(row, height);
		return this;
	}
}
