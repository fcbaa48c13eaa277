package un.broker.inspact.sor;

import java.io.Serializable;

/**
 * A code with its description, such as a trader, a declarant or a commodity of a declaration.
 */
public class CodeValueBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String code;
	private final String value;

	public CodeValueBean(String code, String value) {
		this.code = code;
		this.value = value;
	}

	public String getCode() {
		return code;
	}

	public String getValue() {
		return value;
	}
}
