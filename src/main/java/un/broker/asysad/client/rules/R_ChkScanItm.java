package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;

import un.broker.asysad.D_asysad;

/**
 * The scanned document typed for an item on the single window scans page (SCNITMTMP.DAT or REF
 * verified), found as the declaration's are (see R_ChkScan), whatever its code.
 */
public class R_ChkScanItm extends R_ChkScan {

	private static final long serialVersionUID = 1L;

	public R_ChkScanItm(D_asysad doc) {
		super(doc);
	}

	@Override
	protected DataSet typed() {
		return doc.ds("SCNITMTMP");
	}

	@Override
	protected Object code() {
		return null;
	}
}
