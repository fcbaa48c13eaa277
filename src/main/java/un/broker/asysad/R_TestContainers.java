// PLACEHOLDER issue-7
package un.broker.asysad;

import so.kernel.core.DataField;

public class R_TestContainers {
	public static String testContainer(DataField idt, D_asysad doc) {
		return "";
	}
}
