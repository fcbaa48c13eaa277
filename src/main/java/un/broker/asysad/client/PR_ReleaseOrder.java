package un.broker.asysad.client;

import java.util.List;

import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.rules.KR_PrintDocument;

import un.broker.asysad.D_asysad;

/**
 * Prints the release order of the declaration (event 1123): its number, the office releasing the
 * goods, the assessment and receipt, the lane, and the goods released item by item.
 */
public class PR_ReleaseOrder extends KR_PrintDocument {

	private static final long serialVersionUID = 1L;

	public PR_ReleaseOrder(D_asysad doc) {
		super(new P_Sheet("Release order") {
			protected void lines(List<String[]> out) {
				row(out, "Release order number", "RLO.NBR");
				row(out, "Office of release", "RLS.CUO.COD", "RLS.CUO.NAM");
				row(out, "Assessment reference", "IDE.AST.SER", "IDE.AST.NBR", "IDE.AST.DAT");
				row(out, "Receipt", "IDE.RCP.SER", "IDE.RCP.NBR", "IDE.RCP.DAT");
				row(out, "Lane", "PTY.COL.DSC");
				row(out, "Declarant", "DEC.NAM");
				row(out, "Consignee", "CMP.CON.COD", "CMP.CON.NAM");
				row(out, "Exporter", "CMP.EXP.COD", "CMP.EXP.NAM");
				out.add(new String[0]);
				table(out, (KNumberedSubDataSet) doc.ds("ITM"), new String[] { "Item", "Commodity code", "Description", "Packages", "Gross mass", "Container" },
						new String[] { "RNK", "TAR.HSC.NB1", "GDS.DSC", "PCK.NBR", "VIT.WGT.GRS", "GDS.CTN.CT1" });
			}
		}, 1);
	}
}
