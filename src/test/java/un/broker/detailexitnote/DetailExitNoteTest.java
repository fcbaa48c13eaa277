/*
 * Opens gate passes of the exit note document by year, series G and number, and works on the item
 * table of the Gate pass form. Reading a pass checks its header fields and table cells. Deleting
 * an item goes through the table's right-click popup, then stores the pass and reopens it to
 * confirm the change. Printing selects a line and reads the produced PDF with PDFBox. deleteItem
 * reaches the popup entry through VP_Gsg's private field item, so it depends on that field name.
 */
package un.broker.detailexitnote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

import so.kernel.client.VisualDocument;
import so.kernel.core.DataSet;
import so.swing.KButton;
import testsupport.Gui;
import un.adtcommons.client.swing.KTable;
import un.broker.detailexitnote.client.VP_Gsg;

/** The exit note's jobs: read a gate pass, delete one of its items, print an item's release order. */
class DetailExitNoteTest {

	private static final String DOC = "un.broker.detailexitnote.D_DetailExitNote";

	/**
	 * The keys IDE.YEA, IDE.SER and IDE.NBR pick one gate pass; the operation is View or New.
	 */
	private static VisualDocument open(String operation, String number) {
		DataSet keys = Gui.keys("IDE.YEA", "2024");
		keys.add("IDE.SER").tryToSetContent("G");
		keys.add("IDE.NBR").tryToSetContent(number);
		return Gui.open(DOC, operation, keys);
	}

	private static VP_Gsg page(VisualDocument vd) {
		return (VP_Gsg) vd.getForm("Gate pass").getSelectedPage();
	}

	private static KTable table(VisualDocument vd) {
		return Gui.edt(() -> page(vd).getTableListItem(null));
	}

	/** Right-clicks a line and gives the popup's "Delete Item". */
	private static MenuItem deleteItem(VisualDocument vd, int row) throws Exception {
		// Selects the row, then sends a right-button MOUSE_PRESSED with the popup-trigger flag set
		// inside the row's first cell, so the page builds and shows its popup.
		KTable t = table(vd);
		Gui.run(() -> {
			t.setRowSelectionInterval(row, row);
			java.awt.Rectangle r = t.getCellRect(row, 0, true);
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
		});
		// Reflection reads the popup entry after the press, returning the MenuItem whose enabled
		// state and action the tests use.
		java.lang.reflect.Field f = VP_Gsg.class.getDeclaredField("item");
		f.setAccessible(true);
		return (MenuItem) f.get(page(vd));
	}

	@Test
	void readGatePassAndItems() throws Exception {
		VisualDocument vd = open("View", "101");
		DataSet doc = vd.getDocument();
		assertEquals("Douala Port", Gui.text(vd, doc.ds("IDE").ds("CUO").de("NAM")));
		assertEquals("14/03/2024", Gui.text(vd, doc.ds("VAL").de("DAT")));
		assertEquals("Douala Port Gate 2", Gui.text(vd, doc.ds("EXT").de("PLC")));
		assertEquals("1523", Gui.text(vd, doc.ds("REG").de("NBR")));
		KTable t = table(vd);
		// Pass 101 has two lines, and the second holds 700.5 in column 2 and Bags in column 5.
		assertEquals(2, (int) Gui.edt(t::getRowCount));
		assertEquals("MSCU1234567", Gui.edt(() -> t.getValueAt(0, 0)));
		assertEquals(700.5, Gui.edt(() -> t.getValueAt(1, 2)));
		assertEquals("Bags", Gui.edt(() -> t.getValueAt(1, 5)));
		// In View the entry exists but is disabled.
		assertFalse(deleteItem(vd, 1).isEnabled(), "items are deleted only in New");
		Gui.close(vd);
	}

	@Test
	void deleteAnItemThenStore() throws Exception {
		VisualDocument vd = open("New", "102");
		// The second line of pass 102 is deleted, and the queued OK answers the dialog that
		// follows.
		MenuItem delete = deleteItem(vd, 1);
		assertTrue(delete.isEnabled());
		Gui.answer("OK");
		Gui.run(() -> delete.dispatchEvent(new ActionEvent(delete, ActionEvent.ACTION_PERFORMED, delete.getLabel())));
		Gui.awaitAnswers();
		KTable t = table(vd);
		// There are three lines before the deletion and two after; column 10 of the new second
		// line reads 3, so the old item 2 is gone.
		assertEquals(2, (int) Gui.edt(t::getRowCount));
		assertEquals("3", Gui.edt(() -> t.getValueAt(1, 10)), "item 2 is gone");
		Gui.type(vd, vd.getDocument().ds("EXT").de("PLC"), "Yaounde Airport Gate 1");
		// The exit place is typed before Store, so the saved pass carries it.
		Gui.press(vd, "Store");
		Gui.close(vd);

		// Reopened in View, the pass shows that the deletion persisted and that storing stamped
		// the user and an hh:mm exit time.
		VisualDocument view = open("View", "102");
		assertEquals(2, (int) Gui.edt(table(view)::getRowCount));
		assertEquals("officer1", Gui.text(view, view.getDocument().ds("EXT").de("USR")), "the exit is stamped");
		assertTrue(Gui.text(view, view.getDocument().ds("EXT").de("TIM")).matches("\\d\\d:\\d\\d"), "the time of exit is kept");
		Gui.close(view);
	}

	@Test
	void printReleaseOrderOfSelectedItem() throws Exception {
		VisualDocument vd = open("View", "101");
		// The print button is disabled until a line is selected.
		KButton print = Gui.edt(() -> Gui.find(page(vd), KButton.class, "Print Release Order"));
		assertFalse(Gui.edt(print::isEnabled), "enabled once an item is selected");
		KTable t = table(vd);
		Gui.run(() -> t.setRowSelectionInterval(0, 0));
		Gui.answer("OK");
		Gui.run(print::doClick);
		Gui.awaitAnswers();
		String shown = Gui.lastShown();
		// The dialog text is "Printed to " followed by a .pdf path, and the PDF's text must hold
		// the title, a reference and the first line's container.
		assertTrue(shown.startsWith("Printed to ") && shown.trim().endsWith(".pdf"), shown);
		try (PDDocument pdf = Loader.loadPDF(new File(shown.substring("Printed to ".length()).trim()))) {
			String text = new PDFTextStripper().getText(pdf);
			assertTrue(text.contains("Release order") && text.contains("L 812 2024") && text.contains("MSCU1234567"), text);
		}
		Gui.close(vd);
	}
}
