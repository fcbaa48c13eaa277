/*
 * Opens the criteria binder for one declaration item and checks the pages it shows. The criteria
 * page lists the hits under a coloured title, the random-selection page has its own title, and the
 * check-list icon opens an external window. Each open passes the item's key set from item(), and
 * the operation name chooses the page and its colour.
 */
package un.broker.criteria.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

import so.kernel.client.DesktopMain;
import so.kernel.client.ExternalWindow;
import so.kernel.client.VisualDocument;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import testsupport.Gui;

/** The criteria viewer as the declaration's item selection opens it: by its binder, with a colour. */
class CriteriaViewerTest {

	private static final String BINDER = "un.asybrk B_Criteria_nonGCF";

	/**
	 * Key set naming one item by year, office, declaration, number, item, administration and date;
	 * across the tests only the office, number and item vary.
	 */
	private static DataSet item(String office, String number, String item) {
		DataSet keys = Gui.keys("YER", "2024");
		keys.add("CUO").tryToSetContent(office);
		keys.add("DEC").tryToSetContent("D0001");
		keys.add("NBR").tryToSetContent(number);
		keys.add("ITM").tryToSetContent(item);
		keys.add("ADM").tryToSetContent("CUS");
		keys.add("DAT").tryToSetContent("02/02/2024");
		return keys;
	}

	/**
	 * Sends a synthetic left-button MOUSE_CLICKED with the given click count straight to the
	 * component, on the event thread.
	 */
	private static void click(java.awt.Component c, int x, int y, int count) {
		Gui.run(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y,
				count, false, MouseEvent.BUTTON1)));
	}

	@Test
	void viewTheCriteriaThatHitAnItem() {
		VisualDocument vd = Gui.open(BINDER, "View criteria (red)", item("CBN01", "1234", "1"));
		VP_Criteria page = (VP_Criteria) vd.getSelectedForm().getSelectedPage();
		assertEquals(java.awt.Color.RED, page.title.getBackground());
		// Two criteria hit item 1 of this declaration, and the first one is selected on opening.
		assertEquals(2, Gui.edt(() -> page.getTableListItem().getRowCount()));
		assertEquals("SPLTEXTILE", vd.getDocument().de("COD").getString(), "the first hit is shown");
		DataField office = (DataField) ((DataSet) vd.getDocument().ds("CRI").getDataPos(0)).getData("CUO.NAM");
		assertEquals("Douala Port", Gui.text(vd, office));
		assertTrue(Gui.edt(() -> page.labIcon.isVisible() && page.labIcon.getIcon() != null), "the check list's picture");

		// A click inside the second row's first cell selects the second hit, which replaces the
		// code, the text and the EXP flag.
		Rectangle second = Gui.edt(() -> page.getTableListItem().getCellRect(1, 0, true));
		click(page.getTableListItem(), second.x + 5, second.y + 5, 1);
		assertEquals("NATVALUE", vd.getDocument().de("COD").getString());
		assertTrue(vd.getDocument().de("TXT").getString().startsWith("Declared value below"));
		assertTrue(vd.getDocument().de("EXP").getBoolean(false));

		// A double click on the icon opens the check list, which is found as the first
		// ExternalWindow among the desktop's internal frames.
		click(page.labIcon, 10, 10, 2);
		ExternalWindow checkList = Gui.edt(() -> {
			for (JInternalFrame f : DesktopMain.sharedInstance().getDesktop().getAllFrames())
				if (f instanceof ExternalWindow) return (ExternalWindow) f;
			return null;
		});
		assertTrue(checkList.getText().contains("un.asyipr.afa.D_Afa") && checkList.getText().contains("instanceId = 7"),
				checkList.getText());
		Gui.run(checkList::dispose);
		Gui.close(vd);

		VisualDocument random = Gui.open(BINDER, "View criteria (blue)", item("CBN01", "1234", "2"));
		VP_Random randomPage = (VP_Random) random.getSelectedForm().getSelectedPage();
		assertEquals(java.awt.Color.BLUE, randomPage.title.getBackground());
		assertTrue(randomPage.title.getText().contains("RANDOM SELECTION"));
		Gui.close(random);

		// This office and number have no check list, so the icon stays hidden.
		VisualDocument noCheckList = Gui.open(BINDER, "View criteria (Query)", item("CBN02", "88", "1"));
		assertTrue(Gui.edt(() -> !((VP_Criteria) noCheckList.getSelectedForm().getSelectedPage()).labIcon.isVisible()),
				"no check list of that number on the server");
		Gui.close(noCheckList);
	}
}
