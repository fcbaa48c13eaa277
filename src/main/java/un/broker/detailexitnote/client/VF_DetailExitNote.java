/*
 * Gate pass form that builds VP_Gsg; its title is NAME, which DC_DetailExitNote also uses as the
 * key to find the form.
 */
package un.broker.detailexitnote.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_DetailExitNote extends VisualForm {

	private static final long serialVersionUID = 1L;
	/**
	 * Translated once, when the class loads.
	 */
	static final String NAME = lng("Gate pass");

	public VF_DetailExitNote() {
		super(NAME);
	}

	protected void initializePages() {
		this.addPage(new VP_Gsg());
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
