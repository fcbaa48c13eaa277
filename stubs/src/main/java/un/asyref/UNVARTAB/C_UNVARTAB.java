/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.asyref.UNVARTAB;

/** Constants of the reference table of selectivity variables UN_VAR_TAB. */
public interface C_UNVARTAB {
    /** Values of VAR_TYP: string, number, date, list. */
    String[] VAR_TYP_VALUES = { "S", "N", "D", "L" };
}
