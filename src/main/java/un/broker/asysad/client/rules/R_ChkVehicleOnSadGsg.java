package un.broker.asysad.client.rules;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

/**
 * The vehicles against the declaration (after a vehicle is added or updated, events 12029 and
 * 12030, and at verify): each has a chassis number, declared once, and names an item of the
 * declaration; an item has no more vehicles than its quantity in box 41. After an entry the user
 * is told what is wrong; at verify it is an error.
 */
public class R_ChkVehicleOnSadGsg extends Rule {

	private static final long serialVersionUID = 1L;

	@Override
	protected void apply(KernelEvent e) {
		DataSet doc = e.getDocument();
		KNumberedSubDataSet vehicles = (KNumberedSubDataSet) doc.ds("VEH");
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		List<Object[]> faults = new ArrayList<Object[]>();
		Set<String> chassis = new HashSet<String>();
		Map<Integer, Integer> perItem = new HashMap<Integer, Integer>();
		for (int i = 1; i <= vehicles.countDocuments(); i++) {
			DataSet veh = vehicles.getDocument(i);
			String cha = veh.de("CHA").getString("").trim().toUpperCase();
			int item = veh.de("ITM").getInt(0);
			if (cha.isEmpty())
				faults.add(new Object[] { veh.de("CHA"), MessageFormat.format(R_ListContainers.lng("Vehicle line {0}: the chassis number is mandatory"), i) });
			else if (!chassis.add(cha))
				faults.add(new Object[] { veh.de("CHA"), MessageFormat.format(R_ListContainers.lng("Chassis number {0} is declared twice"), cha) });
			if (item < 1 || item > items.countDocuments()) {
				faults.add(new Object[] { veh.de("ITM"), MessageFormat.format(R_ListContainers.lng("Vehicle line {0}: item {1} does not exist"), i, item) });
				continue;
			}
			perItem.put(item, perItem.containsKey(item) ? perItem.get(item) + 1 : 1);
			BigDecimal quantity = new BigDecimal(((KNumberedSubDataSet) items.getDocument(item).ds("TAR").ds("SUP")).at(1).de("QTY").getString("0"));
			if (quantity.signum() > 0 && quantity.compareTo(new BigDecimal(perItem.get(item))) < 0)
				faults.add(new Object[] { veh.de("ITM"), MessageFormat.format(R_ListContainers.lng("Item {0} has more vehicles than its quantity {1}"), item,
						quantity.stripTrailingZeros().toPlainString()) });
		}
		if (faults.isEmpty())
			return;
		if (e.getID() != KernelEventConstants.DOCUMENT_VERIFY.getID()) {
			StringBuilder text = new StringBuilder();
			for (Object[] f : faults)
				text.append(f[1]).append('\n');
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), text.toString().trim(), R_ListContainers.lng("Error"), KOptionPane.ERROR_MESSAGE);
			return;
		}
		for (Object[] f : faults)
			setError(f[0], f[1], e);
		e.consume();
	}
}
