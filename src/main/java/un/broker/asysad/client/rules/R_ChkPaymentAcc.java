/*
 * Checks the deferred-payment account entered in FIN.ACC of a declaration against server data and
 * flags errors on that field. The rule runs either for a field event or for a document event, and
 * on document init it records the account type as original content in TMP.TY1 rather than TY2. A
 * first middle event (2028) validates the account and returns its type, dates and owners. A second
 * (2029 for type "C", 2030 otherwise) reads account details, and a third (2031) returns the
 * balance. The balance is tested against the duty amount, then the owner codes are matched against
 * the document's parties.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;

/**
 * Check the payment account information.
 */

public class R_ChkPaymentAcc extends Rule {
  /**
   * Constructor. Construct a R_ChkPaymentAcc rule.
   */
  public R_ChkPaymentAcc() {
    super();
  }

  /**
	 * Traduction <strong> :FR </strong>. Method apply. <br>
	 * Translation <strong> :EN </strong> Method apply.
	 */
  public void apply(KernelEvent e) {
    // With no field on the event, the document comes from the event source; on a non-init document
    // event the account field itself stands in as the checked field.
    DataField d = e.getDataField();
    boolean init = false;
    double maxOvd = 0;
    D_asysad doc;
    if (d == null) {
      doc = (D_asysad) e.getSource();
      if (e.getID() == KernelEventConstants.GUI_DOCUMENT_INIT.getID()) {
        init = true;
      }
      else {
        d = doc.ds("FIN").de("ACC");
      }
    }
    else {
      doc = (D_asysad) d.getDocument();
    }
    if (doc == null) {
      return;
    }

    // The check runs only while the document's operation class is one of these four.
    if (!"Query response".equals(doc.getOperationClassName())
        && !"Retrieve".equals(doc.getOperationClassName())
        && !"New".equals(doc.getOperationClassName())
        && !"Design".equals(doc.getOperationClassName()))
      return;

    // The `!init` test comes first because `d` stays null on init. A disabled account field clears
    // the stored type TY2, unless the collection description reads "Response".
    if (!init && (!d.isEnabled()) && !doc.ds("PTY").ds("COL").de("DSC").getString("").equals("Response")) {
      doc.ds("IDE").ds("PST").ds("TMP").de("TY2").tryToSetContent(null);
      return;
    }

    // An empty account clears whichever type slot this event would have filled, so no stale type
    // remains.
    if (doc.ds("FIN").de("ACC").getString("").trim().equals("")) {
      if (init) {
        doc.ds("IDE").ds("PST").ds("TMP").de("TY1").tryToSetOriginalContent(null);
      }
      else {
        doc.ds("IDE").ds("PST").ds("TMP").de("TY2").tryToSetContent(null);
      }
      return;
    }
    DataSet source = new DataSet();
    DataSet acc = source.seg("ACC");
    acc.add("COD");
    source.ds("ACC").de("COD").tryToSetContent(doc.ds("FIN").de("ACC").getContent());

    // The reply carries VLD, TYP and under "normal" the account's dates and owner codes. A null
    // reply ends the check without an error.
    TransactionEvent te = doc.applyMiddleEvent(2028, source);
    DataSet result = te.getResult();
    if (result == null) {
      return;
    }

    if (result.de("VLD").getString("").trim().equals("0")) {
      setError(doc.ds("FIN").de("ACC"), lng("Invalid deferred payment reference"),
          KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
      return;
    }

    DataField begDate = result.ds("normal").ds("ACC").ds("DAT").de("BEG");
    DataField endDate = result.ds("normal").ds("ACC").ds("DAT").de("END");

    String accCmpCod = result.ds("normal").ds("ACC").ds("OWN").de("CMP").getString("").trim();
    String accDecCod = result.ds("normal").ds("ACC").ds("OWN").de("DEC").getString("").trim();

    // The account's begin and end dates are added to the same request set, so the follow-up read
    // (2029 or 2030) sends both the code and the date range.
    DataSet dat = source.ds("ACC").seg("DAT");
    dat.add("BEG");
    dat.add("END");
    source.ds("ACC").ds("DAT").de("BEG").copyFrom(begDate);
    source.ds("ACC").ds("DAT").de("END").copyFrom(endDate);

    String accountType = result.de("TYP").getString("").trim();
    if (init) {
      doc.ds("IDE").ds("PST").ds("TMP").de("TY1").tryToSetOriginalContent(accountType);
    }
    else {
      doc.ds("IDE").ds("PST").ds("TMP").de("TY2").tryToSetContent((accountType));
    }
    // Type "C" is read through event 2029. Every other type, including "P", uses 2030.
    if (accountType.equals("C")) {
      te = doc.applyMiddleEvent(2029, source);
    }
    else {
      te = doc.applyMiddleEvent(2030, source);
    }

    DataSet dest;
    // A server exception, or a missing result or content, ends the check silently with no error
    // set.
    if (te.getException() != null || te.getResult() == null || te.getResult().getContent() == null) {
      return;
    }

    dest = te.getResult();
    DocumentRead_Item item = (DocumentRead_Item) dest.getContent();
    // type 3: suspended account
    if (item.getType() == 3) {
      setError(doc.ds("FIN").de("ACC"), lng("Account is suspended"),
          KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
      return;
    }
    if (accountType.equals("C")) {
      DataSet credAcc = item.getDataSet();
      // For type "C", the account's AMT becomes the overdraft limit used below. For other types it
      // stays 0.
      maxOvd = credAcc.ds("normal").ds("ACC").de("AMT").getDouble(0.0);
    }

    // The balance request reuses event 2031 and sends TYP "2" for type "P". The current-account
    // branch below sends "1".
    if (accountType.equals("P")) {

      source = new DataSet();
      source.add("COD");
      source.de("COD").copyFrom(doc.ds("FIN").de("ACC"));
      source.add("TYP");
      source.de("TYP").tryToSetContent("2");
      te = doc.applyMiddleEvent(2031, source);
      if (te.getException() != null) {
        setError(doc.ds("FIN").de("ACC"), lng("Server exception problem in R_ChkPaymentAcc"),
            KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
        return;
      }
      String docStatus = doc.getDocumentStatus();
      result = te.getResult();
      if (result == null) {
        return;
      }
      if (!result.de("Err_flg").getString("").trim().equals("0")) {
        // A non-"0" Err_flg is itself used as the message key for the error text.
        setError(doc.ds("FIN").de("ACC"), lng(result.de("Err_flg").getString("").trim()),
            KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
        return;
      }
      // The balance is compared only when the document status is null, "Stored" or "Registered".
      // Example: with balance 500 and duty 600, the prepaid account is rejected.
      if (docStatus == null || docStatus.equals("Stored") || docStatus.equals("Registered")) {
        double balance = result.de("BAL").getDouble();
        double dty = doc.ds("FIN").ds("AMT").de("DTY").getDouble(0.0);
        if (dty > balance) {
          setError(doc.ds("FIN").de("ACC"), lng("Account has insufficient credit"),
              KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
          return;
        }
      }
    }// If end for prepayment account
    if (accountType.equals("C")) {

      source = new DataSet();
      source.add("COD");
      source.de("COD").copyFrom(doc.ds("FIN").de("ACC"));
      source.add("TYP");
      source.de("TYP").tryToSetContent("1");
      te = doc.applyMiddleEvent(2031, source);
      if (te.getException() != null) {
        setError(doc.ds("FIN").de("ACC"), lng("Server exception problem in R_ChkPaymentAcc"),
            KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
        return;
      }
      String docStatus = doc.getDocumentStatus();
      result = te.getResult();
      if (result == null) {
        return;
      }
      if (!result.de("Err_flg").getString("").trim().equals("0")) {
        setError(doc.ds("FIN").de("ACC"), lng(result.de("Err_flg").getString("").trim()),
            KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
        return;
      }
      if (docStatus == null || docStatus.equals("Stored") || docStatus.equals("Registered")) {
        double balance = result.de("BAL").getDouble();
        double dty = doc.ds("FIN").ds("AMT").de("DTY").getDouble(0.0);
        // The balance may go negative down to the limit. Example: with balance 100 and limit 200,
        // duty 250 leaves -150 and passes, while duty 350 leaves -250 and fails.
        if (balance - dty < maxOvd * -1) {
          setError(doc.ds("FIN").de("ACC"), lng("Max overdraft exceeded"),
              KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
          return;
        }
      }
    }// If end for current account

    // If the account company code and the consignee/exporter code
    // are both declared but different, set an error.
    if (!accCmpCod.equals("")) {
      // Flow 1 compares the account company with the consignee and flow 0 with the exporter; any
      // other flow value skips this check. An empty party code on the document is not treated as a
      // mismatch.
      int sadFlow = sadUtil.getSADFlow(doc);
      if (sadFlow == 1) {
        if (doc.ds("CMP").ds("CON").de("COD").getString("").trim().equals("") == false
            && (doc.ds("CMP").ds("CON").de("COD").getString("").trim().equals(accCmpCod) == false)) {
          // Both the account field and the party field are passed as destinations, so the error is
          // tied to both of them.
          MessageDestination cleanCheck = getList(new MessageDestination[] {
              doc.ds("FIN").de("ACC"),doc.ds("CMP").ds("CON").de("COD") });
          setError(doc.ds("FIN").de("ACC"), lng("Account company code incompatible with consignee code"),
              cleanCheck, KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
          return;
        }
      }
      else if (sadFlow == 0) {
        if (doc.ds("CMP").ds("EXP").de("COD").getString("").trim().equals("") == false
            && (doc.ds("CMP").ds("EXP").de("COD").getString("").trim().equals(accCmpCod)) == false) {
          MessageDestination cleanCheck = getList(new MessageDestination[] {
              doc.ds("FIN").de("ACC"),doc.ds("CMP").ds("EXP").de("COD") });
          setError(doc.ds("FIN").de("ACC"), lng("Account company code incompatible with exporter code"),
              cleanCheck, KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
          return;
        }
      }
    }

    // The declarant check runs only when both the account owner and the document's declarant code
    // are non-empty. It runs even for account types other than "C" and "P", because those only
    // skip the balance checks.
    if (!accDecCod.equals("")) {
      if ((doc.ds("DEC").de("COD").getString("").trim().equals("") == false
          && (doc.ds("DEC").de("COD").getString("").trim().equals(accDecCod) == false))) {
        MessageDestination cleanCheck = getList(new MessageDestination[] {
            doc.ds("FIN").de("ACC"),doc.ds("DEC").de("COD") });
        setError(doc.ds("FIN").de("ACC"), lng("Account declarant code incompatible with declarant code"),
            cleanCheck, KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
        return;
      }
    }
  }

  /**
	 * Traduction <strong> :FR </strong>. <br>
	 * Translation <strong> :EN </strong>.
	 * 
	 * @param property
	 *          property
	 * @return String
	 */
  private static String lng(final String property) {
    // Messages are looked up by key in the "un.asybrk" bundle through IntlObj.
    return (IntlObj.createMessage("un.asybrk", property));
  }
}
