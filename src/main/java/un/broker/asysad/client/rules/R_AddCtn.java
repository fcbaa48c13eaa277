package un.broker.asysad.client.rules;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.R_TestContainers;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_Ctn;

/**
 * The container typed on the containers page (TEM.CTN) added to the declaration's containers
 * (event 6579) or written over the container being modified (6583, its rank from 1). Its item must
 * exist, its number be right and not be declared twice for the item; else nothing is written and
 * the user is told why. The page is then emptied and back to adding.
 */
public class R_AddCtn extends Rule {

	private static final long serialVersionUID = 1L;

	/** The fields of a container, as typed (TEM.CTN) and as declared (a row of CTN). */
	static final String[] FIELDS = { "IDT", "TYP", "FUL", "GDS", "WTC", "PKG.NBR", "PKG.TYP", "PKG.WGT" };

	private final transient D_asysad doc;
	private final transient VD_asysad vd;

	public R_AddCtn(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
	}

	@Override
	protected void apply(KernelEvent e) {
		DataSet typed = doc.ds("TEM").ds("CTN");
		VP_Ctn vp = R_ListContainers.page(vd);
		String chosen = R_ListContainers.typedNumber(vp, typed).toUpperCase();
		typed.de("IDT").tryToSetContent(chosen);
		KNumberedSubDataSet ctn = (KNumberedSubDataSet) doc.ds("CTN");
		int rank = e.getID() == 6583 ? ((Number) e.getSource()).intValue() : ctn.countDocuments() + 1;
		String error = check(typed, ctn, rank);
		if (!error.isEmpty()) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), error, R_ListContainers.lng("Error"), KOptionPane.ERROR_MESSAGE);
			e.consume();
			return;
		}
		DataSet row = ctn.at(rank);
		row.ds("ITM").de("NBR").tryToSetContent(typed.de("ITN").getContent());
		for (String f : FIELDS)
			((DataField) row.getData(f)).tryToSetContent(typed.getData(f).getContent());
		clear(typed, vp);
	}

	/** Why the container typed may not be the container of that rank, or "". */
	private String check(DataSet typed, KNumberedSubDataSet ctn, int rank) {
		int item = typed.de("ITN").getInt(0);
		if (item < 1 || item > ((KNumberedSubDataSet) doc.ds("ITM")).countDocuments())
			return R_ListContainers.lng("Invalid item number");
		String error = R_TestContainers.testContainer(typed.de("IDT"), doc);
		if (!error.isEmpty())
			return error;
		for (int i = 1; i <= ctn.countDocuments(); i++)
			if (i != rank && ctn.getDocument(i).ds("ITM").de("NBR").getInt(0) == item
					&& typed.de("IDT").getString("").equalsIgnoreCase(ctn.getDocument(i).de("IDT").getString("")))
				return R_ListContainers.lng("This container is already declared for the item");
		return "";
	}

	/** Empties the container typed; the page goes back to adding, with the number typed. */
	static void clear(DataSet typed, VP_Ctn vp) {
		for (String f : new String[] { "ITN", "IDT1", "IDT2" })
			typed.de(f).tryToSetContent(null);
		for (String f : FIELDS)
			((DataField) typed.getData(f)).tryToSetContent(null);
		if (vp != null) {
			vp.setUpdateMode(false);
			R_ListContainers.offer(vp, new String[0]);
		}
	}
}
