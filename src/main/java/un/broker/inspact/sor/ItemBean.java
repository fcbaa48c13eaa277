package un.broker.inspact.sor;

import java.io.Serializable;

/**
 * An item of a declaration as the offence form lists it: its rank, commodity and commercial
 * description, and whether the user tagged it as suspected of fraud.
 */
public class ItemBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Boolean tag = Boolean.FALSE;
	private final Integer rank;
	private final CodeValueBean commodity;
	private final String commercialDesc;

	public ItemBean(Integer rank, CodeValueBean commodity, String commercialDesc) {
		this.rank = rank;
		this.commodity = commodity;
		this.commercialDesc = commercialDesc;
	}

	public boolean isTag() {
		return Boolean.TRUE.equals(tag);
	}

	public void setTag(Boolean tag) {
		this.tag = tag;
	}

	public Integer getRank() {
		return rank;
	}

	public CodeValueBean getCommodity() {
		return commodity;
	}

	public String getCommercialDesc() {
		return commercialDesc;
	}
}
