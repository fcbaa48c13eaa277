/*
 * Client-side visual document for a declaration, made up of several forms that all show one
 * D_asysad document. initializeForms adds the forms in a fixed order, choosing the optional ones
 * from the document's content, the global configuration and the started operation. importFromXML
 * keeps the raw XML in the document and parses the stream into a data set. It pads that data set's
 * numbered lists and pastes it in, then restores some fields, fires events and recomputes the
 * totals. Paged forms VF_asysad and VF_ValItm are kept in step: a sub-document linked to page N of
 * one form is also linked to page N of the other, and rearrangements report through a progress
 * bar.
 */
package un.broker.asysad.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;

import so.i18n.IntlObj;
import so.kernel.client.KVisualFormWithNumberedPages;
import so.kernel.client.PleaseWait;
import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.client.Zoomable;
import so.kernel.core.AbstractOperation;
import so.kernel.core.ClientBinderInfo;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.EventStack;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.SubDocument;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.NotifyEvent;
import so.kernel.core.xml.Document2XML;
import so.kernel.core.xml.Document2XMLSpec;
import so.kernel.core.xml.XmlParseException;

import un.adtcommons.client.visual.AWGCUtil;
import un.adtcommons.client.visual.KVisualDocument;
import un.adtcommons.visual.ClientProgressBarFactory;
import un.adtcommons.visual.ProgressBar;
import un.broker.admitmsel.D_AdmItmSel;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.rules.R_ApplyAfterUpgrade;
import un.broker.asysad.client.rules.R_ChkBlBlocSplit;
import un.broker.asysad.sadUtil;
import un.broker.sharedUtils.WritingOffConfig;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.util.AWBigDecimal;

public class VD_asysad extends KVisualDocument implements Zoomable {
	private static final long serialVersionUID = 1L;

	/**
	 * Looks up a localized message in the "un.asybrk" bundle; form titles go through it too, so
	 * isFormAdded and setFormVisible compare localized titles.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

	public static enum DeleteMode {
		DELETE_PAGE, DELETE_ITEM
	}

	/**
	 * Only stored and returned here; a new instance starts in DELETE_ITEM mode.
	 */
	private DeleteMode deleteMode = DeleteMode.DELETE_ITEM;

	public String locale;
	/**
	 * Starts true and is only changed through setAddPageNecessary.
	 */
	private boolean isAddPageNecessary = true;
	
	protected boolean shouldCreateNewPage = false;
	protected int rankOfItemBeingAdded = -1;

	public VD_asysad() {
		super();
		setTitle(lng("SAD"));
	}
	
	/**
	 * Applies the same link or unlink to vp and then to the page with the same index in every
	 * other VF_asysad or VF_ValItm form. VP_Gsg pages get attachDataSet before connectNewDocument.
	 * The pageNumber argument is not used as given: it is recomputed from vp's name, so the name
	 * must hold a '#' preceded by a number, or parsing throws.
	 */
	public void doLinkSubDocToPage(SubDocument subDoc, VisualPage vp, int pageNumber, KVisualFormWithNumberedPages parentForm,boolean link) {
		if (!link)
			vp.disconnectSubDocument(subDoc);
		else {
			if (vp instanceof VP_Gsg) {
				((VP_Gsg) vp).attachDataSet(subDoc);
			}
			vp.connectNewDocument(subDoc);
		}

		// Keep the sister pages of the other paged forms linked to the same sub-document
		int totForms = this.getVisualFormCount();

		// The page number is taken from the page name, in front of the '#'
		pageNumber = Integer.valueOf(vp.getName().substring(0, vp.getName().indexOf("#"))).intValue() - 1;

		for (int i = 0; i < totForms; i++) {
			VisualForm f = this.getVisualFormAt(i);
			// The parent form is skipped because vp itself was already handled above; parentForm
			// must not be null.
			if ((f instanceof VF_asysad || f instanceof VF_ValItm) && !parentForm.equals(f)) {
				// Each sister form is expected to have a page at the same index.
				VisualPage otherVp = ((VisualForm) f).getPageAtTabbedPane(pageNumber);
				// Link or unlink the sub-document on the sister page
				if (!link)
					otherVp.disconnectSubDocument(subDoc);
				else {
					if (otherVp instanceof VP_Gsg) {
						((VP_Gsg) otherVp).attachDataSet(subDoc);
					}
					otherVp.connectNewDocument(subDoc);
				}
			}
		}
	}

	public DeleteMode getDeleteMode() {
		return deleteMode;
	}

	/**
	 * Reads the whole stream into memory so the same bytes can be kept in the document's "XML"
	 * element and also parsed. Parsing and pasting run with the importing flag set. After that,
	 * the customs office code from the XML is written back, form and item state is refreshed,
	 * totals are recomputed and the first page of form 0 gets focus.
	 */
	public void importFromXML(InputStream in, Document2XMLSpec spi) throws IOException, XmlParseException {

		D_asysad doc = (D_asysad) this.getDocument();

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Copies byte by byte until read returns -1; in is then replaced by a stream over the
			// buffered bytes, because the original stream is used up.
			for (int reads = in.read(); reads != -1; reads = in.read())
				bos.write(reads);
			byte[] byteArray = bos.toByteArray();
			in = new ByteArrayInputStream(byteArray);

			if (doc != null && doc.de("XML") != null) {
				doc.de("XML").tryToSetContent(byteArray);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		doc = null;

		PleaseWait.enterSection();
		EventStack.setImporting(true);
		String temp = null;

		try {
			DataSet document = Document2XML.readXml(this.getDocument(), in, spi);
			cleanXmlDom(document);
			// These three fields are copied straight from the parsed data before the paste.
			this.getDocument().ds("CMP").ds("CON").de("COD").tryToSetContent(document.ds("CMP").ds("CON").de("COD").getContent());
			this.getDocument().ds("CMP").ds("EXP").de("COD").tryToSetContent(document.ds("CMP").ds("EXP").de("COD").getContent());
			this.getDocument().ds("VGS").de("WRK").tryToSetContent(document.ds("VGS").de("WRK").getContent());
			// Held until after the finally block and written back at the end, so it replaces
			// whatever value the paste left in IDE/CUO/COD.
			temp = document.ds("IDE").ds("CUO").de("COD").getContentString();
			if (document != null) {
				// Data with an SPI element goes through paste; other data goes through
				// pasteFromXMLSpi.
				if (document.getData("SPI") != null) {
					paste(document);
				}
				// this is for importing without SPI
				else {
					pasteFromXMLSpi(document);
				}
			}

		} catch (Exception e) {
			// IOException and XmlParseException are rethrown unchanged; any other exception is
			// wrapped in an IOException, so callers see only the two declared types.
			if (e instanceof IOException)
				throw (IOException) e;
			if (e instanceof XmlParseException)
				throw (XmlParseException) e;
			throw new IOException(e);
		} finally {
			// Runs even when parsing or pasting throws, so the importing flag and the wait section
			// never stay set. Exceptions in that block are passed on to the caller, and the method
			// does not continue.
			EventStack.setImporting(false);
			PleaseWait.leaveSection();
		}

		this.getDocument().ds("IDE").ds("CUO").de("COD").tryToSetContent(temp);
		doc = (D_asysad) this.getDocument();

		if (doc == null) {
			return;
		}

		// Index 2 is the VF_Asn form added third by initializeForms; the page's tax count is set
		// from the number of AST/ITX documents, which cleanXmlDom has padded to at least 14.
		VisualForm vf = getVisualFormAt(2);

		if (vf instanceof VF_Asn) {
			VP_Asn vp = (VP_Asn) vf.getVisualPageAt(0);

			KNumberedSubDataSet sds_tax = (KNumberedSubDataSet) doc.ds("AST").ds("ITX");

			vp.setItemTaxesCount(sds_tax.countDocuments());
		}

		String ref = doc.ds("DEC").ds("REF").de("NBR").getString("");
		// A reference number containing '#' is cleared instead of being kept.
		if (ref.contains("#"))
			doc.ds("DEC").ds("REF").de("NBR").tryToSetContent("");

		// The rule is added only after pasting, so it sees changes made after the import, not the
		// pasted values.
		addRules(doc);
		
		// These events are fired after the finally block has cleared the importing flag.
		doc.ds("IDE").ds("TYP").de("SAD").fire(new KernelEvent(doc.ds("IDE").ds("TYP").de("SAD"), 19));

		doc.ds("VGS").de("WRK").fire(new KernelEvent(doc.ds("VGS").de("WRK"), 19));
		
		doc.ds("VGS").ds("INV").ds("AMT").de("NMU")
				.fire(new KernelEvent(doc.ds("VGS").ds("INV").ds("AMT").de("NMU"), 19));

		// Totals are rebuilt from the pasted items, after the events above have run.
		this.calculateTotals(doc);

		this.setSelectedForm(this.getVisualFormAt(2));

		// Form 2 is selected first, then form 0, whose first page gets the selection and the
		// focus.
		VisualForm sadForm=this.getVisualFormAt(0);
		this.setSelectedForm(sadForm);
		sadForm.setSelectedPage(sadForm.getVisualPageAt(0));
		sadForm.getVisualPageAt(0).requestFocusInWindow();

	}

	/**
	 * Items are numbered from 1 to countDocuments; each item's LNK/TPT field gets a new
	 * R_ChkBlBlocSplit rule for DATA_CHANGED events.
	 */
	private void addRules(DataSet doc){
		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
		for (int i = 1; i <= itm_sds.countDocuments(); i++) {
			DS_Itm itm = (DS_Itm) (Object) itm_sds.at(i);
			itm.ds("LNK").de("TPT").addRule(new R_ChkBlBlocSplit(), KernelEventConstants.DATA_CHANGED);
		}		
	}
	
	/**
	 * Opens the bar at once on the calling thread if it is closed, then on the Swing event thread
	 * sets the value and label. Any progress of 100 or more hides the bar instead, so a caller
	 * closes it by passing 100.
	 */
	public void informUserOfProgress(final String label, final int progress) {

		final ProgressBar progressBar = getProgressBar();
		if (!ClientProgressBarFactory.isOpened(progressBar)) {
			ClientProgressBarFactory.displayProgressBar(progressBar, label);
			ClientProgressBarFactory.getProgressBar(progressBar).setStringPainted(true);
		}

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// If progress bar is not yet opened, create a full new one
				if (!ClientProgressBarFactory.isOpened(progressBar)) {
					ClientProgressBarFactory.displayProgressBar(progressBar, label);
					ClientProgressBarFactory.getProgressBar(progressBar).setStringPainted(true);
				}
				// update if progress < 100, otherwise close
				if (progress < 100) {
					ClientProgressBarFactory.setValue(progress, progressBar);
					ClientProgressBarFactory.setLabel(label, progressBar);
				} else {
					ClientProgressBarFactory.hideProgressBar(progressBar);
				}

			}

		});

	}

	/**
	 * The order of addForm calls sets form indexes: 0 is VF_asysad, 1 VF_ValItm, 2 VF_Asn, and
	 * importFromXML relies on indexes 0 and 2. Later forms depend on configuration properties, the
	 * registration date, sub-dataset counts, writing-off settings of the declarant and items, and
	 * the started operation.
	 */
	public void initializeForms() {
		
		VF_asysad vf_asysad = new VF_asysad(); // need to add this first
		this.addForm(vf_asysad);

		VF_ValItm vf_ValItm = new VF_ValItm(); // Valuation / Item tab
		this.addForm(vf_ValItm);
		VF_Asn vf_Asn = new VF_Asn(); // for Asn
		this.addForm(vf_Asn);
		VF_AsnCom vf_AsnCom = new VF_AsnCom();
		this.addForm(vf_AsnCom);

		VF_AttDoc vf_AttDoc = new VF_AttDoc(); // for attached documents
		this.addForm(vf_AttDoc);
		
		
		// Vehicle page is only shown when there are vehicle rows
		if ("Y".equals(GlobalConfigUtilities.getProperty("Client.un.asybrk.asysad.vehiclePage"))
				&& (this.getDocument().getStartedOperation() == null
						|| !this.getDocument().getStartedOperation().getName().equals("New"))) {
			KNumberedSubDataSet subDS = (KNumberedSubDataSet) this.getDocument().ds("VEH");
			int vehicles = subDS.countDocuments();
			if (vehicles > 0) {
				VF_Vehicle vF_Vehicle = new VF_Vehicle();
				this.addForm(vF_Vehicle);
				vF_Vehicle.setFormVisible(true);
			}
		}

		// Invoice and scanned document pages depend on the registration date
		D_asysad sad = (D_asysad) this.getDocument();
		// The registration date is copied into a separate DataField, and R_ApplyAfterUpgrade is
		// built on that copy.
		DataField df = new DataField();
		df.tryToSetContent(sad.ds("IDE").ds("REG").de("DAT").getContent());

		R_ApplyAfterUpgrade applyAfterUpdate = new R_ApplyAfterUpgrade(df);
		Boolean apply = applyAfterUpdate.isApplyControl();

		// Invoice and scanned-document forms are added only when the registration date is set and
		// isApplyControl is false.
		if (df.getContent() != null && apply == false) {
			VF_Invoice vf_Invoice = new VF_Invoice();
			this.addForm(vf_Invoice);
			VF_ScanDoc vf_ScanDoc = new VF_ScanDoc();
			this.addForm(vf_ScanDoc);
		}

		Document doc = this.getDocument();

		// The loading-list form is added only when the document has a VID element and LDL holds no
		// entries at all.
		if (doc.de("VID") != null) {
			KNumberedSubDataSet ldl = (KNumberedSubDataSet) doc.ds("LDL");

			if (ldl.countAll() == 0) {
				VF_LoadingList vf_LoadingList = new VF_LoadingList();
				this.addForm(vf_LoadingList);
				vf_LoadingList.setFormVisible(true);
			}
		}

		// determine whether tab should be visible or not
		boolean visibleATT = false;
		boolean visiblePrvDocs = false;
		boolean bListAttAuto = false;
		
		// For a declarant in the excluded list all three flags stay false, so the optional history
		// forms below stay hidden or are not added.
		WritingOffConfig config = WritingOffConfig.getInstance();
		String decCode = doc.ds("DEC").de("COD").getString("");
		if(!config.isInExcludedDeclarants(decCode)) {
			boolean declarantsUsedSTP = config.isInDeclarantsUsedSTP(decCode);
			KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");

			KNumberedSubDocument itm = null;
			// Stops at the first item that sets a flag, unless the STP check clears it again.
			// Example: item 1 makes visibleATT true, the declarant uses STP and the item's TPT is
			// "STP". All flags return to false and item 2 is examined. Items are read 1-based
			// through at(i + 1).
			for (int i = 0; i < itm_sds.countDocuments() && (!visibleATT && !visiblePrvDocs); ++i) {
				itm = (KNumberedSubDocument) itm_sds.at(i + 1);
				String prcExt = itm.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");

				String prvPrc = WritingOffConfig.getPreviousProcedure(prcExt);

				// ITEM-related Procedures
				if (WritingOffConfig.isValidProc(prvPrc)) {

					// previous document & intermediate documents
					if (config.isInListPrvDocOut(prvPrc) || config.isInListProcOutPrvDoc(prcExt))
						visiblePrvDocs = true;

					// -- attachment document
					else if (config.isInListATTOut(prvPrc)) {
						visibleATT = true;

						String prgCode = itm.ds("normal").ds("TXT").de("RSV").getString("");

						// bListAttAuto is only computed when the item matches the attachment list.
						bListAttAuto = config.isListAttAuto()
								&& (config.isInListProcWofUnt(prvPrc) || WritingOffConfig.isPrgTypeProductDataSheet(doc, prgCode));
					}

					// Declarants using STP hide these tabs for items transported by STP
					if (visibleATT || visiblePrvDocs) {
						String tpt = itm.ds("normal").ds("LNK").de("TPT").getString("");
						if (declarantsUsedSTP) {
							if ("STP".equals(tpt)) {
								visibleATT = false;
								visiblePrvDocs = false;
								bListAttAuto = false;
							}
						}
					}
				}
			}
		}
		
		// Previous Doc and attachment
		if (doc.getStartedOperation() == null) {
			VF_Int vf_Int = new VF_Int(); // for int doc
			this.addForm(vf_Int);
			VF_ATT vf_ATT = new VF_ATT(); // for history attachment document
			this.addForm(vf_ATT);
			VF_ATTAuto vf_ATTAuto = new VF_ATTAuto(); // for history attachment hidding document
			this.addForm(vf_ATTAuto);
		}

		if (doc.getStartedOperation() != null && !doc.getStartedOperation().equals("New")) {
			KNumberedSubDataSet subDS = (KNumberedSubDataSet) doc.ds("INT");

			// With a started operation, the history forms are added only when INT has documents
			// and the matching flag is set.
			if (subDS.countDocuments() > 0) {
				if (visiblePrvDocs) {
					VF_Int vf_Int = new VF_Int(); // for int doc
					this.addForm(vf_Int);					
				}
				if (visibleATT) {
					VF_ATT vf_ATT = new VF_ATT(); // for history
					this.addForm(vf_ATT);
				}

				if (visibleATT && bListAttAuto) {
					VF_ATTAuto vf_ATTAuto = new VF_ATTAuto(); // for history hidings
					this.addForm(vf_ATTAuto);
				}

				if (isFormAdded("Previous document"))
					this.setFormVisible(lng("Previous document"), visiblePrvDocs);
				// Both calls target the same title, so the later one decides: the form stays
				// visible only when visibleATT is true and bListAttAuto is false.
				if (isFormAdded("Previous doc"))
					this.setFormVisible(lng("Previous doc"), visibleATT);
				if (isFormAdded("Previous doc"))
					this.setFormVisible(lng("Previous doc"), visibleATT && !bListAttAuto);
			}
		}
		
		// Container tab is shown unless ds("TPT").de("CTF") is 'false'
		if (!"false".equals(doc.ds("TPT").de("CTF").getString("").trim())) {
			VF_Ctn vf_Ctn = new VF_Ctn(); // for Ctn
			this.addForm(vf_Ctn);
		}

		// Without a started operation, missing forms are added, and each localized title is
		// checked first so none is added twice.
		if (doc.getStartedOperation() == null) {
			if (!isFormAdded("Scan. Doc.")) {
				VF_ScanDoc vf_ScanDoc = new VF_ScanDoc();
				this.addForm(vf_ScanDoc);
			}

			if (!isFormAdded("Items administrations selectivity")) {
				VF_SadAdmItmSel vf_ItmAdmSel = new VF_SadAdmItmSel();
				this.addForm(vf_ItmAdmSel);
			}

				
			if (!isFormAdded("Containers")) {
				VF_Ctn vf_Ctn = new VF_Ctn(); // for Ctn
				this.addForm(vf_Ctn);
			}

			if (!isFormAdded("Write off")) {
				VF_HisWriteOff vf_HisWriteOff = new VF_HisWriteOff();
				this.addForm(vf_HisWriteOff);
			}
		}

		// The selectivity form is always added but starts hidden; it is shown for flow 1 with
		// Client.IScd "true" or flow 0 with Client.EScd "true", when SEC has entries and
		// isBrokerLogin is false.
		VF_SelCtl vf_selctl = new VF_SelCtl();
		this.addForm(vf_selctl);
		vf_selctl.setFormVisible(false);

		if (((sadUtil.getSADFlow(doc) == 1 && GlobalConfigUtilities.getProperty(doc, "Client.IScd").equals("true")) ||
				(sadUtil.getSADFlow(doc) == 0 && GlobalConfigUtilities.getProperty(doc, "Client.EScd").equals("true")))) {
			KNumberedSubDataSet sec = (KNumberedSubDataSet) doc.ds("SEC");
			// Because of the && order, the server call in isBrokerLogin is made only when SEC has
			// entries.
			if (sec.countAll() > 0 && !isBrokerLogin(sad)) {
				vf_selctl.setFormVisible(true);
			}		
		}
		
		// Container Line
		if (doc.ds("CTNLINE") != null) {

			KNumberedSubDataSet ctnLine = (KNumberedSubDataSet) doc.ds("CTNLINE");
			if (ctnLine.countAll() > 0) {
				VF_CtnLine vfCtnLine = new VF_CtnLine();
				this.addForm(vfCtnLine);
			}
		}

		// The compare form is only added for the version comparison operation
		if (sad != null) {
			AbstractOperation op = sad.getStartedOperation();
			if (op != null) {
				if("View and compare versions".equals(op.getName())) {
					VF_Compare vf_compare = new VF_Compare();
					this.addForm(vf_compare);
					this.setFormVisible(vf_compare, true);
				}
			}
		}
	}

	/**
	 * The document is fetched before super handles the close. If the document is already marked,
	 * its data set is ripped; otherwise it is only marked, so a later close of a marked document
	 * rips it.
	 */
	@Override
	public void internalFrameClosed(InternalFrameEvent e) {

		D_asysad doc = (D_asysad) this.getDocument();

		super.internalFrameClosed(e); // to process the event

		if (doc.isMarkedToBeCleaned()) {
			AWGCUtil.ripDataSet(doc);
		} else {
			doc.setMarkedToBeCleaned(true);
		}

	}

	public boolean isAddPageNecessary() {
		return isAddPageNecessary;
	}

	/**
	 * Refreshes all subsequent pages in a paged form, starting from the specified page number,
	 * while showing a progress bar.
	 * 
	 * @param pageStart number of page to start layout refresh from
	 * @param vf parent form of pages
	 */
	public void refreshSubsequentPages(int pageStart, KVisualFormWithNumberedPages vf) {

		int nextPage = pageStart;

		KNumberedSubDataSet itmSds = (KNumberedSubDataSet) this.getDocument().ds("ITM");

		// ---- P r o g r e s s b a r display
		this.informUserOfProgress(lng("Rearranging subsequent pages"), 0);

		int totalPages = vf.getVisualPageCount();
		// Progress step per page, up to 50% for the page rearrangement
		int progressStep = 50 / (totalPages - nextPage);
		int currentProgress = progressStep;
		// ---- P r o g r e s s b a r display

		for (; nextPage < totalPages; nextPage++) {

			// Take next workspace and update progress
			currentProgress += progressStep;
			this.informUserOfProgress(lng("Rearranging subsequent pages"), currentProgress);

			VisualPage vp = (VisualPage) vf.getVisualPageAt(nextPage);

			// With N items per page, page p is unlinked from item p*N-2 and linked to item
			// (p+1)*N-2, one page further on.
			int oldfirstItemOnPage = nextPage * DS_Itm.getNbrOfItemsInPage() -2;

			this.doLinkSubDocToPage(itmSds.getDocument(oldfirstItemOnPage), vp, nextPage, vf, false);
			this.doLinkSubDocToPage(itmSds.getDocument(oldfirstItemOnPage + DS_Itm.getNbrOfItemsInPage()), vp, nextPage, vf, true);

		}

		// Reinitialize the same pages and their sister pages
		nextPage = pageStart;

		for (; nextPage < totalPages; nextPage++) {

			VisualPage vp = (VisualPage) vf.getVisualPageAt(nextPage);
			// Take next workspace and update progress
			currentProgress += progressStep;
			this.informUserOfProgress(lng("Rearranging subsequent pages"), currentProgress);

			reinitPageAndSisterPagesInOtherForms(vp, nextPage);

		}

		// Set final progress value to 100%
		this.informUserOfProgress(lng("Rearranging subsequent pages"), 100);
	}

	/**
	 * Reinitializes page pageNumber of every other VF_asysad or VF_ValItm form, then the given
	 * page itself.
	 */
	public void reinitPageAndSisterPagesInOtherForms(VisualPage page, int pageNumber) {

		// The sister pages of the other forms are reinitialized first, the given page last
		VisualForm parentForm = page.getVisualForm();

		int totForms = this.getVisualFormCount();

		for (int i = 0; i < totForms; i++) {

			// Refresh each existing form different from the trigger one
			VisualForm f = (VisualForm) this.getVisualFormAt(i);

			if ((f instanceof VF_asysad || f instanceof VF_ValItm) && !parentForm.equals(f)) {

				VisualPage otherPage = f.getVisualPageAt(pageNumber);
				otherPage.reinit();
			}
		}

		page.reinit();

	}

	public void setAddPageNecessary(boolean isAddPageNecessary) {
		this.isAddPageNecessary = isAddPageNecessary;
	}

	public void setDeleteMode(DeleteMode deleteMode) {
		this.deleteMode = deleteMode;
	}

	/**
	 * Sums gross weight, NMU and FCX over items 1..countDocuments, with missing values counted as
	 * 0.0, so an empty item list gives zero totals. The double sums are stored, read back as
	 * BigDecimal and wrapped in AWBigDecimal with the categories "WGT", "NMU" and "OthCurVal", and
	 * the wrapped values replace the doubles.
	 */
	private void calculateTotals(D_asysad sad) {

		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) sad.ds("ITM");
		Double totGrs = 0.0;
		Double totNmu = 0.0;
		Double totFcx = 0.0;

		for (int i = 1; i <= itm_sds.countDocuments(); i++) {
			DS_Itm itm = (DS_Itm) (Object) itm_sds.at(i);
			totGrs += itm.ds("VIT").ds("WGT").de("GRS").getDouble(0.0);
			totNmu += itm.ds("VIT").ds("INV").ds("AMT").de("NMU").getDouble(0.0);
			totFcx += itm.ds("VIT").ds("INV").ds("AMT").de("FCX").getDouble(0.0);
			System.out.println("******************* i" + i);
			System.out.println("totFcxAW " + totFcx);
			System.out.println("totNmuAW " + totNmu);
			System.out.println("totGrsAW " + totGrs);
			System.out.println("*******************");

		}

		sad.ds("VGS").ds("TOT").de("GRS").setDouble(totGrs);
		sad.ds("VGS").ds("TOT").de("NMU").setDouble(totNmu);
		sad.ds("VGS").ds("TOT").de("FCX").setDouble(totFcx);

		// Round the totals with AWBigDecimal according to their kind of value
		BigDecimal totGrsAW = new AWBigDecimal(sad.ds("VGS").ds("TOT").de("GRS").getBigDecimal(BigDecimal.ZERO), "WGT");
		BigDecimal totNmuAW = new AWBigDecimal(sad.ds("VGS").ds("TOT").de("NMU").getBigDecimal(BigDecimal.ZERO), "NMU");
		BigDecimal totFcxAW = new AWBigDecimal(sad.ds("VGS").ds("TOT").de("FCX").getBigDecimal(BigDecimal.ZERO), "OthCurVal");

		sad.ds("VGS").ds("TOT").de("GRS").setBigDecimal(totGrsAW);
		sad.ds("VGS").ds("TOT").de("NMU").setBigDecimal(totNmuAW);
		sad.ds("VGS").ds("TOT").de("FCX").setBigDecimal(totFcxAW);

		System.out.println("Final rounded totFcxAW " + totFcxAW);
		System.out.println("Final rounded totNmuAW " + totNmuAW);
		System.out.println("Final rounded totGrsAW " + totGrsAW);

	}

	/**
	 * Called with a source and a target element; it copies the content only when the target's name
	 * and parent names match one of the listed paths, and leaves every other target untouched.
	 */
	protected void importManually(Data src, Data target) {

		// 'TOT' of the FRM section
			if ("TOT".equals(target.getName()) && target.getParent() != null && "FRM".equals(target.getParent().getName())) {
				target.tryToSetContent(src.getContent());
			}

		// 'NBR' of the FRM section
			if ("NBR".equals(target.getName()) && target.getParent() != null && "FRM".equals(target.getParent().getName())) {
				target.tryToSetContent(src.getContent());
			}

		// 'ITM' of the 'NBR' node
		if ("ITM".equals(target.getName()) && target.getParent() != null && "NBR".equals(target.getParent().getName())) {
			target.tryToSetContent(src.getContent());
		}
		
		// Licence quantity
		if ("QTY".equals(target.getName()) && target.getParent() != null && "AMT".equals(target.getParent().getName()) && target.getParent().getParent() != null && "LIC".equals(target.getParent().getParent().getName())) {
			target.tryToSetContent(src.getContent());
		}

		// Licence value
		if ("VAL".equals(target.getName()) && target.getParent() != null && "AMT".equals(target.getParent().getName()) && target.getParent().getParent() != null && "LIC".equals(target.getParent().getParent().getName())) {
			target.tryToSetContent(src.getContent());
		}

		if ("CT1".equals(target.getName()) && target.getParent() != null && "CTN".equals(target.getParent().getName())) {
			target.tryToSetContent(src.getContent());
		}

		if ("CT2".equals(target.getName()) && target.getParent() != null && "CTN".equals(target.getParent().getName())) {
			target.tryToSetContent(src.getContent());
		}

		if ("CT3".equals(target.getName()) && target.getParent() != null && "CTN".equals(target.getParent().getName())) {
			target.tryToSetContent(src.getContent());
		}

		if ("CT4".equals(target.getName()) && target.getParent() != null && "CTN".equals(target.getParent().getName())) {
			target.tryToSetContent(src.getContent());
		}

		// Declarant fields are only imported when the user is not bound to a single declarant
		if ("COD".equals(target.getName()) && target.getParent() != null && "DEC".equals(target.getParent().getName())) {
			D_asysad doc = (D_asysad) (this.getDocument());
			@SuppressWarnings("unchecked")
			Set<String> declarants = (Set<String>) doc.ds("USR").de("DEC").getContent();
			if (declarants == null || declarants.size() != 1)
				target.tryToSetContent(src.getContent());
		}

		if ("NAM".equals(target.getName()) && target.getParent() != null && "DEC".equals(target.getParent().getName())) {
			D_asysad doc = (D_asysad) (this.getDocument());
			@SuppressWarnings("unchecked")
			Set<String> declarants = (Set<String>) doc.ds("USR").de("DEC").getContent();
			if (declarants == null || declarants.size() != 1)
				target.tryToSetContent(src.getContent());
		}

		if ("COD".equals(target.getName()) && target.getParent() != null && "CUR".equals(target.getParent().getName())) {
			target.tryToSetContent(src.getContent());
		}

		if ("FCX".equals(target.getName()) && target.getParent() != null && "AMT".equals(target.getParent().getName())) {
			target.tryToSetContent(src.getContent());
		}

		if ("GRS".equals(target.getName()) && target.getParent() != null && "WGT".equals(target.getParent().getName())) {
			target.tryToSetContent(src.getContent());
		}

		if ("NAM".equals(target.getName()) && target.getParent() != null && "GTY".equals(target.getParent().getName())) {
			target.tryToSetContent(src.getContent());
		}

	}

	/**
	 * For server event 11094 with an open bar, the bar becomes determinate, its value is reset to
	 * 0 and its label comes from PRINT_INFORMATION in the event's data set.
	 */
	@Override
	protected void notificationFromServer(NotifyEvent event) {

		super.notificationFromServer(event);

		if (event.getID() == 11094 && this.getProgressBar() != null) {
			ClientProgressBarFactory.getProgressBar(this.getProgressBar()).setIndeterminate(false);
			ClientProgressBarFactory.getProgressBar(this.getProgressBar()).setStringPainted(true);
			ClientProgressBarFactory.setValue(0, this.getProgressBar());
			ClientProgressBarFactory.setLabel(((DataSet) event.getData()).de("PRINT_INFORMATION").getContentString(), this.getProgressBar());
		}

	}

	@Override
	protected boolean verifyDocument() {

		// A document opened with the 'View' operation is not verified
		if(this.getDocument().getStartedOperation() != null
				&& "View".equals(this.getDocument().getStartedOperation().toString()))
			return false;
		
		return super.verifyDocument();
	}

	/**
	 * Works only when the root has both "normal" and "ITM" data sets, and then operates inside
	 * "normal". Each item's empty attached documents are removed. Numbered lists are padded with
	 * new documents to minimum sizes: TAR/SUP 3, TAX/LIN 8, GTX/GLT 5, AST/ITX 14. Lists already
	 * at or above those sizes are left as they are.
	 */
	private void cleanXmlDom(DataSet doc) {
		if (doc != null) {
			if (doc.ds("normal") != null) {
				if (doc.ds("ITM") != null) {
					doc = doc.ds("normal");

					DataSet items = doc.ds("ITM").getDataSet("all");
					int totalItems = items.sizePos();

					DataSet item;
					DataSet attDocs;

					for (int i = 0; i < totalItems; i++) {
						item = (DataSet) items.getDataPos(i);
						attDocs = (DataSet) item.ds("ATD").ds("DOC").getDataSet("all");

						// Remove empty attached documents, from the last one backwards
						int totalDocs = attDocs.sizePos();
						KNumberedSubDocument att;
						// Walking backwards keeps the positions of the documents not yet visited
						// valid after a removal.
						for (int j = totalDocs - 1; j >= 0; j--) {
							att = (KNumberedSubDocument) attDocs.getDataPos(j);

							if (att.isEmpty())
								attDocs.removeData(att);
						}

						KNumberedSubDataSet tmp = (KNumberedSubDataSet) item.ds("TAR").ds("SUP");
						int totalSups = tmp.countDocuments();

						// Example: an item with one SUP document gets two more, reaching 3.
						for (int j = totalSups; j < 3; j++)
							tmp.addDocument();

						tmp = (KNumberedSubDataSet) item.ds("TAX").ds("LIN");
						int totalTaxes = tmp.countDocuments();

						for (int j = totalTaxes; j < 8; j++)
							tmp.addDocument();

					}

					KNumberedSubDataSet globalTaxes = (KNumberedSubDataSet) doc.ds("GTX").ds("GLT");
					for (int i = globalTaxes.countDocuments(); i < 5; i++) {
						globalTaxes.addDocument();
					}

					KNumberedSubDataSet itemTaxes = (KNumberedSubDataSet) doc.ds("AST").ds("ITX");
					for (int i = itemTaxes.countDocuments(); i < 14; i++) {
						itemTaxes.addDocument();
					}

				}
			}
		}
	}

	/**
	 * The title is localized before lookup; an exception from getForm is treated as the form not
	 * being there.
	 */
	public boolean isFormAdded(String formTitle) {

		boolean isFormAdded = false;

		try {
			isFormAdded = getForm(lng(formTitle)) != null;
		} catch (Exception e) {
			// do nothing we return false
		}
		return isFormAdded;
	}

	/**
	 * Returns true at the first shortcut id of D_AdmItmSel that passes checkAccessRight with 5,
	 * and false when none does or there are no ids.
	 */
	public boolean hasAccessToAdm() {
		Enumeration<Integer> allShortcutIdsForClass = ClientBinderInfo
				.getAllShortcutIdsForClass(D_AdmItmSel.class.getName());
		Integer id;
		while (allShortcutIdsForClass.hasMoreElements()) {
			id = allShortcutIdsForClass.nextElement();

			if (ClientBinderInfo.checkAccessRight(id, 5)) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * menuItemErrorWindow is inherited from the superclass.
	 */
	public void enableErrorMenu(boolean enabled){
		this.menuItemErrorWindow.setEnabled(enabled);
	}
	/**
	 * Sends middle event 3058 with an empty data set and returns the result's DeclarantFlag, which
	 * defaults to false; an exception or a null result also gives false.
	 */
	public boolean isBrokerLogin(D_asysad doc){
		TransactionEvent te = doc.applyMiddleEvent(3058, new DataSet());
		if (te.getException() == null && te.getResult()!= null) {
			 boolean declarantFlag = te.getResult().de("DeclarantFlag").getBoolean(false);
			 return declarantFlag;
		}
		 return false;
	}
}
