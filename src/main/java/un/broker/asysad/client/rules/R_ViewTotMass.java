/*
 * Adds up the gross mass, net mass and packages of every item and shows the three totals, with the
 * item count, in an information dialog.
 */
package un.broker.asysad.client.rules;

import java.math.BigDecimal;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

/**
 * Event 1050: shows the total gross and net mass and the number of packages of the declaration's
 * items.
 */
public class R_ViewTotMass extends Rule {

	protected void apply(KernelEvent e) {
		KNumberedSubDataSet itm = (KNumberedSubDataSet) e.getDocument().ds("ITM");
		BigDecimal gross = BigDecimal.ZERO;
		BigDecimal net = BigDecimal.ZERO;
		// Packages are summed as BigDecimal like the masses, and an item with no value adds zero.
		BigDecimal packages = BigDecimal.ZERO;
		for (int i = 1; i <= itm.countDocuments(); i++) {
			DataSet item = itm.at(i);
			gross = gross.add(item.ds("VIT").ds("WGT").de("GRS").getBigDecimal(BigDecimal.ZERO));
			net = net.add(item.ds("VIT").ds("WGT").de("NET").getBigDecimal(BigDecimal.ZERO));
			packages = packages.add(item.ds("PCK").de("NBR").getBigDecimal(BigDecimal.ZERO));
		}
		// toPlainString keeps the totals out of exponent form, so a sum of 1E+3 prints as 1000.
		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
				SadViews.lng("Total gross mass") + ": " + gross.toPlainString() + " kg\n" + SadViews.lng("Total net mass") + ": "
						+ net.toPlainString() + " kg\n" + SadViews.lng("Packages") + ": " + packages.toPlainString() + " ("
						+ itm.countDocuments() + " " + SadViews.lng("items") + ")",
				SadViews.lng("Total mass"), KOptionPane.INFORMATION_MESSAGE);
	}
}
