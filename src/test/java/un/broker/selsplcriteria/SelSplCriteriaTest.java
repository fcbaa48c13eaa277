/*
 * Drives the special selectivity criteria document through its screens with the Gui helper: it
 * opens new documents, fills the header, adds conditions and checks the rule text the document
 * generates from them. It also checks the messages that refuse bad input, and the date limits on
 * Modify and Direct Delete. The static helpers share one pattern. A variable is typed into the
 * TMP.CON entry, the page is asked for that variable's type, and the type picks the operator and
 * value fields. Stored criteria stay in the server store, so each test gets a fresh code from
 * newCode.
 */
package un.broker.selsplcriteria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import so.kernel.client.DocumentHost;
import so.kernel.client.VisualDocument;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.Transaction;
import testsupport.Gui;
import un.broker.selsplcriteria.client.VP_SelSplCriteria;
import un.kernel.util.RuleTextPane;

/** The special criteria's job from the host's start, and the rules it rests on. */
class SelSplCriteriaTest {

	private static final String DOC = "un.broker.selsplcriteria.D_SelSplCriteria";
	/**
	 * The 24L makes the product long, so day() can multiply it by an int offset without overflow;
	 * as int, 30 days would be 2,592,000,000 ms, past Integer.MAX_VALUE.
	 */
	private static final long DAY = 24L * 3600 * 1000;
	private static int counter;

	/**
	 * The text is "SC", then the nano time modulo 100000, then the counter; for example 12345 and
	 * counter 0 give "SC123450". The counter keeps codes apart within one run even if the time
	 * part repeats.
	 */
	private static String newCode() {
		return "SC" + System.nanoTime() % 100000 + (counter++);
	}

	/**
	 * Gives today shifted by whole days, as dd/MM/yyyy, the form the date fields are typed in;
	 * day(-1) is yesterday and day(0) today.
	 */
	private static String day(int fromToday) {
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + fromToday * DAY));
	}

	/**
	 * Assumes the first page of the "Simplified Criteria" form is a VP_SelSplCriteria; the cast
	 * throws otherwise.
	 */
	private static VP_SelSplCriteria page(VisualDocument vd) {
		return (VP_SelSplCriteria) vd.getFormAtTabbedPane("Simplified Criteria").getPageAtTabbedPane(0);
	}

	/**
	 * TMP.CON holds the condition being entered; its DSC field takes the variable's description.
	 */
	private static DataSet con(VisualDocument vd) {
		return vd.getDocument().ds("TMP").ds("CON");
	}

	/**
	 * The index is the position in the combo box's list, so operator numbers in the tests depend
	 * on that list's order.
	 */
	private static void choose(VisualDocument vd, DataField d, int index) {
		Gui.run(() -> ((JComboBox<?>) page(vd).getFacet(d).getComponent()).setSelectedIndex(index));
	}

	/**
	 * The variable must be typed first, because getVariableType reads what it resolved to, and
	 * that type picks which operator and value fields get filled. A null value leaves the value
	 * field untouched.
	 */
	private static void addCondition(VisualDocument vd, String variable, int operator, String value) {
		D_SelSplCriteria doc = (D_SelSplCriteria) vd.getDocument();
		Gui.type(vd, con(vd).de("DSC"), variable);
		C_SelSplCriteria.variableTypes type = page(vd).getVariableType();
		choose(vd, D_SelSplCriteria.getOperatorField(doc, type), operator);
		if (value != null) Gui.type(vd, D_SelSplCriteria.getValueField(doc, type), value);
		Gui.run(() -> Gui.find(page(vd), AbstractButton.class, "Add condition").doClick());
	}

	/**
	 * Fills everything a rule needs except conditions: code, begin and end dates, name, the first
	 * colour choice and an expected rate of 30. The office and administration are left unset.
	 */
	private static VisualDocument header(String code, String name, String begin, String end) {
		VisualDocument vd = Gui.open(DOC, "New", null);
		Gui.type(vd, vd.getDocument().de("COD"), code);
		Gui.type(vd, vd.getDocument().ds("DAT").de("BEG"), begin);
		Gui.type(vd, vd.getDocument().ds("DAT").de("END"), end);
		Gui.type(vd, vd.getDocument().de("NAM"), name);
		choose(vd, vd.getDocument().ds("LAN").de("CLR"), 0);
		Gui.type(vd, vd.getDocument().ds("LAN").de("EXC"), "30");
		return vd;
	}

	private static String rule(VisualDocument vd) {
		return RuleTextPane.toText(vd.getDocument().de("CRI").getContent());
	}

	private static int conditions(VisualDocument vd) {
		return ((KNumberedSubDataSet) vd.getDocument().ds("VAR")).countDocuments();
	}

	/**
	 * The "Close document" answer is given before Store is pressed, because the question it
	 * answers is shown during the Store; awaitAnswers then waits for it.
	 */
	private static void storeCriterion(String code, String begin, String end) {
		VisualDocument vd = header(code, code, begin, end);
		addCondition(vd, "Country of origin", 0, "FR");
		Gui.answer("Close document");
		Gui.press(vd, "Store");
		Gui.awaitAnswers();
	}

	@Test
	void defineStoreAndViewACriterion() {
		String code = newCode();
		VisualDocument vd = Gui.open(DOC, "New", null);
		DataSet cuo = vd.getDocument().ds("CUO");
		// An office outside the user's offices is refused, and the code stays null; an allowed one
		// fills in its name.
		Gui.type(vd, cuo.de("COD"), "CBN03");
		assertNull(cuo.de("COD").getContent(), "an office not the user's");
		Gui.type(vd, cuo.de("COD"), "CBN01");
		assertEquals("Douala Port", cuo.de("NAM").getString());
		// userSetContent bypasses Gui.type to put a space into the code; typing a valid code
		// afterwards puts the status back to OK.
		Gui.run(() -> vd.getDocument().de("COD").userSetContent("A B"));
		assertEquals(Data.ERROR, vd.getDocument().de("COD").getErrorStatus(), "a code with a space");
		Gui.type(vd, vd.getDocument().de("COD"), code);
		assertEquals(Data.OK, vd.getDocument().de("COD").getErrorStatus());
		Gui.type(vd, vd.getDocument().de("ADM"), "CUS");
		Gui.type(vd, vd.getDocument().ds("DAT").de("BEG"), "01/01/2024");
		Gui.type(vd, vd.getDocument().ds("DAT").de("END"), "31/12/2030");
		Gui.run(() -> ((JCheckBox) page(vd).getFacet(vd.getDocument().de("EXP")).getComponent()).doClick());
		Gui.type(vd, vd.getDocument().de("NAM"), "TEXTILE");
		choose(vd, vd.getDocument().ds("LAN").de("CLR"), 0);
		// Colour choice 0 sets STX to "RED", the name used in the rule's final statement.
		assertEquals("RED", vd.getDocument().ds("LAN").de("STX").getString());
		Gui.type(vd, vd.getDocument().ds("LAN").de("EXC"), "30");

		// Operator index 2 gives GT for a number and GE for a date, while index 0 gives EQ. A date
		// is written as JulianDate of yyyyMMdd, so 01/01/2024 becomes "20240101".
		addCondition(vd, "Country of origin", 0, "FR");
		addCondition(vd, "Item statistical value", 2, "1000");
		addCondition(vd, "Registration date", 2, "01/01/2024");
		addCondition(vd, "Consignee in company list", 0, "LIST1");
		assertEquals(4, conditions(vd));
		assertNull(con(vd).de("DSC").getContent(), "the entry is cleared");
		// The rule nests one If per condition, office first and then in the order the conditions
		// were added. The innermost statement is "colour IS rate", and each If is closed by its
		// own EndIf.
		String all = "Criteria \"TEXTILE\";\nIf (CuoCod EQ \"CBN01\") Then \nIf (CtyOrg EQ \"FR\") Then \n"
				+ "If (ItmVal GT 1000) Then \nIf (RegDat GE JulianDate(\"20240101\")) Then \nIf (CmpLst(\"LIST1\") EQ 1) Then \n"
				+ "RED IS 30;\nEndIf;\nEndIf;\nEndIf;\nEndIf;\nEndIf;\n";
		assertEquals(all, rule(vd));

		// delete the number condition with the table's popup
		Gui.run(() -> page(vd).getTable().setRowSelectionInterval(1, 1));
		// A right-button press with the popup-trigger flag set, at (5,20) inside the table, opens
		// the table's popup menu.
		Gui.run(() -> page(vd).getTable().dispatchEvent(new MouseEvent(page(vd).getTable(), MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), 0, 5, 20, 1, true, MouseEvent.BUTTON3)));
		// Looks for "Delete" in the popup on the menu selection path first, then anywhere in the
		// table's window.
		JMenuItem delete = Gui.edt(() -> {
			for (MenuElement m : MenuSelectionManager.defaultManager().getSelectedPath())
				if (m instanceof JPopupMenu) return Gui.find(m.getComponent(), JMenuItem.class, "Delete");
			return Gui.find(javax.swing.SwingUtilities.getWindowAncestor(page(vd).getTable()), JMenuItem.class, "Delete");
		});
		assertNotNull(delete);
		Gui.answer("OK");
		Gui.run(delete::doClick);
		Gui.awaitAnswers();
		assertEquals(3, conditions(vd));
		// Every EndIf line is the same, so removing the first one gives the same text as removing
		// the one that closed the deleted If.
		assertEquals(all.replace("If (ItmVal GT 1000) Then \n", "").replaceFirst("EndIf;\n", ""), rule(vd));

		// Answering "New document" after Store closes the stored document and opens a fresh one
		// whose operation is "New".
		Gui.answer("New document");
		Gui.press(vd, "Store");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("Store is done."), Gui.lastShown());
		assertFalse(DocumentHost.get().openDocuments().contains(vd));
		VisualDocument next = DocumentHost.get().openDocuments().stream()
				.filter(o -> o.getDocument() instanceof D_SelSplCriteria).findFirst().get();
		assertEquals("New", next.getDocument().getOperationClassName());
		Gui.close(next);

		// Opening by code shows the "Criteria rule code" form; its text must equal the rule built
		// before storing, with the three remaining conditions.
		VisualDocument view = Gui.open(DOC, "View Criteria", Gui.keys("COD", code));
		assertEquals("Criteria rule code", view.getSelectedForm().getName());
		String shown = Gui.edt(() -> ((JTextComponent) view.getSelectedForm().getPageAtTabbedPane(0)
				.getFacet(view.getDocument().de("CRI")).getComponent()).getText());
		assertEquals(rule(vd), shown);
		assertEquals(3, conditions(view));
		assertFalse(Gui.edt(view::verify), "viewing verifies nothing");
		Gui.close(view);
	}

	@Test
	void incompleteConditionsAreRefused() {
		VisualDocument vd = header(newCode(), "CHK", "01/01/2024", "31/12/2030");
		// An Add with no variable, type or operator reports four messages and adds no row.
		Gui.run(() -> Gui.find(page(vd), AbstractButton.class, "Add condition").doClick());
		assertTrue(vd.getDocument().getMessageContainer().getTexts().containsAll(java.util.List.of("Variable cannot be emtpy",
				"Variable whitout syntax! Please contact your administrator.",
				"Variable with invalid type! Please contact your administrator.", "Inavlid operator!")));
		assertEquals(0, conditions(vd));

		// Operator 3 of a number variable with no value is refused.
		addCondition(vd, "Item statistical value", 3, null);
		assertTrue(vd.getDocument().getMessageContainer().getTexts().contains("Value cannot be emtpy"));
		assertEquals(0, conditions(vd), "a number condition needs its value");

		// Operator 2 on the country variable is added with no value, and the rule compares CtyOrg
		// with "".
		addCondition(vd, "Country of origin", 2, null);
		assertEquals(1, conditions(vd), "is empty takes no value");
		assertFalse(vd.getDocument().getMessageContainer().hasErrors(), vd.getDocument().getMessageContainer().getTexts().toString());
		// Adding the same condition again is refused; the message names the existing row, row 1.
		addCondition(vd, "Country of origin", 2, null);
		assertTrue(vd.getDocument().getMessageContainer().getTexts().contains("This condition is already exist (line nbr 1)"));
		assertEquals(1, conditions(vd));
		assertTrue(rule(vd).contains("If (CtyOrg EQ \"\") Then"), rule(vd));
		Gui.close(vd);
	}

	@Test
	void noRuleIsGeneratedFromAWrongHeaderOrCondition() {
		VisualDocument vd = header(newCode(), "CHK", "01/01/2024", "31/12/2030");
		java.util.List<String> texts = vd.getDocument().getMessageContainer().getTexts();
		// With a complete header but no condition, the empty-list message shows and no rule is
		// made.
		assertTrue(texts.contains("Criteria list cannot be empty"), texts.toString());
		assertNull(vd.getDocument().de("CRI").getContent());

		addCondition(vd, "Country of origin", 0, "CN");
		assertNotNull(vd.getDocument().de("CRI").getContent());
		// A rate of 150 is outside 0 to 100, so the rule is cleared until a valid rate (40) is
		// typed.
		Gui.type(vd, vd.getDocument().ds("LAN").de("EXC"), "150");
		assertTrue(vd.getDocument().getMessageContainer().getTexts().contains("Expected rate should be between 0 and 100"));
		assertNull(vd.getDocument().de("CRI").getContent());
		Gui.type(vd, vd.getDocument().ds("LAN").de("EXC"), "40");
		Gui.run(() -> vd.getDocument().de("NAM").userSetContent("A'B"));
		assertTrue(vd.getDocument().getMessageContainer().getTexts().contains("Criteria code contains a prohibited character : \" ' \" "));
		assertNull(vd.getDocument().de("CRI").getContent());
		Gui.type(vd, vd.getDocument().de("NAM"), "CHK");
		assertFalse(vd.getDocument().getMessageContainer().hasErrors(), vd.getDocument().getMessageContainer().getTexts().toString());

		// a condition whose variable type is no longer known
		Gui.run(() -> {
			((KNumberedSubDataSet) vd.getDocument().ds("VAR")).at(1).normal().de("TYP").tryToSetContent("X");
			vd.getDocument().fire(new so.kernel.core.KernelEvent(vd.getDocument(), 1078));
		});
		assertTrue(vd.getDocument().getMessageContainer().getTexts()
				.contains("Variable \" Country of origin \" has error : Invalid variable type! Please contact your administrator."));
		assertNull(vd.getDocument().de("CRI").getContent());
		Gui.close(vd);
	}

	@Test
	void modifyAndDirectDeleteFollowTheDates() {
		// The four windows are: ended yesterday, ends today, starts today, and starts tomorrow.
		// Each ends 30 days on except the first two.
		String expired = newCode(), endsToday = newCode(), current = newCode(), future = newCode();
		storeCriterion(expired, day(-30), day(-1));
		storeCriterion(endsToday, day(-30), day(0));
		storeCriterion(current, day(0), day(30));
		storeCriterion(future, day(1), day(30));

		// Each row gives a code, an operation and the error it must show. Modify needs an end date
		// of tomorrow or later, and Direct Delete needs a start after today.
		for (String[] refused : new String[][] { { expired, "Modify", "This record has already expired" },
				{ endsToday, "Modify", "Updates only permitted on records with an end date of at least tomorrow" },
				{ current, "Direct Delete", "Deletion only permitted on records whose start date is after today" } }) {
			// Two OK answers are given before each attempt, for the dialogs it shows.
			Gui.answer("OK");
			Gui.answer("OK");
			VisualDocument vd = Gui.open(DOC, refused[1], Gui.keys("COD", refused[0]));
			// Modify checks the dates only when its button is pressed, while Direct Delete checks
			// them on opening.
			if (refused[1].equals("Modify")) Gui.press(vd, "Modify");
			Gui.awaitAnswers();
			// The error is the second-to-last message shown, and the last is the other dialog
			// answered.
			assertTrue(Gui.shown.get(Gui.shown.size() - 2).contains("ERROR: " + refused[2]), Gui.shown.toString());
			Gui.close(vd);
		}

		// The current criterion ends in 30 days, so Modify succeeds.
		VisualDocument vd = Gui.open(DOC, "Modify", Gui.keys("COD", current));
		Gui.answer("OK");
		Gui.answer("Close document");
		Gui.press(vd, "Modify");
		Gui.awaitAnswers();
		assertTrue(Gui.shown.get(Gui.shown.size() - 2).contains("Operation Modify successful"), Gui.shown.toString());

		Gui.answer("OK");
		Gui.answer("OK");
		Gui.answer("Close document");
		// Direct Delete of the future criterion first asks for confirmation, then reports success;
		// these are the third- and second-to-last messages.
		Gui.open(DOC, "Direct Delete", Gui.keys("COD", future));
		Gui.awaitAnswers();
		assertTrue(Gui.shown.get(Gui.shown.size() - 3).contains("Do you want to delete criteria: " + future), Gui.shown.toString());
		assertTrue(Gui.shown.get(Gui.shown.size() - 2).contains("Operation Delete successful"), Gui.shown.toString());
		// The server no longer loads the deleted criterion, while the modified one is still
		// stored.
		assertNull(Transaction.server().load(DOC, Gui.keys("COD", future)));
		assertNotNull(Transaction.server().load(DOC, Gui.keys("COD", current)));
	}
}
