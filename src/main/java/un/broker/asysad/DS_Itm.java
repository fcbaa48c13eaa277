package un.broker.asysad;

import java.math.BigDecimal;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDocument;

import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.core.KNumberedSubDataSet;

/**
 * An item of the declaration: packages, tariff, goods, values (VIT), links to transport and
 * previous documents, licence, taxes, attached documents. Its fields are under normal; its rank is
 * keys.RNK, also read as RNK.
 */
public class DS_Itm extends KNumberedSubDocument implements C_asysad {

	private static final long serialVersionUID = 1L;

	private boolean areConfigFieldsChecked = true;

	public DS_Itm() {
		super();
		DataSet n = normal();
		D_asysad.fields(n, null, "PCK.MRK.MK1", "PCK.MRK.MK2", "PCK.TYP.COD", "PCK.TYP.NAM", "TAR.HSC.NB1", "TAR.HSC.NB2",
				"TAR.HSC.NB3", "TAR.HSC.NB4", "TAR.HSC.NB5", "TAR.PRF", "TAR.PRC.EXT", "TAR.PRC.NAT", "TAR.QTA.COD", "TAR.VTM",
				"TAR.VDT", "TAR.ATT", "TAR.AIC", "GDS.ORG.CTY", "GDS.ORG.CRG", "GDS.CTN.CT1", "GDS.CTN.CT2", "GDS.CTN.CT3",
				"GDS.CTN.CT4", "GDS.DSC", "GDS.DS3", "VIT.DCU", "VIT.MKT.CUR", "VIT.MKT.BSE.DSC", "LNK.TPT", "LNK.SLN",
				"LNK.PRV.DOC", "LNK.PRV.WHS", "LIC.COD", "TXT.FRE", "TXT.RSV", "WRI.SUP.COD", "WRI.PRG", "LBL.PRI", "LBL.VMC",
				"LBL.VTM", "LBL.ADJ", "BLK.VIN", "TAX.MOP", "TPT.TOD.COD", "TPT.TOD.PLC", "SCAN.COD", "SCAN.NAM", "FLP1");
		D_asysad.fields(n, Integer.class, "PCK.NBR");
		D_asysad.fields(n, BigDecimal.class, "TAR.PRI", "VIT.WGT.GRS", "VIT.WGT.NET", "VIT.WGT.NETI", "VIT.WGT.REM",
				"VIT.ADJ", "VIT.STV", "VIT.CST", "VIT.CIF", "VIT.MKT.RAT", "VIT.MKT.AMT", "VIT.MKT.BSE.AMT", "LIC.AMT.VAL",
				"LIC.AMT.QTY", "WRI.SUP.QTY", "BLK.SRP", "TAX.AMT");
		for (String cost : D_asysad.COSTS) {
			D_asysad.fields(n.ds("VIT").seg(cost), BigDecimal.class, "AMT.FCX", "AMT.NMU", "CUR.RAT");
			D_asysad.fields(n.ds("VIT").ds(cost), null, "CUR.COD");
		}
		((KNumberedSubDataSet) n.ds("TAR").addData(new KNumberedSubDataSet("SUP", DS_Sup.class))).at(3);
		((KNumberedSubDataSet) n.ds("TAX").addData(new KNumberedSubDataSet("LIN", DS_Tax.class))).at(8);
		n.seg("ATD").addData(new KNumberedSubDataSet("DOC", DS_Att.class));
	}

	/** Items shown on one page: 3 when .AW.DecStd.3ItemsPerPage is Y, else 1. */
	public static int getNbrOfItemsInPage() {
		return "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage")) ? 3 : 1;
	}

	/**
	 * Whether the totals that add up the items (packages, masses) may count this item yet; an item
	 * created ahead of its data is not counted until its fields are checked.
	 */
	public void setAreConfigFieldsChecked(boolean checked) {
		areConfigFieldsChecked = checked;
	}

	/** An item is empty when nothing but the captions of its boxes (LBL) holds a value. */
	@Override
	public boolean isEmpty() {
		for (Data d : normal().getChildren())
			if (!"LBL".equals(d.getName())
					&& (d instanceof DataSet ? !((DataSet) d).isEmpty() : d instanceof DataField && !((DataField) d).isEmpty()))
				return false;
		return true;
	}

}
