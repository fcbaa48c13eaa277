package un.broker.asysad.client.rules;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_LoadingList;
import un.broker.asysad.client.rules.LoadingListManager.BusinessCheckResult;

/**
 * The loading list drawn up from the declaration (event 1054): a line per container of an item,
 * with its packages, weight and goods, and one per item without container, in the conveyance
 * typed on the list (else the means of transport at departure). Each line is checked and added as
 * one typed; a line already on the list is left. The loading list then shows.
 */
public class R_GeneratePrdSumDcl extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient VD_asysad vd;

	public R_GeneratePrdSumDcl(VD_asysad vd) {
		this.vd = vd;
	}

	@Override
	protected void apply(KernelEvent e) {
		DataSet doc = vd.getDocument();
		KNumberedSubDataSet ldl = (KNumberedSubDataSet) doc.ds("LDL");
		String conveyance = ldl.ds("TPT").de("NBR").getString(doc.ds("TPT").ds("MOT").ds("DPA").de("NAM").getString("")).trim();
		if (conveyance.isEmpty()) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), R_ListContainers.lng("Give the conveyance number first"));
			return;
		}
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		KNumberedSubDataSet containers = (KNumberedSubDataSet) doc.ds("CTN");
		LoadingListManager manager = new LoadingListManager();
		for (int i = 1; i <= items.countDocuments(); i++) {
			DataSet itm = items.getDocument(i);
			boolean inContainer = false;
			for (int c = 1; c <= containers.countDocuments(); c++) {
				DataSet ctn = containers.getDocument(c);
				if (ctn.ds("ITM").de("NBR").getInt(0) != i)
					continue;
				inContainer = true;
				if (!add(manager, ldl, i, conveyance, ctn.de("IDT").getContent(), ctn.ds("PKG").de("TYP").getContent(), ctn.ds("PKG").de("NBR").getContent(),
						ctn.ds("PKG").de("WGT").getContent(), ctn.de("GDS").getString(itm.ds("GDS").de("DSC").getString(""))))
					return;
			}
			if (!inContainer && !add(manager, ldl, i, conveyance, null, itm.ds("PCK").ds("TYP").de("COD").getContent(), itm.ds("PCK").de("NBR").getContent(),
					itm.ds("VIT").ds("WGT").de("GRS").getContent(), itm.ds("GDS").de("DSC").getContent()))
				return;
		}
		doc.fire(new KernelEvent(Boolean.TRUE, 2057));
		vd.setSelectedForm(VF_LoadingList.FORM_TITLE);
	}

	/** Adds a line through the loading list's checks; false, the user told why, when one is refused. */
	private boolean add(LoadingListManager manager, KNumberedSubDataSet ldl, int item, String conveyance, Object container, Object packageType,
			Object packages, Object weight, Object goods) {
		Object[] values = { item, conveyance, container, packageType, packages, weight, goods };
		String[] fields = { "ITM.NBR", "TPT.NBR", "CTN.NBR", "PCK.TYP", "PCK.NBR", "GDS.WGT", "GDS.DSC" };
		for (int f = 0; f < fields.length; f++)
			((DataField) ldl.getData(fields[f])).tryToSetContent(values[f]);
		BusinessCheckResult result = manager.addLoadingListLine(ldl, ldl);
		if (result == BusinessCheckResult.SUCCESS)
			return true;
		for (String f : fields)
			((DataField) ldl.getData(f)).tryToSetContent(null);
		if (result == BusinessCheckResult.KEY_COMBINATION_USED)
			return true;
		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), R_ListContainers.lng("Loading list line of item") + " " + item + ": "
				+ R_ListContainers.lng(result == BusinessCheckResult.EMPTY_FIELD ? "Be sure to fill all the required fields" : "please check the fields and try again"),
				R_ListContainers.lng("Error"), KOptionPane.ERROR_MESSAGE);
		return false;
	}
}
