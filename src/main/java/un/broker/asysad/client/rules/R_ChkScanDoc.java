package un.broker.asysad.client.rules;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.services.ScanDocumentClientVerifier;

/**
 * At verify, each document attached to the items that needs a scan has a scanned file of its code
 * on the scans page (as ScanDocumentClientVerifier finds it there). A declaration without a scans
 * page is not checked here.
 */
public class R_ChkScanDoc extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;

	public R_ChkScanDoc(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
	}

	@Override
	protected void apply(KernelEvent e) {
		List<String> missing = missing(doc);
		for (String m : missing)
			setError(((KNumberedSubDataSet) doc.ds("ITM")).at(1).de("FLP1"), m, e);
		if (!missing.isEmpty())
			e.consume();
	}

	/** What is said of each document to scan that has no scanned file on the scans page. */
	static List<String> missing(D_asysad doc) {
		List<String> out = new ArrayList<String>();
		ScanDocumentClientVerifier verifier = new ScanDocumentClientVerifier();
		for (Map.Entry<String, String> d : R_ScanDocList.toScan(doc).entrySet())
			if (Boolean.FALSE.equals(verifier.exists(doc, d.getKey())))
				out.add(MessageFormat.format(R_ListContainers.lng("No scanned file of the attached document {0} {1}"), d.getKey(), d.getValue()));
		return out;
	}
}
