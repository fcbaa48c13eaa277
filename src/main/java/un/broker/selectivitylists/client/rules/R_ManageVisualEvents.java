package un.broker.selectivitylists.client.rules;

import so.kernel.client.VisualForm;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.client.GUIFormGainFocusEvent;

import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.client.VF_selectivitylists;

/**
 * When a form gains the focus, enables adding (1044) and removing (1045) entries only on the list
 * forms of a list being created or updated. One instance serves every document.
 */
public class R_ManageVisualEvents extends Rule implements C_selectivitylists {

	private static final R_ManageVisualEvents instance = new R_ManageVisualEvents();

	private R_ManageVisualEvents() {}

	public static R_ManageVisualEvents sharedInstance() {
		return instance;
	}

	@Override
	public void apply(KernelEvent e) {
		if (!(e instanceof GUIFormGainFocusEvent)) return;
		Document doc = (Document) e.getSource();
		VisualForm vf = ((GUIFormGainFocusEvent) e).getForm();
		String op = doc.getOperationClassName();
		boolean editable = op.equals("New") || op.equals("Update");
		boolean listForm = vf != null && !(vf instanceof VF_selectivitylists);
		doc.setEnabledOperationEvent(1044, editable && listForm);
		doc.setEnabledOperationEvent(1045, editable && listForm);
	}
}
