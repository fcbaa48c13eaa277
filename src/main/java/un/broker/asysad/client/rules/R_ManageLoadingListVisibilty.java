package un.broker.asysad.client.rules;

import java.util.Date;
import java.util.Iterator;

import so.kernel.client.KVisualDocument;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VF_LoadingList;
import un.broker.asysad.sadUtil;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.VerifierDelegator;

/**
 * This rule permet d'afficher ou non la boite de dialogue pour les lignes de
 * chargement, selon l'état du SAD.
 */
public class R_ManageLoadingListVisibilty extends Rule {

  private final KVisualDocument vdoc;
  private final D_asysad doc;

  /**
   * Constructeur de la rule
   *
   * @param vdoc visual document : le document visuel
   * @param doc document : le document métier
   */
  public R_ManageLoadingListVisibilty(final KVisualDocument vdoc, final D_asysad doc ) {
    this.vdoc = vdoc;
    this.doc = doc;
  }

  @Override
  protected void apply( final KernelEvent e ) {
    boolean visible = false;
    // On document init, visibility needs a flow other than -1 and a valid first item. Any other
    // event must carry a Boolean source, or the cast fails.
    if( e.getID() == KernelEventConstants.GUI_DOCUMENT_INIT.getID()) {
      // le message vient du Init
       visible = sadUtil.getSADFlow(doc) != -1 && isSADValid(doc);
    } else {
      // sinon la source de l'événement porte la visibilité
       visible = (boolean)e.getSource();
    }


   if (!visible) {
     // reinitialiser les lignes de chargement
     KNumberedSubDataSet ldl_sds = (KNumberedSubDataSet) doc.ds("LDL");
     if( ldl_sds.countDocuments() > 0 ) {
        for (int j = ldl_sds.countDocuments(); j >= 1; j--) {
           ldl_sds.deleteDocument(j);
        }
     }
   }

    // This rule never hides the form; false only clears the loading lines.
    if (visible) {
      // An existing form is shown again; otherwise a new one is added and shown.
      if (isFormAdded(vdoc, VF_LoadingList.FORM_TITLE))
        vdoc.setFormVisible(VF_LoadingList.FORM_TITLE, visible);
      else {
          VF_LoadingList vf_LoadingList =  new VF_LoadingList();
          vdoc.addForm(vf_LoadingList);
          vf_LoadingList.setVisible(true);
      }
    }

  }

  /**
   * Any exception from getForm counts as not added.
   */
  private boolean isFormAdded(KVisualDocument vd, String formTitle) {
    boolean isFormAdded = false;
    try {
      isFormAdded = vd.getForm(formTitle) != null;
    } catch (Exception excep) {
    }
    return isFormAdded;
  }

  /**
   * Verifie si le SAD est valide pour la boite de dialogue : la procedure
   *   exit du premier article doit avoir 4 caracteres et le code CPR
   *   correspondant doit avoir l'activite "08".
   *
   * @param sad
   * @return
   */
  private boolean isSADValid(KDocument sad) {
    // chercher le nom de la table
    String cprTab = "UN_CPR_TAB";
    String reqAct = "";

    // Assumes at least one item; numbering starts at 1.
    KNumberedSubDataSet itm_sds = ( KNumberedSubDataSet ) sad.ds("ITM");
    DataSet itm = itm_sds.getDocument(1);
    DataField d =  itm.ds("TAR").ds("PRC").de("EXT");

    String extPrc = d.getString("").trim();
    if( "".equals(extPrc) )  {
      // sortir si la procedure exit n'est pas encore donnee
      return false;
    }

    String x = "";
    // Only 4-character procedures are looked up, keyed by their first two characters, e.g. "4000"
    // gives "40". Any other length returns false.
    if( extPrc.length() == 4 ) {
       x = extPrc.substring(2, 4) ;
       x = extPrc.substring(0, 2) ;  // indice 0 et 1 ==> deux caracteres

       ArefHTCompatible verifier = VerifierDelegator.getVerifier(sad);
       // Only the first value found is used as the activity code.
       Iterator<?> it = verifier.find(cprTab ,
                                      (java.util.Date)sad.ds("PTY").de("WDE").getContent(),
                                      "ACT_COD",
                                      "CPR_COD",
                                      x) ;
       if( it.hasNext() ) {
         String actCod = (String) it.next();
         if( actCod != null ) {
           reqAct = actCod;
         }
       }

       // The iterator is closed after reading at most one value.
       if( it != null ) {
         verifier.closeIterator(it) ;
       }

       return ("08".equals(reqAct));
    }

    return false;
  }


}
