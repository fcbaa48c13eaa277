/*
 * Each test opens the declaration through Gui in an operation, types fields or presses buttons,
 * and checks the dialog texts, field values and status that result. Answers are queued with
 * Gui.answer before the press that raises the dialogs; Gui.awaitAnswers then waits for them, and
 * Gui.lastShown or Gui.shown gives what was displayed. A declaration built by capture keeps its
 * keys, so a later step reopens the same stored instance by instanceId under another operation.
 * Steps that act as another user set the host.user.id system property and clear it in a finally
 * block, so later tests run as the settings' user again.
 */
package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import so.kernel.client.DesktopMain;
import so.kernel.client.ExternalWindow;
import so.kernel.client.VisualDocument;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import testsupport.Gui;

/**
 * The declaration's operations as the host offers them: final actions and what the server gives
 * (numbers, lanes, sections, examiners, status), the end of the transaction, the selectivity
 * sections, the items administrations selectivity and the linked views.
 */
class OperationsTest {

	private static final String DOC = "un.broker.asysad.D_asysad";
	/**
	 * Counts captures in this JVM and is never reset, so each capture types a distinct reference:
	 * OPS-1, then OPS-2, and so on.
	 */
	private static int refs;

	/**
	 * Casts the ITM segment to its numbered form and returns the item of that rank; rank 1 is the
	 * first item.
	 */
	private static DataSet item(VisualDocument vd, int rank) {
		return ((KNumberedSubDataSet) vd.getDocument().ds("ITM")).getDocument(rank);
	}

	/**
	 * Reads a field by dotted path as text, giving "" when it has no content.
	 */
	private static String de(VisualDocument vd, String path) {
		return vd.getDocument().de(path).getString("");
	}

	/**
	 * A new declaration opened in the operation at Douala Port, its first item captured as a user types it; an
	 * import is the consignee's, charged to its account, with its licence for the telephones that need one.
	 */
	private static VisualDocument capture(String operation, String model, String procedure, String tariff, String origin) {
		// Null keys open a new, unsaved declaration rather than a stored one.
		VisualDocument vd = Gui.open(DOC, operation, null);
		D_asysad sad = (D_asysad) vd.getDocument();
		Gui.type(vd, sad.ds("IDE").ds("CUO").de("COD"), "CBN01");
		Gui.type(vd, sad.ds("DEC").de("COD"), "D0001");
		Gui.type(vd, sad.ds("DEC").ds("REF").de("NBR"), "OPS-" + ++refs);
		Gui.type(vd, sad.ds("IDE").ds("TYP").de("SAD"), model);
		Gui.type(vd, sad.ds("IDE").ds("TYP").de("PRC"), procedure);
		Gui.type(vd, item(vd, 1).ds("TAR").ds("HSC").de("NB1"), tariff);
		Gui.type(vd, item(vd, 1).ds("GDS").ds("ORG").de("CTY"), origin);
		// Only imports get a consignee and a credit account, so an export capture leaves both
		// empty.
		if (model.equals("IM")) {
			Gui.type(vd, sad.ds("CMP").ds("CON").de("COD"), "M012345678901A");
			Gui.type(vd, sad.ds("FIN").de("ACC"), "CR001");
		}
		// A tariff starting with 8517, such as 85171200, also gets the licence; 84713000 or
		// 87032319 gets none.
		if (tariff.startsWith("8517"))
			Gui.type(vd, item(vd, 1).ds("LIC").de("COD"), "IL2023001");
		return vd;
	}

	/** Presses the button, confirms (OK) and answers the end of the transaction; returns its text. */
	private static String carryOut(VisualDocument vd, String button, String endOption) {
		// The OK is queued ahead of the end option, so the first dialog (the confirmation) takes
		// OK and the next one takes the end option.
		Gui.answer("OK");
		return end(vd, button, endOption);
	}

	/** Presses the button and answers the end of the transaction; returns its text. */
	private static String end(VisualDocument vd, String button, String endOption) {
		// The answer has to be queued before the press, because the dialogs it answers are raised
		// during the press.
		Gui.answer(endOption);
		Gui.press(vd, button);
		Gui.awaitAnswers();
		return Gui.lastShown();
	}

	/**
	 * As the user (null: the one of the settings), opens the stored declaration in the operation
	 * and presses its final action, which is refused; returns the message shown.
	 */
	private static String refusal(String user, DataSet keys, String operation, String button) {
		// A null user leaves the property unset, so the declaration opens as the settings' user.
		if (user != null)
			System.setProperty("host.user.id", user);
		try {
			VisualDocument vd = reopen(keys, operation);
			Gui.answer("OK");
			Gui.press(vd, button);
			Gui.awaitAnswers();
			// The window is closed before the refusal text is read.
			Gui.close(vd);
			return Gui.lastShown();
		} finally {
			// Cleared even when the press fails, so no later test runs under this user.
			System.clearProperty("host.user.id");
		}
	}

	/** Opens the stored declaration in the operation, by its instance. */
	private static VisualDocument reopen(DataSet keys, String operation) {
		return Gui.open(DOC, operation, Gui.keys("instanceId", keys.de("instanceId").getContent()));
	}

	/** The window open on a document (class name), of this project or of another program, or null. */
	private static JInternalFrame window(String className) {
		// Runs on the event thread and returns the first visible frame that matches, either by its
		// frame name or, for a VisualDocument that is not an ExternalWindow, by the class name of
		// its document.
		return Gui.edt(() -> {
			for (JInternalFrame f : DesktopMain.sharedInstance().getDesktop().getAllFrames())
				if (f.isVisible() && (className.equals(f.getName()) || f instanceof VisualDocument && !(f instanceof ExternalWindow)
						&& ((VisualDocument) f).getDocument().getClass().getName().equals(className)))
					return f;
			return null;
		});
	}

	private static void closeWindow(String className) {
		JInternalFrame f = window(className);
		// An ExternalWindow is disposed directly; any other match is closed as a VisualDocument
		// through Gui.close.
		if (f instanceof ExternalWindow)
			Gui.run(f::dispose);
		else
			Gui.close((VisualDocument) f);
	}

	/** Answers the next dialog, a table, keeping its rows as text. */
	private static List<String> tableRows() {
		List<String> rows = new ArrayList<>();
		// The handler is only registered here, so the list stays empty until the next dialog
		// appears; callers read it after Gui.awaitAnswers. Each cell is followed by '|', so a row
		// of three cells reads "a|b|c|".
		Gui.answer(w -> {
			JTable t = Gui.find(w, JTable.class, null);
			for (int r = 0; r < t.getRowCount(); r++) {
				StringBuilder b = new StringBuilder();
				for (int c = 0; c < t.getColumnCount(); c++)
					b.append(t.getValueAt(r, c)).append('|');
				rows.add(b.toString());
			}
			Gui.find(w, AbstractButton.class, "OK").doClick();
		});
		return rows;
	}

	@Test
	void validateThenAssessGiveNumbersLaneAndSection() {
		VisualDocument vd = capture("Validate", "IM", "4", "85171200", "CN");
		String end = carryOut(vd, "Validate", "Keep open");
		// Validate alone must register the declaration and give a number of the form "C 123 of
		// ...".
		assertTrue(end.contains("Validate is done.") && end.matches("(?s).*Registration: C \\d+ of .*"), end);
		assertFalse(de(vd, "IDE.REG.NBR").isEmpty(), "the registration copied back");
		assertEquals("Registered", vd.getDocument().getDocumentStatus());
		DataSet keys = vd.getDocument().getKeys();
		// A fresh instance comes after the declarations already on the server, so its instanceId
		// is above 4.
		assertTrue(keys.de("instanceId").getInt(0) > 4, "numbered after the declarations the server holds");
		Gui.close(vd);

		// The same declaration is reopened by its kept keys, now in the Assess operation.
		vd = reopen(keys, "Assess");
		end = carryOut(vd, "Assess", "Keep open");
		assertTrue(end.matches("(?s).*Assessment: L \\d+ of .*Lane: Yellow.*Examiner: officer2 \\(Documentary check\\).*"), end);
		assertEquals("Yellow", de(vd, "PTY.COL.DSC"));
		assertEquals("Documentary check", ((KNumberedSubDataSet) vd.getDocument().ds("SEC")).at(1).de("NAM").getString(""));
		assertEquals("Paid", vd.getDocument().getDocumentStatus(), "charged to an account: the receipt comes with the assessment");
		// The rows of the History dialog are collected here, then checked after the press: version
		// 1 is Validate with no lane, and version 2 is Assess with lane Yellow.
		List<String> versions = tableRows();
		Gui.press(vd, "History");
		Gui.awaitAnswers();
		assertTrue(versions.get(0).matches("1\\|.*\\|Validate\\|Registered\\|\\|officer1\\|")
				&& versions.get(1).matches("2\\|.*\\|Assess\\|Paid\\|Yellow\\|officer1\\|"), versions.toString());
		Gui.close(vd);

		// A second assessment of the same instance, as officer2, must be refused.
		String refused = refusal("officer2", keys, "Assess", "Assess");
		assertTrue(refused.contains("Declaration already selected"), refused);
	}

	@Test
	void directAssessmentWhereTheOfficeSelectsAfterAssessmentOnly() {
		// Assess/Register registers and assesses in a single press, so the receipt, lane and
		// notice all come from that one step.
		VisualDocument vd = capture("Assess/Register", "IM", "4", "84713000", "TH");
		String end = carryOut(vd, "Assess", "Keep open");
		assertTrue(end.contains("Lane: Green"), end);
		assertEquals("Asmt. Notice", Gui.edt(() -> vd.getSelectedForm().getName()), "the assessment notice is shown");
		assertEquals("Paid", de(vd, "LBL.AST"), "with the status the assessment gave");
		Gui.close(vd);

		// An export EX 1 carries no account, and the office refuses to assess it directly.
		VisualDocument export = capture("Assess/Register", "EX", "1", "18010000", "CM");
		// Two OK answers are queued for the dialogs the press raises; the refusal has to be the
		// last one shown.
		Gui.answer("OK");
		Gui.answer("OK");
		Gui.press(export, "Assess");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("cannot be assessed directly"), Gui.lastShown());
		// Null keys show that no instance was created on the server.
		assertNull(export.getDocument().getKeys(), "nothing was sent");
		Gui.close(export);
	}

	/** Records, each time the event fires on the declaration, the fields as they are then. */
	private static List<String> whenFired(VisualDocument vd, int event, String... paths) {
		// Each firing appends one entry made of the listed fields, each followed by '|'; for
		// example "12|34|Green|".
		List<String> seen = new ArrayList<>();
		vd.getDocument().addRule(new so.kernel.core.Rule() {
			protected void apply(so.kernel.core.KernelEvent e) {
				StringBuilder b = new StringBuilder();
				for (String path : paths)
					b.append(de(vd, path)).append('|');
				seen.add(b.toString());
			}
		}, event, 200);
		return seen;
	}

	@Test
	void theEndOfTransactionPrintsTheDeclarationAsTheServerGaveIt() {
		VisualDocument vd = capture("Assess/Register", "IM", "4", "84713000", "TH");
		// The snapshot is taken when the event fires, so it captures the values the server sent
		// back at that moment.
		List<String> notice = whenFired(vd, 4026, "IDE.AST.NBR", "IDE.RCP.NBR", "PTY.COL.DSC");
		Gui.answer("OK");
		// The end-of-transaction dialog is answered by clicking print first and then close, which
		// fires the print with the returned values in place.
		Gui.answer(w -> {
			Gui.find(w, AbstractButton.class, "Print assessment notice").doClick();
			Gui.find(w, AbstractButton.class, "Close document").doClick();
		});
		Gui.answer("OK");
		Gui.press(vd, "Assess");
		Gui.awaitAnswers();
		// Only the last snapshot is checked, because the event may fire more than once during the
		// press.
		assertTrue(notice.get(notice.size() - 1).matches("\\d+\\|\\d+\\|Green\\|"), notice.toString());

		VisualDocument release = reopen(vd.getDocument().getKeys(), "Print Release Order");
		List<String> order = whenFired(release, 1123, "RLO.NBR", "IDE.AST.NBR", "DEC.NAM");
		Gui.answer("OK");
		Gui.answer("Close document");
		Gui.press(release, "Release");
		Gui.awaitAnswers();
		// The release order must be printed exactly once, with its number, the assessment number
		// and the declarant's name.
		assertTrue(order.size() == 1 && order.get(0).matches("\\d+\\|\\d+\\|Transit Express Brokers\\|"), order.toString());
	}

	@Test
	void rerouteClearCancelAndDelete() {
		VisualDocument vd = capture("Assess/Register", "IM", "4", "84713000", "TH");
		carryOut(vd, "Assess", "Close document");
		DataSet keys = vd.getDocument().getKeys();
		// After Close document, the declaration is no longer the selected frame.
		assertNull(DesktopMain.sharedInstance().getDesktop().getSelectedFrame() == vd ? vd : null);

		vd = reopen(keys, "Re-route to red");
		String end = carryOut(vd, "Re-route", "Close document");
		// The text before last is the confirmation; the last one is the end-of-transaction text.
		assertTrue(Gui.shown.get(Gui.shown.size() - 2).contains("to Red Lane ?"), Gui.shown.get(Gui.shown.size() - 2));
		// No examiner is chosen here, so officer1 must be assigned automatically by the section.
		assertTrue(end.contains("Lane: Red") && end.contains("Examiner: officer1 (Physical examination)"), "assigned automatically: " + end);

		// Re-routing to red a second time, as the settings' user, must be refused.
		String refused = refusal(null, keys, "Re-route to red", "Re-route");
		assertTrue(refused.contains("Declaration is already selected red"), refused);
		// officer2 is neither the assigned examiner nor the chief, so the re-route is refused.
		refused = refusal("officer2", keys, "Re-route to blue", "Re-route");
		assertTrue(refused.contains("Only the examiner or the chief examiner can re-route"), refused);

		vd = reopen(keys, "Clear");
		end = carryOut(vd, "Clear", "Keep open");
		assertEquals("Green", de(vd, "PTY.COL.DSC"));
		// Clearing turns the lane Green and gives release order number 1.
		assertEquals("1", de(vd, "RLO.NBR"), "the release order");
		Gui.close(vd);

		vd = reopen(keys, "Cancel");
		end = carryOut(vd, "Cancel", "Keep open");
		assertTrue(Gui.shown.get(Gui.shown.size() - 2).contains("Do you really want to cancel this declaration"));
		assertEquals("Cancelled", vd.getDocument().getDocumentStatus());
		Gui.close(vd);

		// Both OKs are queued before reopening, because the refusal is shown while the Delete
		// operation opens the declaration.
		Gui.answer("OK");
		Gui.answer("OK");
		VisualDocument deleted = reopen(keys, "Delete");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("it can no longer be deleted"), Gui.lastShown());
		Gui.close(deleted);
	}

	@Test
	void queryResponseThenItsValidation() {
		VisualDocument vd = capture("Assess/Register", "IM", "4", "84713000", "TH");
		carryOut(vd, "Assess", "Keep open");
		DataSet keys = vd.getDocument().getKeys();
		// These values line up index by index with the fields typed into the inspection act below,
		// and they are read before the declaration is closed.
		String[] values = { "CBN01", "C", de(vd, "IDE.REG.NBR"), Gui.text(vd, vd.getDocument().de("IDE.REG.DAT")), "Item segment", "1",
				"Commodity code", "FR02" };
		Gui.close(vd);
		// The lane is moved to Query before a query is written against the declaration.
		carryOut(reopen(keys, "Re-route to query"), "Re-route", "Close document");
		VisualDocument act = Gui.open("un.broker.inspact.D_InspAct", "New", null);
		String[] fields = { "IDE.CUO.COD", "SAD.REG.SER", "SAD.REG.NBR", "SAD.REG.DAT", "FTMP.SEG", "FTMP.ITM", "FTMP.FLD", "FTMP.COD" };
		for (int i = 0; i < fields.length; i++)
			Gui.type(act, act.getDocument().de(fields[i]), values[i]);
		// The failure line typed above is added from the Inspection Act page; the query is then
		// added from its own form.
		Gui.run(() -> Gui.find(act.getForm("Inspection Act").getSelectedPage(), AbstractButton.class, "Add").doClick());
		Gui.select(act, "Query - Response");
		Gui.type(act, act.getDocument().de("QTMP.QRY.INF"), "Send the technical sheet");
		Gui.run(() -> Gui.find(act.getForm("Query - Response").getSelectedPage(), AbstractButton.class, "Add").doClick());
		end(act, "Store", "Close document");

		// The broker answers the query; the queued "No" answers the first dialog, then OK and
		// Close document answer the rest.
		System.setProperty("host.user.id", "broker1");
		try {
			Gui.answer("No");
			String end = carryOut(reopen(keys, "Query response"), "Validate", "Close document");
			assertTrue(end.contains("Lane: Response"), end);
		} finally {
			System.clearProperty("host.user.id");
		}
		vd = reopen(keys, "Validate query response");
		String end = carryOut(vd, "Validate", "Keep open");
		// Validating the response must restore Green, the lane the declaration had before the
		// query.
		assertTrue(end.contains("Validate is done.") && end.contains("Lane: Green"), "the lane before the query: " + end);
		Gui.close(vd);
	}

	@Test
	void examinerAssignmentByTheExaminer() {
		VisualDocument vd = capture("Assess/Register", "IM", "4", "87032319", "JP");
		String end = carryOut(vd, "Assess", "Close document");
		assertTrue(end.contains("Lane: Red") && end.contains("officer1 (Physical examination)"), end);
		DataSet keys = vd.getDocument().getKeys();

		vd = reopen(keys, "Examiner assignment");
		// The combo boxes are taken in order: section, chief examiner, examiner. The asserts below
		// check them as EXA.SEC, EXA.CEX and EXA.EXA.
		Gui.answer(w -> {
			@SuppressWarnings("rawtypes")
			List<JComboBox> combos = Gui.all(w, JComboBox.class);
			combos.get(0).setSelectedItem("Documentary check");
			combos.get(1).setSelectedItem("chief1");
			combos.get(2).setSelectedItem("officer2");
			Gui.find(w, AbstractButton.class, "OK").doClick();
		});
		Gui.answer("Keep open");
		Gui.press(vd, "Assign");
		Gui.awaitAnswers();
		assertEquals("officer2", de(vd, "EXA.EXA"));
		assertEquals("Documentary check", de(vd, "EXA.SEC"));
		assertEquals("chief1", de(vd, "EXA.CEX"));
		Gui.close(vd);

		// An unknown user id is refused the manual assignment.
		String refused = refusal("officer2x", keys, "Examiner assignment", "Assign");
		assertTrue(refused.contains("Only the examiner or the chief examiner can do the manual assignment"), refused);
	}

	@Test
	void controlResultsNeedTheExaminersComments() {
		// Stored instance 2 opens with the selectivity sections and also opens the criteria window
		// that selected it.
		VisualDocument vd = Gui.open(DOC, "Control Results", Gui.keys("instanceId", 2));
		assertTrue(Gui.edt(() -> vd.isFormVisible("Selectivity control")), "the sections shown");
		JInternalFrame criteria = window("un.broker.criteria.D_Criteria");
		assertNotNull(criteria, "the criteria that selected the declaration opened");
		assertTrue(criteria.getTitle().contains("View criteria (red)"), criteria.getTitle());
		closeWindow("un.broker.criteria.D_Criteria");

		Gui.press(vd, "Verify");
		// Verify with no examiner comments leaves the message in the container; this press raises
		// no dialog.
		assertTrue(vd.getDocument().getMessageContainer().getTexts().toString().contains("Please add the examiner \"Control Results\" comments"));
		JTable sections = Gui.edt(() -> Gui.find(vd.getForm("Selectivity control"), JTable.class, null));
		// Column 1 holds the examiner and column 7 the comments; only officer1's rows are filled
		// in.
		Gui.run(() -> {
			for (int r = 0; r < sections.getRowCount(); r++)
				if ("officer1".equals(sections.getValueAt(r, 1)))
					sections.setValueAt("Bags opened and checked: conform", r, 7);
		});
		String end = end(vd, "Store results", "Keep open");
		assertTrue(end.contains("Store results is done."), end);
		// Storing the results sets each checked section's DAT field to a Date.
		assertTrue(((KNumberedSubDataSet) vd.getDocument().ds("SEC")).at(1).de("DAT").getContent() instanceof java.util.Date,
				"the checked sections are done");
		Gui.close(vd);

		List<String> found = new ArrayList<>();
		// View with no keys shows a list of stored declarations; it is cancelled, so Gui.open
		// returns null while the handler keeps the entries.
		Gui.answer(w -> {
			JList<?> list = Gui.find(w, JList.class, null);
			for (int i = 0; i < list.getModel().getSize(); i++)
				found.add(list.getModel().getElementAt(i).toString());
			Gui.find(w, AbstractButton.class, "Cancel").doClick();
		});
		assertNull(Gui.open(DOC, "View", null));
		assertTrue(found.contains("IDE.CUO.COD=CBN01  DEC.COD=D0002  DEC.REF.YER=2025  DEC.REF.NBR=REF-0002"), "found by its keys once stored: " + found);
	}

	@Test
	void itemsAdministrationsSelectivityOpensTheCriteria() {
		VisualDocument vd = Gui.open(DOC, "View", Gui.keys("instanceId", 1));
		assertNotNull(vd.getForm("Items administrations selectivity"), "added: administrations selected the items");
		Gui.press(vd, "Administrations selectivity");
		assertEquals("Items administrations selectivity", Gui.edt(() -> vd.getSelectedForm().getName()));
		JTable table = Gui.edt(() -> Gui.find(vd.getForm("Items administrations selectivity"), JTable.class, null));
		// Three administrations selected items, and the second row is the health administration,
		// HEA.
		assertEquals(3, Gui.edt(table::getRowCount));
		assertEquals("HEA", Gui.edt(() -> table.getValueAt(1, 1)));

		JPopupMenu health = popup(table, 1);
		// Each row has its own popup, and for HEA "View Criteria" is disabled by the user's
		// rights.
		assertFalse(Gui.edt(() -> item(health, "View Criteria").isEnabled()), "the user has no right on the health administration");
		JPopupMenu customs = popup(table, 0);
		JMenuItem view = Gui.edt(() -> item(customs, "View Criteria"));
		Gui.run(view::doClick);
		JInternalFrame criteria = window("un.broker.criteria.D_Criteria");
		assertTrue(criteria.getTitle().contains("View criteria (yellow)"), criteria.getTitle());
		assertEquals("NATVALUE", ((VisualDocument) criteria).getDocument().de("COD").getString(""));
		closeWindow("un.broker.criteria.D_Criteria");
		Gui.close(vd);
	}

	/** Right-clicks a row of the table; returns the popup menu shown. */
	private static JPopupMenu popup(JTable table, int row) {
		// A right-click is synthesised by calling the table's mouse listeners directly, with
		// BUTTON3 and popupTrigger true, 2 pixels inside the row's first cell.
		Gui.run(() -> {
			java.awt.Rectangle r = table.getCellRect(row, 0, true);
			for (java.awt.event.MouseListener l : table.getMouseListeners())
				l.mouseClicked(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
		});
		// The popup has to be on screen before the first element of the menu selection path is
		// read as the open menu.
		Gui.settle();
		return Gui.edt(() -> (JPopupMenu) javax.swing.MenuSelectionManager.defaultManager().getSelectedPath()[0]);
	}

	/**
	 * Finds a menu item by its label, overloading item(vd, rank) for menus.
	 */
	private static JMenuItem item(JPopupMenu menu, String label) {
		return Gui.find(menu, JMenuItem.class, label);
	}

	@Test
	void linkedViewsOfTheDeclaration() {
		VisualDocument vd = Gui.open(DOC, "View", Gui.keys("instanceId", 1));
		Gui.press(vd, "View waybill");
		assertEquals("MSCUDLA4471", ((VisualDocument) window("un.broker.bol.D_Bol")).getDocument().de("REF").getString(""));
		closeWindow("un.broker.bol.D_Bol");

		// Each tableRows call registers a handler for the next dialog: the first takes History and
		// the second takes Full history.
		List<String> history = tableRows();
		Gui.press(vd, "History");
		Gui.awaitAnswers();
		assertEquals(2, history.size(), history.toString());
		assertTrue(history.get(0).startsWith("1|12/03/2025|Lodged|") && history.get(1).contains("|Amended|Assessed|Query|"), history.toString());
		List<String> changes = tableRows();
		Gui.press(vd, "Full history");
		Gui.awaitAnswers();
		// Version 2 changed item 2's commodity code from 85176200 to 85176990.
		assertTrue(changes.contains("2|ITM[2].TAR.HSC.NB1|85176200|85176990|"), changes.toString());

		// The item buttons are pressed with the S.A.D. form selected on its second tab.
		Gui.run(() -> vd.setSelectedForm(vd.getForm("S.A.D.")));
		Gui.run(() -> vd.getForm("S.A.D.").setSelectedIndexAtTabbedPane(1));
		Gui.answer("OK");
		Gui.press(vd, "Previous commodity code");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("Item 2: previous commodity codes\n85176200 (until version 2)"), Gui.lastShown());
		Gui.answer("OK");
		Gui.press(vd, "Total mass");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("Total gross mass: 1950 kg") && Gui.lastShown().contains("Packages: 250 (3 items)"), Gui.lastShown());
		Gui.answer("OK");
		Gui.press(vd, "Remote check");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("version 2, Assessed, lane Query") && Gui.lastShown().contains("is the one the server holds"),
				Gui.lastShown());
		Gui.press(vd, "Valuation form");
		assertEquals("Valuation", Gui.edt(() -> vd.getSelectedForm().getName()));
		// Instance 1 has no receipt, so its button is disabled.
		assertFalse(Gui.isEnabled(vd, "View receipt"), "no receipt");
		Gui.close(vd);

		// Instance 2 is an export, which links to an exit note rather than a waybill.
		VisualDocument export = Gui.open(DOC, "View", Gui.keys("instanceId", 2));
		Gui.press(export, "View exit note");
		assertEquals("115", ((VisualDocument) window("un.broker.detailexitnote.D_DetailExitNote")).getDocument().de("IDE.NBR").getString(""));
		closeWindow("un.broker.detailexitnote.D_DetailExitNote");
		Gui.close(export);

		// A freshly assessed import charged to an account is paid, so it has a receipt; it has no
		// inspection act.
		VisualDocument paid = capture("Assess/Register", "IM", "4", "84713000", "TH");
		carryOut(paid, "Assess", "Keep open");
		Gui.press(paid, "View receipt");
		// The receipt opens in an ExternalWindow whose text lists its series R and its number.
		String receipt = ((ExternalWindow) window("un.accounts.receipt.D_Receipt")).getText();
		assertTrue(receipt.matches("(?s).*SER = R.*NBR = \\d+.*"), receipt);
		closeWindow("un.accounts.receipt.D_Receipt");
		Gui.answer("OK");
		Gui.press(paid, "View inspection act");
		Gui.awaitAnswers();
		assertEquals("Document not found", Gui.lastShown().trim(), "no inspection act for it");
		Gui.close(paid);
	}

	@Test
	void blackBookPricesTheVehicles() {
		VisualDocument vd = capture("New", "IM", "4", "87032319", "JP");
		// The event is fired directly on the document before the first press of Black book.
		Gui.run(() -> vd.getDocument().fire(new so.kernel.core.KernelEvent(vd.getDocument(), 1026)));
		Gui.press(vd, "Black book");
		Gui.type(vd, vd.getDocument().ds("BLK").de("VIN"), "JTDBR32E0M0012345");
		// Item 2's vehicle number has no price, so only item 1 is priced.
		Gui.type(vd, item(vd, 2).ds("BLK").de("VIN"), "ZZZ11111111111111");
		Gui.answer("OK");
		Gui.press(vd, "Black book");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("no price for the vehicle of items 2"), Gui.lastShown());
		// Item 1's price is stored as a BigDecimal, compared by value and scale.
		assertEquals(new BigDecimal("10400000"), item(vd, 1).ds("BLK").de("SRP").getContent());
		Gui.close(vd);
	}
}
