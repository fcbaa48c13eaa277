package un.broker.asysad.client.rules;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/**
 * The item of the container typed (TEM.CTN.ITN verified): it must be an item of the declaration,
 * whose package type and goods description then fill those of the container when they are not
 * given yet.
 */
public class R_Putdata extends Rule {

	private static final long serialVersionUID = 1L;

	@Override
	protected void apply(KernelEvent e) {
		DataField itn = e.getDataField();
		if (itn.getContent() == null)
			return;
		KNumberedSubDataSet items = (KNumberedSubDataSet) itn.getDocument().ds("ITM");
		int item = itn.getInt(0);
		if (item < 1 || item > items.countDocuments()) {
			setError(itn, R_ListContainers.lng("Invalid item number"), e);
			return;
		}
		DataSet typed = itn.getParent();
		DataSet itm = items.getDocument(item);
		if (typed.ds("PKG").de("TYP").isEmpty())
			typed.ds("PKG").de("TYP").tryToSetContent(itm.ds("PCK").ds("TYP").de("COD").getContent());
		if (typed.de("GDS").isEmpty())
			typed.de("GDS").tryToSetContent(itm.ds("GDS").de("DSC").getContent());
	}
}
