package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.kernel.util.AWUtil;

/**
 * After an XML import (event 1324 once the import is done: its source is the import's XML layout): the imported items' procedures are carried out (R_ExecSuspProc) as their fields were
 * not typed; constructed with the declaration's window too, the items' procedure fields get the
 * rule that carries them out when they are changed.
 */
public class R_SuspProcAfterXML extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;
	private final transient VD_asysad vd;

	public R_SuspProcAfterXML(D_asysad doc) {
		this(doc, null);
	}

	public R_SuspProcAfterXML(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
	}

	@Override
	protected void apply(KernelEvent e) {
		if (!R_AfterXMLImportMng.isImported(e))
			return;
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		for (int i = 1; i <= items.countDocuments(); i++) {
			DataSet itm = items.getDocument(i);
			if (vd == null) {
				R_ExecSuspProc.execute(itm);
				continue;
			}
			for (so.kernel.core.DataField f : new so.kernel.core.DataField[] { itm.ds("TAR").ds("PRC").de("EXT"),
					itm.ds("TAR").ds("PRC").de("NAT"), itm.ds("TXT").de("RSV") })
				AWUtil.addRule(f, new R_ExecSuspProc(doc, vd), KernelEventConstants.DATA_VERIFY);
		}
	}
}
