package un.broker.asysad.client.rules;

import java.util.LinkedHashMap;
import java.util.Map;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_Compare;
import un.broker.asysad.client.VP_Compare;
import un.broker.sharedUtils.sad.DocumentUtils;

/**
 * Sets up the comparison of versions ("View and compare versions", at GUI document init): the
 * "Compare versions" form with its tables of differences and the popup of its versions, the versions the server keeps (middle
 * event 77777784) in DETAILS and the current one in COMPARE.CURRENT. "Compare with current version"
 * (event 77777781) then lists in DIFFGEN and DIFFITM the general and item fields whose value in the
 * version selected differs from the current one, and shows that version in COMPARE.PREVIOUS.
 */
public class R_Init_Comparison extends Rule {

	private static final long serialVersionUID = 1L;

	private D_asysad doc;
	private transient VD_asysad vd;
	private transient Map<String, Object> comparison;

	public R_Init_Comparison(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
	}

	public void apply(KernelEvent e) {
		if (doc.getStartedOperation() == null || !"View and compare versions".equals(doc.getStartedOperation().getName()))
			return;
		if (e.getID() == 77777781) {
			compare();
			return;
		}
		VF_Compare vf = (VF_Compare) vd.getForm(lng("Compare versions"));
		if (vf == null) {
			vf = new VF_Compare();
			vd.addForm(vf);
		}
		VP_Compare vp = (VP_Compare) vf.getVisualPageAt(0);
		vp.getTableGsg();
		vp.initMainTableFacetsGsg();
		vp.getTableItm();
		vp.initMainTableFacetsItm();
		vp.popupMenuCreationCompare();
		DataSet request = new DataSet();
		request.add("INSTANCEID").tryToSetContent(doc.getKeys() == null ? null : doc.getKeys().de("instanceId").getContent());
		TransactionEvent te = doc.applyMiddleEvent(77777784, request);
		if (te.getResult() == null) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Cannot load declaration history"));
			return;
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> read = (Map<String, Object>) DocumentUtils.unzipObject((byte[]) te.getResult().de("VERSIONS_DATA").getContent());
		comparison = read;
		KNumberedSubDataSet versions = (KNumberedSubDataSet) te.getResult().ds("DETAILS");
		KNumberedSubDataSet details = (KNumberedSubDataSet) doc.ds("DETAILS");
		for (int v = 1; v <= versions.countDocuments(); v++)
			for (Data f : versions.getDocument(v).ds("normal").getChildren())
				details.at(v).ds("normal").de(f.getName()).tryToSetContent(f.getContent());
		show("CURRENT", details.getDocument(details.countDocuments()).ds("normal"));
		doc.addRule(this, 77777781);
	}

	/** Shows a version in COMPARE.CURRENT or COMPARE.PREVIOUS. */
	private void show(String which, DataSet version) {
		DataSet shown = doc.ds("COMPARE").ds(which);
		shown.de("VER").tryToSetContent(version.de("VERSION").getContent());
		shown.de("TRANSACTION").tryToSetContent(version.de("TRANSACTION").getContent());
		shown.de("STATUS").tryToSetContent(version.de("STATUS").getContent());
	}

	/** The differences between the version selected and the current one. */
	@SuppressWarnings("unchecked")
	private void compare() {
		VP_Compare vp = (VP_Compare) vd.getForm(lng("Compare versions")).getVisualPageAt(0);
		int selected = vp.getTableDetails().getSelectedRow();
		if (comparison == null || selected < 0)
			return;
		KNumberedSubDataSet details = (KNumberedSubDataSet) doc.ds("DETAILS");
		show("PREVIOUS", details.getDocument(selected + 1).ds("normal"));
		int current = details.countDocuments() - 1;
		KNumberedSubDataSet gen = (KNumberedSubDataSet) doc.ds("DIFFGEN");
		KNumberedSubDataSet itm = (KNumberedSubDataSet) doc.ds("DIFFITM");
		while (gen.countDocuments() > 0)
			gen.deleteDocument(gen.countDocuments());
		while (itm.countDocuments() > 0)
			itm.deleteDocument(itm.countDocuments());
		differences(gen, null, (LinkedHashMap<String, Object[]>) comparison.get("GS"), selected, current);
		for (Map.Entry<Integer, LinkedHashMap<String, Object[]>> item : ((LinkedHashMap<Integer, LinkedHashMap<String, Object[]>>) comparison.get("ITEM")).entrySet())
			differences(itm, item.getKey(), item.getValue(), selected, current);
	}

	/** Adds a row for each field whose values in the two versions differ. */
	private static void differences(KNumberedSubDataSet rows, Integer item, LinkedHashMap<String, Object[]> fields, int previous, int current) {
		for (Map.Entry<String, Object[]> f : fields.entrySet()) {
			Object before = f.getValue()[previous];
			Object now = f.getValue()[current];
			if (DocumentUtils.equals(before == null ? "" : before, now == null ? "" : now))
				continue;
			DataSet row = rows.at(rows.countDocuments() + 1).ds("normal");
			row.de("NBR").tryToSetContent(item);
			row.de("COD").tryToSetContent(f.getKey());
			row.de("NAM").tryToSetContent(lng(f.getKey()));
			row.de("CURRENTVAL").tryToSetContent(now);
			row.de("PREVIOUSVAL").tryToSetContent(before);
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
