package un.broker.asysad.client.rules;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import so.kernel.client.DesktopMain;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VP_Ctn;

/**
 * The items of the container being typed (event 130 on TEM.CTN.ITN): lists the declaration's
 * items to pick one or several. One item picked becomes the container's item; for several, the
 * container is added to each of them (event 6579), from the same typed data.
 */
public class R_CtnMultiSelect extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;
	private final transient VP_Ctn vp;

	public R_CtnMultiSelect(D_asysad doc, VP_Ctn vp) {
		this.doc = doc;
		this.vp = vp;
	}

	@Override
	protected void apply(KernelEvent e) {
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		String[] labels = new String[items.countDocuments()];
		for (int i = 1; i <= labels.length; i++) {
			DataSet itm = items.getDocument(i);
			labels[i - 1] = i + "  " + itm.ds("TAR").ds("HSC").de("NB1").getString("") + "  " + itm.ds("GDS").de("DSC").getString("");
		}
		JList<String> list = new JList<String>(labels);
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		if (KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), new JScrollPane(list), R_OpenTar.lng("Items of the container"),
				KOptionPane.OK_CANCEL_OPTION) != KOptionPane.OK_OPTION || list.getSelectedIndices().length == 0)
			return;
		DataSet typed = doc.ds("TEM").ds("CTN");
		int[] picked = list.getSelectedIndices();
		if (picked.length == 1 || vp.getUpdateMode()) {
			typed.de("ITN").userSetContent(Integer.valueOf(picked[0] + 1));
			return;
		}
		Data entry = typed.copy();
		for (int i : picked) {
			typed.copyFrom(entry);
			typed.de("ITN").tryToSetContent(Integer.valueOf(i + 1));
			doc.fire(new KernelEvent(doc, 6579));
		}
	}
}
