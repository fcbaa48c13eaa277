package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.StartOperationEvent;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_HisWriteOff;

/**
 * Opens in View the last version of the declaration of a write-off history line (event 21725, its
 * source {row, column}).
 */
public class R_ViewPrvDoc extends Rule {

	private static final long serialVersionUID = 1L;

	private transient VD_asysad vd;
	private D_asysad doc;

	public R_ViewPrvDoc(VD_asysad vd, D_asysad doc) {
		this.vd = vd;
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		int row = (Integer) ((Object[]) e.getSource())[0];
		VP_HisWriteOff vp = (VP_HisWriteOff) vd.getForm(R_Load_HisWriteOff.lng("Write off")).getVisualPageAt(0);
		DataSet keys = row < 0 ? null : vp.getKeys(row);
		if (keys != null)
			doc.fire(new StartOperationEvent(doc, "un.asybrk B_asysad", "View", keys));
	}
}
