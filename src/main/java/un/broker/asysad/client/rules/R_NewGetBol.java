package un.broker.asysad.client.rules;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.util.AWUtil;

/**
 * The waybill capture of the simplified declaration, new version (event 5378 when
 * Client.asysad.newVersionSimplifiedSAD.enabled is Y): the waybill of the manifest (IDE.MAN) and
 * of the bill of lading of the item shown (LNK.TPT) is read (middle event 3099); when the user may
 * lodge simplified declarations (5376) and the waybill is within their limits (no vehicle, no
 * container, something left to write off, neither a master nor an export waybill), it fills the
 * declaration without asking: exporter, consignee, means of transport, place of loading, location
 * and packages, and an item per line of a split waybill (else the item shown) with its packages,
 * marks, goods, weight and procedure. The tariff, value and quantity are then typed on the items.
 */
public class R_NewGetBol extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;
	private final transient VD_asysad vd;

	public R_NewGetBol(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
	}

	@Override
	protected void apply(KernelEvent e) {
		Object shown = vd.getSelectedForm().getSelectedPage().getAttachedDataSet();
		DataSet itm = shown instanceof DS_Itm ? (DS_Itm) shown : ((KNumberedSubDataSet) doc.ds("ITM")).at(1);
		String bl = itm.ds("LNK").de("TPT").getString("").trim();
		DataSet criteria = AWUtil.decodeManifest(doc.ds("IDE").de("MAN").getString("").trim(), doc.ds("IDE").ds("CUO").de("COD").getString(""));
		DataSet bol = null;
		String refused = null;
		if (doc.ds("IDE").ds("TYP").de("SAD").isEmpty() || doc.ds("IDE").de("MAN").isEmpty() || bl.isEmpty())
			refused = "Regime type, Manifest and/or bill of lading references not captured";
		else if (!permitted())
			refused = "You are not authroised to use this model of declaration";
		else if (criteria.ds("IDE") == null)
			refused = "Invalid manifest reference";
		else {
			criteria.ds("IDE").add("REF").tryToSetContent(bl);
			TransactionEvent te = doc.applyMiddleEvent(3099, criteria);
			bol = te.getResult() == null ? null : ((DocumentRead_Item) te.getResult().getContent()).getDataSet();
			refused = bol == null ? "Waybill or Manifest does not exist." : outOfLimits(bol.ds("BOL"));
		}
		if (refused != null) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), R_ListContainers.lng(refused), R_ListContainers.lng("Error"), KOptionPane.ERROR_MESSAGE);
			e.consume();
			return;
		}
		fill(bol, bl);
	}

	/** Whether the user may lodge simplified declarations: as no declarant's, or with its permit. */
	private boolean permitted() {
		DataSet user = new DataSet();
		user.tryToSetContent(DesktopMain.getUserId());
		DataSet right = doc.applyMiddleEvent(5376, user).getResult();
		return right != null && (right.de("Owner declarant").getString("").trim().isEmpty() || "1".equals(right.de("PERMIT_SSAD").getString("").trim()));
	}

	/** Why the waybill may not go on a simplified declaration, or null. */
	private static String outOfLimits(DataSet bol) {
		if (bol.de("TVE").getInt(0) > 0)
			return "Vehicle(s) are not permitted on SSAD ";
		if (bol.de("CTN").getInt(0) > 0)
			return "Container(s) are not permitted on SSAD ";
		if (bol.ds("OPE").de("PKA").getDouble(0) <= 0)
			return "B/L already written-off";
		if ("711".equals(bol.ds("TYP").de("COD").getString("")) || "MAB".equals(bol.ds("TYP").de("COD").getString("")))
			return "Wrong BL type. Master B/L";
		return "22".equals(bol.de("NAT").getString("")) ? "Error with B/L. This is an export Bill of Lading" : null;
	}

	/** The declaration and its items from the waybill. */
	private void fill(DataSet read, String bl) {
		DataSet bol = read.ds("BOL");
		set("CMP.EXP.NAM", bol.ds("EXP").de("NAM").getString("") + "\n" + bol.ds("EXP").de("ADD").getString(""));
		set("CMP.CON.NAM", bol.ds("CON").de("NAM").getString("") + "\n" + bol.ds("CON").de("ADD").getString(""));
		for (String tpt : new String[] { "TPT.MOT.DPA", "TPT.MOT.BRD" }) {
			set(tpt + ".NAM", read.ds("GEN").ds("TPT").de("NAM").getContent());
			set(tpt + ".CTY", read.ds("GEN").ds("TPT").ds("NAT").de("COD").getContent());
		}
		String loading = bol.ds("LOD").de("COD").getString("").trim();
		set("GEN.CTY.EPT.COD", loading.length() > 1 ? loading.substring(0, 2) : null);
		set("TPT.LOC", bol.ds("OPE").ds("LOC").de("COD").getContent());
		set("TPT.CUO.COD", read.ds("IDE").ds("CUO").de("COD").getContent());
		set("PTY.NBR.PCK", bol.ds("OPE").de("PKA").getContent());
		KNumberedSubDataSet lines = (KNumberedSubDataSet) read.ds("LIN");
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		int count = Math.max(1, lines.countDocuments());
		Object shown = vd.getSelectedForm().getSelectedPage().getAttachedDataSet();
		while (items.countDocuments() < count)
			doc.fire(new KernelEvent(doc, 1026));
		for (int n = 1; n <= count; n++) {
			DataSet line = lines.countDocuments() == 0 ? bol : lines.getDocument(n);
			DataSet itm = lines.countDocuments() == 0 && shown instanceof DS_Itm ? (DS_Itm) shown : items.getDocument(n);
			String marks = line.ds("MRK").de("DSC").getString("");
			itm.ds("PCK").de("NBR").tryToSetContent(line.ds("OPE").de("PKA").getContent());
			itm.ds("PCK").ds("TYP").de("COD").tryToSetContent(line.ds("PCK").de("COD").getContent());
			itm.ds("PCK").ds("MRK").de("MK1").tryToSetContent(marks.length() > 50 ? marks.substring(0, 50) : marks);
			itm.ds("GDS").de("DSC").tryToSetContent(line.ds("GDS").de("DSC").getContent());
			itm.ds("VIT").ds("WGT").de("GRS").tryToSetContent(line.ds("OPE").de("WGA").getContent());
			itm.ds("VIT").ds("WGT").de("NET").tryToSetContent(line.ds("OPE").de("WGA").getContent());
			itm.ds("LNK").de("TPT").tryToSetContent(bl);
			itm.ds("LNK").de("SLN").tryToSetContent(lines.countDocuments() == 0 ? null : String.valueOf(n));
			itm.ds("TAR").ds("PRC").de("EXT").tryToSetContent(GlobalConfigUtilities.getProperty("Client.config.NonCommercial.CPC4.default"));
			itm.ds("TAR").ds("PRC").de("NAT").tryToSetContent(GlobalConfigUtilities.getProperty("Client.config.NonCommercial.CPC3"));
		}
		set("PTY.NBR.ITM", count);
		if (bol.ds("CUS").de("VAL").getDouble(0) > 0) {
			set("VGS.INV.AMT.FCX", bol.ds("CUS").de("VAL").getContent());
			set("VGS.INV.CUR.COD", bol.ds("CUS").de("CUR").getContent());
		}
	}

	private void set(String path, Object value) {
		((DataField) doc.getData(path)).tryToSetContent(value);
	}
}
