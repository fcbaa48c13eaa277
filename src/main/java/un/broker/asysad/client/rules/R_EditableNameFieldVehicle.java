package un.broker.asysad.client.rules;

import java.util.Date;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.ht.ReferenceTable;

import un.broker.asysad.D_asysad;

/**
 * The make, model or fuel code of the vehicle typed (TEM.VEH.BRD, MOD or FUL.COD verified): a code
 * of its table (UN_VEH_BRA, UN_VEH_MOD for the make given, UN_VEH_FUL) gives its name, which is
 * then not typed; any other code leaves the name to be typed.
 */
public class R_EditableNameFieldVehicle extends Rule {

	private static final long serialVersionUID = 1L;

	/** Per part of the vehicle: its table, code column and name column. */
	private static final String[][] TABLES = { { "BRD", "UN_VEH_BRA", "BRA_COD", "BRA_NAM" }, { "MOD", "UN_VEH_MOD", "MOD_COD", "MOD_NAM" },
			{ "FUL", "UN_VEH_FUL", "FUL_COD", "FUL_NAM" } };

	private final transient D_asysad doc;

	public R_EditableNameFieldVehicle(D_asysad doc) {
		this.doc = doc;
	}

	@Override
	protected void apply(KernelEvent e) {
		DataSet part = e.getDataField().getParent();
		DataField name = part.de("NAM");
		String found = lookup(doc, part.getName(), true, e.getDataField().getString("").trim());
		if (found != null)
			name.tryToSetContent(found);
		else if (!name.isEnabled())
			name.tryToSetContent(null);
		name.setEnabled(found == null);
	}

	/**
	 * The name of a code (byCode), or the code of a name, of a part of the vehicle (BRD, MOD of the
	 * make typed, FUL) in its table; null when the table has none.
	 */
	static String lookup(D_asysad doc, String part, boolean byCode, String value) {
		for (String[] t : TABLES) {
			ReferenceTable table = t[0].equals(part) ? doc.getHistorizeSnapshot(t[1]) : null;
			if (table == null || value.isEmpty())
				continue;
			String brand = doc.ds("TEM").ds("VEH").ds("BRD").de("COD").getString("");
			return table.find(new Date(), byCode ? t[3] : t[2], "MOD".equals(part) ? new String[] { byCode ? t[2] : t[3], "BRA_COD" }
					: new String[] { byCode ? t[2] : t[3] }, new Object[] { value, brand });
		}
		return null;
	}
}
