package un.broker.asysad.client.rules;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import so.ems.client.facet.DefaultPropertyModel;
import so.kernel.core.DataField;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * At verify, each file of the scans page is submitted for verification as the scan of a document
 * attached to the declaration: it has the code of one of them.
 */
public class R_ChkScansSubmitted extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient VD_asysad vd;

	public R_ChkScansSubmitted(VD_asysad vd) {
		this.vd = vd;
	}

	@Override
	protected void apply(KernelEvent e) {
		List<String> faults = faults(vd);
		for (String f : faults)
			setError(files((D_asysad) vd.getDocument()), f, e);
		if (!faults.isEmpty())
			e.consume();
	}

	/** The scanned files of the declaration: item 1's, as the scans page shows them. */
	static DataField files(D_asysad doc) {
		return ((KNumberedSubDataSet) doc.ds("ITM")).at(1).de("FLP1");
	}

	/** What is said of each file of the scans page that is not the scan of an attached document. */
	@SuppressWarnings("unchecked")
	static List<String> faults(VD_asysad vd) {
		List<String> out = new ArrayList<String>();
		D_asysad doc = (D_asysad) vd.getDocument();
		if (R_ScanDocList.page(vd) == null || !(files(doc).getContent() instanceof List))
			return out;
		for (Map<String, Object> file : (List<Map<String, Object>>) files(doc).getContent()) {
			Object code = file.get("Code");
			Object name = file.get(DefaultPropertyModel.FILE_NAME);
			if (code == null || code.toString().trim().isEmpty())
				out.add(MessageFormat.format(R_ListContainers.lng("Scanned file {0} has no document code"), name));
			else if (!R_ScanDocList.toScan(doc).containsKey(code.toString().trim()))
				out.add(MessageFormat.format(R_ListContainers.lng("Scanned file {0}: document {1} is not attached to the declaration"), name, code));
		}
		return out;
	}
}
