package un.broker.asysad.client.rules;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.ht.ReferenceTable;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_ScanDoc;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * The documents to scan (event 7065): the documents attached to the items that need a scan (not
 * exempted, not of a code of Client.AW.NoScanRequired), by code and name (UN_ATD_TAB's when none). The scans page then offers only their
 * codes and shows; the user is told which they are.
 */
public class R_ScanDocList extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;
	private final transient VD_asysad vd;

	public R_ScanDocList(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
	}

	@Override
	protected void apply(KernelEvent e) {
		VP_ScanDoc vp = shown(vd);
		if (vp == null)
			return;
		Map<String, String> toScan = toScan(doc);
		vp.updateScanList(toScan.keySet().toArray(new String[toScan.size()]));
		StringBuilder text = new StringBuilder(R_ListContainers.lng("Documents to scan:"));
		for (Map.Entry<String, String> d : toScan.entrySet())
			text.append('\n').append(d.getKey()).append(' ').append(d.getValue());
		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), toScan.isEmpty() ? R_ListContainers.lng("No document to scan") : text.toString());
	}

	/** The scans page of the declaration, or null when it has none. */
	static VP_ScanDoc page(VD_asysad vd) {
		return vd.isFormAdded("Scan. Doc.") ? (VP_ScanDoc) vd.getForm(R_ListContainers.lng("Scan. Doc.")).getVisualPageAt(0) : null;
	}

	/**
	 * The scans page of the declaration, shown; null, the user told, when it has none (it is the
	 * page of declarations registered before the upgrade, see R_ApplyAfterUpgrade).
	 */
	static VP_ScanDoc shown(VD_asysad vd) {
		VP_ScanDoc vp = page(vd);
		if (vp == null)
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), R_ListContainers.lng("This declaration has no scans page"));
		else
			vd.setSelectedForm(vp.getVisualForm());
		return vp;
	}

	/** The codes, with their names, of the documents attached to the items that need a scan. */
	static Map<String, String> toScan(D_asysad doc) {
		String exempted = GlobalConfigUtilities.getProperty("Client.AW.NoScanRequired", "");
		Map<String, String> out = new LinkedHashMap<String, String>();
		ReferenceTable atd = doc.getHistorizeSnapshot("UN_ATD_TAB");
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		for (int i = 1; i <= items.countDocuments(); i++) {
			KNumberedSubDataSet attached = (KNumberedSubDataSet) items.getDocument(i).ds("ATD").ds("DOC");
			for (int j = 1; j <= attached.countDocuments(); j++) {
				DataSet att = attached.getDocument(j);
				String code = att.de("COD").getString("").trim();
				if (!code.isEmpty() && att.de("AUT").getString("").trim().isEmpty() && !Arrays.asList(exempted.split(",")).contains(code))
					out.put(code, att.de("NAM").isEmpty() && atd != null ? atd.find(new Date(), "ATD_DSC", new String[] { "ATD_COD" }, new Object[] { code })
							: att.de("NAM").getString(""));
			}
		}
		return out;
	}
}
