package un.broker.selsplcriteria;

/**
 * Constants of the simplified criteria. The OPE fields hold an index into the operator array of
 * their variable type, and LAN.CLR an index into laneColors; the strings double as translation
 * keys. laneColorsSyntax gives, at the same index, the lane's name in the criteria language.
 */
public interface C_SelSplCriteria {

	String[] laneColors = { "Red", "Yellow", "Blue", "Green" };

	String[] laneColorsSyntax = { "RED", "YELLOW", "BLUE", "GREEN" };

	String[] stringOperators = { "equal", "not equal", "is empty", "not empty" };

	String[] numberOperators = { "=", "!=", ">", ">=", "<", "<=" };

	String[] dateOperators = { "equal", "after", "after or equal", "before", "before or equal" };

	String[] listOperators = { "in list", "not in list" };

	/** Kinds of condition variable, matching the types of UN_VAR_TAB; UNKOWN when none is chosen. */
	enum variableTypes { STRING, NUMBER, DATE, LIST, UNKOWN }
}
