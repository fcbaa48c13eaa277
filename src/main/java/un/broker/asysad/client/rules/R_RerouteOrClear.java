package un.broker.asysad.client.rules;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.asysad.DS_Sections;
import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Before a document is sent, this rule checks the lane-changing operations against the colour
 * indicator and selectivity state. Every other operation gets only the re-route rights check.
 */
public class R_RerouteOrClear extends Rule {

	/*
	 * Checks if document can be reroute
	 * 
	 * (non-Javadoc)
	 * 
	 * @see so.kernel.core.Rule#apply(so.kernel.core.KernelEvent)
	 */
	@Override
	public void apply(KernelEvent e) {
		// The cast assumes the rule is attached only to PrepareDocumentToSendEvent. Any other
		// event type throws ClassCastException here.
		PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) e;
		int op = ev.getOperation().getID();
		D_asysad doc = (D_asysad) ev.getDocument();

		if (op == 288 || op == 352 || op == 289 || op == 290 || op == 287 || op == 286) {
			String message = null;
			DataSet source = (DataSet) e.getSource();
			// FLGSELAFTASS and FLGGSEL come from middle event 330. They are copied onto the
			// document only when it returned a result and no exception; otherwise the flag stays
			// false.
			TransactionEvent te = doc.applyMiddleEvent(330, source);
			boolean flgSelectivityAfterAssessment = false;
			if (te.getException() == null && te.getResult() != null) {
				flgSelectivityAfterAssessment = te.getResult().de("FLGSELAFTASS").getBoolean();
				doc.de("FLGSELAFTASS").tryToSetContent(flgSelectivityAfterAssessment);
				// set FLGGSEL
				doc.de("FLGGSEL").tryToSetContent(te.getResult().de("FLGGSEL").getBoolean());
			}
			// With selectivity after assessment off, none of the lane checks below run. Only the
			// rights check applies, whatever it returns.
			if (!flgSelectivityAfterAssessment) {
				if (checkRights(e, doc) == -1) {
					return;
				}
				return;
			}
			KNumberedSubDataSet sec = (KNumberedSubDataSet) doc.ds("SEC");
			// Operations 290, 286 and 287 skip this. For the others, every section needs normal
			// FLG set to true; a null FLG counts as unprocessed.
			if (sec.countAll() != 0 && (op != 290) && (op != 286) && (op != 287)) {
				for (int i = 1; i <= sec.countDocuments(); i++) {
					if (sec.at(i).ds("normal").de("FLG").getContentBoolean() == null
							|| !sec.at(i).ds("normal").de("FLG").getBoolean()) {
						message = lng(
								"Not all selectivity criteria have been processed. Please check selectivity control page");
					}
				}
			}
			// A blank PTY.COL.DSC replaces any section message set above.
			if (doc.ds("PTY").ds("COL").de("DSC").getString("").trim().equals("")) {
				message = lng("You are not allowed to perform this operation!") + "\n"
						+ lng("Declaration is not yet selected!");
			} else {
				// 352 is allowed only when IND is "2", "3" or "4".
				if (op == 352) {
					// select green lane Operation
					if (!"2".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())
							&& !"4".equals(
									doc.ds("PTY").ds("COL").de("IND").getString("").trim())
							&& !"3".equals(doc.ds("PTY").ds("COL").de("IND").getString("")
									.trim())) {
						message = lng("You are not allowed to perform this operation!");
					} else {
						String payBeforeReleaseOrder = GlobalConfigUtilities.getProperty("Client.Rel");
						if ("true".equals(payBeforeReleaseOrder)) {
							// With Client.Rel "true", the operation is blocked only when all three
							// hold: no receipt serial, a non-zero TBP and a blank account.
							if ("".equals(doc.ds("IDE").ds("RCP").de("SER").getString("")
									.trim())
									&& !doc.ds("FIN").ds("AMT").de("TBP").getString("").trim().equals("")
									&& Double.parseDouble(doc.ds("FIN").ds("AMT")
											.de("TBP").getString("")) != 0
									&& doc.ds("FIN").de("ACC").getString("").trim().equals("")) {
								message = lng("You are not allowed to perform this operation!") + "\n"
										+ lng("Declaration is not paid");
							}
						}
					}
				} else if (op == 289) {
					// select blue lane Operation
					if ("1".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())) {
						message = lng("Declaration is already selected blue");
					} else if ("0"
							.equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())) {
						message = lng("Declaration cannot be re-route from green lane to blue lane");
					}
				} else if (op == 351) {
					// clear declaration Operation
					if ("0".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())) {
						message = lng("Declaration is already selected green");
					}
				} else if (op == 288) {
					// 288 needs IND to be exactly "1". "0" gets its own message; anything else,
					// including blank, asks for clear first.
					if ("0".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())) {
						message = lng("Declaration is already selected green");
					} else if (!"1"
							.equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())) {
						message = lng("You must do the operation 'Clear declaration' first!");
					}
				} else if (op == 290) {
					if ("4".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())) {
						message = lng("Declaration is already selected query");
					}
				} else if (op == 286) {
					if ("3".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())) {
						message = lng("Declaration is already selected red");
					}
				} else if (op == 287) {
					if ("2".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())) {
						message = lng("Declaration is already selected yellow");
					}
				}
			}
			// A message blocks the send: it is shown, the event is consumed and the rights check
			// is skipped.
			if (message != null) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
				e.consume();
			} else {
				if (checkRights(e, doc) == -1) {
					return;
				}
			}
		} else {
			if (checkRights(e, doc) == -1) {
				return;
			}
		}
	}


	/**
	 * Checks if the user have the appropriate rights (examiner or chef examiner) to re-route the document
	 * 
	 * @param e
	 * @param doc
	 */
	public int checkRights(KernelEvent e, D_asysad doc) {
		// Returns -1 after showing a message and consuming the event when the user lacks rights,
		// otherwise 0. Callers only test for -1.
		String username = DesktopMain.getUserName();

		// Gets properties about examiners rights to re-route the document from the config
		String man_im = GlobalConfigUtilities.getProperty(doc, "Client.IRrt");
		String man_ex = GlobalConfigUtilities.getProperty(doc, "Client.ERrt");

		// Flow 0 uses Client.ERrt, any other flow Client.IRrt.
		int typ = sadUtil.getSADFlow(doc);

		// man = "1" => E: Examiner || C: Chief Examiner
		// man = "0" => E: Examiner || C: -------
		// man = "2" => E: -------- || C: Chief Examiner
		String prop = typ == 0 ? man_ex : man_im;

		// Gets the id of the examiner for current document
		String examiner = doc.ds("EXA").de("EXA").getString("");
		String chf_examiner = doc.ds("EXA").de("CEX").getString("");
		// The text "No examiner" counts as empty, like a blank value.
		boolean exa_empty = (examiner.equals("") || examiner.equals("No examiner"));
		boolean chf_exa_empty = (chf_examiner.equals("") || chf_examiner.equals("No examiner"));
		if (exa_empty && chf_exa_empty) {
			// No examiners
			return 0;
		}
		String msg = "";

		// A value outside "0" to "3" matches no branch below and also passes.
		if (prop.equals("3")) {
			// No need to check the rights
			return 0;
		}

		// The list is non-empty only when section examiners are enabled. Rows are then matched by
		// section code, otherwise by the document EXA and CEX values.
		List<String[]> examiners = getExaminers(doc);
		if (examiners.size() > 0) {
			if (prop.equals("0")) {
				// prop==0 => Only the examiner has the rights to re-route
				if (!exa_empty) {
					boolean isSelectedUser = false;
					for (String[] row : examiners) {
						// The type "officer" is matched ignoring case, but "Chief" below must
						// match exactly.
						if (row[1].equalsIgnoreCase("officer") && row[0].equals(username)) {
							isSelectedUser = true;
							break;
						}
					}
					if (!isSelectedUser) {
						msg = lng("Only the examiner re-route the declaration");
					}
				}
			}
			if (prop.equals("1")) {
				// prop==1 => Only the exammier or the chief examiner has the rights to re-route
				boolean isSelectedUser = false;
				for (String[] row : examiners) {
					// Under "1", a section examiner of any type matches.
					if (row[0].equals(username)) {
						isSelectedUser = true;
						break;
					}
				}
				if (!isSelectedUser) {
					msg = lng("Only the examiner or the chief examiner can re-route the declaration");
				}
			}
			if (prop.equals("2")) {
				// prop==2 => Only the chief examiner has the rights to re-route
				if (!chf_exa_empty) {
					boolean isSelectedUser = false;
					for (String[] row : examiners) {
						if (row[1].equals("Chief") && row[0].equals(username)) {
							isSelectedUser = true;
							break;
						}
					}
					if (!isSelectedUser) {
						msg = lng("Only the chief examiner can re-route the declaration");
					}
				}
			}


		} else {
			if (prop.equals("0")) {
				// prop==0 => Only the examiner has the rights to re-route
				if (!examiner.equals(username) && !exa_empty) {
					msg = lng("Only the examiner re-route the declaration");
				}
			}
			if (prop.equals("1")) {
				// prop==1 => Only the exammier or the chief examiner has the rights to re-route
				if (!examiner.equals(username) && !chf_examiner.equals(username)) {
					msg = lng("Only the examiner or the chief examiner can re-route the declaration");
				} else {
					return 0;
				}
			}
			if (prop.equals("2")) {
				// prop==2 => Only the chief examiner has the rights to re-route
				if (!chf_examiner.equals(username) && !chf_exa_empty) {
					if (chf_exa_empty) {
						return 0;
					} else {
						msg = lng("Only the chief examiner can re-route the declaration");
					}
				}
			}
		}
		
		if (!msg.equals("")) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), msg);
			e.consume();
			return -1;
		}
		
		return 0;
	}

	/**
	 * Returns one {COD, TYP} pair per section from getAddElements. Returns an empty list unless
	 * the section property for the document's flow is "true".
	 */
	private List<String[]> getExaminers(D_asysad doc) {
		List<String[]> examiners = new ArrayList<String[]>();

		/*
		 * There may exist many sections, so we search on all the sections for the examiner. For example
		 * examiner of the first section is A and examiner of the 2nd section is B but Examiner of the whole document
		 * is A
		 */
		if ((sadUtil.getSADFlow(doc) == 1
				&& GlobalConfigUtilities.getProperty(doc, "Client.IScd").equals("true"))
				|| (sadUtil.getSADFlow(doc) == 0
						&& GlobalConfigUtilities.getProperty(doc, "Client.EScd").equals("true"))) {

			KNumberedSubDataSet sec_sds = (KNumberedSubDataSet) doc.ds("SEC");

			Enumeration<?> sections = sec_sds.getAddElements();
			while (sections.hasMoreElements()) {
				DataSet sec = (DataSet) sections.nextElement();
				DataSet sec_normal = ((DS_Sections) sec).ds("normal");
				examiners.add(new String[] { sec_normal.ds("EXA").de("COD").getString(""),
						sec_normal.ds("EXA").de("TYP").getString("") });
			}
		}
		return examiners;
	}

	/**
	 * Looks up the text in the "un.asybrk" message bundle.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
