package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.DS_Itm;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * When the manifest, the office or an item's transport document changes: the transport document
 * (B/L, LNK.TPT) and its split line (LNK.SLN) of the items must go with the manifest reference
 * (IDE.MAN): none without a manifest, a B/L for every item of a declaration under a manifest, and
 * a split line only with a B/L. Applies when Client.AW.Man is "1".
 */
public class R_ChkBlBlocSplit extends Rule {

	private static final long serialVersionUID = 1L;

	@Override
	protected void apply(KernelEvent e) {
		if (!"1".equals(GlobalConfigUtilities.getProperty("Client.AW.Man")))
			return;
		DS_Itm changed = (DS_Itm) e.getDataField().getAncestor(DS_Itm.class);
		KNumberedSubDataSet items = (KNumberedSubDataSet) e.getDocument().ds("ITM");
		boolean manifest = !"".equals(e.getDocument().ds("IDE").de("MAN").getString("").trim());
		for (int i = 1; i <= items.countDocuments(); i++) {
			DataSet lnk = items.getDocument(i).ds("LNK");
			if (changed != null && changed != items.getDocument(i))
				continue;
			// What this check told of the item before, whichever change raised it, is told anew
			lnk.de("TPT").clearMessages(e);
			lnk.de("SLN").clearMessages(e);
			boolean bol = !"".equals(lnk.de("TPT").getString("").trim());
			if (!manifest && bol)
				setError(lnk.de("TPT"), lng("BL reference must be empty when manifest reference is empty"), e);
			else if (manifest && !bol)
				setError(lnk.de("TPT"), lng("BL reference cannot be empty"), e);
			else if (!bol && !"".equals(lnk.de("SLN").getString("").trim()))
				setError(lnk.de("SLN"), lng("Split line without BL reference"), e);
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
