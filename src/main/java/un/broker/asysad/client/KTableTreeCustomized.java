/*
 * Stripes the rows of a table tree with two caller-chosen colours by row parity, leaving selected
 * rows as the superclass renders them.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.Component;

import javax.swing.table.TableCellRenderer;

import so.swing.tabletree.KTableTree;
import so.swing.tabletree.TableTreeSorterModel;

/**
 * A table tree whose rows alternate two colours.
 */
public class KTableTreeCustomized extends KTableTree {

	private static final long serialVersionUID = 1L;

	private final Color evenColor;
	private final Color oddColor;

	/**
	 * Even rows (0, 2, 4...) get evenColor and odd rows get oddColor; both are fixed for the
	 * table's life.
	 */
	public KTableTreeCustomized(TableTreeSorterModel model, Color evenColor, Color oddColor) {
		super(model);
		this.evenColor = evenColor;
		this.oddColor = oddColor;
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c = super.prepareRenderer(renderer, row, column);
		// Selected rows keep the background the superclass renderer set, so the selection stays
		// visible over the stripes.
		if (!isRowSelected(row))
			c.setBackground(row % 2 == 0 ? evenColor : oddColor);
		return c;
	}
}
