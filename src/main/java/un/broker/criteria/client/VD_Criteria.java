package un.broker.criteria.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;
import so.kernel.core.KNumberedSubDataSet;

import un.adtcommons.client.visual.KVisualDocument;

public class VD_Criteria extends KVisualDocument implements Zoomable {

	private static final long serialVersionUID = 1L;

	public VD_Criteria() {
		super();
		this.setTitle(lng("Selection Criteria"));
	}

	/**
	 * An item hit by criteria shows their list; an item selected with no criterion was selected at
	 * random, which is all there is to show.
	 */
	public void initializeForms() {
		if (((KNumberedSubDataSet) getDocument().ds("CRI")).countDocuments() > 0)
			this.addForm(new VF_Criteria());
		else
			this.addForm(new VF_Random());
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
