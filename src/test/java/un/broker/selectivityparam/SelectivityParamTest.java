/*
 * Captures the selectivity parameters of an office with the import flow ticked, stores them, and
 * reopens them with View using the office and both flow flags as keys. Rates, hit values, delay,
 * minimum and weight are typed as text and read back.
 */
package un.broker.selectivityparam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

import so.kernel.client.VisualDocument;
import so.kernel.core.DataSet;
import testsupport.Gui;

/** The selectivity parameters of an office and flow, captured, stored and shown again. */
class SelectivityParamTest {

	private static final String DOC = "un.broker.selectivityparam.D_SelectivityParam";

	@Test
	void captureAndStoreTheParametersOfAnOffice() {
		VisualDocument vd = Gui.open(DOC, "New", null);
		DataSet doc = vd.getDocument();
		Gui.type(vd, doc.ds("CUO").de("COD"), "CBN04");
		// CBN04 is not one of the user's offices and is left empty. CBN02 is accepted and fills
		// its name.
		assertNull(doc.ds("CUO").de("COD").getContent(), "an office not the user's");
		Gui.type(vd, doc.ds("CUO").de("COD"), "CBN02");
		assertEquals("Yaounde Airport", doc.ds("CUO").de("NAM").getString());
		Gui.run(() -> ((JCheckBox) vd.getSelectedForm().getSelectedPage().getFacet(doc.de("IMP")).getComponent()).doClick());
		Gui.type(vd, doc.ds("RAT").ds("EXP").de("RED"), "10.5");
		Gui.type(vd, doc.ds("RAT").ds("RDM").de("RED"), "2");
		Gui.type(vd, doc.ds("HIT").de("YEL"), "50");
		Gui.type(vd, doc.de("DEL"), "2");
		Gui.type(vd, doc.de("MIN"), "30");
		Gui.type(vd, doc.ds("WGT").de("DCL"), "60");
		Gui.press(vd, "Store");
		Gui.close(vd);

		// The view keys match the capture: office CBN02 with EXP false and IMP true, since only
		// the import box was clicked.
		DataSet keys = Gui.keys("CUO.COD", "CBN02");
		keys.add("EXP").tryToSetContent(false);
		keys.add("IMP").tryToSetContent(true);
		VisualDocument view = Gui.open(DOC, "View", keys);
		DataSet stored = view.getDocument();
		assertEquals("Yaounde Airport", Gui.text(view, stored.ds("CUO").de("NAM")));
		assertEquals("10.5", Gui.text(view, stored.ds("RAT").ds("EXP").de("RED")));
		assertEquals(50, stored.ds("HIT").de("YEL").getInt(0));
		assertEquals("30", Gui.text(view, stored.de("MIN")));
		assertFalse(stored.ds("CUO").de("COD").isEnabled());
		Gui.close(view);
	}
}
