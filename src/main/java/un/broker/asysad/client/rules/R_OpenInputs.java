package un.broker.asysad.client.rules;

import so.kernel.client.VisualDocument;
import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.client.VF_ATT;
import un.broker.asysad.client.VF_ATTAuto;
import un.broker.sharedUtils.WritingOffConfig;

/**
 * The inputs (entries written off) of an item whose procedure writes off entries (event 130 on
 * TAR.HSC.NB1): shows the form of the entries, with the item set as the current item (TEM.ARC).
 */
public class R_OpenInputs extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient DataSet itm;

	public R_OpenInputs(DataSet itm) {
		this.itm = itm;
	}

	@Override
	protected void apply(KernelEvent e) {
		String ext = itm.ds("TAR").ds("PRC").de("EXT").getString("").trim();
		if (!WritingOffConfig.getInstance().isInListATTOut(WritingOffConfig.getPreviousProcedure(ext)))
			return;
		VisualDocument vd = so.kernel.client.DocumentHost.get().getWindow(e.getDocument());
		for (int i = 0; vd != null && i < vd.getVisualFormCount(); i++) {
			VisualForm f = vd.getVisualFormAt(i);
			if ((f instanceof VF_ATT || f instanceof VF_ATTAuto) && vd.isFormVisible(f)) {
				e.getDocument().ds("TEM").de("ARC").tryToSetContent(itm.de("RNK").getContent());
				vd.setSelectedForm(f);
				return;
			}
		}
	}
}
