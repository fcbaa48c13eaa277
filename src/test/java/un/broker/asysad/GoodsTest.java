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

	private static final String DOC = "un.broker.asysad.D_asysad";

	private static KNumberedSubDataSet list(VisualDocument vd, String name) {
		return (KNumberedSubDataSet) vd.getDocument().ds(name);
	}

	private static DataSet item(VisualDocument vd, int rank) {
		return list(vd, "ITM").getDocument(rank);
	}

	/** Presses a button of a form's page, by its name or tool tip. */
	private static void click(VisualDocument vd, String form, String button) {
		AbstractButton b = Gui.edt(() -> Gui.find(vd.getForm(form), AbstractButton.class, button));
		Gui.run(b::doClick);
	}

	/** A new declaration at Douala of declarant D0001 on manifest 2024/58, item 1 on the waybill. */
	private static VisualDocument declaration(String waybill) {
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
		Gui.run(() -> {
			table.setRowSelectionInterval(row, row);
			java.awt.Rectangle r = table.getCellRect(row, 0, true);
			table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, java.awt.event.InputEvent.BUTTON3_DOWN_MASK,
					r.x + 2, r.y + 2, 1, true, java.awt.event.MouseEvent.BUTTON3));
		});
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
	void attachedDocumentsAreAddedWithTheirScanModifiedAndDeleted() {
		VisualDocument vd = declaration("MSC240310");
		DataSet tem = vd.getDocument().ds("TEM").ds("ATD");
		Gui.select(vd, "Att. Doc.");
		Gui.type(vd, tem.de("ITM"), "1");
		Gui.type(vd, tem.de("COD"), "0007");
		Gui.type(vd, tem.de("REF"), "INV-2023-15");
		Gui.type(vd, tem.de("DAT"), "10/03/2023");
		click(vd, "Att. Doc.", "New");
		KNumberedSubDataSet att = (KNumberedSubDataSet) item(vd, 1).ds("ATD").ds("DOC");
		assertEquals(1, att.countDocuments());
		assertEquals("101", att.getDocument(1).de("SCAN_EDOC").getString(""), "the declarant's scan of the invoice");

		Gui.run(() -> vd.getDocument().fire(new KernelEvent(att.getDocument(1), 3126)));
		assertEquals("INV-2023-15", tem.de("REF").getContent());
		Gui.type(vd, tem.de("REF"), "INV-2023-99");
		Gui.answer("No");
		click(vd, "Att. Doc.", "Refresh");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("Scan document not found"), "a scan another declaration uses: " + Gui.lastShown());
		assertEquals("INV-2023-15", att.getDocument(1).de("REF").getContent());
		Gui.run(() -> ((JComboBox<?>) Gui.find(vd.getForm("Att. Doc."), so.swing.KComboBox.class, null)).setSelectedItem("EXEMPTION"));
		click(vd, "Att. Doc.", "Refresh");
		assertEquals("INV-2023-99", att.getDocument(1).de("REF").getContent());
		assertEquals("EXEMPTION", att.getDocument(1).de("AUT").getContent());

		Gui.run(() -> vd.getDocument().fire(new KernelEvent(att.getDocument(1), 3125)));
		assertEquals(0, att.countDocuments());
		Gui.close(vd);
	}

	@Test
	void containersOfTheWaybillAreChosenWithTheirLinesUpdatedAndDeleted() {
		VisualDocument vd = declaration("MSC240310");
		DataSet typed = vd.getDocument().ds("TEM").ds("CTN");
		Gui.select(vd, "Containers");
		Gui.type(vd, typed.de("ITN"), "1");
		JComboBox<?> choice = Gui.edt(() -> ((un.broker.asysad.client.VP_Ctn) vd.getForm("Containers").getVisualPageAt(0)).getFld_CtnIdt2());
		assertTrue(Gui.edt(choice::isVisible), "the waybill's containers are offered");
		assertEquals(3, Gui.edt(choice::getItemCount));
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

		Gui.type(vd, typed.de("ITN"), "1");
		Gui.run(() -> choice.setSelectedItem("MSCU1234566"));
		Gui.answer("OK");
		click(vd, "Containers", "New");
		Gui.awaitAnswers();
		assertTrue(Gui.lastShown().contains("already declared"), Gui.lastShown());
		assertEquals(0, lines.getDocument(1).ds("REM").de("PKA").getContent(), "the container's packages are all declared");

		JTable table = Gui.edt(() -> Gui.find(vd.getForm("Containers"), JTable.class, null));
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
}
