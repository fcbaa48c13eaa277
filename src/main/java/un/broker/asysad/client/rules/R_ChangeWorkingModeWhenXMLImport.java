package un.broker.asysad.client.rules;

import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

/**
 * After an XML import (event 1324 once the import is done): a declaration whose items carry their
 * own foreign invoice amounts is valued item by item, so its working mode (VGS.WRK) becomes the
 * item mode (2); otherwise its global values are shared by value (0) unless a mode was imported.
 */
public class R_ChangeWorkingModeWhenXMLImport extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;

	public R_ChangeWorkingModeWhenXMLImport(D_asysad doc) {
		this.doc = doc;
	}

	@Override
	protected void apply(KernelEvent e) {
		if (!R_AfterXMLImportMng.isImported(e))
			return;
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		boolean itemValues = false;
		for (int i = 1; i <= items.countDocuments(); i++)
			itemValues |= items.getDocument(i).ds("VIT").ds("INV").ds("AMT").de("FCX").getContent() != null;
		if (itemValues)
			doc.ds("VGS").de("WRK").tryToSetContent(Integer.valueOf(2));
		else if (doc.ds("VGS").de("WRK").getContent() == null)
			doc.ds("VGS").de("WRK").tryToSetContent(Integer.valueOf(0));
	}
}
