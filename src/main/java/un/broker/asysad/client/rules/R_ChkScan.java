package un.broker.asysad.client.rules;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.asysad.D_asysad;

/**
 * The scanned document typed for the declaration on the single window scans page (SCNTMP.DAT or
 * REF verified): once its date and reference are given, the server finds it among the declarant's
 * scans (middle event 11117, of the code SCAN.COD when one is chosen) and it fills its instance,
 * code, name and submitter; a scan that is not there, or that another declaration uses, is an
 * error.
 */
public class R_ChkScan extends Rule {

	private static final long serialVersionUID = 1L;

	protected final transient D_asysad doc;

	public R_ChkScan(D_asysad doc) {
		this.doc = doc;
	}

	/** The scanned document typed that this rule checks. */
	protected DataSet typed() {
		return doc.ds("SCNTMP");
	}

	/** The document code chosen for it. */
	protected Object code() {
		return doc.ds("SCAN").de("COD").getContent();
	}

	@Override
	protected void apply(KernelEvent e) {
		DataSet tmp = typed();
		for (String f : new String[] { "instanceId", "OWN", "DOC.COD", "DOC.NAM" })
			((DataField) tmp.getData(f)).tryToSetContent(null);
		if (tmp.de("DAT").isEmpty() || tmp.de("REF").isEmpty())
			return;
		DataSet source = new DataSet();
		source.seg("SCN").add("DEC").tryToSetContent(doc.ds("DEC").de("COD").getContent());
		source.ds("SCN").add("COD").tryToSetContent(code());
		source.ds("SCN").add("REF").tryToSetContent(tmp.de("REF").getContent());
		source.ds("SCN").add("DAT").tryToSetContent(tmp.de("DAT").getContent());
		source.add("TARGET_INSTANCE_ID").tryToSetContent(doc.getKeys() == null || doc.getKeys().de("instanceId") == null ? -1 : doc.getKeys().de("instanceId").getContent());
		TransactionEvent te = doc.applyMiddleEvent(11117, source);
		if (te.getException() != null || te.getResult() == null) {
			setError(getList(tmp.de("DAT"), tmp.de("REF")), R_ListContainers.lng("System error: Server exception in rule " + getClass().getName()), e);
			return;
		}
		DataSet found = te.getResult();
		if (found.de("instanceId").getContent() == null) {
			setError(getList(tmp.de("DAT"), tmp.de("REF")), R_ListContainers.lng("Scan document not found"), e);
			return;
		}
		for (String f : new String[] { "instanceId", "OWN", "DOC.COD", "DOC.NAM" })
			((DataField) tmp.getData(f)).tryToSetContent(found.getData(f).getContent());
	}
}
