package un.broker.inspact.sor;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The reference of a registered document (such as the manifest of a declaration): office,
 * registration date and number.
 */
public class ReferenceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String office;
	private final Date date;
	private final String number;

	public ReferenceBean(String office, Date date, String number) {
		this.office = office;
		this.date = date;
		this.number = number;
	}

	public String getOffice() {
		return office;
	}

	public Date getDate() {
		return date;
	}

	public String getNumber() {
		return number;
	}

	/** The reference as printed: office, year and number, e.g. "CBN01 2025 145". */
	public String getReferenceNumber() {
		String year = date == null ? "" : new SimpleDateFormat("yyyy").format(date);
		return office + " " + year + " " + number;
	}
}
