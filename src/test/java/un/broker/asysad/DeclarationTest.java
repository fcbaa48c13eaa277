/*
 * Tests of the declaration as the host opens it, in "New", "View" or a related mode, driven
 * through the Gui test support. Each test opens the document, types into fields, sets content or
 * presses buttons, then asserts both on the data model reached through ds/de and on what the forms
 * and their facets show. The static helpers read that state: visible form names, a page of a form,
 * the facet bound to a given data object and its text, an item by rank, and a list's table. Tests
 * that store a declaration type its keys, press Store while keeping it open, close it, and reopen
 * it in View by the DEC.REF.NBR key. System properties a test needs are set before Gui.open and
 * cleared in a finally block.
 */
package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.MenuSelectionManager;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import so.kernel.client.VisualDocument;
import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetHistorize;
import so.kernel.core.ht.HTModel;
import testsupport.Gui;
import un.broker.asysad.client.VP_Asn;
import un.broker.asysad.client.VP_Gsg;
import un.broker.asysad.client.VP_Itm;
import un.broker.asysad.client.VP_ValItm;

/** The declaration opened by the host (New, View): its forms, their pages and the binding of fields. */
class DeclarationTest {

	/**
	 * Document class name that every test passes to Gui.open, whatever mode it opens in.
	 */
	private static final String DOC = "un.broker.asysad.D_asysad";

	/**
	 * Collects the names of the visible forms in index order, so List equality in the first test
	 * checks their order as well as their presence.
	 */
	private static List<String> shownForms(VisualDocument vd) {
		return Gui.edt(() -> {
			List<String> names = new ArrayList<>();
			// A form that exists but is hidden is skipped here, which is why a form can be missing
			// from this list and still be returned by getForm.
			for (int i = 0; i < vd.getVisualFormCount(); i++)
				if (vd.isFormVisible(vd.getVisualFormAt(i)))
					names.add(vd.getVisualFormAt(i).getName());
			return names;
		});
	}

	/**
	 * Page at the given index of the named form; index 0 is the first page, and added items get
	 * later indexes.
	 */
	private static VisualPage page(VisualDocument vd, String form, int page) {
		return Gui.edt(() -> vd.getForm(form).getVisualPageAt(page));
	}

	/** The facet of the form's pages that shows the data. */
	private static VisualFacet facet(VisualDocument vd, String form, Object data) {
		// Runs on the caller's thread; callers that need the Swing side wrap it in Gui.edt or
		// Gui.run themselves.
		VisualForm f = vd.getForm(form);
		// Walks every page of the tabbed pane and matches by identity (==), not equals, so only
		// the facet bound to that exact DataField or DataSet is found; null if none is, which
		// makes shown() fail with a NullPointerException.
		for (int p = 0; p < f.getPageCount(); p++)
			for (VisualFacet v : f.getPageAtTabbedPane(p).getVisualFacets())
				if (v.getData() == data)
					return v;
		return null;
	}

	/**
	 * Casts the facet's component to a text component and returns its text as displayed, so tests
	 * can check formatting such as 1234.5 showing as "1,234.50".
	 */
	private static String shown(VisualDocument vd, String form, DataField d) {
		return Gui.edt(() -> ((JTextComponent) facet(vd, form, d).getComponent()).getText());
	}

	/**
	 * ITM is a numbered list whose first item has rank 1; the cast fails if ITM is not a
	 * KNumberedSubDataSet.
	 */
	private static DataSet item(VisualDocument vd, int rank) {
		return ((KNumberedSubDataSet) vd.getDocument().ds("ITM")).getDocument(rank);
	}

	/**
	 * Looks only at the first page of the form and picks the JTable whose facet content is the
	 * very list object named; null if no table shows it.
	 */
	private static JTable table(VisualDocument vd, String form, String list) {
		return Gui.edt(() -> {
			VisualForm f = vd.getForm(form);
			for (VisualFacet v : f.getVisualPageAt(0).getVisualFacets())
				if (v.getComponent() instanceof JTable && v.getData().getContent() == vd.getDocument().ds(list))
					return (JTable) v.getComponent();
			return null;
		});
	}

	@Test
	void newDeclarationShowsItsFormsWithItemOne() {
		VisualDocument vd = Gui.open(DOC, "New", null);
		assertEquals(List.of("S.A.D.", "Valuation Note", "Asmt. Notice", "Information Page", "Att. Doc.", "Loading List",
				"Containers"), shownForms(vd));
		// The form exists right after New even though shownForms leaves it out.
		assertNotNull(vd.getForm("Selectivity control"), "added, hidden until its sections are there");
		assertTrue(page(vd, "S.A.D.", 0) instanceof VP_Gsg);
		// assertSame: the first page is bound to item 1 itself, not to a copy of it.
		assertSame(item(vd, 1), page(vd, "S.A.D.", 0).getAttachedDataSet());
		assertTrue(page(vd, "Valuation Note", 0) instanceof VP_ValItm);
		assertSame(item(vd, 1), page(vd, "Valuation Note", 0).getAttachedDataSet());
		assertTrue(page(vd, "Asmt. Notice", 0) instanceof VP_Asn);
		Gui.close(vd);
	}

	@Test
	void typedValuesLandInTheDeclarationAndItsValuesShow() {
		VisualDocument vd = Gui.open(DOC, "New", null);
		D_asysad sad = (D_asysad) vd.getDocument();
		// Typed in lower case; the stored content checked below is upper case.
		Gui.type(vd, sad.ds("CMP").ds("EXP").de("COD"), "m012345678901a");
		Gui.type(vd, item(vd, 1).ds("TAR").ds("HSC").de("NB1"), "87032319");
		// The grouping separator is accepted: "1,250.5" becomes BigDecimal 1250.5, and since
		// BigDecimal.equals compares scale, the stored value must have scale 1.
		Gui.type(vd, item(vd, 1).ds("VIT").ds("WGT").de("GRS"), "1,250.5");
		Gui.type(vd, sad.ds("IDE").ds("REG").de("DAT"), "15/03/2023");
		assertEquals("M012345678901A", sad.ds("CMP").ds("EXP").de("COD").getContent());
		assertEquals("87032319", item(vd, 1).ds("TAR").ds("HSC").de("NB1").getContent());
		assertEquals(new BigDecimal("1250.5"), item(vd, 1).ds("VIT").ds("WGT").de("GRS").getContent());
		assertTrue(sad.ds("IDE").ds("REG").de("DAT").getContent() instanceof Date);

		// Content set from the model side, then read back from the facet to check that the display
		// follows the data.
		Gui.run(() -> sad.ds("VGS").ds("INV").ds("AMT").de("FCX").tryToSetContent(new BigDecimal("1234.5")));
		assertEquals("1,234.50", shown(vd, "Valuation Note", sad.ds("VGS").ds("INV").ds("AMT").de("FCX")));
		Gui.run(() -> item(vd, 1).ds("GDS").de("DSC").tryToSetContent("Motor cars"));
		assertEquals("Motor cars", shown(vd, "S.A.D.", item(vd, 1).ds("GDS").de("DSC")));

		// The combo is driven by its label; the field stores 2 for "Item values", as the next
		// assertion requires.
		Gui.run(() -> ((JComboBox<?>) facet(vd, "Valuation Note", sad.ds("VGS").de("WRK")).getComponent()).setSelectedItem("Item values"));
		assertEquals(2, sad.ds("VGS").de("WRK").getContent());
		Gui.run(() -> ((JCheckBox) facet(vd, "S.A.D.", sad.ds("TPT").de("CTF")).getComponent()).doClick());
		assertEquals(Boolean.TRUE, sad.ds("TPT").de("CTF").getContent());
		Gui.close(vd);
	}

	/**
	 * The choices of a historised facet come from reference tables; entry labels and list sizes
	 * are checked below.
	 */
	@Test
	void historisedCombosListTheirReferenceTables() {
		VisualDocument vd = Gui.open(DOC, "New", null);
		D_asysad sad = (D_asysad) vd.getDocument();
		ListModel<?> offices = ((VisualFacetHistorize) facet(vd, "S.A.D.", sad.ds("IDE").ds("CUO").de("COD"))).getChoices();
		assertEquals("CBN01 - Douala Port", ((HTModel.Entry) offices.getElementAt(0)).getLabel());
		ListModel<?> packages = ((VisualFacetHistorize) facet(vd, "S.A.D.", item(vd, 1).ds("PCK").ds("TYP").de("COD"))).getChoices();
		assertEquals(3, packages.getSize());
		ListModel<?> branches = ((VisualFacetHistorize) facet(vd, "S.A.D.", sad.ds("FIN").ds("BNK").de("BRA"))).getChoices();
		// Same ListModel object as before the bank is typed: its size moves from 3 to 1, so the
		// model filters live on the bank code rather than being a snapshot.
		assertEquals(3, branches.getSize(), "all branches while no bank is given");
		Gui.type(vd, sad.ds("FIN").ds("BNK").de("COD"), "SGC");
		assertEquals(1, branches.getSize(), "the branches of the bank");
		// Choosing the first entry of the declaration model combo fills the model code and, per
		// the next assertion, the procedure field too.
		Gui.run(() -> ((VisualFacetHistorize) facet(vd, "S.A.D.", sad.ds("IDE").ds("TYP").de("SAD"))).choose(
				((VisualFacetHistorize) facet(vd, "S.A.D.", sad.ds("IDE").ds("TYP").de("SAD"))).getChoices().getElementAt(0)));
		assertEquals("IM", sad.ds("IDE").ds("TYP").de("SAD").getContent());
		assertEquals("4", sad.ds("IDE").ds("TYP").de("PRC").getContent(), "the model's procedure fills box 1 too");
		Gui.close(vd);
	}

	@Test
	void anAddedItemGetsItsPageInTheSadAndValuationForms() {
		VisualDocument vd = Gui.open(DOC, "New", null);
		// After the event with id 1026 on the document, the test expects a second item with its
		// own page at index 1 in both forms.
		Gui.run(() -> vd.getDocument().fire(new KernelEvent(vd.getDocument(), 1026)));
		assertEquals(2, ((KNumberedSubDataSet) vd.getDocument().ds("ITM")).countDocuments());
		assertTrue(page(vd, "S.A.D.", 1) instanceof VP_Itm);
		assertSame(item(vd, 2), page(vd, "S.A.D.", 1).getAttachedDataSet());
		assertSame(item(vd, 2), page(vd, "Valuation Note", 1).getAttachedDataSet());
		Gui.type(vd, item(vd, 2).ds("GDS").de("DSC"), "Rice");
		assertEquals("Rice", item(vd, 2).ds("GDS").de("DSC").getContent());
		Gui.close(vd);
	}

	@Test
	void withThreeItemsPerPageAPageHoldsTheNextThreeItems() {
		// Set before Gui.open so the document reads it while opening; cleared in finally so later
		// tests get the default layout.
		System.setProperty(".AW.DecStd.3ItemsPerPage", "Y");
		try {
			VisualDocument vd = Gui.open(DOC, "New", null);
			Gui.run(() -> vd.getDocument().fire(new KernelEvent(vd.getDocument(), 1026)));
			// One 1026 event gives four items here, against two in the previous test: item 1 plus
			// a page of three.
			assertEquals(4, ((KNumberedSubDataSet) vd.getDocument().ds("ITM")).countDocuments());
			List<Integer> ranks = new ArrayList<>();
			for (Object row : java.util.Collections.list(page(vd, "S.A.D.", 1).getConnectedDocuments()))
				ranks.add(((so.kernel.core.KNumberedSubDocument) row).getRank());
			// The connected documents come as an enumeration with no asserted order, so ranks are
			// sorted before comparing to 2, 3, 4.
			ranks.sort(null);
			assertEquals(List.of(2, 3, 4), ranks);
			Gui.type(vd, item(vd, 3).ds("GDS").de("DSC"), "Rice");
			assertEquals("Rice", item(vd, 3).ds("GDS").de("DSC").getContent());
			Gui.close(vd);
		} finally {
			System.clearProperty(".AW.DecStd.3ItemsPerPage");
		}
	}

	@Test
	void listsOfTheDeclarationShowInTheirTables() {
		VisualDocument vd = Gui.open(DOC, "New", null);
		D_asysad sad = (D_asysad) vd.getDocument();
		// Lines are filled in the model in one Gui.run; the tables are then read to check they
		// follow.
		Gui.run(() -> {
			DataSet att = ((KNumberedSubDataSet) item(vd, 1).ds("ATD").ds("DOC")).at(1);
			att.de("COD").tryToSetContent("0007");
			att.de("REF").tryToSetContent("INV-2023-15");
			DataSet ctn = ((KNumberedSubDataSet) sad.ds("CTN")).at(1);
			ctn.de("IDT").tryToSetContent("MSCU1234565");
			ctn.ds("ITM").de("NBR").tryToSetContent(1);
		});
		JTable attached = Gui.edt(() -> Gui.find(vd.getForm("Att. Doc."), JTable.class, null));
		assertEquals(1, attached.getRowCount());
		// String.valueOf because the cell may hold a number; column 0 shows the item the attached
		// document belongs to.
		assertEquals("1", Gui.edt(() -> String.valueOf(attached.getValueAt(0, 0))), "the item the document is attached to");
		assertEquals("INV-2023-15", Gui.edt(() -> attached.getValueAt(0, 4)));
		JTable containers = table(vd, "Containers", "CTN");
		assertEquals("MSCU1234565", Gui.edt(() -> containers.getValueAt(0, 1)));
		// The container typed in lower case is stored upper case.
		Gui.type(vd, sad.ds("TEM").ds("CTN").de("IDT1"), "msku7654321");
		assertEquals("MSKU7654321", sad.ds("TEM").ds("CTN").de("IDT1").getContent());
		Gui.close(vd);
	}

	/** Types the keys of a home use (IM 4) declaration of a car, to be stored under the reference. */
	private static void typeImport(VisualDocument vd, D_asysad sad, String nbr) {
		Gui.type(vd, sad.ds("IDE").ds("CUO").de("COD"), "CBN01");
		Gui.type(vd, sad.ds("DEC").de("COD"), "D0001");
		Gui.type(vd, sad.ds("DEC").ds("REF").de("NBR"), nbr);
		Gui.type(vd, sad.ds("IDE").ds("REG").de("DAT"), "15/03/2023");
		Gui.type(vd, sad.ds("IDE").ds("TYP").de("SAD"), "IM");
		Gui.type(vd, sad.ds("IDE").ds("TYP").de("PRC"), "4");
		Gui.type(vd, item(vd, 1).ds("TAR").ds("HSC").de("NB1"), "87032319");
	}

	@Test
	void storedDeclarationOpensInViewWithTheFormsItsDataCallFor() {
		VisualDocument vd = Gui.open(DOC, "New", null);
		D_asysad sad = (D_asysad) vd.getDocument();
		// Reference that varies with the clock, so a run is unlikely to reuse the key of a
		// declaration stored by an earlier run.
		String nbr = "R" + System.nanoTime() % 1000000;
		typeImport(vd, sad, nbr);
		// One line in each of VEH, SUP, SEC and CTNLINE, so that View is expected to show the
		// forms those lists call for.
		Gui.run(() -> {
			((KNumberedSubDataSet) sad.ds("VEH")).at(1).de("CHA").tryToSetContent("JTDBR32E720123456");
			((KNumberedSubDataSet) sad.ds("VEH")).at(1).de("ITM").tryToSetContent(1);
			((KNumberedSubDataSet) item(vd, 1).ds("TAR").ds("SUP")).at(1).de("QTY").tryToSetContent(1);
			((KNumberedSubDataSet) sad.ds("SEC")).at(1).de("NAM").tryToSetContent("Documentary check");
			((KNumberedSubDataSet) sad.ds("CTNLINE")).at(1).de("IDT").tryToSetContent("MSCU1234565");
		});
		// The answer is queued before Store, and awaitAnswers waits after it; "Keep open" is the
		// choice offered after storing.
		Gui.answer("Keep open");
		Gui.press(vd, "Store");
		Gui.awaitAnswers();
		Gui.close(vd);

		VisualDocument view = Gui.open(DOC, "View", Gui.keys("DEC.REF.NBR", nbr));
		List<String> forms = shownForms(view);
		for (String f : new String[] { "Vehicle(s) information", "Invoice", "Scan. Doc.", "Selectivity control",
				"Container lines" })
			assertTrue(forms.contains(f), f + " in " + forms);
		assertEquals("87032319", shown(view, "S.A.D.", item(view, 1).ds("TAR").ds("HSC").de("NB1")));
		assertEquals("MSCU1234565", shown(view, "Container lines", ((KNumberedSubDataSet) view.getDocument().ds("CTNLINE")).getDocument(1).de("IDT")));
		assertFalse(view.getDocument().ds("IDE").ds("CUO").de("COD").isEnabled());
		VisualPage sadPage = page(view, "S.A.D.", 0);
		// A MOUSE_CLICKED event with click count 2; afterwards the declaration must be gone from
		// the host's open documents, so it is not closed again.
		Gui.run(() -> sadPage.dispatchEvent(new java.awt.event.MouseEvent(sadPage, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
		assertFalse(so.kernel.client.DocumentHost.get().openDocuments().contains(view), "a double click closes a declaration in View");

		VisualDocument compare = Gui.open(DOC, "View and compare versions", Gui.keys("DEC.REF.NBR", nbr));
		assertTrue(shownForms(compare).contains("Compare versions"));
		Gui.close(compare);
	}

	/** Types a loading list line of item 1 on vehicle LT-1234: the container, 10 packages of 2500 kg. */
	private static void typeLoadingLine(VisualDocument vd, DataSet ldl, String container) {
		Gui.type(vd, ldl.ds("ITM").de("NBR"), "1");
		Gui.type(vd, ldl.ds("TPT").de("NBR"), "LT-1234");
		Gui.type(vd, ldl.ds("CTN").de("NBR"), container);
		Gui.type(vd, ldl.ds("PCK").de("NBR"), "10");
		Gui.type(vd, ldl.ds("GDS").de("WGT"), "2500");
	}

	@Test
	void loadingListLinesAreCheckedBeforeTheyAreAdded() {
		VisualDocument vd = Gui.open(DOC, "New", null);
		DataSet ldl = vd.getDocument().ds("LDL");
		Gui.select(vd, "Loading List");
		// The first container number differs from the accepted one only in its last character, and
		// the refusal names 3 as the expected value.
		typeLoadingLine(vd, ldl, "CSQU3054384");
		// The add button is found once and reused for every attempt below.
		javax.swing.AbstractButton add = Gui.edt(() -> Gui.find(vd.getForm("Loading List"), so.swing.KButton.class, "New"));
		Gui.answer("OK");
		Gui.run(add::doClick);
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("expected 3"), Gui.lastShown());
		Gui.type(vd, ldl.ds("CTN").de("NBR"), "CSQU3054383");
		Gui.run(add::doClick);
		assertEquals(1, ((KNumberedSubDataSet) ldl).countDocuments());
		assertEquals("LT-1234", ((KNumberedSubDataSet) ldl).getDocument(1).ds("TPT").de("NBR").getContent());

		// Each row holds the item, vehicle, container and the reason used as the failure message;
		// every attempt must leave the list at its one line.
		for (String[] wrong : new String[][] { { "2", "LT-1234", "", "no item 2" }, { "1", "LT-9999", "", "a second vehicle" },
				{ "1", "LT-1234", "CSQU3054383", "the same line again" }, { "1", "LT-1234", "CSQ3054383", "a bad container number" } }) {
			Gui.type(vd, ldl.ds("ITM").de("NBR"), wrong[0]);
			Gui.type(vd, ldl.ds("TPT").de("NBR"), wrong[1]);
			Gui.type(vd, ldl.ds("CTN").de("NBR"), wrong[2]);
			Gui.type(vd, ldl.ds("PCK").de("NBR"), "1");
			Gui.type(vd, ldl.ds("GDS").de("WGT"), "1");
			Gui.answer("OK");
			Gui.run(add::doClick);
			Gui.awaitAnswers();
			assertEquals(1, ((KNumberedSubDataSet) ldl).countDocuments(), wrong[3]);
		}
		Gui.close(vd);
	}

	@Test
	void anUpdatedLoadingListLineTakesTheNewValues() {
		VisualDocument vd = Gui.open(DOC, "New", null);
		KNumberedSubDataSet ldl = (KNumberedSubDataSet) vd.getDocument().ds("LDL");
		Gui.select(vd, "Loading List");
		typeLoadingLine(vd, ldl, "CSQU3054383");
		javax.swing.AbstractButton add = Gui.edt(() -> Gui.find(vd.getForm("Loading List"), so.swing.KButton.class, "New"));
		Gui.run(add::doClick);
		assertEquals(1, ldl.countDocuments());

		JTable lines = Gui.edt(() -> Gui.find(vd.getForm("Loading List"), JTable.class, null));
		Gui.run(() -> lines.setRowSelectionInterval(0, 0));
		// A MOUSE_RELEASED with popup trigger true and BUTTON3 opens the table's context menu on
		// the selected row.
		Gui.run(() -> lines.dispatchEvent(new MouseEvent(lines, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3)));
		Gui.settle();
		// The first element of the menu selection path is the popup that just opened, searched for
		// its "Update" item.
		JMenuItem update = Gui.edt(() -> Gui.find((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0], JMenuItem.class, "Update"));
		Gui.run(update::doClick);
		assertEquals("CSQU3054383", ldl.ds("CTN").de("NBR").getContent(), "the line is back in the fields");
		Gui.type(vd, ldl.ds("GDS").de("WGT"), "3000");
		// The number of dialogs shown so far; an unchanged count after the add proves the update
		// was not refused.
		int dialogs = Gui.shown.size();
		Gui.run(add::doClick);
		Gui.settle();
		assertEquals(dialogs, Gui.shown.size(), "no refusal: " + Gui.lastShown());
		assertEquals(1, ldl.countDocuments());
		// compareTo ignores scale, so a weight stored as 3000.00 still passes.
		assertEquals(0, new BigDecimal("3000").compareTo(new BigDecimal(ldl.getDocument(1).ds("GDS").de("WGT").getString())));
		Gui.close(vd);
	}

	@Test
	void aStoredDeclarationNotCallingForALoadingListOpensWithoutItsLines() {
		VisualDocument vd = Gui.open(DOC, "New", null);
		D_asysad sad = (D_asysad) vd.getDocument();
		String nbr = "L" + System.nanoTime() % 1000000;
		typeImport(vd, sad, nbr);
		DataSet ldl = sad.ds("LDL");
		javax.swing.AbstractButton add = Gui.edt(() -> Gui.find(vd.getForm("Loading List"), so.swing.KButton.class, "New"));
		for (String ctn : new String[] { "CSQU3054383", "MSCU1234566", "MSKU7654328" }) {
			typeLoadingLine(vd, ldl, ctn);
			Gui.run(add::doClick);
		}
		// The three lines are present before storing, so the empty list after reopening is the
		// stored declaration's doing, not a failed add.
		assertEquals(3, ((KNumberedSubDataSet) ldl).countDocuments());
		Gui.answer("Keep open");
		Gui.press(vd, "Store");
		Gui.awaitAnswers();
		Gui.close(vd);

		VisualDocument view = Gui.open(DOC, "View", Gui.keys("DEC.REF.NBR", nbr));
		assertEquals(0, ((KNumberedSubDataSet) view.getDocument().ds("LDL")).countDocuments());
		Gui.close(view);
	}

	@Test
	void importingAFileThatIsNoDeclarationFailsAndKeepsTheOffice() throws Exception {
		VisualDocument vd = Gui.open(DOC, "New", null);
		DataField office = vd.getDocument().ds("IDE").ds("CUO").de("COD");
		Gui.type(vd, office, "CBN01");
		// A well-formed XML file that is not a declaration; deleteOnExit removes it after the JVM
		// ends.
		File xml = File.createTempFile("books", ".xml");
		xml.deleteOnExit();
		Files.writeString(xml.toPath(), "<catalog><book><title>Customs</title></book></catalog>");
		// The file is chosen before the button that opens the chooser is pressed.
		Gui.chooseFile(xml);
		Gui.answer("OK");
		Gui.press(vd, "Import XML");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().startsWith("Import failed"), Gui.lastShown());
		// The failed import must leave the office typed before it untouched.
		assertEquals("CBN01", office.getContent());
		Gui.close(vd);
	}

	@Test
	void theTariffOfferedForACommodityCodeFillsIt() {
		VisualDocument vd = Gui.open(DOC, "New", null);
		DataSet hsc = item(vd, 1).ds("TAR").ds("HSC");
		Gui.type(vd, hsc.de("NB1"), "8703");
		Gui.answer("OK");
		// Event id 130 on the four-digit code; the queued OK accepts what is offered, which per
		// the assertions is the full code with "000" in NB2.
		Gui.run(() -> hsc.de("NB1").fire(new KernelEvent(hsc.de("NB1"), 130)));
		Gui.awaitAnswers();
		assertEquals("87032319", hsc.de("NB1").getContent());
		assertEquals("000", hsc.de("NB2").getContent());
		Gui.close(vd);
	}
}
