package un.broker.detailexitnote;

import java.util.Date;

import so.kernel.core.DataSet;

import un.kernel.core.KDocument;
import un.kernel.core.KNumberedSubDataSet;

/**
 * Exit note (gate pass) of a declaration: the gate pass (IDE, with its office CUO), its issue
 * (VAL), the shed (SHD), declarant (DEC) and consignee (CMP), the transport (TPT), the exit of the
 * goods (EXT), the declaration's registration (REG) and the items let out (ITM).
 */
public class D_DetailExitNote extends KDocument implements C_DetailExitNote {

	private static final long serialVersionUID = 1L;

	public D_DetailExitNote() {
		super();
		DataSet reg = seg("REG");
		DataSet ide = seg("IDE");
		for (String name : new String[] { "BAR", "YEA", "SER", "NBR" }) {
			reg.add(name);
			ide.add(name);
		}
		ide.add("BR1");
		ide.seg("CUO").add("COD");
		ide.ds("CUO").add("NAM");
		for (String name : new String[] { "VAL", "EXT" }) {
			seg(name).add("DAT", Date.class);
			ds(name).add("TIM");
			ds(name).add("USR");
		}
		ds("EXT").add("PLC");
		for (String name : new String[] { "SHD", "DEC", "CMP" }) {
			seg(name).add("COD");
			ds(name).add("NAM");
		}
		DataSet tpt = seg("TPT");
		tpt.add("IDE");
		tpt.add("INF");
		tpt.add("NAM");
		addData(new KNumberedSubDataSet("ITM", DS_Itm.class));
	}
}
