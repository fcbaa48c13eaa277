/*
 * Drives the inspection act document through the desktop host and checks its behaviour, one job
 * per test. Helpers open an act on one of four server declarations, type findings, information
 * lines and queries, press buttons and answer dialogs. storedAct is shared by several tests. It
 * creates and stores the act of declaration 2 or 4 once per run, and the stored flags remember
 * this across tests. Dialog replies are lined up with Gui.answer before the press that raises the
 * dialog, and Gui.awaitAnswers is called after it.
 */
package un.broker.inspact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import so.kernel.client.DesktopMain;
import so.kernel.client.DocumentHost;
import so.kernel.client.ExternalWindow;
import so.kernel.client.VisualDocument;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import testsupport.Gui;
import un.broker.inspact.client.VP_InspAct;
import un.broker.inspact.client.VP_QueryResp;

/** The inspection act's jobs, from the host's start of the document. */
public class InspActTest {

	private static final String DOC = "un.broker.inspact.D_InspAct";
	/**
	 * Registration keys of the server's declarations: 1 queried import (acts typed, never stored), 2
	 * red export (conform act stored), 3 red import (offence), 4 queried import (act with a query stored).
	 */
	private static final String[][] SAD = { { "CBN01", "C", "1201", "12/03/2025" }, { "CBN01", "C", "1202", "14/03/2025" },
			{ "CBN02", "C", "2301", "18/03/2025" }, { "CBN02", "C", "2302", "19/03/2025" } };
	/**
	 * One flag per entry of SAD, indexed by declaration number minus one. A flag is set only after
	 * storedAct has stored and closed that act, so later calls skip creation.
	 */
	private static final boolean[] stored = new boolean[4];

	/**
	 * The declaration number is 1-based, from 1 to 4, and picks a row of SAD. The act is opened
	 * with the New operation and has no keys until the four fields are typed.
	 */
	private static VisualDocument newAct(int sad) {
		VisualDocument vd = Gui.open(DOC, "New", null);
		typeKeys(vd, SAD[sad - 1]);
		return vd;
	}

	/**
	 * The keys are typed in the order office, series, number, date, which is the order of each SAD
	 * row.
	 */
	private static void typeKeys(VisualDocument vd, String[] keys) {
		Gui.type(vd, de(vd, "IDE.CUO.COD"), keys[0]);
		Gui.type(vd, de(vd, "SAD.REG.SER"), keys[1]);
		Gui.type(vd, de(vd, "SAD.REG.NBR"), keys[2]);
		Gui.type(vd, de(vd, "SAD.REG.DAT"), keys[3]);
	}

	/**
	 * Resolves a dotted path such as SAD.REG.NBR against the act's document data.
	 */
	private static so.kernel.core.DataField de(VisualDocument vd, String path) {
		return vd.getDocument().de(path);
	}

	/**
	 * The cast assumes the named set is numbered. Tests address its rows with at(1) for the first
	 * row.
	 */
	private static KNumberedSubDataSet rows(VisualDocument vd, String name) {
		return (KNumberedSubDataSet) vd.getDocument().ds(name);
	}

	/**
	 * Returns the page currently selected on the Inspection Act form, so it is only valid while
	 * that form shows the act page.
	 */
	private static VP_InspAct page(VisualDocument vd) {
		return (VP_InspAct) vd.getForm("Inspection Act").getSelectedPage();
	}

	private static VP_QueryResp queryPage(VisualDocument vd) {
		return (VP_QueryResp) vd.getForm("Query - Response").getSelectedPage();
	}

	/** Presses a button of a page, by its label. */
	private static void click(JComponent page, String label) {
		// The button is found and clicked through Gui.run, and Gui.settle follows so the click's
		// effects are in place before the next assertion.
		Gui.run(() -> Gui.find(page, AbstractButton.class, label).doClick());
		Gui.settle();
	}

	/** Types a finding (segment, item, field, code) and presses Add. */
	private static void finding(VisualDocument vd, String seg, String itm, String fld, String cod) {
		Gui.type(vd, de(vd, "FTMP.SEG"), seg);
		// A null item skips the item field, which the General segment finding uses.
		if (itm != null) Gui.type(vd, de(vd, "FTMP.ITM"), itm);
		Gui.type(vd, de(vd, "FTMP.FLD"), fld);
		Gui.type(vd, de(vd, "FTMP.COD"), cod);
		click(page(vd), "Add");
	}

	/**
	 * Selecting a single row is what loads it into the edit fields or marks it for deletion.
	 */
	private static void select(JTable table, int row) {
		Gui.run(() -> table.setRowSelectionInterval(row, row));
		Gui.settle();
	}

	/**
	 * Rebuilds the same four keys typeKeys enters, for opening a stored act with Retrieve or
	 * another keyed operation.
	 */
	private static DataSet keys(int sad) {
		DataSet k = new DataSet("keys");
		String[] p = { "IDE.CUO.COD", "SAD.REG.SER", "SAD.REG.NBR", "SAD.REG.DAT" };
		for (int i = 0; i < p.length; i++) k.add(p[i]).tryToSetContent(SAD[sad - 1][i]);
		return k;
	}

	/** The act of declaration 4 (a finding, an information line and an open query) or 2 (conform), stored once. */
	public static synchronized DataSet storedAct(int sad) {
		// For declaration 4 the stored act gets a finding on item 1 and an open query. Every other
		// number takes the conform branch, which ticks the CFM box, and tests call it only with 2.
		// Both branches add the information line that openStoredActs reads back as row 1 of JINF.
		if (!stored[sad - 1]) {
			VisualDocument vd = newAct(sad);
			if (sad == 4) {
				finding(vd, "Item segment", "1", "Commodity code", "FR02");
				Gui.select(vd, "Query - Response");
				Gui.type(vd, de(vd, "QTMP.QRY.INF"), "Send the technical sheet of item 1");
				click(queryPage(vd), "Add");
				// These replies are set up before Store and are consumed while Gui.awaitAnswers
				// waits after the press.
				Gui.answer("Keep open");
				Gui.answer(java.awt.Window::dispose);
			} else {
				// CFM has no button label of its own, so its facet's component is cast to a button
				// and clicked.
				Gui.run(() -> ((AbstractButton) page(vd).getFacet(de(vd, "CFM")).getComponent()).doClick());
				Gui.answer("Keep open");
			}
			Gui.type(vd, de(vd, "ITMP.INF"), "Goods examined at the terminal");
			click(page(vd), "New");
			Gui.press(vd, "Store");
			Gui.awaitAnswers();
			Gui.close(vd);
			// Set only after the act is stored and its window closed. If an earlier step fails,
			// the flag stays false.
			stored[sad - 1] = true;
		}
		return keys(sad);
	}

	/**
	 * Scans the desktop's internal frames on the event thread. It returns the first visible
	 * external window whose title matches exactly, or null.
	 */
	private static ExternalWindow external(String title) {
		return Gui.edt(() -> {
			for (JInternalFrame f : DesktopMain.sharedInstance().getDesktop().getAllFrames())
				if (f instanceof ExternalWindow && f.getTitle().equals(title) && f.isVisible()) return (ExternalWindow) f;
			return null;
		});
	}

	/** The declaration the act opened in the operation (its window), or null. */
	private static VisualDocument declaration(String operation) {
		// Matches on the declaration document class and the exact operation name, such as View or
		// Re-route to blue, and returns the first match.
		for (VisualDocument v : DocumentHost.get().openDocuments())
			if (v.getDocument() instanceof un.broker.asysad.D_asysad && v.getDocument().getOperationClassName().equals(operation)) return v;
		return null;
	}

	/** Ticks the check boxes of a dialog by their labels, then presses its button. */
	private static void tickAndPress(String button, String... boxes) {
		// Registers a handler for the next dialog. It clicks each named box in turn and then the
		// closing button, so the boxes are set before the dialog is dismissed.
		Gui.answer(w -> {
			for (String b : boxes) Gui.find(w, AbstractButton.class, b).doClick();
			Gui.find(w, AbstractButton.class, button).doClick();
		});
	}

	/**
	 * Always deletes the first row. The OK reply answers the delete confirmation that the click
	 * raises.
	 */
	private static void deleteRow(JTable table, AbstractButton delete) {
		select(table, 0);
		Gui.answer("OK");
		Gui.run(delete::doClick);
		Gui.awaitAnswers();
	}

	/** Verifies as the host's Verify button does: refused, with the rule's message shown. */
	private static void verifyRefused(VisualDocument vd, String message) {
		// The reply is lined up before verify because a refused verify shows a dialog. The message
		// is checked as a substring of the last shown text.
		Gui.answer("OK");
		assertFalse(Gui.edt(vd::verify));
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains(message), Gui.lastShown());
	}

	/** Closes the act as the host's Close button does; no rule may have failed on it. */
	private static void close(VisualDocument vd) {
		// Rule failures are checked before closing, so a rule broken during the test fails here
		// rather than going unnoticed.
		assertTrue(vd.getDocument().getRuleFailures().isEmpty(), vd.getDocument().getRuleFailures().toString());
		Gui.close(vd);
	}

	@Test
	void newActCopiesTheDeclaration() {
		VisualDocument vd = newAct(1);
		assertEquals("D0001", de(vd, "SAD.DEC.COD").getString());
		assertEquals("2025", Gui.text(vd, de(vd, "SAD.DEC.REF.YEA")));
		assertEquals("REF-0001", de(vd, "SAD.DEC.REF.NBR").getString());
		assertEquals("345", de(vd, "SAD.AST.NBR").getString());
		assertEquals("13/03/2025", Gui.text(vd, de(vd, "SAD.AST.DAT")));
		assertEquals("IM4", de(vd, "SAD.MOD").getString());
		assertEquals(3, de(vd, "SAD.ITM").getInt(0));
		assertEquals(1, de(vd, "SAD.SID").getInt(0));
		// SAD.LCK reads "1" while the act is open on the declaration and "0" once it is closed,
		// which the last assertion checks after close.
		assertEquals("1", de(vd, "SAD.LCK").getString());
		assertFalse(de(vd, "SAD.REG.NBR").isEnabled(), "the keys are locked");
		close(vd);
		assertEquals("0", de(vd, "SAD.LCK").getString(), "closing unlocks");
	}

	@Test
	void newActNamesTheDeclarant() {
		VisualDocument vd = newAct(1);
		assertEquals("Transit Express Brokers", Gui.text(vd, de(vd, "SAD.DEC.NAM")));
		close(vd);
	}

	@Test
	void keysAreChecked() {
		VisualDocument vd = Gui.open(DOC, "New", null);
		// Registration number 9999 does not exist for office CBN01. The number field is marked in
		// error and no declaration data is copied.
		typeKeys(vd, new String[] { "CBN01", "C", "9999", "12/03/2025" });
		assertEquals(Data.ERROR, de(vd, "SAD.REG.NBR").getErrorStatus());
		assertTrue(vd.getDocument().getMessageContainer().getTexts().contains("Declaration does not exist"));
		assertEquals("", de(vd, "SAD.DEC.COD").getString());
		// Typing through the office list cannot reach CBN03 and the field keeps CBN01.
		// userSetContent then forces the value so the authorization rule fires.
		Gui.type(vd, de(vd, "IDE.CUO.COD"), "CBN03");
		assertEquals("CBN01", de(vd, "IDE.CUO.COD").getString(), "the office list holds the user's offices only");
		VisualDocument typed = vd;
		Gui.run(() -> de(typed, "IDE.CUO.COD").userSetContent("CBN03"));
		assertTrue(vd.getDocument().getMessageContainer().getTexts().contains("Unauthorized customs office"));
		close(vd);

		// Once declaration 2 already has a stored act, a new act on it is refused, copies nothing
		// and leaves the keys editable.
		storedAct(2);
		vd = newAct(2);
		assertTrue(vd.getDocument().getMessageContainer().getTexts().contains("Inspection act already created for this declaration"));
		assertEquals("", de(vd, "SAD.DEC.COD").getString(), "no declaration data on a second act");
		assertTrue(de(vd, "SAD.REG.NBR").isEnabled());
		close(vd);
	}

	@Test
	void openStoredActs() {
		DataSet keys = storedAct(2);
		VisualDocument vd = Gui.open(DOC, "Retrieve", keys);
		assertEquals("D0002", de(vd, "SAD.DEC.COD").getString());
		assertEquals("Goods examined at the terminal", rows(vd, "JINF").at(1).de("INF").getString());
		assertEquals("Red", Gui.text(vd, de(vd, "SAD.COL")), "the declaration's colour at inspection");
		assertTrue(vd.isClosable());
		close(vd);
		// System Create opens without keys and System Retrieve with the stored keys. Neither may
		// be closed by the user.
		for (String op : new String[] { "System Retrieve", "System Create" }) {
			VisualDocument system = Gui.open(DOC, op, op.equals("System Create") ? null : keys);
			assertFalse(system.isClosable(), "the system keeps it open");
			close(system);
		}
	}

	@Test
	void viewTheDeclaration() {
		VisualDocument vd = Gui.open(DOC, "Retrieve", storedAct(4));
		assertTrue(Gui.isEnabled(vd, "View declaration"));
		Gui.press(vd, "View declaration");
		VisualDocument sad = declaration("View");
		// The declaration opened for viewing carries instanceId 4, the number of the stored act's
		// declaration.
		assertEquals(4, sad.getDocument().getKeys().de("instanceId").getInt(0));
		Gui.close(sad);
		close(vd);
	}

	@Test
	void recordFindings() {
		VisualDocument vd = newAct(1);
		Gui.type(vd, de(vd, "FTMP.SEG"), "Item segment");
		Gui.type(vd, de(vd, "FTMP.ITM"), "2");
		Gui.type(vd, de(vd, "FTMP.FLD"), "Commodity code");
		// Choosing segment, item and field fills the current value from declaration 1 and the
		// field's domain path before any code is typed.
		assertEquals("85176990", de(vd, "FTMP.CUR").getString(), "the current version of the declaration");
		assertEquals("ITM.TAR.HSC.NB1", de(vd, "FTMP.DOM").getString());
		Gui.type(vd, de(vd, "FTMP.COD"), "FR02");
		click(page(vd), "Add");
		DataSet row = rows(vd, "JFRD").at(1);
		assertEquals("85176990", row.de("CUR").getString());
		assertEquals("ITM.TAR.HSC.NB1", row.de("DOM").getString());
		assertEquals(1, row.de("FLG").getInt(0));
		assertEquals("officer1", row.de("USR").getString());
		assertNull(de(vd, "FTMP.CUR").getContent(), "the finding being typed is cleared");

		// The range 1-3 adds one row per item, so the count goes from 1 to 4. Row 2 is item 1, row
		// 3 is item 2 with gross mass 380, and row 4 is item 3.
		finding(vd, "Item segment", "1-3", "Gross mass", "FR04");
		assertEquals(4, rows(vd, "JFRD").countDocuments());
		assertEquals("380", rows(vd, "JFRD").at(3).de("CUR").getString());
		assertEquals("3", rows(vd, "JFRD").at(4).de("ITM").getString());

		// Rows 5 to 8 cover the supplementary quantity, general, container and attachment segments
		// in the order they are added.
		finding(vd, "Item segment", "1", "Supplementary quantity", "FR04");
		assertEquals("4000", rows(vd, "JFRD").at(5).de("CUR").getString());
		assertEquals(1, rows(vd, "JFRD").at(5).de("SDS_RNK").getInt(0));
		finding(vd, "General segment", null, "Declarant", "FR06");
		assertEquals("D0001", rows(vd, "JFRD").at(6).de("CUR").getString());
		finding(vd, "Container segment", "1", "Container number", "FR05");
		assertEquals("MSCU4471005", rows(vd, "JFRD").at(7).de("CUR").getString());
		finding(vd, "Attachment segment", "1", "Attached document", "FR06");
		assertEquals("380", rows(vd, "JFRD").at(8).de("CUR").getString());
		// The fraud table shows the same eight rows as JFRD.
		assertEquals(8, Gui.edt(() -> page(vd).fraudTable.getRowCount()));
		close(vd);
	}

	@Test
	void twoActsOpenAtOnceEachReadTheirOwnDeclaration() {
		// Declaration 1 and declaration 3 are open at once. Reading item 2 of the first act must
		// still give declaration 1's commodity code.
		VisualDocument vd = newAct(1);
		VisualDocument other = newAct(3);
		Gui.type(vd, de(vd, "FTMP.SEG"), "Item segment");
		Gui.type(vd, de(vd, "FTMP.ITM"), "2");
		Gui.type(vd, de(vd, "FTMP.FLD"), "Commodity code");
		assertEquals("85176990", de(vd, "FTMP.CUR").getString());
		close(other);
		close(vd);
	}

	@Test
	void wrongFindingsAreRefused() {
		VisualDocument vd = newAct(1);
		Gui.answer("OK");
		// Declaration 1 has 3 items, so the range 2-5 adds items 2 and 3 and then stops at item 4
		// with an error, leaving 2 rows.
		finding(vd, "Item segment", "2-5", "Gross mass", "FR04");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("Item ( 4 ) does not exist on the declaration"), Gui.lastShown());
		assertEquals(2, rows(vd, "JFRD").countDocuments(), "the items before the wrong one are kept");

		Gui.answer("OK");
		// Clear empties the edit fields. Add without an error code then raises the mandatory-field
		// message.
		click(page(vd), "Clear");
		Gui.type(vd, de(vd, "FTMP.SEG"), "Item segment");
		Gui.type(vd, de(vd, "FTMP.ITM"), "1");
		Gui.type(vd, de(vd, "FTMP.FLD"), "Commodity code");
		click(page(vd), "Add");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("Mandatory field: Error code 1"), Gui.lastShown());

		Gui.answer("OK");
		// Container 2 does not exist on declaration 1. The field choice is refused and the row
		// count stays at 2.
		Gui.type(vd, de(vd, "FTMP.SEG"), "Container segment");
		Gui.type(vd, de(vd, "FTMP.ITM"), "2");
		Gui.type(vd, de(vd, "FTMP.FLD"), "Container number");
		Gui.awaitAnswers();
		assertEquals(Data.ERROR, de(vd, "FTMP.FLD").getErrorStatus());
		assertTrue(Gui.lastShown().contains("empty on container table"), Gui.lastShown());
		assertEquals(2, rows(vd, "JFRD").countDocuments());
		close(vd);
	}

	@Test
	void editAndClearAFinding() {
		VisualDocument vd = newAct(1);
		finding(vd, "Item segment", "1", "Country of origin", "FR03");
		// Selecting row 0 loads the finding for editing and locks the segment. Edit writes the new
		// value into that row and clears the edit fields.
		select(page(vd).fraudTable, 0);
		assertEquals("CN", de(vd, "FTMP.CUR").getString(), "the row is loaded for editing");
		assertFalse(de(vd, "FTMP.SEG").isEnabled());
		Gui.type(vd, de(vd, "FTMP.NEW"), "MY");
		click(page(vd), "Edit");
		assertEquals("MY", rows(vd, "JFRD").at(1).de("NEW").getString());
		assertNull(de(vd, "FTMP.COD").getContent());

		// Clear after selecting only empties the edit fields. The stored row keeps its new value.
		select(page(vd).fraudTable, 0);
		click(page(vd), "Clear");
		assertNull(de(vd, "FTMP.NEW").getContent());
		assertEquals("MY", rows(vd, "JFRD").at(1).de("NEW").getString(), "clearing leaves the row");
		close(vd);
	}

	@Test
	void deleteAFinding() {
		VisualDocument vd = newAct(1);
		// The range 1-2 adds two rows. Deleting the first leaves the item 2 row as row 1.
		finding(vd, "Item segment", "1-2", "Number of packages", "FR04");
		deleteRow(page(vd).fraudTable, page(vd).fraudBtn_del);
		assertTrue(Gui.lastShown().contains("Please confirm the delete!"));
		assertEquals(1, rows(vd, "JFRD").countDocuments());
		assertEquals("2", rows(vd, "JFRD").at(1).de("ITM").getString());
		close(vd);
	}

	@Test
	void addAndDeleteInformationLines() {
		VisualDocument vd = newAct(1);
		Gui.type(vd, de(vd, "ITMP.INF"), "Seals intact");
		// Each New appends the typed line to JINF and clears the edit field.
		click(page(vd), "New");
		Gui.type(vd, de(vd, "ITMP.INF"), "Packages counted");
		click(page(vd), "New");
		assertEquals(2, rows(vd, "JINF").countDocuments());
		assertNull(de(vd, "ITMP.INF").getContent());
		deleteRow(page(vd).getInfoTable(), page(vd).infoBtn_del);
		assertEquals(1, rows(vd, "JINF").countDocuments());
		assertEquals("Packages counted", rows(vd, "JINF").at(1).de("INF").getString());
		close(vd);
	}

	@Test
	void viewARowInDetail() {
		VisualDocument vd = newAct(1);
		finding(vd, "Item segment", "3", "Commodity code", "FR02");
		select(page(vd).fraudTable, 0);
		// A right-button click flagged as a popup trigger opens the table's popup menu. Its View
		// item shows the row detail in a dialog, which is answered OK.
		Gui.run(() -> page(vd).fraudTable.dispatchEvent(new MouseEvent(page(vd).fraudTable, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3)));
		Gui.settle();
		Gui.answer("OK");
		Gui.run(() -> Gui.find(page(vd).fraudPopupMenu, JMenuItem.class, "View").doClick());
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("SAD reference: CBN01  2025 C  1201  D0001"), Gui.lastShown());
		assertTrue(Gui.lastShown().contains("85444200"), Gui.lastShown());
		close(vd);
	}

	@Test
	void raiseAQueryAndAnswerIt() {
		VisualDocument vd = newAct(1);
		Gui.select(vd, "Query - Response");
		Gui.type(vd, de(vd, "QTMP.QRY.INF"), "Explain the classification of item 2");
		Gui.answer("OK");
		click(queryPage(vd), "Add");
		Gui.awaitAnswers();
		// A query cannot be added while the act has no fraud item.
		assertTrue(Gui.lastShown().contains("Please add 1 or more fraud item(s)"), Gui.lastShown());
		close(vd);

		DataSet keys = storedAct(4);
		// These properties make the session the declarant broker1. They are cleared in the finally
		// block so later tests run as the default user.
		System.setProperty("host.user.id", "broker1");
		System.setProperty("host.user.declarant", "true");
		try {
			vd = Gui.open(DOC, "Retrieve", keys);
			select(page(vd).getFraudTable(), 0);
			select(page(vd).getInfoTable(), 0);
			// As declarant, selecting rows shows no delete buttons, the finding code stays locked,
			// and only the response part of a query is editable.
			assertFalse(page(vd).fraudBtn_del.isVisible() || page(vd).infoBtn_del.isVisible(), "a declarant deletes no line");
			assertFalse(de(vd, "FTMP.COD").isEnabled(), "nor changes a finding");
			Gui.select(vd, "Query - Response");
			assertFalse(de(vd, "QTMP.QRY.INF").isEnabled(), "a declarant answers only");
			select(queryPage(vd).getQueryRespTable(), 0);
			Gui.type(vd, de(vd, "QTMP.RSE.INF"), "Technical sheet sent by mail");
			click(queryPage(vd), "Edit");
			DataSet query = rows(vd, "QINF").at(1);
			assertEquals("Technical sheet sent by mail", query.de("RSE.INF").getString());
			assertEquals("broker1", query.de("RSE.REP").getString());
			assertEquals("officer1", query.de("QRY.OFF").getString());
			Gui.answer("Keep open");
			Gui.press(vd, "Update");
			Gui.awaitAnswers();
			assertTrue(Gui.lastShown().contains("Update is done."), Gui.lastShown());
			// The response and its author are read back from the server after Update, not only
			// from the open document.
			assertEquals("broker1", ((KNumberedSubDataSet) so.kernel.core.Transaction.server().load(DOC, keys).ds("normal")
					.ds("QINF")).at(1).de("RSE.REP").getString());
			close(vd);
		} finally {
			System.clearProperty("host.user.id");
			System.clearProperty("host.user.declarant");
		}
	}

	@Test
	void aConformActNeedsNoOffenceCheck() {
		DataSet keys = storedAct(2);
		VisualDocument vd = Gui.open(DOC, "Retrieve", keys);
		// The stored conform act keeps CFM ticked and has no offence-check value.
		assertTrue(Gui.edt(() -> ((AbstractButton) page(vd).getFacet(de(vd, "CFM")).getComponent()).isSelected()));
		assertNull(de(vd, "TMP.SOR.AUT").getContent(), "no offence check for a conform act");
		close(vd);
	}

	@Test
	void verificationNeedsResultsOrQueries() {
		VisualDocument vd = Gui.open(DOC, "Retrieve", storedAct(2));
		// Removing the only information line from the conform act makes verification fail.
		deleteRow(page(vd).getInfoTable(), page(vd).infoBtn_del);
		verifyRefused(vd, "1 or more Inspection Results must be added");
		close(vd);

		vd = Gui.open(DOC, "Retrieve", storedAct(4));
		Gui.select(vd, "Query - Response");
		while (rows(vd, "QINF").countDocuments() > 0) deleteRow(queryPage(vd).getQueryRespTable(), Gui.find(queryPage(vd), AbstractButton.class, "Delete"));
		verifyRefused(vd, "1 or more query items must be added");
		close(vd);

		System.setProperty("host.user.id", "broker1");
		try {
			vd = Gui.open(DOC, "Retrieve", storedAct(2));
			// As broker1, verifying the conform act of declaration 2 is refused because it holds
			// no query.
			verifyRefused(vd, "this declaration has not been queried");
			close(vd);
		} finally {
			System.clearProperty("host.user.id");
		}

		// A new act with no keys typed fails on the declaration check.
		vd = Gui.open(DOC, "New", null);
		verifyRefused(vd, "Check the validity of the queried declaration");
		close(vd);
	}

	@Test
	void rerouteAfterInspection() {
		VisualDocument vd = Gui.open(DOC, "Selectivity Retrieve", storedAct(2));
		// Two dialogs are answered in turn, one ticking the blue re-route and one the green.
		// Update then opens the declaration in each re-route operation.
		tickAndPress("Keep open", "Re-route to blue");
		tickAndPress("Keep open", "Re-route to green");
		Gui.answer("Keep open");
		Gui.press(vd, "Update");
		Gui.awaitAnswers();
		assertEquals(2, declaration("Re-route to blue").getDocument().getKeys().de("instanceId").getInt(0));
		assertNotNull(declaration("Re-route to green"), "all criteria signed off: re-routed again");
		Gui.close(declaration("Re-route to blue"));
		Gui.close(declaration("Re-route to green"));
		close(vd);
	}

	@Test
	void generateAnOffenceDocument() {
		// Declaration 3 is the red import. Storing it raises a dialog where the first item row is
		// ticked along with Declarant before Generate is pressed.
		VisualDocument vd = newAct(3);
		Gui.type(vd, de(vd, "ITMP.INF"), "Expired medicines found in 3 boxes");
		click(page(vd), "New");
		Gui.answer("Keep open");
		Gui.answer(w -> {
			JTable items = Gui.find(w, JTable.class, null);
			items.setValueAt(Boolean.TRUE, 0, 0);
			Gui.find(w, AbstractButton.class, "Declarant").doClick();
			Gui.find(w, AbstractButton.class, "Generate").doClick();
		});
		Gui.press(vd, "Store");
		Gui.awaitAnswers();
		// The generated offence document is read from its external window. It must name
		// declaration D0003, hold only one goods line, and have no IEP part because the trader box
		// was left unticked.
		String offence = external("Offence document - New").getText();
		assertTrue(offence.contains("OFE[1].DEC.COD = D0003"), offence);
		assertTrue(offence.contains("GDS[1].DEC.SAD.ITM = 1"), offence);
		assertFalse(offence.contains("GDS[2]"), offence);
		assertFalse(offence.contains("IEP"), "the trader was not ticked");
		close(vd);
	}

	@Test
	void noPrintActButton() {
		VisualDocument vd = Gui.open(DOC, "New", null);
		// Gui.find returns null when no toolbar button has the Print act label.
		assertNull(Gui.edt(() -> Gui.find(vd.getToolBar(), AbstractButton.class, "Print act")), "the act prints through Print hardcopy");
		close(vd);
	}

	@Test
	void endOfTransactionPrintsAndStartsANewAct() {
		VisualDocument vd = Gui.open(DOC, "Retrieve", storedAct(4));
		Gui.select(vd, "Query - Response");
		Gui.type(vd, de(vd, "QTMP.QRY.INF"), "Give the invoice of item 3");
		click(queryPage(vd), "Add");
		// The end-of-transaction dialog gets Print hardcopy ticked and New document pressed. The
		// next two replies handle the dialogs that follow.
		tickAndPress("New document", "Print hardcopy");
		Gui.answer("OK");
		Gui.answer(java.awt.Window::dispose);
		Gui.press(vd, "Update");
		Gui.awaitAnswers();
		// The print notice is the second to last shown message, and the file it names must not be
		// empty.
		String printed = Gui.shown.get(Gui.shown.size() - 2);
		assertTrue(printed.startsWith("Printed to "), printed);
		assertTrue(new File(printed.substring("Printed to ".length()).trim()).length() > 0);
		// After Update the act is gone from the host, and the selected frame is a fresh act opened
		// with New.
		assertFalse(DocumentHost.get().openDocuments().contains(vd));
		VisualDocument next = Gui.edt(() -> (VisualDocument) DesktopMain.sharedInstance().getDesktop().getSelectedFrame());
		assertEquals("Inspection Act - New", next.getTitle());
		close(next);
	}
}
