package un.broker.asysad;

import java.math.BigDecimal;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDocument;

/**
 * A vehicle of the declaration: its item, chassis (VIN), engine, weight, odometer, year, colour,
 * used or new, seats, doors, tyres, make, model, driving side, fuel, import licence and
 * concessionary flag.
 */
public class DS_Vehicle extends KNumberedSubDocument implements C_asysad {

	private static final long serialVersionUID = 1L;

	public DS_Vehicle() {
		super();
		vehicle(normal());
	}

	/** The vehicle fields, for a row or for the entry being typed (TEM.VEH). */
	static void vehicle(DataSet veh) {
		D_asysad.fields(veh, null, "VIN", "CHA", "ENG.NBR", "COL", "TYR", "BRD.COD", "BRD.NAM", "MOD.COD", "MOD.NAM",
				"DRV.COD", "DRV.NAM", "FUL.COD", "FUL.NAM", "LIC");
		D_asysad.fields(veh, Integer.class, "ITM", "ENG.CAP", "ODO", "YER", "SEA", "DOR");
		D_asysad.fields(veh, BigDecimal.class, "WGT");
		D_asysad.fields(veh, Boolean.class, "CON", "FLG");
	}
}
