package un.broker.asysad.client.rules;

import java.math.BigDecimal;

import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.ht.ReferenceTable;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_CtnLine;

/**
 * The data of the container number typed or chosen on the containers page (event 3098): it becomes
 * the container's number (TEM.CTN.IDT); when the item's waybill has that container, its type,
 * packages, weight and goods fill the container typed, and its line, with what remains of it once
 * the containers declared are taken off, shows among the container lines.
 */
public class R_ListContainersData extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;
	private final transient VD_asysad vd;

	public R_ListContainersData(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
	}

	@Override
	protected void apply(KernelEvent e) {
		DataSet typed = doc.ds("TEM").ds("CTN");
		String number = R_ListContainers.typedNumber(R_ListContainers.page(vd), typed);
		typed.de("IDT").tryToSetContent(number.isEmpty() ? null : number);
		for (DataSet ctn : R_ListContainers.containers(doc, typed.de("ITN").getInt(0))) {
			if (!number.equalsIgnoreCase(ctn.de("IDT").getString("").trim()))
				continue;
			typed.de("TYP").tryToSetContent(ctn.de("TYP").getContent());
			typed.de("GDS").tryToSetContent(ctn.de("DSC").getContent());
			typed.ds("PKG").de("TYP").tryToSetContent(ctn.de("PKC").getContent());
			typed.ds("PKG").de("NBR").tryToSetContent(ctn.de("PCK").getContent());
			typed.ds("PKG").de("WGT").tryToSetContent(ctn.de("WGT").getContent());
			showLine(number, ctn);
			return;
		}
	}

	/** The waybill's line of the container among the container lines, with what remains of it. */
	private void showLine(String number, DataSet ctn) {
		KNumberedSubDataSet lines = (KNumberedSubDataSet) doc.ds("CTNLINE");
		DataSet line = null;
		for (int i = 1; i <= lines.countDocuments() && line == null; i++)
			if (number.equalsIgnoreCase(lines.getDocument(i).de("IDT").getString("")) || lines.getDocument(i).isEmpty())
				line = lines.getDocument(i);
		if (line == null)
			line = lines.at(lines.countDocuments() + 1);
		BigDecimal packages = new BigDecimal(ctn.de("PCK").getString("0"));
		BigDecimal weight = new BigDecimal(ctn.de("WGT").getString("0"));
		KNumberedSubDataSet declared = (KNumberedSubDataSet) doc.ds("CTN");
		for (int i = 1; i <= declared.countDocuments(); i++)
			if (number.equalsIgnoreCase(declared.getDocument(i).de("IDT").getString(""))) {
				packages = packages.subtract(new BigDecimal(declared.getDocument(i).ds("PKG").de("NBR").getInt(0)));
				weight = weight.subtract(new BigDecimal(declared.getDocument(i).ds("PKG").de("WGT").getString("0")));
			}
		ReferenceTable pkg = ((KDocument) doc).getHistorizeSnapshot("UN_PKG_TAB");
		line.de("IDT").tryToSetContent(number);
		line.de("GRS").tryToSetContent(ctn.de("WGT").getContent());
		line.ds("GDS").de("DSC").tryToSetContent(ctn.de("DSC").getContent());
		line.ds("PCK").de("COD").tryToSetContent(ctn.de("PKC").getContent());
		line.ds("PCK").de("NAM").tryToSetContent(pkg == null ? null : pkg.find(new java.util.Date(), "PKG_DSC", new String[] { "PKG_COD" },
				new Object[] { ctn.de("PKC").getString("") }));
		line.ds("PCK").de("NBR").tryToSetContent(ctn.de("PCK").getContent());
		line.ds("REM").de("PKA").tryToSetContent(packages.intValue());
		line.ds("REM").de("WGA").tryToSetContent(weight);
		if (!vd.isFormAdded(R_ListContainers.lng("Container lines")))
			vd.addForm(new VF_CtnLine());
	}
}
