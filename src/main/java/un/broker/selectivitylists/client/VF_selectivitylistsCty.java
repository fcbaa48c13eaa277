/*
 * Form of the country list, titled by the translated key "Country code" and holding one page;
 * R_ManageVisualEvents enables adding and removing entries on it during New or Update.
 */
package un.broker.selectivitylists.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_selectivitylistsCty extends VisualForm {

	private static final long serialVersionUID = 1L;
	public VF_selectivitylistsCty() {
		super(lng("Country code"));
	}

	protected void initializePages() {
		this.addPage(new VP_selectivitylistsCty());

	}

	public boolean isTabbedPaneAlwaysVisible() {
		return false;

	}
	private static String lng(String property){
		return IntlObj.createMessage("un.asybrk",property);
	}
}
