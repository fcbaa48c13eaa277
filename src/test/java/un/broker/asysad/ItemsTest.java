package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import so.kernel.client.VisualDocument;
import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import testsupport.Gui;

/** Items, previous documents and write-off, versions, prints and progress of the declaration, as a user works them. */
class ItemsTest {

	private static final String DOC = "un.broker.asysad.D_asysad";

	private static KNumberedSubDataSet items(VisualDocument vd) {
		return (KNumberedSubDataSet) vd.getDocument().ds("ITM");
	}

	private static DataSet item(VisualDocument vd, int rank) {
		return items(vd).getDocument(rank);
	}

	private static VisualForm form(VisualDocument vd, String name) {
		return Gui.edt(() -> vd.getForm(name));
	}

	@Test
	void itemsAreAddedScrolledAndDeleted() {
		VisualDocument vd = Gui.open(DOC, "New", null);
		Gui.press(vd, "Add item");
		Gui.press(vd, "Add item");
		assertEquals(3, items(vd).countDocuments());
		VisualForm sad = form(vd, "S.A.D.");
		assertEquals(2, (int) Gui.edt(sad::getSelectedIndexAtTabbedPane), "the new item's page is shown");
		Gui.type(vd, item(vd, 2).ds("GDS").de("DSC"), "Rice");
		Gui.type(vd, item(vd, 3).ds("GDS").de("DSC"), "Sugar");
		Gui.press(vd, "Next item");
		assertEquals(0, (int) Gui.edt(sad::getSelectedIndexAtTabbedPane), "after the last item, the first");
		Gui.press(vd, "Next item");
		Gui.answer("Yes");
		Gui.press(vd, "Delete item");
		Gui.awaitAnswers();
		assertEquals(2, items(vd).countDocuments());
		assertEquals("Sugar", item(vd, 2).ds("GDS").de("DSC").getContent(), "item 3 became item 2");
		assertSame(item(vd, 2), Gui.edt(() -> sad.getVisualPageAt(1).getConnectedDocuments().nextElement()));
		VisualForm valuation = form(vd, "Valuation Note");
		assertEquals(2, (int) Gui.edt(valuation::getVisualPageCount));
		Gui.close(vd);
	}
}
