package un.broker.asysad.client.rules;

import so.kernel.core.DataField;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_Ctn;

/**
 * The container flag (TPT.CTF verified): set, the containers page shows (added when the declaration
 * had none); cleared, it is hidden, which the declared containers forbid.
 */
public class R_CtnrClient extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient VD_asysad vd;

	public R_CtnrClient(VD_asysad vd) {
		this.vd = vd;
	}

	@Override
	protected void apply(KernelEvent e) {
		DataField ctf = e.getDataField();
		String title = R_ListContainers.lng("Containers");
		if ("true".equals(ctf.getString("").trim())) {
			if (!vd.isFormAdded(title))
				vd.addForm(new VF_Ctn());
			vd.setFormVisible(title, true);
		} else if (((KNumberedSubDataSet) ctf.getDocument().ds("CTN")).countDocuments() > 0)
			setError(ctf, R_ListContainers.lng("The declaration has containers: delete them first"), e);
		else
			vd.setFormVisible(title, false);
	}
}
