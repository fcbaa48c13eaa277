package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.RuleInterface;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_HisWriteOff;

/**
 * Loads the write-off history of the declaration (event 21724): the lines of the other declarations
 * that write it off, as the server finds them (middle event 21724), into HIS, shown by the "Write
 * off" form (added when missing).
 */
public class R_Load_HisWriteOff implements RuleInterface {

	private static final String[] REGISTRATION = { "IDE.CUO.COD", "IDE.REG.SER", "IDE.REG.NBR", "IDE.REG.DAT" };

	private transient VD_asysad vd;

	public R_Load_HisWriteOff(VD_asysad vd) {
		this.vd = vd;
	}

	public void execute(KernelEvent e) {
		D_asysad doc = (D_asysad) vd.getDocument();
		DataSet request = new DataSet();
		for (String path : REGISTRATION) {
			String[] p = path.split("\\.");
			request.seg(p[0]).seg(p[1]).add(p[2]).tryToSetContent(doc.getData(path).getContent());
		}
		TransactionEvent te = doc.applyMiddleEvent(21724, request);
		if (te.getException() != null || te.getResult() == null) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Cannot load the write-off history"));
			return;
		}
		VisualForm vf = vd.getForm(lng("Write off"));
		if (vf == null) {
			vf = new VF_HisWriteOff();
			vd.addForm(vf);
		}
		doc.de("HIS").tryToSetContent(te.getResult().de("HIS").getContent());
		vd.setSelectedForm(vf);
	}

	static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
