/*
 * Drives the declaration form through testsupport.Gui to check how items are valued, taxed and
 * verified, and how declarations move through XML and XLS files. Each test builds an import
 * declaration with declaration(), which types the general procedure and item 1's fields. It then
 * sets further fields, presses buttons such as Verify, Tariff or an import or export action, and
 * reads results back from the data tree or the displayed text. A Gui.answer must be queued before
 * any press that opens a dialog, and Gui.awaitAnswers waits for that dialog, after which
 * Gui.lastShown holds its text. Every test closes its documents at the end.
 */
package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

import so.kernel.client.VisualDocument;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.VisualFacet;
import so.swing.KButton;
import testsupport.Gui;

/** The declaration's taxation, tariff, valuation and XML/XLS import-export, as DC_asysad joins them. */
class TaxationTest {

	/**
	 * Document class name that Gui.open loads in every test here.
	 */
	private static final String DOC = "un.broker.asysad.D_asysad";

	/**
	 * Item at the given rank in the ITM list, numbered as the form numbers items, so item 1 is the
	 * first.
	 */
	private static DataSet item(VisualDocument vd, int rank) {
		return ((KNumberedSubDataSet) vd.getDocument().ds("ITM")).at(rank);
	}

	/**
	 * Row at the given rank of any numbered sub-list, such as supplementary units or tax lines.
	 */
	private static DataSet row(DataSet list, int rank) {
		return ((KNumberedSubDataSet) list).at(rank);
	}

	/**
	 * Field of one tax line: the item is chosen by itm and the line by its rank in TAX.LIN, so
	 * tax(vd, 1, 3, "COD") is item 1's third tax code.
	 */
	private static DataField tax(VisualDocument vd, int itm, int line, String field) {
		return row(item(vd, itm).ds("TAX").ds("LIN"), line).de(field);
	}

	/**
	 * Opens a new declaration of type IM with general procedure prc, then types (path, value)
	 * pairs into item 1, where each path is relative to the item, for example normal.TAR.HSC.NB1.
	 * The array is read in pairs, so it must have an even length.
	 */
	private static VisualDocument declaration(String prc, String... itemValues) {
		VisualDocument vd = Gui.open(DOC, "New", null);
		DataSet sad = vd.getDocument();
		Gui.type(vd, sad.ds("IDE").ds("TYP").de("SAD"), "IM");
		Gui.type(vd, sad.ds("IDE").ds("TYP").de("PRC"), prc);
		for (int i = 0; i < itemValues.length; i += 2)
			Gui.type(vd, (DataField) item(vd, 1).getData(itemValues[i]), itemValues[i + 1]);
		return vd;
	}

	/** Chooses the valuation's working mode in its list. */
	private static void workingMode(VisualDocument vd, String mode) {
		// Runs on the event thread, finds the facet bound to VGS.WRK on the first page of the
		// valuation note, and selects the mode by its label in that combo box.
		Gui.run(() -> {
			for (VisualFacet f : vd.getForm("Valuation Note").getVisualPageAt(0).getVisualFacets())
				if (f.getData() == vd.getDocument().ds("VGS").de("WRK"))
					((JComboBox<?>) f.getComponent()).setSelectedItem(mode);
		});
	}

	/** A new item, as the form adds one (its add event). */
	private static void addItem(VisualDocument vd) {
		Gui.run(() -> vd.getDocument().fire(new KernelEvent(vd.getDocument(), 1026)));
	}

	/**
	 * An empty returned list means verification passed with no message.
	 */
	private static List<String> verify(VisualDocument vd) {
		Gui.press(vd, "Verify");
		return messages(vd);
	}

	private static List<String> messages(VisualDocument vd) {
		return vd.getDocument().getMessageContainer().getTexts();
	}

	/**
	 * Passes if each part is a substring of some message; the order of messages and any extra
	 * messages are not checked.
	 */
	private static void assertShown(List<String> messages, String... parts) {
		for (String p : parts)
			assertTrue(messages.stream().anyMatch(m -> m.contains(p)), p + " in " + messages);
	}

	@Test
	void verifyTaxesTheItemAndFillsTheAssessmentNotice() {
		// Item 1 gets commodity 87032319, specification NEW and extended procedure 4000 under
		// general procedure 4.
		VisualDocument vd = declaration("4", "normal.TAR.HSC.NB1", "87032319", "normal.TAR.HSC.NB5", "NEW", "normal.TAR.PRC.EXT", "4000");
		// In this mode the item's own invoice amount is the base of its value.
		workingMode(vd, "Item values");
		DataSet vit = item(vd, 1).ds("VIT");
		Gui.type(vd, vit.ds("INV").ds("AMT").de("FCX"), "10000");
		Gui.type(vd, vit.ds("INV").ds("CUR").de("COD"), "EUR");
		Gui.type(vd, row(item(vd, 1).ds("TAR").ds("SUP"), 1).de("QTY"), "1");
		// Verify must leave no message before any computed field is read.
		assertEquals(List.of(), verify(vd));

		// The EUR rate comes back as 655.957, so CIF = 10000 × 655.957 = 6559570.00.
		assertEquals(new BigDecimal("655.957"), vit.ds("INV").ds("CUR").de("RAT").getContent());
		assertEquals(new BigDecimal("6559570.00"), vit.de("CIF").getContent());
		assertEquals("NMB", row(item(vd, 1).ds("TAR").ds("SUP"), 1).de("COD").getContent(), "box 41 from the tariff");
		// Expected tax lines in order, and the amounts agree with these rates. CUD is 30% of CIF
		// (1967871.00), and EXC is 25% of CIF plus CUD (8527441.00 × 0.25). VAT is 19.25% of CIF
		// plus CUD plus EXC (10659301.25 × 0.1925 = 2051915.49). STF, CAC and OHA are 1%, 0.4% and
		// 0.05% of CIF, the last rounded up from 3279.785.
		String[][] lines = { { "CUD", "1967871.00" }, { "EXC", "2131860.25" }, { "VAT", "2051915.49" }, { "STF", "65595.70" },
				{ "CAC", "26238.28" }, { "OHA", "3279.79" } };
		// Each of the six lines also carries mode of payment 1.
		for (int j = 0; j < lines.length; j++) {
			assertEquals(lines[j][0], tax(vd, 1, j + 1, "COD").getContent());
			assertEquals(new BigDecimal(lines[j][1]), tax(vd, 1, j + 1, "AMT").getContent());
			assertEquals("1", tax(vd, 1, j + 1, "MOP").getContent());
		}
		assertNull(tax(vd, 1, 7, "COD").getContent(), "the used vehicles' lines do not apply");
		// Item total is the sum of the six line amounts: 6246760.51.
		assertEquals(new BigDecimal("6246760.51"), item(vd, 1).ds("TAX").de("AMT").getContent());
		// The display uses thousands separators and two decimals.
		assertEquals("1,967,871.00", Gui.text(vd, tax(vd, 1, 1, "AMT")));

		DataSet sad = vd.getDocument();
		// The third item tax of the assessment notice is VAT, matching the item's third tax line,
		// with its description filled in.
		DataSet itx = row(sad.ds("AST").ds("ITX"), 3);
		assertEquals("VAT", itx.de("COD").getContent());
		assertEquals("Value added tax", itx.de("DSC").getContent());
		assertEquals("FEE", row(sad.ds("GTX").ds("GLT"), 1).de("COD").getContent());
		assertEquals("10,000.00", Gui.text(vd, sad.ds("FIN").ds("AMT").de("FEE")));
		// Amount to be paid = item taxes 6246760.51 + fee 10000.00 = 6256760.51; DTY displays the
		// same figure.
		assertEquals(new BigDecimal("6256760.51"), sad.ds("FIN").ds("AMT").de("TBP").getContent());
		assertEquals("6,256,760.51", Gui.text(vd, sad.ds("FIN").ds("AMT").de("DTY")));
		Gui.close(vd);
	}

	@Test
	void anItemWithMoreThanEightTaxesShowsThemAllOnItsViewButton() {
		// Specification USD brings in further tax lines, nine in all, with RDF as the ninth.
		VisualDocument vd = declaration("4", "normal.TAR.HSC.NB1", "87032319", "normal.TAR.HSC.NB5", "USD");
		workingMode(vd, "Item values");
		Gui.type(vd, item(vd, 1).ds("VIT").ds("INV").ds("AMT").de("FCX"), "10000");
		Gui.type(vd, item(vd, 1).ds("VIT").ds("INV").ds("CUR").de("COD"), "EUR");
		Gui.type(vd, row(item(vd, 1).ds("TAR").ds("SUP"), 1).de("QTY"), "1");
		assertEquals(List.of(), verify(vd));
		assertEquals("RDF", tax(vd, 1, 9, "COD").getContent());
		// The button is found by its label on the S.A.D. form and must be visible once an item has
		// more than eight taxes.
		AbstractButton view = Gui.edt(() -> Gui.find(vd.getForm("S.A.D."), KButton.class, "Tax Exemption Details"));
		assertTrue(Gui.edt(view::isVisible), "shown past eight taxes");
		// The OK answer is queued before the click so the dialog listing all nine taxes and their
		// total can be closed.
		Gui.answer("OK");
		Gui.run(view::doClick);
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("Taxes of item 1: 9 taxes, Total 7,299,546.41"), Gui.lastShown());
		Gui.close(vd);
	}

	@Test
	void theTariffButtonShowsTheItemsTariffAndAnUnknownCodeIsRefused() {
		// For a known code, the tariff dialog gives the description, the unit and each tax rule.
		VisualDocument vd = declaration("4", "normal.TAR.HSC.NB1", "85171200");
		Gui.answer("OK");
		Gui.press(vd, "Tariff");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("85171200 - Mobile telephones, unit NMB"), Gui.lastShown());
		assertTrue(Gui.lastShown().contains("VAT  19.25% of the value with the taxes before"), Gui.lastShown());
		// After the lookup, the name of item 1's first supplementary unit reads Number.
		assertEquals("Number", row(item(vd, 1).ds("TAR").ds("SUP"), 1).de("NAM").getContent());

		// For an unknown code, the dialog says it is not in the tariff and Verify refuses it.
		Gui.type(vd, item(vd, 1).ds("TAR").ds("HSC").de("NB1"), "99999999");
		Gui.answer("OK");
		Gui.press(vd, "Tariff");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("99999999 - not in the tariff"), Gui.lastShown());
		assertShown(verify(vd), "Commodity code not in the tariff: 99999999");
		Gui.close(vd);
	}

	@Test
	void aSuspendedProcedureSuspendsTheTaxesAndNeedsItsAuthorisationAndWarehouse() {
		// General procedure 7; typing extended procedure 7100 raises the box 44 message at once,
		// without waiting for Verify.
		VisualDocument vd = declaration("7", "normal.TAR.HSC.NB1", "87032319", "normal.TAR.HSC.NB5", "NEW");
		DataSet sad = vd.getDocument();
		DataSet itm = item(vd, 1);
		Gui.type(vd, itm.ds("TAR").ds("PRC").de("EXT"), "7100");
		assertShown(messages(vd), "The authorisation reference (box 44) is required for the procedure 7100");
		// Once the authorisation reference is given, the item's mode of payment reads 4 and the
		// warehouse time reads 365.
		Gui.type(vd, itm.ds("TXT").de("RSV"), "WA-2023-11");
		assertEquals("4", itm.ds("TAX").de("MOP").getContent());
		assertEquals(365, sad.ds("WHS").de("TIM").getContent());
		// Verify still refuses while the warehouse code is missing; with W001 it passes.
		assertShown(verify(vd), "The warehouse (box 49) is required for the procedure 7100");
		Gui.type(vd, sad.ds("WHS").de("COD"), "W001");
		assertEquals(List.of(), verify(vd));
		assertEquals("4", tax(vd, 1, 1, "MOP").getContent());
		// Only the 10000 fee is payable, because the suspended taxes add nothing.
		assertEquals(new BigDecimal("10000"), sad.ds("FIN").ds("AMT").de("TBP").getContent(), "the suspended taxes are not paid");
		Gui.close(vd);
	}

	@Test
	void verifyRefusesWhatTheTariffProceduresLicencesAndDocumentsDoNotAllow() {
		VisualDocument vd = declaration("4", "normal.TAR.HSC.NB1", "87032319", "normal.TAR.PRC.EXT", "4000");
		DataSet sad = vd.getDocument();
		// This consignee has no agreement for national procedure 210 on this commodity, and the
		// message appears on typing, not only on Verify.
		Gui.type(vd, sad.ds("CMP").ds("CON").de("COD"), "M098765432109B");
		Gui.type(vd, item(vd, 1).ds("TAR").ds("PRC").de("NAT"), "210");
		assertShown(messages(vd), "No agreement of the company for the national procedure 210: M098765432109B / 87032319 (item 1)");
		Gui.type(vd, item(vd, 1).ds("TAR").ds("QTA").de("COD"), "Q001");
		assertShown(messages(vd), "The tariff quota does not cover the commodity: Q001 / 87032319 (item 1)");
		// Adds items 2 to 4. Each row of items gives a commodity, a specification, an extended
		// procedure and a national procedure.
		for (int i = 2; i <= 4; i++)
			addItem(vd);
		String[][] items = { { "85171200", "USD", "7100", "" }, { "10063000", "", "4000", "" }, { "87032319", "", "4000", "101" } };
		for (int i = 0; i < items.length; i++) {
			DataSet itm = item(vd, i + 2);
			Gui.type(vd, itm.ds("TAR").ds("HSC").de("NB1"), items[i][0]);
			Gui.type(vd, itm.ds("TAR").ds("HSC").de("NB5"), items[i][1]);
			Gui.type(vd, itm.ds("TAR").ds("PRC").de("EXT"), items[i][2]);
			Gui.type(vd, itm.ds("TAR").ds("PRC").de("NAT"), items[i][3]);
		}
		// Each refusal names its item: item 2 has a wrong specification, a procedure mismatch and
		// a licence requirement; item 3 lacks a document; item 4 lacks an exemption document.
		assertShown(verify(vd), "Tariff specification code not valid for the commodity: USD / 85171200 (item 2)",
				"The extended procedure does not belong to the general procedure: 7100 / 4 (item 2)",
				"An import licence is required for the commodity 85171200 (item 2)",
				"This document must be attached to the item: 0301 Phytosanitary certificate (item 3)",
				"An exemption document must be attached to the item for the procedure 4000 101 (item 4)");

		// Two licence codes are tried in turn on item 2: one unknown or expired, and one valid but
		// belonging to another consignee.
		DataSet lic = item(vd, 2).ds("LIC");
		for (String[] l : new String[][] { { "IL2020007", "Unknown or expired import licence: IL2020007" },
				{ "IL2023001", "The import licence is not the consignee's: IL2023001" } }) {
			Gui.type(vd, lic.de("COD"), l[0]);
			assertShown(verify(vd), l[1]);
		}
		// Changing the consignee makes IL2023001 theirs. Items 2 and 3 then claim 400 + 200 = 600
		// against it, above the 500 it allows, and item 3's commodity is not covered.
		Gui.type(vd, sad.ds("CMP").ds("CON").de("COD"), "M012345678901A");
		Gui.type(vd, lic.ds("AMT").de("QTY"), "400");
		Gui.type(vd, item(vd, 3).ds("LIC").de("COD"), "IL2023001");
		Gui.type(vd, item(vd, 3).ds("LIC").ds("AMT").de("QTY"), "200");
		assertShown(verify(vd), "The import licence does not cover the commodity: IL2023001 / 10063000 (item 3)",
				"The items together exceed the import licence: IL2023001 0 / 20000000, 600 / 500");
		Gui.close(vd);
	}

	@Test
	void afterALanguageChangeVerifyReportsAMissingImportLicenceOnce() {
		// The language is switched to French and back before the first Verify, and the licence
		// message must then be counted exactly once.
		VisualDocument vd = declaration("4", "normal.TAR.HSC.NB1", "85171200", "normal.TAR.PRC.EXT", "4000");
		Gui.language("French");
		Gui.language("English");
		List<String> messages = verify(vd);
		assertEquals(1, messages.stream().filter(m -> m.contains("An import licence is required for the commodity 85171200 (item 1)")).count(),
				messages.toString());
		Gui.close(vd);
	}

	@Test
	void theValuationNoteSharesTheGlobalValuesAndConvertsTheCurrencies() {
		// Item 1 has a gross mass of 300 and item 2, with the same commodity, has 100, so the
		// total is 400.
		VisualDocument vd = declaration("4", "normal.TAR.HSC.NB1", "87032319", "normal.VIT.WGT.GRS", "300");
		DataSet sad = vd.getDocument();
		addItem(vd);
		Gui.type(vd, item(vd, 2).ds("TAR").ds("HSC").de("NB1"), "87032319");
		Gui.type(vd, item(vd, 2).ds("VIT").ds("WGT").de("GRS"), "100");
		DataSet vgs = sad.ds("VGS");
		// Global invoice of 2000 USD and freight of 100 GBP. GBP has no rate, and in the mode in
		// force the items have no price to share the global values by.
		Gui.type(vd, vgs.ds("INV").ds("AMT").de("FCX"), "2000");
		Gui.type(vd, vgs.ds("INV").ds("CUR").de("COD"), "USD");
		Gui.type(vd, vgs.ds("EFR").ds("AMT").de("FCX"), "100");
		Gui.type(vd, vgs.ds("EFR").ds("CUR").de("COD"), "GBP");
		assertShown(verify(vd), "No exchange rate for the currency 'GBP'", "No item price to share the global values by");

		Gui.type(vd, vgs.ds("EFR").ds("CUR").de("COD"), "EUR");
		// Sharing by weight gives item 1 300/400 = 3/4 of each global amount.
		workingMode(vd, "Global values, shared by weight");
		assertEquals(List.of(), verify(vd));
		// 2000 USD are converted to 1200000.00, and item 1 gets 3/4 of that, 900000.00.
		assertEquals(new BigDecimal("1200000.00"), vgs.ds("INV").ds("AMT").de("NMU").getContent());
		assertEquals("1,200,000.00", Gui.text(vd, vgs.ds("INV").ds("AMT").de("NMU")));
		DataSet vit = item(vd, 1).ds("VIT");
		assertEquals(new BigDecimal("900000.00"), vit.ds("INV").ds("AMT").de("NMU").getContent(), "3/4 by gross mass");
		// Freight of 100 EUR = 65595.70; 3/4 of that is 49196.775, rounded to 49196.78, so CIF =
		// 900000.00 + 49196.78.
		assertEquals(new BigDecimal("49196.78"), vit.ds("EFR").ds("AMT").de("NMU").getContent());
		assertEquals(new BigDecimal("949196.78"), vit.de("CIF").getContent());
		assertEquals(vit.de("CIF").getContent(), vit.de("STV").getContent());
		// The item's VDT string begins with its freight share.
		assertEquals("49,196.78+0+0+0-0", item(vd, 1).ds("TAR").de("VDT").getContent());
		// The global CIF is the sum of the rounded item CIFs. Item 2 gets 300000.00 + 16398.93
		// (16398.925 rounded), and 949196.78 + 316398.93 = 1265595.71, one cent above 1200000.00 +
		// 65595.70.
		assertEquals(new BigDecimal("1265595.71"), vgs.de("CIF").getContent());
		// 949196.78 × 0.30 = 284759.034, rounded to 284759.03.
		assertEquals(new BigDecimal("284759.03"), tax(vd, 1, 1, "AMT").getContent(), "30% duty on the item's share");
		Gui.close(vd);
	}

	@Test
	void verifyCountsTheItemsPackagesAndFormsAndRefusesEmptyItems() {
		// Item 1 has 5 packages, item 2 gets 7, and item 3 is left empty, which Verify refuses.
		VisualDocument vd = declaration("4", "normal.TAR.HSC.NB1", "85171200", "normal.PCK.NBR", "5");
		DataSet sad = vd.getDocument();
		addItem(vd);
		Gui.type(vd, item(vd, 2).ds("PCK").de("NBR"), "7");
		addItem(vd);
		assertShown(verify(vd), "Empty item: fill it or delete it (item 3)");
		DataSet pty = sad.ds("PTY");
		// The counts still take in the empty item: 3 items and 5 + 7 = 12 packages.
		assertEquals(3, pty.ds("NBR").de("ITM").getContent());
		assertEquals(12, pty.ds("NBR").de("PCK").getContent());
		assertEquals(2, pty.ds("FRM").de("TOT").getContent());
		assertEquals("3", Gui.text(vd, pty.ds("NBR").de("ITM")));
		// Overwriting the package total with 10 makes Verify report it against the 12 counted from
		// the items.
		Gui.type(vd, pty.ds("NBR").de("PCK"), "10");
		assertShown(verify(vd), "The total packages differ from the items' packages: 10 / 12");
		Gui.close(vd);
	}

	@Test
	void anExportedDeclarationImportsAsANewOneWithItsProceduresCarriedOut() throws Exception {
		// Suspended procedure 7100 with an authorisation reference and a description; the invoice
		// of 8000 is typed next.
		VisualDocument vd = declaration("7", "normal.TAR.HSC.NB1", "87032319", "normal.TAR.PRC.EXT", "7100", "normal.TXT.RSV", "WA-1",
				"normal.GDS.DSC", "Motor cars");
		Gui.type(vd, item(vd, 1).ds("VIT").ds("INV").ds("AMT").de("FCX"), "8000");
		// The registration number is set directly, so the export carries one that the import must
		// drop.
		Gui.run(() -> vd.getDocument().ds("IDE").ds("REG").de("NBR").tryToSetContent("1201"));
		Gui.answer("OK");
		Gui.press(vd, "Export XML to the print directory");
		Gui.awaitAnswers();
		// The dialog text is "Exported to " followed by the file path.
		File xml = new File(Gui.lastShown().substring("Exported to ".length()).trim());
		// The file as a declarant's system prepares it: no mode of payment
		Files.writeString(xml.toPath(), Files.readString(xml.toPath()).replace("<MOP>4</MOP>", ""));
		Gui.close(vd);

		// A fresh document imports the file chosen through Gui.chooseFile.
		VisualDocument imported = Gui.open(DOC, "New", null);
		DataSet sad = imported.getDocument();
		Gui.chooseFile(xml);
		Gui.press(imported, "Import XML");
		Gui.awaitAnswers();
		DataSet itm = item(imported, 1);
		assertEquals("Motor cars", itm.ds("GDS").de("DSC").getContent());
		assertEquals("Motor cars", Gui.text(imported, itm.ds("GDS").de("DSC")));
		assertEquals(new BigDecimal("8000"), itm.ds("VIT").ds("INV").ds("AMT").de("FCX").getContent());
		// The imported declaration is new, so it has no registration number, and it is valued item
		// by item.
		assertNull(sad.ds("IDE").ds("REG").de("NBR").getContent(), "a new declaration");
		assertEquals(2, sad.ds("VGS").de("WRK").getContent(), "valued item by item");
		// The file no longer holds a mode of payment, yet it reads 4 again, worked out from the
		// suspended procedure.
		assertEquals("4", itm.ds("TAX").de("MOP").getContent(), "the suspended procedure carried out");

		Gui.answer("OK");
		Gui.press(imported, "Export and keep saving");
		Gui.awaitAnswers();
		// This dialog has further lines after the path, so the path ends at the first newline.
		File kept = new File(Gui.lastShown().substring("Exported to ".length(), Gui.lastShown().indexOf('\n')).trim());
		// The description is changed after the export, and closing must write it into the same
		// file.
		Gui.type(imported, itm.ds("GDS").de("DSC"), "Used motor cars");
		Gui.close(imported);
		assertTrue(Files.readString(kept.toPath()).contains("Used motor cars"), "saved again on closing");
	}

	@Test
	void itemsImportFromAnExcelSheet() throws Exception {
		// The temporary sheet has a header row of item field paths. TAR.SUP.1.QTY names the
		// quantity of the first supplementary row, and GDS.COLOUR matches no field. The rice row's
		// package count "many" is not a number.
		File xls = File.createTempFile("items", ".xls");
		try (HSSFWorkbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls)) {
			Sheet sheet = book.createSheet();
			String[][] cells = { { "TAR.HSC.NB1", "GDS.DSC", "PCK.NBR", "TAR.SUP.1.QTY", "GDS.COLOUR" },
					{ "85171200", "Mobile telephones", "20", "400", "black" }, { "10063000", "Rice", "many", "", "" } };
			// Every cell is written as a string, so numbers arrive as text.
			for (int r = 0; r < cells.length; r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < cells[r].length; c++)
					row.createCell(c).setCellValue(cells[r][c]);
			}
			book.write(out);
		}
		VisualDocument vd = Gui.open(DOC, "New", null);
		Gui.chooseFile(xls);
		Gui.answer("OK");
		Gui.press(vd, "Import XLS");
		Gui.awaitAnswers();
		// Both data rows become items although row 3 has a refused value. Rows are counted from 1
		// with the header as row 1, and the summary lists the unknown column and the refused cell.
		assertEquals("2 items imported\nUnknown column: GDS.COLOUR\nRow 3, PCK.NBR: value refused many", Gui.lastShown().trim());
		assertEquals("Mobile telephones", item(vd, 1).ds("GDS").de("DSC").getContent());
		// The text "20" arrives as the integer 20, and "400" as the quantity 400.
		assertEquals(20, item(vd, 1).ds("PCK").de("NBR").getContent());
		assertEquals(new BigDecimal("400"), row(item(vd, 1).ds("TAR").ds("SUP"), 1).de("QTY").getContent());
		assertEquals("Rice", Gui.text(vd, item(vd, 2).ds("GDS").de("DSC")));
		Gui.close(vd);
	}
}
