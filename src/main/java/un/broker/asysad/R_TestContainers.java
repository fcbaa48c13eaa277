package un.broker.asysad;

import so.i18n.IntlObj;
import so.kernel.core.DataField;

/**
 * The check of a container number: 3 letters, U and 7 digits, the last the ISO 6346 check digit of
 * the first ten characters.
 */
public class R_TestContainers {

	/** What is wrong with the container number of the field, or "" when it is right. */
	public static String testContainer(DataField idt, D_asysad doc) {
		String container = idt.getString("").trim().toUpperCase();
		if (container.isEmpty())
			return lng("Container number is mandatory");
		if (!container.matches("[A-Z]{3}U[0-9]{7}"))
			return lng("Container reference does not match the [3 letters + U + 7 digits] syntax");
		int digit = checkDigit(container);
		if (digit != container.charAt(10) - '0')
			return lng("Wrong check digit of the container number, expected") + " " + digit;
		return "";
	}

	/** The ISO 6346 check digit of the first 10 characters of a container number. */
	public static int checkDigit(String container) {
		int sum = 0;
		for (int i = 0; i < 10; i++) {
			char c = container.charAt(i);
			int v = Character.isDigit(c) ? c - '0' : 10 + (c - 'A') + (c - 'A' + 10 >= 11 ? 1 : 0) + (c - 'A' + 11 >= 22 ? 1 : 0)
					+ (c - 'A' + 12 >= 33 ? 1 : 0);
			sum += v << i;
		}
		return sum % 11 % 10;
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
