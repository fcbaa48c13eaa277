/*
 * When the client property "Client.AW.Man" is "1", fills each item's BL or attached-documents
 * field from the previous declaration being written off, then checks the BL field against the
 * manifest reference. For each item, WritingOffConfig maps the item's extended procedure code to a
 * previous procedure. A valid result is matched against configured lists, which choose which field
 * receives a reference built from the INT entry whose ARC equals the item number. Each item with a
 * valid previous procedure then has its BL field checked against the header manifest reference,
 * with errors attached to both fields.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.sharedUtils.WritingOffConfig;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * This rule fills the BL reference or attached documents of each item from
 * the previous declaration being written off, and checks the BL reference
 * against the manifest reference
 */
public class R_ChkBLField extends Rule
{
	/**
	 * Declaration this rule reads and updates; set only by the constructor.
	 */
	private D_asysad doc;
	
	public R_ChkBLField(D_asysad doc)
	{
		this.doc = doc;
	}

	public void apply(KernelEvent e)
	{
		// Any other value, including an absent property, leaves the document untouched.
		if (!"1".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.Man")))
			return;
		
	    // Read once before the loop because the manifest reference is the same for every item.
	    String manifestRef =  doc.ds("IDE").de("MAN").getString("");
	    boolean manRefEmpty = "".equals(manifestRef);
	
	    KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
	    KNumberedSubDocument itmCln = null;
	    
	    boolean procOut = false;
	    boolean procATTOut = false;
	    boolean procATAndMan = false;
	    
	    // INT entries are the previous declarations being written off; each one points to an item
	    // number through its ARC value.
	    KNumberedSubDataSet prvDocWO_sds = (KNumberedSubDataSet)doc.ds("INT");
	    
	    WritingOffConfig config = WritingOffConfig.getInstance(); // Singleton object
	    
	
	    // Sub-documents are numbered from 1, so loop index i is item number i + 1.
	    for (int i = 0; i < itm_sds.countDocuments(); i++) { // For each items
	    	itmCln = itm_sds.at(i + 1);	    
	    	// Flags are reset for each item so one item's classification cannot carry over to the
	    	// next.
	    	procOut = false;
	    	procATTOut = false;
	    	procATAndMan = false;
	    	String procExt = itmCln.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");
	    	// An invalid previous procedure skips both the filling step and the BL check for this
	    	// item.
	    	String procPrv = WritingOffConfig.getPreviousProcedure(procExt);
	    	
	    	if (WritingOffConfig.isValidProc(procPrv)) {
	    		
	    		// The else-if makes an item procOut or procATTOut, never both; procATAndMan is
	    		// tested separately, on the extended code itself, and can be set together with
	    		// either.
	    		if (config.isInListPrvDocOut(procPrv))
	    			procOut = true;
	    		else if (config.isInListATTOut(procPrv))
	    			procATTOut = true;
	    		
    			if (config.isInListATAndManifest(procExt))
    				procATAndMan = true;
	    		
    			if (procOut||procATTOut||procATAndMan) {
	    		
	    			// Linear scan: the break below means only the first INT entry whose ARC equals
	    			// the item number is used.
	    			for (int j = 0; j < prvDocWO_sds.countDocuments(); j++) {
	    				KNumberedSubDocument prvDocWO = prvDocWO_sds.at(j + 1);
	    				int arc = prvDocWO.ds("normal").de("ARC").getInt(0);
	    				if (((i+1) == arc)) {
	    					// Priority order is procATAndMan, then procATTOut, then procOut, so an
	    					// item in the AT-and-manifest list only gets the attached-documents
	    					// prefix.
	    					if (procATAndMan) {
	    						// Attached documents = cuo / reg dat / reg ser / reg nbr art. of the previous declaration
	    						
	    						String reference = prvDocWO.ds("normal").ds("IDE").ds("CUO").de("COD").getString("");
	    						// Builds "COD DAT SER NBR art. ART"; for example office "A1", date
	    						// "D", series "S", number "12" and article "3" give "A1 D S 12
	    						// art. 3".
	    						reference+= " " + prvDocWO.ds("normal").ds("IDE").ds("REG").de("DAT").getString("");
	    						reference+= " " + prvDocWO.ds("normal").ds("IDE").ds("REG").de("SER").getString("");
	    						reference+= " " + prvDocWO.ds("normal").ds("IDE").ds("REG").de("NBR").getString("");
	    						reference+= " art. " + prvDocWO.ds("normal").ds("TAR").ds("HSC").de("ART").getString("");
	    						
	    						String AD = itmCln.ds("normal").ds("TAR").de("ATT").getString("");
	    				    	// The reference is prepended only if it is not already there, so
	    				    	// repeated runs do not stack it; for example attached documents
	    				    	// "X" become "A1 D S 12 art. 3/ X".
	    				    	if (!AD.startsWith(reference+"/ "))
	    				    		itmCln.ds("normal").ds("TAR").de("ATT").tryToSetContent(reference+"/ "+AD);
	
	    					} else if (procATTOut){
	    						// A localized prompt is written into the BL field instead of an
	    						// actual reference.
	    						String reference = lng("Please view previous decl.");
	    				    	itmCln.ds("normal").ds("LNK").de("TPT").tryToSetContent(reference);
	    					} else if (procOut) {
	    						String reference = prvDocWO.ds("normal").ds("IDE").ds("CUO").de("COD").getString("");
	    						reference+= " " + prvDocWO.ds("normal").ds("IDE").ds("REG").de("DAT").getString("");
	    						reference+= " " + prvDocWO.ds("normal").ds("IDE").ds("REG").de("SER").getString("");
	    						reference+= " " + prvDocWO.ds("normal").ds("IDE").ds("REG").de("NBR").getString("");
	    						reference+= " art. " + prvDocWO.ds("normal").ds("TAR").ds("HSC").de("ART").getString("");
	    				    	// Overwrites the BL field with the same reference format built for
	    				    	// attached documents.
	    				    	itmCln.ds("normal").ds("LNK").de("TPT").tryToSetContent(reference);
	    					}
	    					break;
	    				}
	    			}
	    		}
	    		
		        // Read after the filling step, so the check sees any value the rule has just
		        // written.
		        String bolRef = itmCln.ds("normal").ds("LNK").de("TPT").getString("");
		        boolean bolRefEmpty = "".equals(bolRef);
		
		        // The error is shown on both the item's BL field and the header manifest field.
		        MessageDestination cleanCheck = getList(new MessageDestination[] {
		        		itmCln.ds("normal").ds("LNK").de("TPT"), doc.ds("IDE").de("MAN")});
		
		        // Manifest ref is empty
		        if (manRefEmpty) {
		            // With no manifest, a filled BL is an error only when this rule did not itself
		            // fill the BL field for a procOut or procATTOut item.
		            if (!bolRefEmpty && !procOut && !procATTOut)
		                setError(cleanCheck, lng("BL reference must be empty when manifest reference is empty"), cleanCheck, KernelEventConstants.DATA_CHANGED);
		        } else if (bolRefEmpty) { // Manifest ref is not empty
		            // With a manifest, every item that reached here needs a BL reference.
		            setError(cleanCheck, lng("BL reference cannot be empty"), cleanCheck, KernelEventConstants.DATA_CHANGED);
		        }
			}
	    }
	}

    /**
     * Resolves a message key through the "un.asybrk" message bundle.
     */
    private static String lng(String property)
    {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
