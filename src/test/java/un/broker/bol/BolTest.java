/*
 * Opens the waybill document through testsupport.Gui twice: once by its REF key to read a stored
 * waybill, and once as a new document to check that Verify fills in the office name from the
 * office code, or clears it and warns when the code is unknown.
 */
package un.broker.bol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import so.kernel.client.VisualDocument;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import testsupport.Gui;

/** The waybill: a manifest's waybill shown by its reference; the office name follows the code typed. */
class BolTest {

	private static final String DOC = "un.broker.bol.D_Bol";

	@Test
	void viewAManifestWaybillByReference() {
		VisualDocument vd = Gui.open(DOC, "View", Gui.keys("REF", "MSC240302"));
		DataSet bol = vd.getDocument();
		assertEquals("Douala Port", Gui.text(vd, bol.de("CNA")));
		assertEquals("Mobile telephones and accessories", Gui.text(vd, bol.de("DSC")));
		assertEquals("800", Gui.text(vd, bol.de("PCK")));
		Gui.close(vd);
	}

	@Test
	void officeNameFollowsTheCode() {
		VisualDocument vd = Gui.open(DOC, "New", null);
		DataSet bol = vd.getDocument();
		// The code is typed in lower case and still resolves to a name with OK status.
		Gui.type(vd, bol.de("CUO"), "cbn03");
		Gui.press(vd, "Verify");
		assertEquals("Kribi Port", Gui.text(vd, bol.de("CNA")));
		assertEquals(Data.OK, bol.de("CUO").getErrorStatus());

		// For an unknown code, Verify empties the name, sets the field to WARNING and adds the
		// message.
		Gui.type(vd, bol.de("CUO"), "XX999");
		Gui.press(vd, "Verify");
		assertEquals("", Gui.text(vd, bol.de("CNA")));
		assertEquals(Data.WARNING, bol.de("CUO").getErrorStatus());
		assertTrue(vd.getDocument().getMessageContainer().getTexts().contains("Office code not found"));
		Gui.close(vd);
	}
}
