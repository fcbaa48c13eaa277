package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

import un.broker.asysad.D_asysad;

/**
 * Visual Form for the vehicle information of Customs documents
 */
public class VF_Vehicle extends VisualForm {

	private static final long serialVersionUID = 1L;

	D_asysad doc = null;
	
	/**
	 * Construct the visual form for vehicle information
	 */
	public VF_Vehicle() {
		// The name is passed to the parent constructor rather than set afterwards.
		super(lng("Vehicle(s) information"));
	}

	public void initializePages() {
		VP_Vehicle vp = new VP_Vehicle();
		addPage(vp);
	}

	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}
	
	/**
	 * It is static so it can be called inside the super() call, before the instance exists.
	 */
	private static String lng(String key) {
		return IntlObj.createMessage("un.asybrk", key);
	}
}
