/*
 * Visual document for the selectivity lists: the constructor sets a localized title, and
 * initializeForms registers seven forms, the main form first and then the Cmp, Dec, Cty, Tar,
 * IDTrp and Ctn forms.
 */
package un.broker.selectivitylists.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.selectivitylists.C_selectivitylists;

public class VD_selectivitylists extends KVisualDocument implements C_selectivitylists, Zoomable {

	private static final long serialVersionUID = 1L;
	public VD_selectivitylists() {
		super();
		
		this.setTitle(lng("Selectivity Lists"));
	}

	public void initializeForms() {
		this.addForm(new VF_selectivitylists());

		this.addForm(new VF_selectivitylistsCmp());

		this.addForm(new VF_selectivitylistsDec());

		this.addForm(new VF_selectivitylistsCty());

		this.addForm(new VF_selectivitylistsTar());

		this.addForm(new VF_selectivitylistsIDTrp());

		this.addForm(new VF_selectivitylistsCtn());

	}
	/**
	 * Resolves a label through the un.asybrk message bundle.
	 */
	private static String lng(String property){
		return IntlObj.createMessage("un.asybrk",property);
	}

}
