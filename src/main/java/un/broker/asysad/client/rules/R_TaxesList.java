package un.broker.asysad.client.rules;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * An item's taxes in full (event 2059, fired by the "View" button of box 47 with the item's slot
 * 1 to 3 on the page): every coded tax line of the item shown on the selected page of the S.A.D.
 * form at that slot (its type, base, rate, amount and mode of payment) and the item's total.
 */
public class R_TaxesList extends Rule {

	private static final long serialVersionUID = 1L;

	private static final DecimalFormat AMOUNT = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));

	private final transient D_asysad doc;
	private final transient VD_asysad vd;

	public R_TaxesList(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
	}

	@Override
	protected void apply(KernelEvent e) {
		DS_Itm itm = item(vd, doc, e.getSource() instanceof Integer ? ((Integer) e.getSource()).intValue() : 1);
		if (itm == null)
			return;
		KNumberedSubDataSet lin = (KNumberedSubDataSet) itm.ds("TAX").ds("LIN");
		List<String[]> rows = new ArrayList<String[]>();
		for (int j = 1; j <= lin.countDocuments(); j++) {
			DataSet tax = lin.getDocument(j);
			if (!tax.de("COD").getString("").trim().isEmpty())
				rows.add(new String[] { tax.de("COD").getString(""), AMOUNT.format(tax.de("BSE").getDouble(0)), tax.de("RAT").toString(),
						AMOUNT.format(tax.de("AMT").getDouble(0)), tax.de("MOP").getString("") });
		}
		String total = AMOUNT.format(itm.ds("TAX").de("AMT").getDouble(0));
		rows.add(new String[] { lng("Total"), "", "", total, itm.ds("TAX").de("MOP").getString("") });
		JTable table = new JTable(rows.toArray(new String[0][]),
				new String[] { lng("Type"), lng("Tax base"), lng("Rate"), lng("Amount"), lng("MP") });
		table.setEnabled(false);
		String title = lng("Taxes of item") + " " + itm.getRank();
		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), new Object[] {
				title + ": " + (rows.size() - 1) + " " + lng("taxes") + ", " + lng("Total") + " " + total, new JScrollPane(table) },
				title, KOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * The item at the slot (1 to 3) of the selected page of the S.A.D. form: item 1 on its first
	 * page, the page's n-th item on the item pages; null past the last item.
	 */
	static DS_Itm item(VD_asysad vd, D_asysad doc, int slot) {
		VisualForm vf = vd.getFormAtTabbedPane(lng("S.A.D."));
		int page = vf.getSelectedIndexAtTabbedPane();
		int rank = page <= 0 ? slot : (page - 1) * DS_Itm.getNbrOfItemsInPage() + 1 + slot;
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		return page <= 0 && slot > 1 || rank > items.countDocuments() ? null : (DS_Itm) items.getDocument(rank);
	}

	static String lng(String key) {
		return IntlObj.createMessage("un.asybrk", key);
	}
}
