/*
 * A rule bound to one document. On each apply it reads COD as text, with an empty string when COD
 * is unset, and checks it only under New. It tests the prohibited strings in array order, so for
 * the code A'B C the space is reported and the quote is not, because the space comes first.
 */
package un.broker.selectivitylists.client.rules;

import java.text.MessageFormat;

import so.i18n.IntlObj;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.D_selectivitylists;

/**
 * Refuses a list code holding a prohibited character: space ' * { } ^ ". Only codes typed under
 * "New" are checked; the first prohibited character found is reported.
 */
public class R_ChkCode extends Rule implements C_selectivitylists {
	private transient D_selectivitylists doc;

	public R_ChkCode(D_selectivitylists doc) {
		this.doc = doc;
	}

	@Override
	public void apply(KernelEvent e) {
		String[] prohibited = new String[] { " ", "'", "*", "{", "}", "^", "\"" };

		if (!doc.getOperationClassName().equals("New")) return;
		String code = doc.de("COD").getString("");
		// An empty code raises no error here; the mandatory check belongs to R_ChkKeys.
		if (code.equals("")) return;

		for (int i = 0; i < prohibited.length; i++) {
			if (code.contains(prohibited[i])) {
				MessageFormat formater = new MessageFormat(lng("List code contains a prohibited character : \" {0} \" "));
				// The error is attached to COD and names the character. The return shows a single
				// message per apply.
				setError(doc.de("COD"), formater.format(new Object[] { prohibited[i] }), doc.de("COD"), e);
				return;
			}
		}
	}

	/**
	 * The English text is the key looked up in the un.asybrk bundle.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
