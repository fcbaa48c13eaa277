package un.broker.sharedUtils;

import un.broker.inspact.D_InspAct;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Helpers shared by the broker documents.
 */
public class Utils {

	/**
	 * Whether the user working on the act is a declarant (who answers queries) rather than a
	 * customs officer (who inspects), as the host's user settings tell.
	 */
	public static boolean isDeclarant(D_InspAct doc) {
		return Boolean.parseBoolean(GlobalConfigUtilities.getProperty(doc, "host.user.declarant"));
	}
}
