/*
 * Drives the selectivity list document through the desktop host. Each test builds a list with a
 * new code and administration CUS, adds entries on the per-kind forms, and stores, reopens,
 * exports, prints or deletes it. Entries are typed into the TMP.<list>.COD field of the selected
 * form and added with Add entry. Lookups such as names and validity checks happen on that press.
 * Dialog replies are set up with Gui.answer before the press and awaited after it.
 */
package un.broker.selectivitylists;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.Test;

import so.kernel.client.DocumentHost;
import so.kernel.client.VisualDocument;
import so.kernel.core.Data;
import so.kernel.core.SubDataSet;
import so.kernel.core.Transaction;
import testsupport.Gui;
import un.broker.selectivitylists.client.VP_selectivitylistsCmp;

/** The selectivity lists' jobs, from the host's start of the document. */
class SelectivityListsTest {

	private static final String DOC = "un.broker.selectivitylists.D_selectivitylists";
	private static int counter;

	/**
	 * The counter is appended as digits, not added. For example, with nanoTime % 100000 equal to
	 * 4321 and counter 0, the code is "L43210".
	 */
	private static String newCode() {
		return "L" + System.nanoTime() % 100000 + (counter++);
	}

	private static VisualDocument newList(String code) {
		VisualDocument vd = Gui.open(DOC, "New", null);
		Gui.type(vd, vd.getDocument().de("COD"), code);
		Gui.type(vd, vd.getDocument().de("ADM"), "CUS");
		return vd;
	}

	/**
	 * The form is selected first because the Add entry button acts on the list of the shown form.
	 */
	private static void addEntry(VisualDocument vd, String form, String list, String code) {
		Gui.select(vd, form);
		Gui.type(vd, vd.getDocument().ds("TMP").ds(list).de("COD"), code);
		Gui.press(vd, "Add entry");
	}

	private static SubDataSet list(VisualDocument vd, String name) {
		return (SubDataSet) vd.getDocument().ds(name);
	}

	/**
	 * The end option answers the dialog that Store raises, such as Close document.
	 */
	private static void store(VisualDocument vd, String endOption) {
		Gui.answer(endOption);
		Gui.press(vd, "Store");
		Gui.awaitAnswers();
	}

	@Test
	void createStoreAndReopenList() {
		String code = newCode();
		VisualDocument vd = newList(code);
		addEntry(vd, "Country code", "CTY", "FR");
		store(vd, "Close document");
		assertTrue(Gui.lastShown().contains("Store is done."));
		assertFalse(DocumentHost.get().openDocuments().contains(vd));

		// Reopened for Update, the list shows the stored administration and the looked-up country
		// name. The code is locked, and a second entry is added before updating.
		VisualDocument update = Gui.open(DOC, "Update", Gui.keys("COD", code));
		assertEquals("CUS", Gui.text(update, update.getDocument().de("ADM")));
		assertEquals("France", list(update, "CTY").getRows().get(0).de("NAM").getString());
		assertFalse(update.getDocument().de("COD").isEnabled());
		addEntry(update, "Country code", "CTY", "DE");
		Gui.answer("Close document");
		Gui.press(update, "Update");
		Gui.awaitAnswers();

		// View shows both stored entries and disables editing, adding and importing.
		VisualDocument view = Gui.open(DOC, "View", Gui.keys("COD", code));
		assertEquals(2, list(view, "CTY").countAll());
		assertFalse(view.getDocument().de("ADM").isEnabled());
		assertFalse(Gui.isEnabled(view, "Add entry"));
		assertFalse(Gui.isEnabled(view, "Import XML"));
		Gui.close(view);
	}

	@Test
	void listHeaderIsChecked() {
		String code = newCode();
		store(newList(code), "Close document");

		VisualDocument vd = Gui.open(DOC, "New", null);
		Data cod = vd.getDocument().de("COD");
		// "A*B" is refused, and so is the code just stored. A fresh code clears the error.
		Gui.type(vd, vd.getDocument().de("COD"), "A*B");
		assertEquals(Data.ERROR, cod.getErrorStatus());
		Gui.type(vd, vd.getDocument().de("COD"), code);
		assertEquals(Data.ERROR, cod.getErrorStatus(), "a stored code is refused");
		Gui.type(vd, vd.getDocument().de("COD"), newCode());
		assertEquals(Data.OK, cod.getErrorStatus());

		// HEA is not one of the user's administrations, while POL is.
		Gui.type(vd, vd.getDocument().de("ADM"), "HEA");
		assertEquals(Data.ERROR, vd.getDocument().de("ADM").getErrorStatus(), "not one of the user's");
		Gui.type(vd, vd.getDocument().de("ADM"), "POL");
		assertEquals(Data.OK, vd.getDocument().de("ADM").getErrorStatus());

		// Emptying the code makes verify fail.
		Gui.type(vd, vd.getDocument().de("COD"), "");
		assertFalse(Gui.edt(vd::verify), "an empty code does not verify");
		Gui.close(vd);
	}

	@Test
	void addEntriesToEachList() {
		VisualDocument vd = newList(newCode());
		// Company, declarant and country entries get their names looked up. The other three kinds
		// are only counted.
		addEntry(vd, "Company code", "CMP", "M012345678901A");
		addEntry(vd, "Declarant code", "DEC", "D0002");
		addEntry(vd, "Country code", "CTY", "CM");
		addEntry(vd, "Commodity code", "TAR", "85171200");
		addEntry(vd, "ID of transport at departure/arrival", "IDT", "LT-1234");
		addEntry(vd, "Container number", "CTN", "MSCU1234567");
		assertEquals("Douala Import Export SARL", list(vd, "CMP").getRows().get(0).de("NAM").getString());
		assertEquals("Cameroon Customs Agents SARL", list(vd, "DEC").getRows().get(0).de("NAM").getString());
		assertEquals("Cameroon", list(vd, "CTY").getRows().get(0).de("NAM").getString());
		for (String l : new String[] { "TAR", "IDT", "CTN" }) assertEquals(1, list(vd, l).countAll(), l);
		assertNull(vd.getDocument().ds("TMP").ds("CTN").de("COD").getContent(), "the edit fields are cleared");
		assertEquals("85171200", Gui.edt(() -> ((VP_selectivitylistsCmp) vd.getForm("Company code").getSelectedPage())
				.getTable().getRowCount() == 1 ? list(vd, "TAR").getRows().get(0).de("COD").getString() : null));
		Gui.close(vd);
	}

	@Test
	void wrongEntriesAreRefused() {
		VisualDocument vd = newList(newCode());
		Gui.answer("OK");
		// An unknown company marks the edit field in error, raises the mandatory message and adds
		// nothing.
		addEntry(vd, "Company code", "CMP", "NOSUCHCOMPANY");
		Gui.awaitAnswers();
		assertEquals(Data.ERROR, vd.getDocument().ds("TMP").ds("CMP").de("COD").getErrorStatus());
		assertTrue(Gui.lastShown().contains("Mandatory"), Gui.lastShown());
		assertEquals(0, list(vd, "CMP").countAll());

		Gui.answer("OK");
		// YU is refused as a country that is no longer valid, so CTY stays empty.
		addEntry(vd, "Country code", "CTY", "YU");
		Gui.awaitAnswers();
		assertEquals(0, list(vd, "CTY").countAll(), "a country no longer valid");

		Gui.answer("OK");
		addEntry(vd, "Commodity code", "TAR", "");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("Mandatory"), Gui.lastShown());

		// The same code is added twice. The OK reply sits between the adds so it answers the
		// duplicate dialog, and the list keeps one entry.
		for (String[] entry : new String[][] { { "Declarant code", "DEC", "D0001" }, { "Commodity code", "TAR", "85171200" } }) {
			addEntry(vd, entry[0], entry[1], entry[2]);
			Gui.answer("OK");
			addEntry(vd, entry[0], entry[1], entry[2]);
			Gui.awaitAnswers();
			assertTrue(Gui.lastShown().contains("already exists"), Gui.lastShown());
			assertEquals(1, list(vd, entry[1]).countAll(), entry[1]);
		}
		Gui.close(vd);
	}

	@Test
	void removeSelectedEntriesWithThePopup() {
		VisualDocument vd = newList(newCode());
		for (String c : new String[] { "M012345678901A", "M098765432109B", "P112233445566C" })
			addEntry(vd, "Company code", "CMP", c);
		VP_selectivitylistsCmp page = (VP_selectivitylistsCmp) vd.getForm("Company code").getSelectedPage();
		// Rows 0 and 1 are selected, and a press flagged as popup trigger opens the table popup.
		Gui.run(() -> page.getTable().setRowSelectionInterval(0, 1));
		Gui.run(() -> page.getTable().dispatchEvent(new MouseEvent(page.getTable(), MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), 0, 5, 5, 1, true)));
		Gui.settle();
		// Remove is looked up in the popup on the current menu selection path. If there is none,
		// it is searched in the page's window.
		JMenuItem remove = Gui.edt(() -> {
			for (MenuElement m : MenuSelectionManager.defaultManager().getSelectedPath())
				if (m instanceof JPopupMenu) return Gui.find(m.getComponent(), JMenuItem.class, "Remove");
			return Gui.find(javax.swing.SwingUtilities.getWindowAncestor(page), JMenuItem.class, "Remove");
		});
		assertNotNull(remove);
		Gui.answer("OK");
		Gui.run(remove::doClick);
		Gui.awaitAnswers();
		// The two selected companies are removed, leaving the third.
		assertEquals(1, list(vd, "CMP").countAll());
		assertEquals("P112233445566C", list(vd, "CMP").getRows().get(0).de("COD").getString());
		Gui.close(vd);
	}

	@Test
	void exportThenImportIntoANewList() throws Exception {
		VisualDocument vd = newList(newCode());
		addEntry(vd, "Container number", "CTN", "MSCU7654321");
		addEntry(vd, "Country code", "CTY", "CN");
		File xml = File.createTempFile("list", ".xml");
		// The file is chosen before the press so the export, and later the import, use it without
		// a chooser.
		Gui.chooseFile(xml);
		Gui.answer("OK");
		Gui.press(vd, "Export XML");
		Gui.awaitAnswers();
		assertTrue(Files.readString(xml.toPath()).contains("MSCU7654321"));
		Gui.close(vd);

		VisualDocument imported = Gui.open(DOC, "New", null);
		Gui.chooseFile(xml);
		Gui.press(imported, "Import XML");
		Gui.awaitAnswers();
		assertEquals("MSCU7654321", list(imported, "CTN").getRows().get(0).de("COD").getString());
		assertEquals("China", list(imported, "CTY").getRows().get(0).de("NAM").getString());
		// Importing into an empty new list restores the entries, the looked-up country name and
		// the administration CUS.
		assertEquals("CUS", imported.getDocument().de("ADM").getString());
		Gui.close(imported);
	}

	@Test
	void printWritesAPicture() {
		VisualDocument vd = newList(newCode());
		Gui.answer("OK");
		// Printing reports "Printed to" followed by a path, and the file there must not be empty.
		Gui.press(vd, "Print");
		Gui.awaitAnswers();
		String shown = Gui.lastShown();
		assertTrue(shown.startsWith("Printed to "), shown);
		assertTrue(new File(shown.substring("Printed to ".length()).trim()).length() > 0);
		Gui.close(vd);
	}

	@Test
	void deleteAsksForConfirmation() {
		String code = newCode();
		store(newList(code), "Close document");

		// Cancel on the delete confirmation keeps the list on the server. The shown message names
		// the list code.
		Gui.answer("Cancel");
		VisualDocument kept = Gui.open(DOC, "Delete", Gui.keys("COD", code));
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains(code));
		Gui.close(kept);
		assertNotNull(Transaction.server().load(DOC, Gui.keys("COD", code)));

		// OK confirms the delete and Close document ends the transaction, after which loading by
		// code returns null.
		Gui.answer("OK");
		Gui.answer("Close document");
		Gui.open(DOC, "Delete", Gui.keys("COD", code));
		Gui.awaitAnswers();
		assertNull(Transaction.server().load(DOC, Gui.keys("COD", code)));
	}
}
