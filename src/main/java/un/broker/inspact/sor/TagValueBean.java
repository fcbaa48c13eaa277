package un.broker.inspact.sor;

import java.io.Serializable;

/**
 * A value the user may tag in a list, such as a waybill suspected of fraud.
 */
public class TagValueBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Boolean tag = Boolean.FALSE;
	private final String value;

	public TagValueBean(String value) {
		this.value = value;
	}

	public boolean isTag() {
		return Boolean.TRUE.equals(tag);
	}

	public void setTag(Boolean tag) {
		this.tag = tag;
	}

	public String getValue() {
		return value;
	}
}
