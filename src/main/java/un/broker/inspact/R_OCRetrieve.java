package un.broker.inspact;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

/**
 * Reads the declaration of the act (ME 2576 on the office and registration key): its current
 * version and the version before it, which the rules compare when they copy declaration values
 * into a finding. Both are cleared while the key is incomplete or names no declaration.
 */
public class R_OCRetrieve extends Rule implements C_InspAct {

	private static final long serialVersionUID = 1L;

	private static DataSet currentSAD;
	private static DataSet previousSAD;
	/** The act the two were last read for. */
	private static D_InspAct readFor;

	private transient D_InspAct doc;

	public R_OCRetrieve(D_InspAct doc) {
		this.doc = doc;
	}

	/** The current declaration, at its "normal" level, or null. */
	public static DataSet getCurrentSAD() {
		return currentSAD;
	}

	/** The previous version of the declaration (keys and normal), the current one for a first version, or null. */
	public static DataSet getPreviousSAD() {
		return previousSAD;
	}

	/** Reads the act's declaration again only when another act has read its own since. */
	final Rule ifAnotherActRead = new Rule() {
		private static final long serialVersionUID = 1L;

		protected void apply(KernelEvent e) {
			if (readFor != doc) {
				R_OCRetrieve.this.apply(e);
			}
		}
	};

	protected void apply(KernelEvent e) {
		readFor = doc;
		currentSAD = null;
		previousSAD = null;
		if (doc.ds("IDE").ds("CUO").de("COD").isEmpty() || doc.ds("SAD").ds("REG").de("SER").isEmpty()
				|| doc.ds("SAD").ds("REG").de("NBR").isEmpty() || doc.ds("SAD").ds("REG").de("DAT").isEmpty()) {
			return;
		}
		DataSet current = read(0);
		if (current == null) {
			return;
		}
		int version = current.ds("keys").de("VER").getInt(1);
		currentSAD = current.ds("normal");
		previousSAD = version > 1 ? read(version - 1) : current;
	}

	/** The declaration of the act's key, in the given version (0: the latest), or null. */
	private DataSet read(int version) {
		DataSet source = new DataSet();
		source.seg("IDE").seg("CUO").add("COD").copyFrom(doc.ds("IDE").ds("CUO").de("COD"));
		for (String key : new String[] { "SER", "NBR", "DAT" }) {
			source.seg("SAD").seg("REG").add(key).copyFrom(doc.ds("SAD").ds("REG").de(key));
		}
		if (version > 0) {
			source.ds("SAD").add("VER").tryToSetContent(version);
		}
		TransactionEvent te = doc.applyMiddleEvent(2576, source);
		if (te.getResult() == null || !(te.getResult().getContent() instanceof DocumentRead_Item)) {
			return null;
		}
		return ((DocumentRead_Item) te.getResult().getContent()).getDataSet();
	}
}
