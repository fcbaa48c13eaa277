package un.broker.asysad.client.rules;

import java.math.BigDecimal;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.broker.sharedUtils.WritingOffConfig;

/**
 * Blocking check for a post-entry declaration written off against a previous document. For the
 * configured procedures, it fetches the previous document, recomputes the remaining net weight and
 * supplementary quantity of each matched item, and refuses to drop previous items that were
 * already written off. Every refusal shows a dialog and consumes the event.
 */
public class R_ChkPEPrvDocWOIN extends Rule {

  private D_asysad doc;

  public R_ChkPEPrvDocWOIN(D_asysad doc) {
    this.doc = doc;
  }

  protected void apply(KernelEvent e) {

    if ("Query response".equals(doc.getStartedOperation().getName())
        || "Retrieve".equals(doc.getStartedOperation().getName())) {

      // Without an assessment number there is nothing to post-enter against, so the rule stops and
      // does not block.
      if (doc.ds("IDE").ds("AST").de("NBR").getContent() == null
          || doc.ds("IDE").ds("AST").de("NBR").getString("").equals("")) {
        return;
      }

      KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
      // The procedure is read from the first item only and decides for the whole declaration. This
      // assumes at least one item exists.
      KNumberedSubDocument itm = itm_sds.at(1);

      /*
       * On raisonne avec le procédure, comme pour l'importation
       */

      /* On ne considère que pour certaines procédures, à définir */
      String procExt = itm.ds("TAR").ds("PRC").de("EXT").getString("");
      String rqtProc = WritingOffConfig.getRequestedProcedure(procExt);
      // An unknown or invalid requested procedure means no check.
      if (!WritingOffConfig.isValidProc(rqtProc)) {
        return;
      }
      
      boolean inProc = false;
      WritingOffConfig config = WritingOffConfig.getInstance();
      // Only procedures listed for previous-document write-off are checked further.
      if (config.isInListPrvDocIn(rqtProc)) {
        // si la procédure est dans la liste, on va gérer le rattrapage
        // d'un EPU lors de la POE
        inProc = true;
      }
      if (!inProc) {
        return;
      }

      /* Pas de contrôle pour un transport STP d'un déclarant configuré pour le STP */
      boolean stp = false;
      String tpt = itm.ds("normal").ds("LNK").de("TPT").getString("");
      // STP transport by a declarant configured for STP skips the check entirely.
      if ("STP".equals(tpt) && config.isInDeclarantsUsedSTP(doc.ds("DEC").de("COD").getString(""))) {
        stp = true;
      }
      if (stp) {
        return;
      }
      /*
       * Si la procédure est cochée dans le fichier de configuration, alors on relève le document précédent.
       */

      /* On relève les identifiants du document précédent */
      DataSet criteria = new DataSet();
      // The previous document is identified by registration number and series, office code and
      // reference year.
      DataSet ide = criteria.seg("IDE");
      DataSet reg = ide.seg("REG");
      DataSet cuo = ide.seg("CUO");

      reg.add("NBR");
      reg.add("SER");
      cuo.add("COD");

      criteria.ds("IDE").ds("REG").de("NBR").tryToSetContent(doc.ds("IDE").ds("REG").de("NBR").getContent());
      criteria.ds("IDE").ds("REG").de("SER").tryToSetContent(doc.ds("IDE").ds("REG").de("SER").getContent());
      criteria.ds("IDE").ds("CUO").de("COD").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContent());

      DataSet dec = criteria.seg("DEC");
      DataSet ref_ = dec.seg("REF");
      ref_.add("YER").tryToSetContent(doc.ds("DEC").ds("REF").de("YER").getContent());

      /* On doit copier l'identifiant de l'importateur/exportateur en fonction du flux */

      int sadFlow = sadUtil.getSADFlow(doc);
      // Flow 1 matches on consignee and flow 0 on exporter. The owner on the previous-document
      // link takes precedence over this declaration's company code. Any other flow adds no company
      // criterion.
      if (sadFlow == 1) {
        if (!doc.ds("LNK").ds("PRV").de("OWN").getString("").equals("")) {
          criteria.seg("CMP").seg("CON").add("COD").tryToSetContent(doc.ds("LNK").ds("PRV").de("OWN").getContent());
        }
        else {
          criteria.seg("CMP").seg("CON").add("COD").tryToSetContent(doc.ds("CMP").ds("CON").de("COD").getContent());
        }
      }
      else if (sadFlow == 0) {
				if (!doc.ds("LNK").ds("PRV").de("OWN").getString("").equals("")) {
					criteria.seg("CMP").seg("EXP").add("COD").tryToSetContent(doc.ds("LNK").ds("PRV").de("OWN").getContent());
				}
        else {
          criteria.seg("CMP").seg("EXP").add("COD").tryToSetContent(doc.ds("CMP").ds("EXP").de("COD").getContent());
        }
      }

      // recherche du document précédent sur le serveur
      TransactionEvent te = doc.applyMiddleEvent(2049, criteria);

      DataSet prvDoc_ = te.getResult();

      // A null result means the previous document was not found, and that blocks.
      if (prvDoc_ == null) {
        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous document does not exist"));
        e.consume();
        return;
      }
      // A result without a "normal" part stops the rule without an error.
      DataSet prvDoc = prvDoc_.ds("normal");
      if (prvDoc == null) {
        return;
      }

      /* On parcourt les items du nouveau DUM, pour chaque items du DUM, on va chercher 
       * son rattachement parmi les items de l'ancien DUM,  
       * afin de pouvoir établir les quantités déjà consommées. */
      KNumberedSubDataSet prvDoc_itms = (KNumberedSubDataSet) prvDoc.ds("ITM");
      KNumberedSubDocument prvDoc_itm = null;

      // Items are matched on both HS code parts plus origin country. Every previous item that
      // matches is processed, so with duplicates a later match overwrites REM.
      for (int i = 0; i < itm_sds.countDocuments(); i++) {
        itm = itm_sds.at(i + 1);
        String nb1 = itm.ds("normal").ds("TAR").ds("HSC").de("NB1").getString("");
        String nb2 = itm.ds("normal").ds("TAR").ds("HSC").de("NB2").getString("");
        String org = itm.ds("normal").ds("GDS").ds("ORG").de("CTY").getString("");

        for (int j = 0; j < prvDoc_itms.countDocuments(); j++) {
          prvDoc_itm = prvDoc_itms.at(j + 1);
          String prv_nb1 = prvDoc_itm.ds("normal").ds("TAR").ds("HSC").de("NB1").getString("");
          String prv_nb2 = prvDoc_itm.ds("normal").ds("TAR").ds("HSC").de("NB2").getString("");
          String prv_org = prvDoc_itm.ds("normal").ds("GDS").ds("ORG").de("CTY").getString("");

          if (prv_nb1.equals(nb1) && prv_nb2.equals(nb2) && prv_org.equals(org)) {

            /* On a trouvé le bon item.
             * On calcule le poids restant de l'item précédent après ce SAD ; s'il est négatif,
             * on met une erreur.
             */
						BigDecimal defaultValue = new BigDecimal("0");
						// Missing weights count as 0. REM = previous NET - (previous NETI -
						// current NET). For example, NETI 100, current NET 80 and previous NET 90
						// give a difference of 20 and REM 70.
						BigDecimal initWeight = prvDoc_itm.ds("normal").ds("VIT").ds("WGT").de("NETI").getBigDecimal(defaultValue);
						BigDecimal currentWeight = itm.ds("normal").ds("VIT").ds("WGT").de("NET").getBigDecimal(defaultValue);
						BigDecimal weightDiff = initWeight.subtract(currentWeight);

						BigDecimal remWeight = prvDoc_itm.ds("normal").ds("VIT").ds("WGT").de("NET").getBigDecimal(defaultValue);
						// REM is created when absent and overwritten otherwise, so running the
						// rule again replaces the value rather than accumulating it.
						if (itm.ds("normal").ds("VIT").ds("WGT").de("REM") == null) {
              itm.ds("normal").ds("VIT").ds("WGT").add("REM").tryToSetContent(remWeight.subtract(weightDiff));
            }
            else {
              itm.ds("normal").ds("VIT").ds("WGT").de("REM").tryToSetContent(remWeight.subtract(weightDiff));
            }
            // Only a negative remainder blocks; exactly zero is accepted.
            if (remWeight.subtract(weightDiff).doubleValue() < 0.0D) {
							KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Impossible to process post-entry: Only") + " " + remWeight.doubleValue()
									+ " " + lng("kilos remaining on") + " " + lng("Item No") + (j + 1) + " " + lng("of previous document"));
              e.consume();
              return;
            }


						// Only the first supplementary unit line is compared, and only when it
						// carries a unit code.
						DataSet unite_sup =
								((KNumberedSubDataSet) itm.ds("normal").ds("TAR").ds("SUP")).at(1)
										.ds("normal");

            if (unite_sup.de("COD") != null && !"".equals(unite_sup.de("COD").getString(""))) {
							DataSet unite_sup_prv =
									((KNumberedSubDataSet) prvDoc_itm.ds("normal").ds("TAR").ds("SUP"))
											.at(1).ds("normal");

							// This is the same remainder formula as for weight, applied to QTYI
							// and QTY.
							BigDecimal initQty = unite_sup_prv.de("QTYI").getBigDecimal(defaultValue);
							BigDecimal currentQty = unite_sup.de("QTY").getBigDecimal(defaultValue);
							BigDecimal qtyDiff = initQty.subtract(currentQty);

							BigDecimal remQty = unite_sup_prv.de("QTY").getBigDecimal(defaultValue);
							if (unite_sup.de("REM") == null) {
                unite_sup.add("REM").tryToSetContent(remQty.subtract(qtyDiff));
              }
              else {
                unite_sup.de("REM").tryToSetContent(remQty.subtract(qtyDiff));
              }
              if (remQty.subtract(qtyDiff).doubleValue() < 0) {
								KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Impossible to process post-entry: Only") + " "
										+ remQty.doubleValue() + " " + lng("s.u. remaining on") + lng("Item No") + (j + 1) + " "
										+ lng("of previous document"));
                e.consume();
                return;
              }
            }
          }
        }
      }

      /* On vérifie qu'il n'y a pas un conflit d'un item du document ancien, qui pointe vers un autre dans le nouveau */
      /* Si l'on trouve, après X item pas utilisé, ou utilisé partiellement, un item totalement au 0, alors,
       * bloque sur l'impossibilité de déplacer des items.
       */

      /* recherche de l'item le plus jeune */
      int index = 0;
      // index ends as the 0-based rank of the last previous item whose NET differs from NETI,
      // meaning it has been at least partly written off. It stays 0 when there is none.
      for (int i = 0; i < prvDoc_itms.countDocuments(); i++) { // Voir s'il n'y a pas un 0 au beau milieu
        // du document, et un item utilisé
        // après.
        prvDoc_itm = prvDoc_itms.at(i + 1);

				BigDecimal defaultValue = new BigDecimal("0");
				BigDecimal initWeight = prvDoc_itm.ds("normal").ds("VIT").ds("WGT").de("NETI").getBigDecimal(defaultValue);
				BigDecimal remWeight = prvDoc_itm.ds("normal").ds("VIT").ds("WGT").de("NET").getBigDecimal(defaultValue);

				// The comparison uses double values, so 100 and 100.00 count as equal.
				if (initWeight.doubleValue() != remWeight.doubleValue()) {
          index = i;
        }
      }

      /* On voit de quels items de l'ancien SAD aucun item n'a pointé vers cet item */
      for (int i = 0; i < prvDoc_itms.countDocuments(); i++) {
        // A previous item with no matching item in the new declaration is treated as deleted.
        boolean found = false;
        prvDoc_itm = prvDoc_itms.at(i + 1);
        String prv_nb1 = prvDoc_itm.ds("normal").ds("TAR").ds("HSC").de("NB1").getString("");
        String prv_nb2 = prvDoc_itm.ds("normal").ds("TAR").ds("HSC").de("NB2").getString("");
        String prv_org = prvDoc_itm.ds("normal").ds("GDS").ds("ORG").de("CTY").getString("");

        // Suppression d'un item du document existant
        for (int j = 0; j < itm_sds.countDocuments(); j++) {

          itm = itm_sds.at(j + 1);
          String nb1 = itm.ds("normal").ds("TAR").ds("HSC").de("NB1").getString("");
          String nb2 = itm.ds("normal").ds("TAR").ds("HSC").de("NB2").getString("");
          String org = itm.ds("normal").ds("GDS").ds("ORG").de("CTY").getString("");

          if (prv_nb1.equals(nb1) && prv_nb2.equals(nb2) && prv_org.equals(org)) {

            found = true; // R.A.S !
          }
        }
        if (!found) { // non trouvé parmi ceux du nouveau document, ce que nous cherchions
					BigDecimal defaultValue = new BigDecimal("0");
					BigDecimal initWeight = prvDoc_itm.ds("normal").ds("VIT").ds("WGT").de("NETI").getBigDecimal(defaultValue);
					BigDecimal remWeight = prvDoc_itm.ds("normal").ds("VIT").ds("WGT").de("NET").getBigDecimal(defaultValue);

          // Deleting a previous item that has any write-off is refused.
          if (initWeight.doubleValue() != remWeight.doubleValue()) { // Ce 0 là ne devrait jamais apparaitre sauf si
            // il était déjà utilisé.

						KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),lng( "Impossible to delete item")+ " " + prv_nb1 + prv_nb2 + ", " + lng("item already written-off"));
            e.consume();
            return;
          }
          // For example, with items 1 to 3 where only item 3 is written off, index is 2. Deleting
          // item 1 or 2 is then refused, and item 3 is already refused above.
          if (i < index) {
						KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Impossible to delete item No.") + " " + (i + 1) + ". "
								+ lng("One item of greater rank (Itm. nb.) had already been written-off"));
            e.consume();
            return;
          }
        }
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
  public static String lng(final String property) {
    // Messages are resolved in the "un.asybrk" resource bundle.
    return (IntlObj.createMessage("un.asybrk", property));
  }

}
