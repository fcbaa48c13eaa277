/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.kernel.util;

import java.util.Date;

import so.kernel.core.Transaction;
import so.kernel.core.ht.ReferenceTable;
import un.asyref.UNVARTAB.C_UNVARTAB;

/**
 * What the criteria language knows besides its keywords: the variables of UN_VAR_TAB by their
 * syntax (a list variable is called with the code of a selectivity list), the function JulianDate,
 * and the lanes a criterion selects. Names are compared ignoring case.
 */
public class CriteriaParserEnvironment {

    private static final String[] LANES = { "RED", "YELLOW", "BLUE", "GREEN" };

    /** The type of the variable of this syntax, or null when there is none. */
    private String typeOf(String name) {
        ReferenceTable t = Transaction.server().table("UN_VAR_TAB");
        return t == null ? null : t.find(new Date(), "VAR_TYP", new String[] { "VAR_STX" }, new Object[] { name });
    }

    public boolean isVariable(String name) {
        String type = typeOf(name);
        return type != null && !type.equals(C_UNVARTAB.VAR_TYP_VALUES[3]);
    }

    public boolean isFunction(String name) {
        return name.equalsIgnoreCase("JulianDate") || C_UNVARTAB.VAR_TYP_VALUES[3].equals(typeOf(name));
    }

    public boolean isLane(String name) {
        for (String l : LANES) if (l.equalsIgnoreCase(name)) return true;
        return false;
    }
}
