/*
 * Tests of the declaration's goods lists through the screens the host opens: attached documents
 * and their scans, containers and container lines, vehicles, the loading list, the scans page and
 * the simplified declaration's waybill capture. Each test builds a new declaration with
 * declaration() or simplified(), works its "TEM" typing area and buttons, and checks the numbered
 * lists and the message container. Dialogs are handled by queuing Gui.answer before the action and
 * calling Gui.awaitAnswers after it, and context menus by dispatching a right-button press and
 * clicking the menu item found in any window. store() saves a declaration and closes it, returning
 * the reference by which a test reopens it in another mode. Rules can also be run directly with a
 * prepared event, as the write-off test does.
 */
package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import so.kernel.client.VisualDocument;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import testsupport.Gui;

/**
 * The declaration's goods, as the host opens it: attached documents, containers and their lines,
 * vehicles, the loading list, the scanned documents (both pages) and the simplified declaration's
 * waybill capture, with the checks they rest on.
 */
class GoodsTest {

	/**
	 * Document class name every test opens.
	 */
	private static final String DOC = "un.broker.asysad.D_asysad";

	/**
	 * Throws ClassCastException if the named dataset is not a numbered list.
	 */
	private static KNumberedSubDataSet list(VisualDocument vd, String name) {
		return (KNumberedSubDataSet) vd.getDocument().ds(name);
	}

	/**
	 * Rank 1 is the first item; a rank beyond the list is not guarded here.
	 */
	private static DataSet item(VisualDocument vd, int rank) {
		return list(vd, "ITM").getDocument(rank);
	}

	/** Presses a button of a form's page, by its name or tool tip. */
	private static void click(VisualDocument vd, String form, String button) {
		// The button is looked up through Gui.edt and clicked through Gui.run; a name that matches
		// nothing gives a NullPointerException on the click.
		AbstractButton b = Gui.edt(() -> Gui.find(vd.getForm(form), AbstractButton.class, button));
		Gui.run(b::doClick);
	}

	/** A new declaration at Douala of declarant D0001 on manifest 2024/58, item 1 on the waybill. */
	private static VisualDocument declaration(String waybill) {
		// The document stays open; the calling test closes it.
		VisualDocument vd = Gui.open(DOC, "New", null);
		D_asysad sad = (D_asysad) vd.getDocument();
		Gui.type(vd, sad.ds("IDE").ds("CUO").de("COD"), "CBN01");
		Gui.type(vd, sad.ds("DEC").de("COD"), "D0001");
		Gui.type(vd, sad.ds("IDE").de("MAN"), "2024/58");
		Gui.type(vd, item(vd, 1).ds("LNK").de("TPT"), waybill);
		return vd;
	}

	/** Right-clicks the row of the table and chooses the item of the menu that shows. */
	private static void popup(JTable table, int row, String item) {
		// The row is selected first so the menu acts on it; the click lands near the top-left of
		// its first cell.
		Gui.run(() -> table.setRowSelectionInterval(row, row));
		menu(table, table.getCellRect(row, 0, true).getLocation(), item);
	}

	/** Right-clicks the component at the point and chooses the item of the menu that shows. */
	private static void menu(java.awt.Component c, java.awt.Point at, String item) {
		// A MOUSE_PRESSED with the right button down and popup trigger true, two pixels inside the
		// point, so the component's context menu opens.
		Gui.run(() -> c.dispatchEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_PRESSED, 0,
				java.awt.event.InputEvent.BUTTON3_DOWN_MASK, at.x + 2, at.y + 2, 1, true, java.awt.event.MouseEvent.BUTTON3)));
		// Searches every window for a showing item with that text and clicks the first; throwing
		// when none is found makes the test fail rather than carry on without the action.
		Gui.run(() -> {
			for (Window w : Window.getWindows())
				if (Gui.find(w, JMenuItem.class, item) != null && Gui.find(w, JMenuItem.class, item).isShowing()) {
					Gui.find(w, JMenuItem.class, item).doClick();
					return;
				}
			throw new IllegalStateException("No menu item " + item);
		});
	}

	@Test
	void attachedDocumentsAreAddedWithTheirScanModifiedAndDeleted() throws Exception {
		VisualDocument vd = declaration("MSC240310");
		DataSet tem = vd.getDocument().ds("TEM").ds("ATD");
		attachInvoice(vd);
		KNumberedSubDataSet att = (KNumberedSubDataSet) item(vd, 1).ds("ATD").ds("DOC");
		assertEquals(1, att.countDocuments());
		assertEquals("Commercial invoice", att.getDocument(1).de("NAM").getContent());
		// getString("") reads the value as text; the test expects 101 from the scan that
		// attachInvoice picks up.
		assertEquals("101", att.getDocument(1).de("SCAN_EDOC").getString(""), "the declarant's scan of the invoice");

		Gui.run(() -> vd.getDocument().fire(new KernelEvent(att.getDocument(1), 3126)));
		assertEquals("INV-2023-15", tem.de("REF").getContent());
		Gui.type(vd, tem.de("REF"), "INV-2023-99");
		// "No" is the answer to the dialog the refresh raises for a reference whose scan belongs
		// elsewhere; the line must keep its old reference.
		Gui.answer("No");
		click(vd, "Att. Doc.", "Refresh");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("Scan document not found"), "a scan another declaration uses: " + Gui.lastShown());
		assertEquals("INV-2023-15", att.getDocument(1).de("REF").getContent());
		// With the authorisation set to EXEMPTION, the same refresh goes through and both values
		// are written to the line.
		Gui.run(() -> ((JComboBox<?>) Gui.find(vd.getForm("Att. Doc."), so.swing.KComboBox.class, null)).setSelectedItem("EXEMPTION"));
		click(vd, "Att. Doc.", "Refresh");
		assertEquals("INV-2023-99", att.getDocument(1).de("REF").getContent());
		assertEquals("EXEMPTION", att.getDocument(1).de("AUT").getContent());

		// Event 3125 on the line leaves the list empty.
		Gui.run(() -> vd.getDocument().fire(new KernelEvent(att.getDocument(1), 3125)));
		assertEquals(0, att.countDocuments());

		// The REF field's component carries the context menu with the "Document scan" entry.
		java.awt.Component ref = Gui.edt(() -> vd.getForm("Att. Doc.").getVisualPageAt(0).getFacet(tem.de("REF")).getComponent());
		// A plain text file must be refused with a message and leave IMG null.
		File text = File.createTempFile("invoice", ".txt");
		Files.write(text.toPath(), "not a scan".getBytes());
		Gui.chooseFile(text);
		Gui.answer("OK");
		menu(ref, new java.awt.Point(0, 0), "Document scan");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("The scan must be a PDF or an image"), Gui.lastShown());
		assertNull(tem.de("IMG").getContent());
		// A 20 by 20 PNG written with ImageIO; choosing it stores the bytes in IMG.
		File png = File.createTempFile("invoice", ".png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(20, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		Gui.chooseFile(png);
		menu(ref, new java.awt.Point(0, 0), "Document scan");
		Gui.awaitAnswers();
		assertTrue(tem.de("IMG").getContent() instanceof byte[]);
		Gui.close(vd);
	}

	@Test
	void containersOfTheWaybillAreChosenWithTheirLinesUpdatedAndDeleted() {
		VisualDocument vd = declaration("MSC240310");
		DataSet typed = vd.getDocument().ds("TEM").ds("CTN");
		Gui.select(vd, "Containers");
		Gui.type(vd, typed.de("ITN"), "1");
		// The combo that offers the waybill's containers once an item number is typed; it must be
		// visible and hold three.
		JComboBox<?> choice = Gui.edt(() -> ((un.broker.asysad.client.VP_Ctn) vd.getForm("Containers").getVisualPageAt(0)).getFld_CtnIdt2());
		assertTrue(Gui.edt(choice::isVisible), "the waybill's containers are offered");
		assertEquals(3, Gui.edt(choice::getItemCount));
		// Choosing a container fills its type and package count from the waybill.
		Gui.run(() -> choice.setSelectedItem("MSCU1234566"));
		assertEquals("22G1", typed.de("TYP").getContent());
		assertEquals(200, typed.ds("PKG").de("NBR").getContent());
		click(vd, "Containers", "New");
		KNumberedSubDataSet ctn = list(vd, "CTN");
		assertEquals(1, ctn.countDocuments());
		assertEquals("MSCU1234566", ctn.getDocument(1).de("IDT").getContent());
		assertEquals(1, ctn.getDocument(1).ds("ITM").de("NBR").getContent());
		KNumberedSubDataSet lines = list(vd, "CTNLINE");
		assertEquals("Cotton shirts, men", lines.getDocument(1).ds("GDS").de("DSC").getContent());
		assertTrue(vd.isFormAdded("Container lines"));

		// The same container for the same item again is refused, and no packages remain on its
		// line.
		Gui.type(vd, typed.de("ITN"), "1");
		Gui.run(() -> choice.setSelectedItem("MSCU1234566"));
		Gui.answer("OK");
		click(vd, "Containers", "New");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("already declared"), Gui.lastShown());
		assertEquals(0, lines.getDocument(1).ds("REM").de("PKA").getContent(), "the container's packages are all declared");

		JTable table = Gui.edt(() -> Gui.find(vd.getForm("Containers"), JTable.class, null));
		// Modify loads the row back into the typing area; Refresh then rewrites that row,
		// upper-casing the goods, without adding a line.
		popup(table, 0, "Modify");
		assertEquals("MSCU1234566", typed.de("IDT1").getContent());
		Gui.type(vd, typed.de("GDS"), "Shirts");
		click(vd, "Containers", "Refresh");
		assertEquals("SHIRTS", ctn.getDocument(1).de("GDS").getContent());
		assertEquals(1, ctn.countDocuments());

		Gui.answer("OK");
		popup(table, 0, "Delete container");
		Gui.awaitAnswers();
		assertEquals(0, ctn.countDocuments());
		Gui.close(vd);
	}

	/** Clicks the field a page shows as a button, by its text. */
	private static void press(VisualDocument vd, String form, String text) {
		// A single MOUSE_CLICKED at (2, 2): these pages show some actions as text fields, so
		// doClick is not available.
		Gui.run(() -> {
			javax.swing.JTextField b = field(vd.getForm(form), text);
			b.dispatchEvent(new java.awt.event.MouseEvent(b, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false));
		});
	}

	/**
	 * Depth-first search for the first visible JTextField whose text is exactly the given one;
	 * null when none, which makes press fail with a NullPointerException.
	 */
	private static javax.swing.JTextField field(java.awt.Component c, String text) {
		if (c instanceof javax.swing.JTextField && text.equals(((javax.swing.JTextField) c).getText()) && c.isVisible())
			return (javax.swing.JTextField) c;
		if (c instanceof java.awt.Container)
			for (java.awt.Component x : ((java.awt.Container) c).getComponents())
				if (field(x, text) != null)
					return field(x, text);
		return null;
	}

	@Test
	void vehiclesOfTheWaybillAreAddedWithTheirMakeUpdatedAndDeleted() {
		VisualDocument vd = declaration("MSC240303");
		// A vehicle tariff with quantity 1 on the item's first supplementary line; the quantity
		// limits vehicles later.
		Gui.type(vd, item(vd, 1).ds("TAR").ds("HSC").de("NB1"), "87032319");
		Gui.type(vd, ((KNumberedSubDataSet) item(vd, 1).ds("TAR").ds("SUP")).getDocument(1).de("QTY"), "1");
		Gui.press(vd, "Vehicles");
		String form = "Vehicle(s) information";
		assertTrue(Gui.edt(() -> vd.isFormVisible(form)), "an item of a vehicle tariff");
		DataSet veh = vd.getDocument().ds("TEM").ds("VEH");
		Gui.select(vd, form);
		Gui.type(vd, veh.de("ITM"), "1");
		// The chassis number is looked up on the waybill, which fills the make and model codes;
		// the name of a known make is disabled.
		Gui.type(vd, veh.de("CHA"), "JTDBR32E540012345");
		assertEquals("TOY", veh.ds("BRD").de("COD").getContent(), "the waybill's make");
		assertEquals("Toyota", veh.ds("BRD").de("NAM").getContent());
		assertFalse(veh.ds("BRD").de("NAM").isEnabled(), "the name of a known make is not typed");
		assertEquals("COR", veh.ds("MOD").de("COD").getContent());
		// "Yes" answers the confirmation that New raises before adding the vehicle.
		Gui.answer("Yes");
		press(vd, form, "New");
		Gui.awaitAnswers();
		KNumberedSubDataSet vehicles = list(vd, "VEH");
		assertEquals(1, vehicles.countDocuments());
		assertEquals("Corolla", vehicles.getDocument(1).ds("MOD").de("NAM").getContent());

		JTable table = Gui.edt(() -> Gui.find(vd.getForm(form), JTable.class, null));
		// A plain left click on row 0 must only load it into the typing area; the count must stay
		// at 1.
		Gui.run(() -> {
			java.awt.Rectangle r = table.getCellRect(0, 0, true);
			table.setRowSelectionInterval(0, 0);
			table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false));
		});
		assertEquals("JTDBR32E540012345", veh.de("CHA").getContent(), "a click loads the row, it deletes nothing");
		assertEquals(1, vehicles.countDocuments());
		Gui.type(vd, veh.de("COL"), "white");
		// "Open" writes the typed colour back to the selected vehicle, upper case.
		press(vd, form, "Open");
		assertEquals("WHITE", vehicles.getDocument(1).de("COL").getContent());

		Gui.type(vd, veh.de("ITM"), "1");
		// A chassis number not on the waybill is reported in the message container, not by a
		// dialog.
		Gui.type(vd, veh.de("CHA"), "XX1234");
		assertTrue(vd.getDocument().getMessageContainer().getTexts().toString().contains("Chassis number not on the waybill"));
		Gui.type(vd, veh.de("CHA"), "WVWZZZ1JZXW000123");
		// An unknown fuel code leaves the fuel name open for typing.
		Gui.type(vd, veh.ds("FUL").de("COD"), "X");
		assertTrue(veh.ds("FUL").de("NAM").isEnabled(), "the name of another fuel is typed");
		// Two answers queued for one New: "Yes" to confirm, then "OK" to the refusal, since item 1
		// would hold two vehicles with quantity 1.
		Gui.answer("Yes");
		Gui.answer("OK");
		press(vd, form, "New");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("Item 1 has more vehicles than its quantity 1"), Gui.lastShown());
		assertFalse(vd.verify());
		assertTrue(vd.getDocument().getMessageContainer().getTexts().toString().contains("more vehicles than its quantity"));

		// Deletes the second row and confirms, leaving the first vehicle.
		Gui.answer("Yes");
		popup(table, 1, "Delete");
		Gui.awaitAnswers();
		assertEquals(1, vehicles.countDocuments());
		assertEquals("JTDBR32E540012345", vehicles.getDocument(1).de("CHA").getContent());
		Gui.close(vd);
	}

	/** Stores the declaration under a new reference of its declarant, item 1 lodged with its commodity code; the reference. */
	private static String store(VisualDocument vd, String procedure) {
		D_asysad sad = (D_asysad) vd.getDocument();
		// Clock-based reference, so repeated runs are unlikely to clash with stored declarations.
		String nbr = "G" + System.nanoTime() % 1000000;
		Gui.type(vd, sad.ds("DEC").ds("REF").de("NBR"), nbr);
		Gui.type(vd, sad.ds("IDE").ds("REG").de("DAT"), "15/03/2023");
		Gui.type(vd, item(vd, 1).ds("TAR").ds("HSC").de("NB1"), "84713000");
		Gui.type(vd, item(vd, 1).ds("TAR").ds("PRC").de("EXT"), procedure);
		// "Keep open" answers the dialog after storing; the document is then closed here, so
		// callers use only the returned reference.
		Gui.answer("Keep open");
		Gui.press(vd, "Store");
		Gui.awaitAnswers();
		Gui.close(vd);
		return nbr;
	}

	@Test
	void theLoadingListAndTheAttachedDocumentsArePrintedInView() {
		VisualDocument vd = declaration("MSC240311");
		D_asysad sad = (D_asysad) vd.getDocument();
		Gui.type(vd, item(vd, 1).ds("PCK").de("NBR"), "4");
		Gui.type(vd, item(vd, 1).ds("VIT").ds("WGT").de("GRS"), "100");
		Gui.type(vd, item(vd, 1).ds("GDS").de("DSC"), "Rice");
		// Without a conveyance the first generation is refused with a message naming it.
		Gui.answer("OK");
		Gui.press(vd, "Generate loading list");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("conveyance"), Gui.lastShown());
		// Once the departure vehicle is typed, generating adds one line carrying it and item 1's
		// description, and selects the Loading List form.
		Gui.type(vd, sad.ds("TPT").ds("MOT").ds("DPA").de("NAM"), "LT-1234");
		Gui.press(vd, "Generate loading list");
		KNumberedSubDataSet ldl = list(vd, "LDL");
		assertEquals(1, ldl.countDocuments());
		assertEquals("LT-1234", ldl.getDocument(1).ds("TPT").de("NBR").getContent());
		assertEquals("Rice", ldl.getDocument(1).ds("GDS").de("DSC").getContent());
		assertEquals("Loading List", Gui.edt(() -> vd.getSelectedForm().getName()));
		// Generating again must not duplicate a line already on the list.
		Gui.press(vd, "Generate loading list");
		assertEquals(1, ldl.countDocuments(), "a line already on the list is left");
		Gui.type(vd, sad.ds("IDE").ds("TYP").de("SAD"), "TR");
		Gui.type(vd, sad.ds("IDE").ds("TYP").de("PRC"), "8");
		attachInvoice(vd);
		String nbr = store(vd, "8000");

		VisualDocument view = Gui.open(DOC, "View", Gui.keys("DEC.REF.NBR", nbr));
		// The print button stays disabled until the Loading List form is selected.
		assertFalse(Gui.isEnabled(view, "Print loading list"), "only while the loading list shows");
		Gui.select(view, "Loading List");
		// File.list() returns null when the directory does not exist yet, counted as 0 files.
		int before = new File(System.getProperty("host.print.dir")).list() == null ? 0 : new File(System.getProperty("host.print.dir")).list().length;
		Gui.answer("OK");
		Gui.press(view, "Print loading list");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("Printed to"), Gui.lastShown());
		// Exactly one new file in the print directory.
		assertEquals(before + 1, new File(System.getProperty("host.print.dir")).list().length);
		Gui.answer("OK");
		Gui.press(view, "Print attached documents");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("P_attdoc"), Gui.lastShown());
		Gui.close(view);
	}

	/** Attaches to item 1 the invoice INV-2023-15 of 10/03/2023, that declarant D0001 scanned. */
	private static void attachInvoice(VisualDocument vd) {
		attach(vd, "0007", "INV-2023-15", "10/03/2023");
	}

	/** Attaches to item 1 the document of the code, reference and date. */
	private static void attach(VisualDocument vd, String code, String reference, String date) {
		DataSet tem = vd.getDocument().ds("TEM").ds("ATD");
		Gui.select(vd, "Att. Doc.");
		Gui.type(vd, tem.de("ITM"), "1");
		Gui.type(vd, tem.de("COD"), code);
		Gui.type(vd, tem.de("REF"), reference);
		Gui.type(vd, tem.de("DAT"), date);
		click(vd, "Att. Doc.", "New");
	}

	@Test
	void anAttachedDocumentThatNeedsNoScanIsVerifiedWithoutOne() {
		VisualDocument vd = declaration("MSC240311");
		// A document code that needs no scan; verify()'s result is ignored and only the absence of
		// the scan message is checked.
		attach(vd, "0014", "MSC240311", "10/03/2023");
		assertEquals(1, ((KNumberedSubDataSet) item(vd, 1).ds("ATD").ds("DOC")).countDocuments());
		vd.verify();
		List<String> messages = vd.getDocument().getMessageContainer().getTexts();
		assertFalse(messages.contains("No scan document referenced for this attached document."), messages.toString());
		Gui.close(vd);
	}

	@Test
	void theScansOfTheAttachedDocumentsAreAddedToTheScansPageAndChecked() throws Exception {
		VisualDocument vd = declaration("MSC240311");
		attachInvoice(vd);
		Gui.type(vd, vd.getDocument().ds("IDE").ds("TYP").de("SAD"), "IM");
		Gui.type(vd, vd.getDocument().ds("IDE").ds("TYP").de("PRC"), "4");
		// Stored with procedure 4000 and reopened by its reference in "Re-route to blue" mode,
		// where the scans page is visible.
		VisualDocument stored = Gui.open(DOC, "Re-route to blue", Gui.keys("DEC.REF.NBR", store(vd, "4000")));
		assertTrue(Gui.edt(() -> stored.isFormVisible("Scan. Doc.")), "a declaration registered before the upgrade");
		Gui.answer("OK");
		Gui.press(stored, "Documents to scan");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("0007 Commercial invoice"), Gui.lastShown());
		// A DOCUMENT_VERIFY event fired directly; being consumed means verification refused the
		// declaration, and the message names the unscanned document 0007.
		KernelEvent verify = new KernelEvent(stored.getDocument(), KernelEventConstants.DOCUMENT_VERIFY.getID());
		Gui.run(() -> stored.getDocument().fire(verify));
		assertTrue(verify.isConsumed());
		assertTrue(stored.getDocument().getMessageContainer().getTexts().toString().contains("No scanned file of the attached document 0007"));

		// Only the PDF header marks it as a PDF; "Add scanned file" records it in FLP1 as a list
		// of maps whose "Code" is 0007.
		File scan = File.createTempFile("invoice", ".pdf");
		Files.write(scan.toPath(), "%PDF-1.4 invoice".getBytes());
		Gui.answer("OK");
		Gui.chooseFile(scan);
		Gui.press(stored, "Add scanned file");
		Gui.awaitAnswers();
		List<?> files = (List<?>) item(stored, 1).de("FLP1").getContent();
		assertEquals("0007", ((Map<?, ?>) files.get(0)).get("Code"));
		Gui.answer("OK");
		Gui.press(stored, "Check scans");
		Gui.awaitAnswers();
		// Exact text, trailing space included, because assertEquals compares the whole string.
		assertEquals("All the attached documents are scanned ", Gui.lastShown());

		Gui.chooseFile(scan);
		// "Add file" adds a file without a document code, which the next verification reports.
		Gui.run(() -> Gui.find(stored.getForm("Scan. Doc."), AbstractButton.class, "Add file").doClick());
		Gui.awaitAnswers();
		KernelEvent again = new KernelEvent(stored.getDocument(), KernelEventConstants.DOCUMENT_VERIFY.getID());
		Gui.run(() -> stored.getDocument().fire(again));
		assertTrue(stored.getDocument().getMessageContainer().getTexts().toString().contains("has no document code"));
		Gui.close(stored);
	}

	@Test
	void theSingleWindowScansAreFoundByTheirReference() {
		VisualDocument vd = declaration("MSC240311");
		D_asysad sad = (D_asysad) vd.getDocument();
		Gui.answer("OK");
		// On a declaration opened with New the button only reports that there is no scans page.
		Gui.press(vd, "Documents to scan");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("no scans page"), "a declaration not registered before the upgrade: " + Gui.lastShown());
		Gui.press(vd, "Single window scans");
		assertEquals("Single window scanned documents", Gui.edt(() -> vd.getSelectedForm().getName()));
		// Date and reference of another declaration's scan are refused through the message
		// container.
		Gui.type(vd, sad.ds("SCNTMP").de("DAT"), "14/03/2023");
		Gui.type(vd, sad.ds("SCNTMP").de("REF"), "INV-2023-99");
		assertTrue(sad.getMessageContainer().getTexts().toString().contains("Scan document not found"), "another declaration's scan");
		// A matching date and reference find the scan, whose instance id 101 lands in the typing
		// area.
		Gui.type(vd, sad.ds("SCNTMP").de("DAT"), "10/03/2023");
		Gui.type(vd, sad.ds("SCNTMP").de("REF"), "INV-2023-15");
		assertEquals(101, sad.ds("SCNTMP").de("instanceId").getContent());
		// Add moves it to the SCN list with its document name and clears the typed reference.
		click(vd, "Single window scanned documents", "Add");
		assertEquals(1, list(vd, "SCN").countDocuments());
		assertEquals("Commercial invoice", list(vd, "SCN").getDocument(1).ds("DOC").de("NAM").getContent());
		assertNull(sad.ds("SCNTMP").de("REF").getContent());
		Gui.close(vd);
	}

	/** Fills the empty text fields of the dialog, in their order, then presses the button. */
	private static void fill(Window w, String button, String... values) {
		// Only the text fields visible and empty at call time are taken; more values than such
		// fields gives IndexOutOfBoundsException.
		List<javax.swing.JTextField> empty = Gui.all(w, javax.swing.JTextField.class).stream()
				.filter(f -> f.isVisible() && f.getText().isEmpty()).collect(java.util.stream.Collectors.toList());
		for (int i = 0; i < values.length; i++)
			empty.get(i).setText(values[i]);
		Gui.find(w, AbstractButton.class, button).doClick();
	}

	/** A simplified declaration (model SD) on the waybill, item 1's description typed. */
	private static VisualDocument simplified(String waybill) {
		VisualDocument vd = declaration(waybill);
		Gui.type(vd, vd.getDocument().ds("IDE").ds("TYP").de("SAD"), "SD");
		Gui.type(vd, vd.getDocument().ds("IDE").ds("TYP").de("PRC"), "4");
		return vd;
	}

	@Test
	void theSimplifiedDeclarationTakesItsItemsFromTheWaybillWithinItsLimits() {
		VisualDocument vd = simplified("MSC240303");
		Gui.answer("OK");
		// This waybill is the one holding vehicles in the vehicle test, and capture refuses it for
		// the simplified declaration.
		Gui.press(vd, "Capture waybill");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("Vehicle(s) are not permitted on SSAD"), Gui.lastShown());

		Gui.type(vd, item(vd, 1).ds("LNK").de("TPT"), "MSC240311");
		Gui.answer("OK");
		// Answers queued in the order the dialogs appear: OK, the item number 1, then the tariff
		// code with 4 packages.
		Gui.answer(w -> fill(w, "OK", "1"));
		Gui.answer(w -> fill(w, "OK", "10063000", "4"));
		Gui.press(vd, "Capture waybill");
		Gui.awaitAnswers();
		D_asysad sad = (D_asysad) vd.getDocument();
		assertEquals("10063000", item(vd, 1).ds("TAR").ds("HSC").de("NB1").getContent());
		assertEquals("Rice in bags", item(vd, 1).ds("GDS").de("DS3").getContent());
		// The 4 typed are not kept: the item gets one package, as a non-trade declaration.
		assertEquals(1, item(vd, 1).ds("PCK").de("NBR").getContent(), "one package for a non-trade declaration");
		assertEquals("BG", item(vd, 1).ds("PCK").ds("TYP").de("COD").getContent());
		assertEquals("Jean Dupont\nRue 12 Bonapriso Douala", sad.ds("CMP").ds("CON").de("NAM").getContent());
		assertEquals("EUR", sad.ds("VGS").ds("INV").ds("CUR").de("COD").getContent());
		// With the attached document in place verification passes; a tariff code not allowed on
		// the simplified form then fails it.
		attach(vd, "0301", "PHY-2023-41", "09/03/2023");
		assertTrue(vd.verify(), vd.getDocument().getMessageContainer().getTexts().toString());

		Gui.type(vd, item(vd, 1).ds("TAR").ds("HSC").de("NB1"), "85171200");
		assertFalse(vd.verify());
		assertTrue(sad.getMessageContainer().getTexts().contains("Tariff Code 85171200 is not permitted on Simplified Declaration"));
		Gui.close(vd);
	}

	@Test
	void aWrittenOffWaybillIsRefusedBeforeAnyItemIsAskedFor() {
		VisualDocument vd = simplified("MSC240312");
		int before = Gui.shown.size();
		// Presses Cancel if the dialog has one, otherwise OK, so whatever dialog shows is closed
		// without choosing anything.
		Gui.answer(w -> Gui.find(w, AbstractButton.class, Gui.find(w, AbstractButton.class, "Cancel") != null ? "Cancel" : "OK").doClick());
		Gui.press(vd, "Capture waybill");
		Gui.awaitAnswers();
		// Only the dialogs shown after the press are looked at; the first must be the write-off
		// refusal, and no item is added.
		List<String> asked = Gui.shown.subList(before, Gui.shown.size());
		assertTrue(asked.get(0).contains("B/L already written-off"), asked.toString());
		assertEquals(1, list(vd, "ITM").countDocuments());
		Gui.close(vd);
	}

	@Test
	void theNewWaybillCaptureFillsTheItemsAtOnce() {
		// Both properties are set before opening and cleared in finally; the user id is changed
		// mid-test to switch declarant.
		System.setProperty("Client.asysad.newVersionSimplifiedSAD.enabled", "Y");
		System.setProperty("host.user.id", "broker2");
		try {
			VisualDocument vd = simplified("MSC240311");
			Gui.answer("OK");
			Gui.press(vd, "Capture waybill");
			Gui.awaitAnswers();
			// The expected text is matched as the message spells it.
			assertTrue(Gui.lastShown().contains("not authroised"), "declarant D0002 has no permit: " + Gui.lastShown());
			System.setProperty("host.user.id", "broker1");
			Gui.type(vd, item(vd, 1).ds("LNK").de("TPT"), "MSC240312");
			Gui.answer("OK");
			Gui.press(vd, "Capture waybill");
			Gui.awaitAnswers();
			assertTrue(Gui.lastShown().contains("B/L already written-off"), Gui.lastShown());

			Gui.type(vd, item(vd, 1).ds("LNK").de("TPT"), "MSC240311");
			// With the new capture no dialog is answered: description, 4 packages, procedure,
			// location and invoice amount fill at once.
			Gui.press(vd, "Capture waybill");
			assertEquals("Rice in bags", item(vd, 1).ds("GDS").de("DSC").getContent());
			assertEquals(4, item(vd, 1).ds("PCK").de("NBR").getContent());
			assertEquals("4000", item(vd, 1).ds("TAR").ds("PRC").de("EXT").getContent());
			assertEquals("DLA01", vd.getDocument().ds("TPT").de("LOC").getContent());
			assertEquals("350", vd.getDocument().ds("VGS").ds("INV").ds("AMT").de("FCX").getString(""));
			Gui.close(vd);
		} finally {
			System.clearProperty("Client.asysad.newVersionSimplifiedSAD.enabled");
			System.clearProperty("host.user.id");
		}
	}

	@Test
	void containersAreLinkedToItemsAndCheckedAgainstTheWaybill() {
		VisualDocument vd = declaration("MSC240311");
		D_asysad sad = (D_asysad) vd.getDocument();
		Gui.run(() -> sad.fire(new KernelEvent(sad, 1026)));
		Gui.type(vd, item(vd, 2).ds("PCK").de("NBR"), "2");
		DataSet typed = sad.ds("TEM").ds("CTN");
		Gui.select(vd, "Containers");
		Gui.type(vd, typed.de("ITN"), "1");
		// A wrong last digit is refused, naming 1 as expected; the next number ends in 1 and is
		// accepted.
		Gui.type(vd, typed.de("IDT1"), "MSCU5550012");
		Gui.answer("OK");
		click(vd, "Containers", "New");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("Wrong check digit of the container number, expected 1"), Gui.lastShown());

		Gui.type(vd, typed.de("IDT1"), "MSCU5550011");
		Gui.type(vd, typed.ds("PKG").de("NBR"), "2");
		// The queued answer selects the first two entries of the dialog's list and presses OK, so
		// the container goes to both items.
		Gui.answer(w -> {
			Gui.find(w, javax.swing.JList.class, null).setSelectedIndices(new int[] { 0, 1 });
			Gui.find(w, AbstractButton.class, "OK").doClick();
		});
		Gui.run(() -> typed.de("ITN").fire(new KernelEvent(typed.de("ITN"), 130)));
		Gui.awaitAnswers();
		KNumberedSubDataSet ctn = list(vd, "CTN");
		assertEquals(2, ctn.countDocuments(), "the container of both items");
		assertEquals(2, ctn.getDocument(2).ds("ITM").de("NBR").getContent());
		assertEquals(2, ctn.getDocument(2).ds("PKG").de("NBR").getContent());

		// The first check box of the S.A.D. form sets the containerised flag to TRUE.
		Gui.run(() -> ((javax.swing.JCheckBox) Gui.find(vd.getForm("S.A.D."), javax.swing.JCheckBox.class, null)).doClick());
		assertEquals(Boolean.TRUE, sad.ds("TPT").de("CTF").getContent());
		// Item 1 now has 5 packages against the 2 in its container, so verification fails.
		Gui.type(vd, item(vd, 1).ds("PCK").de("NBR"), "5");
		assertFalse(vd.verify());
		assertTrue(sad.getMessageContainer().getTexts().contains("Number of packages in the item 1 is different than number of packages in the container"),
				sad.getMessageContainer().getTexts().toString());

		Gui.type(vd, item(vd, 1).ds("LNK").de("TPT"), "MSC240310");
		// With flow "I" and another waybill, verification shows a dialog naming the container
		// missing from that waybill; OK is queued before verify for it.
		Gui.run(() -> sad.ds("PTY").de("FLW").tryToSetContent("I"));
		Gui.answer("OK");
		assertFalse(vd.verify());
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("MSCU5550011 (item 1) : Container does not exist on the BL MSC240310"), Gui.lastShown());

		// Clearing the flag while containers exist is refused with a message.
		Gui.run(() -> ((javax.swing.JCheckBox) Gui.find(vd.getForm("S.A.D."), javax.swing.JCheckBox.class, null)).doClick());
		assertTrue(sad.getMessageContainer().getTexts().contains("The declaration has containers: delete them first"));
		Gui.close(vd);
	}

	@Test
	void aContainerNotOnItsWaybillIsReportedBesideAnItemOnAnUnknownWaybill() {
		VisualDocument vd = declaration("MSC240311");
		D_asysad sad = (D_asysad) vd.getDocument();
		Gui.run(() -> sad.fire(new KernelEvent(sad, 1026)));
		DataSet typed = sad.ds("TEM").ds("CTN");
		Gui.select(vd, "Containers");
		// The same container is added once for each item, both with 2 packages.
		for (String itm : new String[] { "1", "2" }) {
			Gui.type(vd, item(vd, Integer.parseInt(itm)).ds("PCK").de("NBR"), "2");
			Gui.type(vd, typed.de("ITN"), itm);
			Gui.type(vd, typed.de("IDT1"), "MSCU5550011");
			Gui.type(vd, typed.ds("PKG").de("NBR"), "2");
			click(vd, "Containers", "New");
		}
		assertEquals(2, list(vd, "CTN").countDocuments());
		Gui.run(() -> ((javax.swing.JCheckBox) Gui.find(vd.getForm("S.A.D."), javax.swing.JCheckBox.class, null)).doClick());
		Gui.type(vd, item(vd, 1).ds("LNK").de("TPT"), "MSC240310");
		// Item 2 points to a waybill not on the manifest; the test checks only the report for item
		// 1's container.
		Gui.type(vd, item(vd, 2).ds("LNK").de("TPT"), "MSC249999");
		Gui.run(() -> sad.ds("PTY").de("FLW").tryToSetContent("I"));
		Gui.answer("OK");
		assertFalse(vd.verify(), "the container not on the waybill of item 1");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("MSCU5550011 (item 1) : Container does not exist on the BL MSC240310"), Gui.lastShown());
		Gui.close(vd);
	}

	@Test
	void theItemsWriteOffWhatTheirWaybillsHaveLeft() {
		VisualDocument vd = declaration("MSC240311");
		D_asysad sad = (D_asysad) vd.getDocument();
		// Two events with id 1026 give three items, each then pointed at a different problem.
		Gui.run(() -> sad.fire(new KernelEvent(sad, 1026)));
		Gui.run(() -> sad.fire(new KernelEvent(sad, 1026)));
		Gui.type(vd, item(vd, 1).ds("PCK").de("NBR"), "10");
		Gui.type(vd, item(vd, 1).ds("PCK").ds("TYP").de("COD"), "CT");
		Gui.type(vd, item(vd, 2).ds("LNK").de("TPT"), "MSC240312");
		Gui.type(vd, item(vd, 3).ds("LNK").de("TPT"), "MSC249999");
		// The rule runs directly with a prepared send event for the "Assess" operation; it
		// consumes the event and leaves one message per failing item.
		so.kernel.core.events.PrepareDocumentToSendEvent assess = new so.kernel.core.events.PrepareDocumentToSendEvent(sad,
				new so.kernel.core.Operation("Assess", 259, "Assess"), null, null);
		Gui.run(() -> new un.broker.asysad.client.rules.R_ChkBLWriteOff(sad).execute(assess));
		assertTrue(assess.isConsumed());
		List<String> errors = sad.getMessageContainer().getTexts();
		for (String e : new String[] { "Number of packages exceeds the bill of lading, MSC240311", "Package type not in the bill of lading, MSC240311",
				"Bill of lading already written off, MSC240312", "Bill of lading not found in the manifest, MSC249999" })
			assertTrue(errors.contains(e), e + " in " + errors);

		Gui.type(vd, sad.ds("IDE").de("MAN"), "2023 7");
		// A fresh event, since the first one is already consumed; with a manifest that does not
		// exist the rule reports that instead.
		so.kernel.core.events.PrepareDocumentToSendEvent again = new so.kernel.core.events.PrepareDocumentToSendEvent(sad,
				new so.kernel.core.Operation("Assess", 259, "Assess"), null, null);
		Gui.run(() -> new un.broker.asysad.client.rules.R_ChkBLWriteOff(sad).execute(again));
		assertTrue(sad.getMessageContainer().getTexts().contains("Manifest does not exist"));
		Gui.close(vd);
	}
}
