package un.broker.asysad.client.rules;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.ht.ReferenceTable;
import so.swing.KOptionPane;

/**
 * The tariff of an item's commodity code (event 130 on TAR.HSC.NB1): lists the tariff lines
 * (UN_TAR_TAB) whose code starts with what is typed; the line chosen gives the commodity code
 * (NB1, the HS6 code and first precision) and the national precision (NB2).
 */
public class R_OpenTar extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient DataSet itm;

	public R_OpenTar(DataSet itm) {
		this.itm = itm;
	}

	@Override
	protected void apply(KernelEvent e) {
		DataSet hsc = itm.ds("TAR").ds("HSC");
		String typed = hsc.de("NB1").getString("").trim();
		ReferenceTable tar = ((KDocument) e.getDocument()).getHistorizeSnapshot("UN_TAR_TAB");
		if (tar == null)
			return;
		List<String[]> lines = new ArrayList<String[]>();
		for (String[] r : tar.validRows())
			if ((r[tar.column("HS6_COD")] + r[tar.column("TAR_PR1")]).startsWith(typed))
				lines.add(r);
		String[] line = choose(lng("Tariff"), lines, tar, "HS6_COD", "TAR_PR1", "TAR_PR2", "TAR_DSC");
		if (line != null) {
			hsc.de("NB1").userSetContent(line[tar.column("HS6_COD")] + line[tar.column("TAR_PR1")]);
			hsc.de("NB2").userSetContent(line[tar.column("TAR_PR2")]);
		}
	}

	/** Lets the user pick one of the rows, shown by the columns given; null when none is picked. */
	static String[] choose(String title, List<String[]> rows, ReferenceTable table, String... columns) {
		if (rows.isEmpty()) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No matching line"), title, KOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		String[] labels = new String[rows.size()];
		for (int i = 0; i < labels.length; i++) {
			StringBuilder b = new StringBuilder();
			for (String c : columns)
				b.append(rows.get(i)[table.column(c)]).append("  ");
			labels[i] = b.toString().trim();
		}
		JList<String> list = new JList<String>(labels);
		list.setSelectedIndex(0);
		int answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), new JScrollPane(list), title,
				KOptionPane.OK_CANCEL_OPTION);
		return answer == KOptionPane.OK_OPTION && list.getSelectedIndex() >= 0 ? rows.get(list.getSelectedIndex()) : null;
	}

	static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
