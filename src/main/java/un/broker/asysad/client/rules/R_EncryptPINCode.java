package un.broker.asysad.client.rules;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

/**
 * The PIN of the prepayment account is typed in clear (FIN.PIN.TMP) but never sent: as the final
 * action is sent it is replaced by its SHA-256 hash (FIN.PIN.PIN, hexadecimal) and cleared.
 */
public class R_EncryptPINCode extends Rule {

	private static final long serialVersionUID = 1L;

	private D_asysad doc;

	public R_EncryptPINCode(D_asysad doc) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		DataField pin = doc.ds("FIN").ds("PIN").de("TMP");
		if (pin.getString("").equals(""))
			return;
		try {
			StringBuilder hash = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(pin.getString("").getBytes(StandardCharsets.UTF_8)))
				hash.append(String.format("%02x", b));
			R_LodgementChecks.lodge(e, doc.ds("FIN").ds("PIN").de("PIN"), hash.toString());
			R_LodgementChecks.lodge(e, pin, null);
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
