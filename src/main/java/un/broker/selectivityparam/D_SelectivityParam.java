package un.broker.selectivityparam;

import java.math.BigDecimal;

import so.kernel.core.DataSet;

import un.kernel.core.KDocument;

/**
 * Selectivity parameters of an office (CUO) and flow (EXP, IMP): expected rate per lane (RAT.EXP),
 * minimum random rates (RAT.RDM), maximum hits with no selection (HIT), the automatic switch to the
 * blue lane (AUT), the delay for manual action (DEL hours, MIN minutes), the distribution (TYP) and
 * the weights of declaration and item (WGT).
 */
public class D_SelectivityParam extends KDocument implements C_SelectivityParam {

	private static final long serialVersionUID = 1L;

	public D_SelectivityParam() {
		super();
		add("EXP", Boolean.class).tryToSetContent(false);
		add("IMP", Boolean.class).tryToSetContent(false);
		add("AUT", Integer.class);
		add("DEL", Integer.class);
		add("MIN", Integer.class);
		seg("TYP").add("NOR", Boolean.class);
		ds("TYP").add("MIN", Boolean.class);
		seg("CUO").add("COD");
		ds("CUO").add("NAM");
		DataSet rat = seg("RAT");
		for (String lane : new String[] { "RED", "YEL", "BLU", "GRE" }) {
			rat.seg("EXP").add(lane, BigDecimal.class);
			if (lane.equals("GRE")) continue;
			rat.seg("RDM").add(lane, BigDecimal.class);
			seg("HIT").add(lane, Integer.class);
		}
		seg("WGT").add("DCL", Integer.class);
		ds("WGT").add("ITM", Integer.class);
	}
}
