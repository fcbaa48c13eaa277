package un.broker.selsplcriteria.client.rules;

import java.text.MessageFormat;

import so.i18n.IntlObj;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.selsplcriteria.D_SelSplCriteria;

/**
 * This class ensure that the simple code provide by the user doesn't contain any of the following prohibited characters:<br>
 * . space<br>
 * . quotes ' <br>
 * . asterisk *<br>
 * . left braces {<br>
 * . right braces }<br>
 * . cap ^<br>
 * . double quotes "<br>
 *
 * R_ChkCode extends Rule.<br>
 * R_ChkCode consists in :
 * This class provides a method apply that takes the KernelEvent to apply this rule.
 * 
 */
public class R_ChkCode extends Rule {
	private transient D_SelSplCriteria doc;

	public R_ChkCode(D_SelSplCriteria doc) {
		this.doc = doc;
	}

	@Override
	public void apply(KernelEvent e) {
		// Characters are tested in this array order, and only the first one found is reported. For
		// "A*B C" the message names the space, not the asterisk.
		String[] prohibited = new String[]{" ", "'", "*", "{", "}", "^", "\"" };

		// Only codes entered under "New" are checked, and an empty code is skipped.
		if (!doc.getOperationClassName().equals("New")) return;
		if (doc.de("COD").getString("").equals("")) return;

		String criteria = doc.de("COD").getString("");
		int error = -1; // index of prohibited character in criteria code

		for(int i = 0; i < prohibited.length; i++) {
			if (criteria.contains(prohibited[i])) {				
				error = i;
				break;
			}
		}
		
		if (error >= 0) {
			MessageFormat formater = new MessageFormat(lng("Criteria code contains a prohibited character : \" {0} \" "));

			// The error is attached to COD, so it marks the field the user typed in.
			setError(doc.de("COD"), formater.format(new Object[]{prohibited[error]}), doc.de("COD"), e);
		}

	}
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
