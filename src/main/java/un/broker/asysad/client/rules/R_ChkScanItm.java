package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;

import un.broker.asysad.D_asysad;

/**
 * The scanned document typed for an item on the single window scans page (SCNITMTMP.DAT or REF
 * verified), found as the declaration's are (see R_ChkScan), of the code chosen for that item.
 */
public class R_ChkScanItm extends R_ChkScan {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;

	public R_ChkScanItm(D_asysad doc) {
		super(doc);
		this.doc = doc;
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
