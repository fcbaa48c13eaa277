package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * Before the declaration is verified, the containers page forgets the container typed and not
 * added (TEM.CTN) and is back to adding.
 */
public class R_CleanCont extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;
	private final transient VD_asysad vd;

	public R_CleanCont(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
	}

	@Override
	protected void apply(KernelEvent e) {
		R_AddCtn.clear(doc.ds("TEM").ds("CTN"), R_ListContainers.page(vd));
	}
}
