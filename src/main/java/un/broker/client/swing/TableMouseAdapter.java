package un.broker.client.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;

import un.adtcommons.client.swing.KTable;

/**
 * Fires an event on the document when a row of the table is clicked, another when it is
 * double-clicked; the event carries the row (from 0).
 */
public class TableMouseAdapter extends MouseAdapter {

	private final KTable table;
	private final Document doc;
	private final int clickEvent;
	private final int doubleClickEvent;

	public TableMouseAdapter(KTable table, Document doc, int clickEvent, int doubleClickEvent) {
		this.table = table;
		this.doc = doc;
		this.clickEvent = clickEvent;
		this.doubleClickEvent = doubleClickEvent;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		int row = table.rowAtPoint(e.getPoint());
		if (row < 0)
			return;
		doc.fire(new KernelEvent(Integer.valueOf(row), e.getClickCount() > 1 ? doubleClickEvent : clickEvent));
	}
}
