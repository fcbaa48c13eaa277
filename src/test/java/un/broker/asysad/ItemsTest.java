/*
 * Drives the declaration document through its windows as a user would, using the Gui helpers to
 * open documents, type into fields, press buttons, set up dialog answers and read the last message
 * shown. Two helpers build a home-use declaration from warehouse W002 and fill and add a
 * previous-document line; the write-off tests use both. The tests ordered 1 to 4 depend on each
 * other through stored data: test 1 stores WO-1, which writes off 500 of entry 2025-CBN02-C-2302
 * item 1. Test 2 expects that write-off in the history of REF-0004, test 3 depends on the 700 left
 * after it, and test 4 on the entry's item already being written off. Under JUnit's order
 * annotation, tests without @Order run after the ordered ones.
 */
package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import so.kernel.client.DocumentHost;
import so.kernel.client.VisualDocument;
import so.kernel.client.VisualForm;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import testsupport.Gui;

/** Items, previous documents and write-off, versions, prints and progress of the declaration, as a user works them. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ItemsTest {

	/**
	 * Fully qualified name of the document class that every Gui.open call here opens.
	 */
	private static final String DOC = "un.broker.asysad.D_asysad";

	/**
	 * The item sub-data set is numbered from 1, so item(vd, 1) is the first item and
	 * countDocuments gives the item count.
	 */
	private static KNumberedSubDataSet items(VisualDocument vd) {
		return (KNumberedSubDataSet) vd.getDocument().ds("ITM");
	}

	private static DataSet item(VisualDocument vd, int rank) {
		return items(vd).getDocument(rank);
	}

	/** The item of a popup menu shown. */
	private static JMenuItem menuItem(String label) {
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			JMenuItem item = Gui.find(w, JMenuItem.class, label);
			if (item != null && item.isShowing())
				return item;
		}
		return null;
	}

	/**
	 * Forms are read on the event thread through Gui.edt.
	 */
	private static VisualForm form(VisualDocument vd, String name) {
		return Gui.edt(() -> vd.getForm(name));
	}

	@Test
	void itemsAreAddedScrolledAndDeleted() {
		// A new declaration starts with one item, so two presses of "Add item" give three, and the
		// tab index is zero-based: index 2 is item 3.
		VisualDocument vd = Gui.open(DOC, "New", null);
		Gui.press(vd, "Add item");
		Gui.press(vd, "Add item");
		assertEquals(3, items(vd).countDocuments());
		VisualForm sad = form(vd, "S.A.D.");
		assertEquals(2, (int) Gui.edt(sad::getSelectedIndexAtTabbedPane), "the new item's page is shown");
		Gui.type(vd, item(vd, 2).ds("GDS").de("DSC"), "Rice");
		Gui.type(vd, item(vd, 3).ds("GDS").de("DSC"), "Sugar");
		// From item 3, "Next item" wraps round to the first page, index 0; the second press moves
		// to item 2, the one then deleted.
		Gui.press(vd, "Next item");
		assertEquals(0, (int) Gui.edt(sad::getSelectedIndexAtTabbedPane), "after the last item, the first");
		Gui.press(vd, "Next item");
		// The Yes answer is set up before the press that raises the confirmation.
		Gui.answer("Yes");
		Gui.press(vd, "Delete item");
		Gui.awaitAnswers();
		assertEquals(2, items(vd).countDocuments());
		// Deleting item 2 ("Rice") renumbers the later items, so Sugar moves from rank 3 to rank 2
		// and the second S.A.D. page is bound to it.
		assertEquals("Sugar", item(vd, 2).ds("GDS").de("DSC").getContent(), "item 3 became item 2");
		assertSame(item(vd, 2), Gui.edt(() -> sad.getVisualPageAt(1).getConnectedDocuments().nextElement()));
		VisualForm valuation = form(vd, "Valuation Note");
		// The valuation note keeps one page per item, so it drops to two pages as well.
		assertEquals(2, (int) Gui.edt(valuation::getVisualPageCount));
		Gui.close(vd);
	}

	/** A declaration for home use of goods from warehouse W002, whose item 1 weighs the net mass given. */
	private static VisualDocument homeUseFromWarehouse(String reference, String netMass) {
		VisualDocument vd = Gui.open(DOC, "New", null);
		D_asysad sad = (D_asysad) vd.getDocument();
		String[][] general = { { "IDE.CUO.COD", "CBN02" }, { "DEC.COD", "D0001" }, { "DEC.REF.NBR", reference },
				{ "IDE.REG.DAT", "20/03/2025" }, { "IDE.TYP.SAD", "IM" }, { "IDE.TYP.PRC", "4" }, { "CMP.CON.COD", "M012345678901A" },
				{ "WHS.COD", "W002" } };
		for (String[] f : general)
			Gui.type(vd, (DataField) sad.getData(f[0]), f[1]);
		DataSet itm = item(vd, 1);
		String[][] goods = { { "TAR.PRC.EXT", "4071" }, { "TAR.HSC.NB1", "84713000" }, { "GDS.ORG.CTY", "CN" }, { "VIT.WGT.NET", netMass },
				{ "PCK.NBR", "20" } };
		for (String[] f : goods)
			Gui.type(vd, (DataField) itm.getData("normal." + f[0]), f[1]);
		DataSet sup = ((KNumberedSubDataSet) itm.ds("TAR").ds("SUP")).getDocument(1);
		Gui.type(vd, sup.de("QTY"), "25");
		return vd;
	}

	/**
	 * The values are positional, in the order office, year, serial, number, item, matching COD,
	 * DAT, SER, RNB and ART. Fewer than five values throws ArrayIndexOutOfBoundsException.
	 */
	private static void typePreviousDocument(VisualDocument vd, String... office_year_serial_number_item) {
		DataSet tem = vd.getDocument().ds("TEM");
		String[] fields = { "COD", "DAT", "SER", "RNB", "ART" };
		for (int i = 0; i < fields.length; i++)
			Gui.type(vd, tem.de(fields[i]), office_year_serial_number_item[i]);
	}

	private static void addPreviousDocument(VisualDocument vd, String item) {
		// ARC takes the number of this declaration's item that the previous document is written
		// off against. The line is then added with the form's "New" button.
		Gui.type(vd, vd.getDocument().ds("TEM").de("ARC"), item);
		AbstractButton add = Gui.edt(() -> Gui.find(vd.getForm("Previous document"), so.swing.KButton.class, "New"));
		Gui.run(add::doClick);
	}

	@Test
	@Order(1)
	void anItemWritesOffAPreviousDocumentWithinWhatRemainsOfIt() {
		VisualDocument vd = homeUseFromWarehouse("WO-1", "1500");
		DataSet tem = vd.getDocument().ds("TEM");
		KNumberedSubDataSet lines = (KNumberedSubDataSet) vd.getDocument().ds("INT");
		// Filling the item with extension 71 and warehouse W002 is enough to make the
		// previous-document form visible.
		assertTrue(Gui.edt(() -> vd.isFormVisible(vd.getForm("Previous document"))), "an item writing off a warehouse entry shows the form");
		typePreviousDocument(vd, "CBN02", "2025", "C", "2302", "1");
		assertEquals("84713000", tem.de("NB1").getString());
		// The entry has 1200 of net mass left.
		assertEquals("1200", tem.de("NETR").getString(), "all of the entry's net mass remains");
		assertEquals("71", tem.de("EXT").getString());
		Gui.answer("OK");
		// 80 is more than the quantity left, so it is refused and the field is left empty.
		Gui.type(vd, tem.de("QTY"), "80");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("cannot exceed the remaining quantity"), Gui.lastShown());
		assertTrue(tem.de("QTY").isEmpty());
		// 60 is taken, and NET becomes 1200, which shows that 60 is the whole quantity left.
		Gui.type(vd, tem.de("QTY"), "60");
		assertEquals("1200", tem.de("NET").getString(), "the whole quantity left writes off the whole mass left");
		Gui.answer("OK");
		// The item weighs 1500, more than the 1200 left, so no line is added.
		addPreviousDocument(vd, "1");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("cannot exceed remaining weight"), Gui.lastShown());
		assertEquals(0, lines.countDocuments());

		// With the item at 500, the line is added and carries 500 and item number 1. Storing with
		// "Keep open" records the write-off for the later tests.
		Gui.type(vd, (DataField) item(vd, 1).getData("normal.VIT.WGT.NET"), "500");
		addPreviousDocument(vd, "1");
		assertEquals(1, lines.countDocuments());
		DataSet line = lines.getDocument(1).ds("normal");
		assertEquals("500", line.ds("VIT").ds("WGT").de("NET").getString());
		assertEquals(1, line.de("ARC").getInt(0));
		Gui.answer("Keep open");
		Gui.press(vd, "Store");
		Gui.awaitAnswers();
		Gui.close(vd);

		VisualDocument next = homeUseFromWarehouse("WO-2", "100");
		typePreviousDocument(next, "CBN02", "2025", "C", "2302", "1");
		// 1200 − 500 = 700 is what a second declaration finds left.
		assertEquals("700", next.getDocument().ds("TEM").de("NETR").getString(), "what the stored declaration wrote off is gone");
		Gui.answer("OK");
		typePreviousDocument(next, "CBN02", "2025", "C", "9999", "1");
		Gui.awaitAnswers();
		// Serial number 9999 names an entry that was never stored.
		assertEquals("This declaration does not exist", Gui.lastShown().trim());
		Gui.close(next);
	}

	@Test
	@Order(2)
	void theWriteOffHistoryOfAWarehouseEntryListsTheDeclarationsWritingItOff() {
		// REF-0004 is the entry that test 1 wrote off. Its history has one row: column 1 ends with
		// WO-1 and column 5 holds the 500 written off.
		VisualDocument entry = Gui.open(DOC, "View", Gui.keys("DEC.REF.NBR", "REF-0004"));
		Gui.press(entry, "Write-off history");
		JTable history = Gui.edt(() -> Gui.find(entry.getForm("Write off"), JTable.class, null));
		assertEquals(1, (int) Gui.edt(history::getRowCount));
		assertTrue(Gui.edt(() -> String.valueOf(history.getValueAt(0, 1))).endsWith("WO-1"), "the declaration writing it off");
		assertEquals("500", Gui.edt(() -> String.valueOf(history.getValueAt(0, 5))));
		// A synthetic right-button click at (5, 5) lands in the first row. settle gives the popup
		// time to show before its item is looked up.
		Gui.run(() -> history.dispatchEvent(new MouseEvent(history, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON3)));
		Gui.settle();
		Gui.run(() -> menuItem("View last version").doClick());
		// The opened declaration is found among the host's open documents by its reference, WO-1.
		VisualDocument writer = DocumentHost.get().openDocuments().stream()
				.filter(d -> "WO-1".equals(d.getDocument().ds("DEC").ds("REF").de("NBR").getContent())).findFirst().orElse(null);
		assertTrue(writer != null, "the declaration writing it off opens");
		assertTrue(Gui.edt(() -> writer.isFormVisible("Previous document")), "with the previous documents it writes off");
		Gui.close(writer);
		Gui.close(entry);
	}

	@Test
	@Order(3)
	void aWriteOffWithoutItsPreviousDocumentOrBeyondWhatRemainsIsRefused() {
		// Each declaration weighs 600. Each fits on its own within the 700 left, and neither is
		// stored yet.
		VisualDocument first = homeUseFromWarehouse("WO-3", "600");
		VisualDocument second = homeUseFromWarehouse("WO-4", "600");
		Gui.answer("OK");
		// Verify refuses a write-off item that has no previous-document line.
		Gui.press(second, "Verify");
		Gui.awaitAnswers();
		assertEquals("No previous document specified.", Gui.lastShown().trim());
		for (VisualDocument vd : new VisualDocument[] { first, second }) {
			typePreviousDocument(vd, "CBN02", "2025", "C", "2302", "1");
			addPreviousDocument(vd, "1");
		}
		Gui.answer("Close document");
		// Storing the first, with "Close document", leaves only 100, so the second's 600 fails at
		// Verify. The first is closed by the answer, so only the second is closed here.
		Gui.press(first, "Store");
		Gui.awaitAnswers();
		Gui.answer("OK");
		Gui.press(second, "Verify");
		Gui.awaitAnswers();
		assertEquals("Previous document: 2025-CBN02-C-2302 item 1: not enough remaining quantities", Gui.lastShown().trim());
		Gui.close(second);
	}

	@Test
	void anItemWithoutWeightWritesOffNothingAndItsWeightIsAskedFor() {
		// A net mass of 0 adds no line and a message asks for the weight.
		VisualDocument vd = homeUseFromWarehouse("WO-5", "0");
		typePreviousDocument(vd, "CBN02", "2025", "C", "2302", "1");
		Gui.answer("OK");
		addPreviousDocument(vd, "1");
		Gui.awaitAnswers();
		assertEquals("Please input a weight on item 1 of declaration", Gui.lastShown().trim());
		assertEquals(0, ((KNumberedSubDataSet) vd.getDocument().ds("INT")).countDocuments());
		Gui.close(vd);
	}

	@Test
	@Order(4)
	void aQueryResponseCannotDropAnEntryItemAlreadyWrittenOff() {
		// A stored act is prepared through InspActTest before the query response opens. The
		// user-id and declarant properties are cleared in finally so they do not carry into other
		// tests.
		un.broker.inspact.InspActTest.storedAct(4);
		System.setProperty("host.user.id", "broker1");
		System.setProperty("host.user.declarant", "true");
		try {
			VisualDocument vd = Gui.open(DOC, "Query response", Gui.keys("DEC.REF.NBR", "REF-0004"));
			// Changing the item's tariff code away from 84713000 counts as dropping that item,
			// which test 1's stored write-off forbids.
			Gui.type(vd, (DataField) item(vd, 1).getData("normal.TAR.HSC.NB1"), "84719000");
			Gui.answer("OK");
			Gui.press(vd, "Verify");
			Gui.awaitAnswers();
			assertEquals("Impossible to delete item 84713000, item already written-off", Gui.lastShown().trim());
			Gui.close(vd);
		} finally {
			System.clearProperty("host.user.id");
			System.clearProperty("host.user.declarant");
		}
	}

	@Test
	void theDeclarationAndItsPartsPrintToFiles() throws Exception {
		VisualDocument vd = Gui.open(DOC, "View", Gui.keys("DEC.REF.NBR", "REF-0001"));
		// Each print is pressed from the form it prints: the assessment notice from "Asmt.
		// Notice", all others from "S.A.D.".
		String[] prints = { "Print declaration", "Print attached documents", "Print assessment notice", "Print information page",
				"Print release order", "Print examiner details", "Print history", "Print to PDF", "PDF (WYSIWYG)", "Print preview" };
		for (String print : prints) {
			// Print preview queues one more OK before the one every print gets.
			if (print.equals("Print preview"))
				Gui.answer("OK");
			Gui.select(vd, print.equals("Print assessment notice") ? "Asmt. Notice" : "S.A.D.");
			Gui.answer("OK");
			Gui.press(vd, print);
			Gui.awaitAnswers();
			String shown = Gui.lastShown().trim();
			assertTrue(shown.startsWith("Printed to "), print + ": " + shown);
			// The message is "Printed to " followed by the path on its first line. Each file must
			// be non-empty, and each PDF output must start with the four bytes "%PDF".
			java.io.File file = new java.io.File(shown.substring("Printed to ".length()).split("\n")[0]);
			assertTrue(file.length() > 0, print);
			if (print.contains("PDF"))
				assertEquals("%PDF", new String(java.nio.file.Files.readAllBytes(file.toPath()), 0, 4, "US-ASCII"));
		}
		Gui.close(vd);
	}

	@Test
	void theInformationPagePrintsTheWholeLineOfComments() throws Exception {
		VisualDocument vd = Gui.open(DOC, "View", Gui.keys("DEC.REF.NBR", "REF-0001"));
		Gui.answer("OK");
		Gui.press(vd, "Print information page");
		Gui.awaitAnswers();
		// Here the whole message after "Printed to " is taken as the path, with no split on line
		// breaks.
		java.awt.image.BufferedImage page = javax.imageio.ImageIO.read(new java.io.File(Gui.lastShown().trim().substring("Printed to ".length())));
		int bottom = -1, right = 0;
		// Rows are scanned from the bottom up, and a pixel counts as dark when its lowest colour
		// byte is under 128. The first dark row found sets bottom, and only rows within 11 pixels
		// above it are counted. For example, bottom 900 takes rows 889 to 900, so right ends as
		// the rightmost dark pixel of the last printed line.
		for (int y = page.getHeight() - 1; y >= 0; y--)
			for (int x = 0; x < page.getWidth(); x++)
				if ((page.getRGB(x, y) & 0xff) < 128 && (bottom < 0 || y > bottom - 12)) {
					bottom = Math.max(bottom, y);
					right = Math.max(right, x);
				}
		assertTrue(right > page.getWidth() / 2, "the comments' line, the last printed, goes past the middle: " + right);
		Gui.close(vd);
	}

	@Test
	void theVersionsOfADeclarationAreComparedWithTheCurrentOne() {
		VisualDocument vd = Gui.open(DOC, "View and compare versions", Gui.keys("DEC.REF.NBR", "REF-0001"));
		D_asysad sad = (D_asysad) vd.getDocument();
		// The stored declaration has two versions, with version 2 current.
		assertEquals(2, ((KNumberedSubDataSet) sad.ds("DETAILS")).countDocuments(), "the lodged version and the amended one");
		assertEquals("2", sad.ds("COMPARE").ds("CURRENT").de("VER").getString());
		Gui.select(vd, "Compare versions");
		JTable versions = Gui.edt(() -> ((un.broker.asysad.client.VP_Compare) vd.getForm("Compare versions").getVisualPageAt(0)).getTableDetails());
		Gui.run(() -> {
			versions.setRowSelectionInterval(0, 0);
			// A right-button press with the popup flag set, on row 0 (version 1), raises the menu.
			versions.dispatchEvent(new MouseEvent(versions, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
		});
		Gui.run(() -> menuItem("Compare with current version").doClick());
		assertEquals("1", sad.ds("COMPARE").ds("PREVIOUS").de("VER").getString());
		DataSet item = ((KNumberedSubDataSet) sad.ds("DIFFITM")).getDocument(1).ds("normal");
		// Item 2's tariff code differs between the versions, and the first general difference is
		// AST.TOT.
		assertEquals(2, item.de("NBR").getInt(0));
		assertEquals("85176990", item.de("CURRENTVAL").getString());
		assertEquals("85176200", item.de("PREVIOUSVAL").getString());
		DataSet general = ((KNumberedSubDataSet) sad.ds("DIFFGEN")).getDocument(1).ds("normal");
		assertEquals("AST.TOT", general.de("COD").getString());
		Gui.close(vd);
	}

	@Test
	void theVersionRightClickedIsTheOneComparedWithTheCurrentOne() {
		VisualDocument vd = Gui.open(DOC, "View and compare versions", Gui.keys("DEC.REF.NBR", "REF-0001"));
		D_asysad sad = (D_asysad) vd.getDocument();
		Gui.select(vd, "Compare versions");
		JTable versions = Gui.edt(() -> ((un.broker.asysad.client.VP_Compare) vd.getForm("Compare versions").getVisualPageAt(0)).getTableDetails());
		Gui.run(() -> {
			// Row 1 is selected, but the press falls in the middle of row 0's first cell. Version
			// 1 being compared shows the row under the click is used, not the selection.
			versions.setRowSelectionInterval(1, 1);
			java.awt.Rectangle first = versions.getCellRect(0, 0, true);
			versions.dispatchEvent(new MouseEvent(versions, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON3_DOWN_MASK, first.x + 5,
					first.y + first.height / 2, 1, true, MouseEvent.BUTTON3));
		});
		Gui.run(() -> menuItem("Compare with current version").doClick());
		assertEquals("1", sad.ds("COMPARE").ds("PREVIOUS").de("VER").getString(), "the version of the row right-clicked");
		assertEquals("85176200", ((KNumberedSubDataSet) sad.ds("DIFFITM")).getDocument(1).ds("normal").de("PREVIOUSVAL").getString());
		Gui.close(vd);
	}

	@Test
	void aReleaseOrderIsRefusedForGoodsNotReleasedOrAnExportWithoutItsOfficeOfExit() {
		// Each pair holds a reference and a part of the message expected when its release is
		// refused.
		for (String[] refusal : new String[][] { { "REF-0003", "not released" }, { "REF-0002", "office of exit is mandatory" } }) {
			VisualDocument vd = Gui.open(DOC, "Print Release Order", Gui.keys("DEC.REF.NBR", refusal[0]));
			// The open-document count is taken before the press, so a refusal must open no new
			// document.
			int open = DocumentHost.get().openDocuments().size();
			Gui.answer("OK");
			Gui.press(vd, "Release");
			Gui.awaitAnswers();
			assertTrue(Gui.lastShown().contains(refusal[1]), Gui.lastShown());
			// REF-0003's release office stays empty after the refusal; REF-0002 is not checked for
			// this.
			assertTrue(vd.getDocument().ds("RLS").ds("CUO").de("COD").isEmpty() || refusal[0].equals("REF-0002"));
			assertEquals(open, DocumentHost.get().openDocuments().size());
			Gui.close(vd);
		}
	}

	@Test
	void theProgressOfTheFinalActionShowsInTheWindowUntilItIsDone() {
		VisualDocument vd = homeUseFromWarehouse("PRG-1", "10");
		Gui.type(vd, (DataField) item(vd, 1).getData("normal.TAR.PRC.EXT"), "4000");
		un.adtcommons.visual.ProgressBar bar = Gui.edt(() -> Gui.find(vd.getToolBar(), un.adtcommons.visual.ProgressBar.class, null));
		java.util.List<Boolean> shownWhileSent = new java.util.ArrayList<>();
		// The rule records whether the toolbar progress bar is visible each time it fires. Exactly
		// one value, true, must be recorded during the store.
		vd.getDocument().addRule(new so.kernel.core.Rule() {
			protected void apply(so.kernel.core.KernelEvent e) {
				shownWhileSent.add(bar.isVisible());
			}
		}, 53, 0);
		Gui.answer("Keep open");
		Gui.press(vd, "Store");
		Gui.awaitAnswers();
		assertEquals(java.util.List.of(true), shownWhileSent, "shown while the declaration goes to the server");
		assertTrue(!Gui.edt(bar::isVisible), "hidden once stored");
		Gui.close(vd);
	}

	@Test
	void entriesUnderInwardProcessingAreWrittenOffAutomatically() {
		// The property is set for the whole test and cleared in finally.
		System.setProperty("WriteOff.AttAuto", "Y");
		try {
			// The entry is stored under registration C 7001 with procedure 5, extension 5100, text
			// IPR-AUT-1 and 300 of net mass.
			VisualDocument entry = homeUseFromWarehouse("IPR-1", "300");
			D_asysad sad = (D_asysad) entry.getDocument();
			Gui.type(entry, sad.ds("IDE").ds("REG").de("SER"), "C");
			Gui.type(entry, sad.ds("IDE").ds("REG").de("NBR"), "7001");
			Gui.type(entry, sad.ds("IDE").ds("TYP").de("PRC"), "5");
			Gui.type(entry, (DataField) item(entry, 1).getData("normal.TAR.PRC.EXT"), "5100");
			Gui.type(entry, (DataField) item(entry, 1).getData("normal.TXT.RSV"), "IPR-AUT-1");
			Gui.answer("Keep open");
			Gui.press(entry, "Store");
			Gui.awaitAnswers();
			Gui.close(entry);

			// On Verify, the declaration with extension 4051 gets a line loaded automatically from
			// entry 7001, for the item's 200.
			VisualDocument vd = homeUseFromWarehouse("IPR-2", "200");
			Gui.type(vd, (DataField) item(vd, 1).getData("normal.TAR.PRC.EXT"), "4051");
			Gui.answer("OK");
			Gui.press(vd, "Verify");
			Gui.awaitAnswers();
			assertTrue(Gui.lastShown().contains("automatically loaded"), Gui.lastShown());
			DataSet line = ((KNumberedSubDataSet) vd.getDocument().ds("INT")).getDocument(1).ds("normal");
			assertEquals("7001", line.ds("IDE").ds("REG").de("NBR").getString());
			assertEquals("200", line.ds("VIT").ds("WGT").de("NET").getString(), "as much of the entry as the item weighs");
			// A supplementary quantity of 20 adds a message about the quantity written off. "Go to
			// the field to correct", pressed from "Asmt. Notice", returns to the S.A.D. form.
			Gui.type(vd, (DataField) item(vd, 1).getData("normal.WRI.SUP.QTY"), "20");
			assertTrue(vd.getDocument().getMessageContainer().getTexts().toString().contains("is above the quantity written off"));
			Gui.select(vd, "Asmt. Notice");
			Gui.press(vd, "Go to the field to correct");
			assertEquals("S.A.D.", Gui.edt(() -> vd.getSelectedForm().getName()), "the form of the field in error");
			// 400 is more than the entry's 300, so Verify reports too little, and the line loaded
			// earlier stays.
			Gui.type(vd, (DataField) item(vd, 1).getData("normal.VIT.WGT.NET"), "400");
			Gui.answer("OK");
			Gui.press(vd, "Verify");
			Gui.awaitAnswers();
			assertTrue(Gui.lastShown().contains("Insufficient quantity"), Gui.lastShown());
			assertEquals(1, ((KNumberedSubDataSet) vd.getDocument().ds("INT")).countDocuments(), "the lines loaded before are kept");
			Gui.close(vd);
		} finally {
			System.clearProperty("WriteOff.AttAuto");
		}
	}
}
