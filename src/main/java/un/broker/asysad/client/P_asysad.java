/*
 * Gives P_Sheet the lines of the declaration's main print, drawn below the identification rows
 * that P_Sheet adds itself. These are labelled general-segment rows, a blank line, a table of all
 * items, then, for each item whose first tax line has a code, a heading and a table of that item's
 * tax lines.
 */
package un.broker.asysad.client;

import java.util.List;

import so.kernel.core.KNumberedSubDataSet;

/**
 * The print of the declaration: its general segment (model, companies, countries, transport,
 * values, totals) and its items, each with its tax lines.
 */
public class P_asysad extends P_Sheet {

	public P_asysad() {
		super("Single Administrative Document");
	}

	protected void lines(List<String[]> out) {
		row(out, "Model", "IDE.TYP.SAD", "IDE.TYP.PRC");
		row(out, "Assessment reference", "IDE.AST.SER", "IDE.AST.NBR", "IDE.AST.DAT");
		row(out, "Receipt", "IDE.RCP.SER", "IDE.RCP.NBR", "IDE.RCP.DAT");
		row(out, "Declarant", "DEC.NAM");
		row(out, "Exporter", "CMP.EXP.COD", "CMP.EXP.NAM");
		row(out, "Consignee", "CMP.CON.COD", "CMP.CON.NAM");
		row(out, "Country of export", "GEN.CTY.EPT.COD", "GEN.CTY.EPT.NAM");
		row(out, "Country of destination", "GEN.CTY.DES.COD", "GEN.CTY.DES.NAM");
		row(out, "Terms of delivery", "TPT.TOD.COD", "TPT.TOD.PLC");
		row(out, "Total invoice", "VGS.INV.AMT.FCX", "VGS.INV.CUR.COD");
		row(out, "Warehouse", "WHS.COD");
		row(out, "Total amount to be paid", "FIN.AMT.TBP");
		// An empty cell array draws nothing in P_Sheet, so it prints as a blank line between the
		// general rows and the item table.
		out.add(new String[0]);
		// Items are read by position from 1 to countDocuments, both here and in table.
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		// RNK is not read from the item: table writes the row's position in its place.
		table(out, items, new String[] { "Item", "Commodity code", "Description", "Origin", "Packages", "Gross mass", "Net mass", "Procedure" },
				new String[] { "RNK", "TAR.HSC.NB1", "GDS.DSC", "GDS.ORG.CTY", "PCK.NBR", "VIT.WGT.GRS", "VIT.WGT.NET", "TAR.PRC.EXT" });
		for (int i = 1; i <= items.countDocuments(); i++) {
			KNumberedSubDataSet taxes = (KNumberedSubDataSet) items.getDocument(i).ds("TAX").ds("LIN");
			// Only the first tax line's code is checked. With no lines, or with an empty first
			// code, the item prints no tax table even if later lines have codes.
			if (taxes.countDocuments() > 0 && !text(taxes.getDocument(1).ds("normal"), "COD").isEmpty()) {
				// The heading number is the item's position, so it matches the Item column above.
				out.add(new String[] { lng("Taxes of item") + " " + i });
				table(out, taxes, new String[] { "Type", "Tax base", "Rate", "Amount", "MP" }, new String[] { "COD", "BSE", "RAT", "AMT", "MOP" });
			}
		}
	}
}
