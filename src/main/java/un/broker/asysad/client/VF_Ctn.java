/*
 * Form holding one VP_Ctn page for the declaration's containers, under a translated title.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * The containers of the declaration.
 */
public class VF_Ctn extends VisualForm {

	private static final long serialVersionUID = 1L;

	public VF_Ctn() {
		super(lng("Containers"));
	}

	public void initializePages() {
		// The only page, matching the false returned below for tab visibility.
		addPage(new VP_Ctn());
	}

	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	private static String lng(String key) {
		return IntlObj.createMessage("un.asybrk", key);
	}
}
