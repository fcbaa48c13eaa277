package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.kernel.util.AWUtil;

/**
 * The chassis number of the vehicle typed (TEM.VEH.CHA verified), looked up among the vehicles of
 * its item's waybill (middle event 3099): the waybill's make and model become the vehicle's; a
 * chassis number that a waybill with vehicles does not list is an error. Without its item, the
 * item's waybill or the declaration's manifest, nothing is looked up.
 */
public class R_GetVehicleDataFromWaybill extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;

	public R_GetVehicleDataFromWaybill(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
	}

	@Override
	protected void apply(KernelEvent e) {
		DataSet veh = doc.ds("TEM").ds("VEH");
		String chassis = veh.de("CHA").getString("").trim();
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		int item = veh.de("ITM").getInt(0);
		if (chassis.isEmpty() || item < 1 || item > items.countDocuments())
			return;
		String bl = items.getDocument(item).ds("LNK").de("TPT").getString("").trim();
		DataSet criteria = AWUtil.decodeManifest(doc.ds("IDE").de("MAN").getString("").trim(), doc.ds("IDE").ds("CUO").de("COD").getString(""));
		if (bl.isEmpty() || criteria.ds("IDE") == null)
			return;
		criteria.ds("IDE").add("REF").tryToSetContent(bl);
		TransactionEvent te = doc.applyMiddleEvent(3099, criteria);
		DataSet bol = te.getResult() == null ? null : ((DocumentRead_Item) te.getResult().getContent()).getDataSet();
		KNumberedSubDataSet vehicles = bol == null ? null : (KNumberedSubDataSet) bol.ds("VEH");
		if (vehicles == null || vehicles.countDocuments() == 0)
			return;
		for (int i = 1; i <= vehicles.countDocuments(); i++) {
			DataSet onWaybill = vehicles.getDocument(i);
			if (!chassis.equalsIgnoreCase(onWaybill.de("CHA").getString("").trim()))
				continue;
			for (String part : new String[] { "BRD", "MOD" }) {
				String name = onWaybill.de(part).getString("").trim();
				String code = R_EditableNameFieldVehicle.lookup(doc, part, false, name);
				veh.ds(part).de("COD").userSetContent(code);
				if (code == null)
					veh.ds(part).de("NAM").tryToSetContent(name);
			}
			return;
		}
		setError(veh.de("CHA"), R_ListContainers.lng("Chassis number not on the waybill") + " " + bl, e);
	}
}
