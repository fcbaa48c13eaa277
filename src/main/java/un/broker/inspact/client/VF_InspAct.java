package un.broker.inspact.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

import un.broker.inspact.C_InspAct;

/**
 * The form "Inspection Act": the declaration, the examination results and the information lines.
 */
public class VF_InspAct extends VisualForm implements C_InspAct {

	private static final long serialVersionUID = 1L;

	public VF_InspAct() {
		super(lng("Inspection Act"));
	}

	protected void initializePages() {
		addPage(new VP_InspAct());
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
