package un.broker.inspact.sor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the offence form needs of a declaration: its declarant and trader, its items, and the
 * manifest with the waybills it was written off against.
 */
public class SadBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private final CodeValueBean declarant;
	private final CodeValueBean trader;
	private final List<ItemBean> items = new ArrayList<>();
	private final ReferenceBean manifest;
	private final List<TagValueBean> bols;

	public SadBean(CodeValueBean declarant, CodeValueBean trader, List<ItemBean> items, ReferenceBean manifest,
			List<TagValueBean> bols) {
		this.declarant = declarant;
		this.trader = trader;
		if (items != null) this.items.addAll(items);
		this.manifest = manifest;
		this.bols = bols;
	}

	public CodeValueBean getDeclarant() {
		return declarant;
	}

	public CodeValueBean getTrader() {
		return trader;
	}

	/** Never null. */
	public List<ItemBean> getItems() {
		return items;
	}

	/** Null when the declaration names no manifest. */
	public ReferenceBean getManifest() {
		return manifest;
	}

	/** Null or empty when the declaration names no waybill. */
	public List<TagValueBean> getBols() {
		return bols;
	}
}
