package un.broker.selectivitylists;

import java.util.TimeZone;

import so.kernel.core.DataSet;
import so.kernel.core.SubDataSet;

import un.kernel.core.KDocument;

/**
 * Selectivity lists document: a header (COD, ADM), six lists of entries (companies CMP,
 * declarants DEC, countries CTY, commodities TAR, transport identities IDT, containers CTN) and
 * under TMP the entry being typed for each list.
 */
public class D_selectivitylists extends KDocument implements C_selectivitylists {

	private static final long serialVersionUID = 1L;

	public D_selectivitylists() {
		super();
		add("COD");
		add("ADM");
		add("LNG");
		add("TMZ", TimeZone.class);

		DataSet tmp = seg("TMP");
		for (String list : new String[] { "CMP", "DEC", "CTY" }) {
			tmp.seg(list).add("COD");
			tmp.ds(list).add("NAM");
		}
		for (String list : new String[] { "TAR", "IDT", "CTN" }) {
			tmp.seg(list).add("COD");
		}

		addData(new SubDataSet("CMP", DS_selectivitylistsCmp.class));
		addData(new SubDataSet("DEC", DS_selectivitylistsDec.class));
		addData(new SubDataSet("CTY", DS_selectivitylistsCty.class));
		addData(new SubDataSet("TAR", DS_selectivitylistsTar.class));
		addData(new SubDataSet("IDT", DS_selectivitylistsIDTrp.class));
		addData(new SubDataSet("CTN", DS_selectivitylistsCtn.class));
	}

	/**
	 * Copies the entry fields (COD, and NAM where both sides hold one) from src to dst. With a null
	 * src the entry fields of dst are cleared.
	 */
	public static void fillCmp(DataSet src, DataSet dst) {
		for (String name : new String[] { "COD", "NAM" }) {
			if (dst.de(name) == null) continue;
			Object value = (src == null || src.de(name) == null) ? null : src.de(name).getContent();
			dst.de(name).tryToSetContent(value);
		}
	}
}
