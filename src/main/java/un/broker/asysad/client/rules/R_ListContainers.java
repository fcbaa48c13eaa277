package un.broker.asysad.client.rules;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_Ctn;
import un.kernel.util.AWUtil;

/**
 * The containers of the item typed on the containers page (TEM.CTN.ITN changed): when the item's
 * waybill has containers (middle event 2042), the container number is chosen among them, else it
 * is typed.
 */
public class R_ListContainers extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;
	private final transient VD_asysad vd;

	public R_ListContainers(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
	}

	@Override
	protected void apply(KernelEvent e) {
		VP_Ctn vp = page(vd);
		if (vp == null)
			return;
		Set<String> numbers = new LinkedHashSet<String>();
		for (DataSet ctn : containers(doc, doc.ds("TEM").ds("CTN").de("ITN").getInt(0)))
			numbers.add(ctn.de("IDT").getString("").trim());
		offer(vp, numbers.toArray(new String[numbers.size()]));
	}

	/** The containers page of the declaration, or null when it has none. */
	static VP_Ctn page(VD_asysad vd) {
		return vd.isFormAdded(lng("Containers")) ? (VP_Ctn) vd.getForm(lng("Containers")).getVisualPageAt(0) : null;
	}

	/** The container number as typed (IDT1), or as chosen (IDT2) while numbers are offered. */
	static String typedNumber(VP_Ctn vp, DataSet typed) {
		return typed.de(vp != null && vp.getFld_CtnIdt2().isVisible() ? "IDT2" : "IDT1").getString("").trim();
	}

	/** Offers the container numbers to choose from; none: the number is typed. */
	static void offer(VP_Ctn vp, String[] numbers) {
		String[] choices = new String[numbers.length + 1];
		choices[0] = "";
		System.arraycopy(numbers, 0, choices, 1, numbers.length);
		vp.getFld_CtnIdt2().setModel(new DefaultComboBoxModel<Object>(choices));
		vp.getFld_CtnIdt().setVisible(numbers.length == 0);
		vp.getFld_CtnIdt2().setVisible(numbers.length > 0);
	}

	/**
	 * The containers of the waybill of an item (rank from 1), as the server holds them (IDT, TYP,
	 * packages PCK of code PKC, weight WGT, goods DSC); none when the item, its waybill or the
	 * declaration's manifest is not known.
	 */
	static List<DataSet> containers(D_asysad doc, int item) {
		List<DataSet> out = new ArrayList<DataSet>();
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		if (item < 1 || item > items.countDocuments())
			return out;
		String bl = items.getDocument(item).ds("LNK").de("TPT").getString("").trim();
		DataSet criteria = AWUtil.decodeManifest(doc.ds("IDE").de("MAN").getString("").trim(), doc.ds("IDE").ds("CUO").de("COD").getString(""));
		if (bl.isEmpty() || criteria.ds("IDE") == null)
			return out;
		criteria.ds("IDE").add("REF").tryToSetContent(bl);
		TransactionEvent te = doc.applyMiddleEvent(2042, criteria);
		DocumentRead_Item read = te.getResult() == null ? null : (DocumentRead_Item) te.getResult().getContent();
		if (read == null || read.getType() == DocumentRead_Item.NOT_FOUND)
			return out;
		SubDataSet records = (SubDataSet) read.getDataSet();
		for (int i = 0; i < records.countAll(); i++)
			out.add(((DataSet) ((SubDataSet) ((DataSet) records.getAllAt(i)).ds("normal").ds("CTN")).getAllAt(0)).ds("normal"));
		return out;
	}

	static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
