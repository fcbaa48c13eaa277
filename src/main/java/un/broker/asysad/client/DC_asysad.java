/*
 * Wires the client behaviour of the asysad declaration document by attaching rule objects to the
 * D_asysad document, its data fields and its item rows, each keyed by a kernel event constant or a
 * numeric event id, so the kernel runs them on init, verify, focus, operation, print and export
 * events. initRules(doc) registers checks that need no view, while initRules(doc, vd) adds
 * view-bound rules, walks every existing item and finally calls define_ReferenceDataRulesGS with
 * lng_chg false. The two define_ReferenceDataRules methods attach the lookup rules built by
 * KR_HTConnectorFactory that pair a code field with its name field, mostly in both directions,
 * using column names that get a language suffix. When called again with lng_chg true, they first
 * strip the old connectors through removeHTConnectorRule, rebuild them for the current language
 * and fire the code fields again. Properties read through GlobalConfigUtilities switch whole
 * groups of rules on or off.
 */
package un.broker.asysad.client;

import java.lang.reflect.Constructor;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import so.i18n.IntlObj;
import so.kernel.client.ClientDocument;
import so.kernel.client.ClientHTVerifier;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.core.AsynchronousRule;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.DataVerifierRule;
import so.kernel.core.HTVerifier;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.RuleInterface;
import so.kernel.core.TransactionEvent;
import so.kernel.core.client.rules.KR_Export;
import so.kernel.core.client.rules.KR_Import;
import so.kernel.core.client.rules.KR_PrintWYSIWYG;
import so.kernel.core.events.client.GUIFormGainFocusEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.kernel.core.rules.KR_PrintDocument;

import un.adtcommons.client.rules.R_ManageTableActions;
import un.adtcommons.visual.ClientProgressBarFactory;
import un.adtcommons.visual.ProgressBar;
import un.broker.asysad.DS_Att;
import un.broker.asysad.DS_Sections;
import un.broker.asysad.DS_Sup;
import un.broker.asysad.D_asysad;
import un.broker.asysad.R_ChkTrsAcc;
import un.broker.asysad.R_DoRedoFcx;
import un.broker.asysad.R_DoTaxation;
import un.broker.asysad.R_VerifyDecCmpAuthorization;
import un.broker.asysad.R_VerifyMultipleDeclarantAuthorization;
import un.broker.asysad.X_asysad;
import un.broker.asysad.client.rules.R_AddCtn;
import un.broker.asysad.client.rules.R_AddFile;
import un.broker.asysad.client.rules.R_AddPreviousDocument;
import un.broker.asysad.client.rules.R_AddPrvDocWOAuto;
import un.broker.asysad.client.rules.R_AdjustPreviousDocumentsLines;
import un.broker.asysad.client.rules.R_AfterXMLImportMng;
import un.broker.asysad.client.rules.R_AskReSubmitSAD;
import un.broker.asysad.client.rules.R_AssessRegDirect_Check;
import un.broker.asysad.client.rules.R_AssessRegisterDirect;
import un.broker.asysad.client.rules.R_BlackBook;
import un.broker.asysad.client.rules.R_ChangeWorkingModeWhenXMLImport;
import un.broker.asysad.client.rules.R_CheckExemptionDocs;
import un.broker.asysad.client.rules.R_CheckImpLic;
import un.broker.asysad.client.rules.R_CheckPhytoLink;
import un.broker.asysad.client.rules.R_ChkAllTsc;
import un.broker.asysad.client.rules.R_ChkAuthorisedOffice;
import un.broker.asysad.client.rules.R_ChkBLField;
import un.broker.asysad.client.rules.R_ChkBLWriteOff;
import un.broker.asysad.client.rules.R_ChkBlBlocSplit;
import un.broker.asysad.client.rules.R_ChkCmp;
import un.broker.asysad.client.rules.R_ChkCmpGtyAcc;
import un.broker.asysad.client.rules.R_ChkDec;
import un.broker.asysad.client.rules.R_ChkExited;
import un.broker.asysad.client.rules.R_ChkKeys;
import un.broker.asysad.client.rules.R_ChkLanguage;
import un.broker.asysad.client.rules.R_ChkPEOperation;
import un.broker.asysad.client.rules.R_ChkPEPrvDocWOIN;
import un.broker.asysad.client.rules.R_ChkPreviousDocCompatibility;
import un.broker.asysad.client.rules.R_ChkPrp;
import un.broker.asysad.client.rules.R_ChkPrvDocWO;
import un.broker.asysad.client.rules.R_ChkQuota;
import un.broker.asysad.client.rules.R_ChkScan;
import un.broker.asysad.client.rules.R_ChkScanDoc;
import un.broker.asysad.client.rules.R_ChkScanItm;
import un.broker.asysad.client.rules.R_ChkScansSubmitted;
import un.broker.asysad.client.rules.R_ChkSuspProc;
import un.broker.asysad.client.rules.R_ChkUpdatePrvDocWO;
import un.broker.asysad.client.rules.R_ChkUsrAccessRights;
import un.broker.asysad.client.rules.R_ChkVehicleOnSadGsg;
import un.broker.asysad.client.rules.R_Chk_Nber_Items;
import un.broker.asysad.client.rules.R_CleanCont;
import un.broker.asysad.client.rules.R_CleanDocumentAfterOperation;
import un.broker.asysad.client.rules.R_CleanDocumentIfClosing;
import un.broker.asysad.client.rules.R_CleanServerMessageFromTaxation;
import un.broker.asysad.client.rules.R_CompareVersions;
import un.broker.asysad.client.rules.R_CountImpLic;
import un.broker.asysad.client.rules.R_CtnChkClient;
import un.broker.asysad.client.rules.R_CtnrClient;
import un.broker.asysad.client.rules.R_DelCtn;
import un.broker.asysad.client.rules.R_DeleteRel;
import un.broker.asysad.client.rules.R_DoTariff;
import un.broker.asysad.client.rules.R_DynamicLabels;
import un.broker.asysad.client.rules.R_EditableNameFieldVehicle;
import un.broker.asysad.client.rules.R_EncryptPINCode;
import un.broker.asysad.client.rules.R_EndOfTransaction;
import un.broker.asysad.client.rules.R_ExaminerAssignment;
import un.broker.asysad.client.rules.R_ExecSuspProc;
import un.broker.asysad.client.rules.R_ExportAndKeepSaving;
import un.broker.asysad.client.rules.R_ExportRelease;
import un.broker.asysad.client.rules.R_FillFieldPrvDoc;
import un.broker.asysad.client.rules.R_Final_Action;
import un.broker.asysad.client.rules.R_Full_History;
import un.broker.asysad.client.rules.R_GeneratePrdSumDcl;
import un.broker.asysad.client.rules.R_GetBol;
import un.broker.asysad.client.rules.R_GetLoginName;
import un.broker.asysad.client.rules.R_GetPreviousDocumentData;
import un.broker.asysad.client.rules.R_GetVehicleDataFromWaybill;
import un.broker.asysad.client.rules.R_History;
import un.broker.asysad.client.rules.R_ImportXLS;
import un.broker.asysad.client.rules.R_Init_Comparison;
import un.broker.asysad.client.rules.R_Itm_Delete;
import un.broker.asysad.client.rules.R_Itm_New;
import un.broker.asysad.client.rules.R_Itm_Switch_Scroll;
import un.broker.asysad.client.rules.R_LaunchXMLExport;
import un.broker.asysad.client.rules.R_ListContainers;
import un.broker.asysad.client.rules.R_ListContainersData;
import un.broker.asysad.client.rules.R_LoadScansPage;
import un.broker.asysad.client.rules.R_Load_HisWriteOff;
import un.broker.asysad.client.rules.R_Load_SadItmAdm;
import un.broker.asysad.client.rules.R_LodgementChecks;
import un.broker.asysad.client.rules.R_MOP;
import un.broker.asysad.client.rules.R_ManageAsnEvent;
import un.broker.asysad.client.rules.R_ManageAttDoc;
import un.broker.asysad.client.rules.R_ManageFocus;
import un.broker.asysad.client.rules.R_ManageIntForm;
import un.broker.asysad.client.rules.R_ManageItmVisualEvents;
import un.broker.asysad.client.rules.R_ManageLoadingListVisibilty;
import un.broker.asysad.client.rules.R_ManageSelCtrlVisibilty;
import un.broker.asysad.client.rules.R_ManageTotalLabel;
import un.broker.asysad.client.rules.R_ManageViewBolEvent;
import un.broker.asysad.client.rules.R_ManageViewExitNoteEvent;
import un.broker.asysad.client.rules.R_ManageViewHistoricEvent;
import un.broker.asysad.client.rules.R_ManageViewInspActEvent;
import un.broker.asysad.client.rules.R_ManageViewLoadListPrintIcon;
import un.broker.asysad.client.rules.R_ManageViewRcptEvent;
import un.broker.asysad.client.rules.R_ManageViewVehicleForm;
import un.broker.asysad.client.rules.R_ManuelExaminerAssignment;
import un.broker.asysad.client.rules.R_NatAgreeNew;
import un.broker.asysad.client.rules.R_Nber_Items;
import un.broker.asysad.client.rules.R_NewGetBol;
import un.broker.asysad.client.rules.R_OperationDone;
import un.broker.asysad.client.rules.R_P_ExaminerSadDetails;
import un.broker.asysad.client.rules.R_PostEntry_Prohibited_Fields;
import un.broker.asysad.client.rules.R_Print;
import un.broker.asysad.client.rules.R_PrintHistory;
import un.broker.asysad.client.rules.R_PrintLoadingList;
import un.broker.asysad.client.rules.R_PrintReleaseOrder;
import un.broker.asysad.client.rules.R_ProgressBar;
import un.broker.asysad.client.rules.R_PrvCommCode;
import un.broker.asysad.client.rules.R_Putdata;
import un.broker.asysad.client.rules.R_ReleaseOrder;
import un.broker.asysad.client.rules.R_RemoteCheck;
import un.broker.asysad.client.rules.R_RerouteOrClear;
import un.broker.asysad.client.rules.R_SaveStamp;
import un.broker.asysad.client.rules.R_ScanDocList;
import un.broker.asysad.client.rules.R_ScanDocListChk;
import un.broker.asysad.client.rules.R_ScanSettings;
import un.broker.asysad.client.rules.R_SelectItem;
import un.broker.asysad.client.rules.R_SuspProcAfterXML;
import un.broker.asysad.client.rules.R_TaxesList;
import un.broker.asysad.client.rules.R_Total_Pack;
import un.broker.asysad.client.rules.R_VAL_Init_Document;
import un.broker.asysad.client.rules.R_VerifyPreviousDocument;
import un.broker.asysad.client.rules.R_ViewBol;
import un.broker.asysad.client.rules.R_ViewCriteria;
import un.broker.asysad.client.rules.R_ViewExitNote;
import un.broker.asysad.client.rules.R_ViewInspAct;
import un.broker.asysad.client.rules.R_ViewPrvDoc;
import un.broker.asysad.client.rules.R_ViewRcpt;
import un.broker.asysad.client.rules.R_ViewTotMass;
import un.broker.asysad.client.rules.R_Viewformvdf;
import un.broker.asysad.client.rules.R_WriteOffUnit;
import un.broker.asysad.client.rules.VR_Done;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.core.rules.KR_HTConnectorFactory;
import un.kernel.util.AWUtil;

/**
 * Rules are registered on the D_asysad passed into each method rather than on this object; the
 * anonymous rules capture the doc and vd parameters, and the progressBar field is the one state
 * shared by the rules of both initRules methods.
 */
public class DC_asysad extends ClientDocument {

	// Fill the reference fields using the HT connector
	public static void define_ReferenceDataRulesGS(D_asysad doc, VD_asysad vd, boolean lng_chg)
	{
		// The section data sets and table names are fetched once and reused by every connector
		// built below.
		DataSet ide = doc.ds("IDE");
		DataSet gen = doc.ds("GEN");
		DataSet tpt = doc.ds("TPT");
		DataSet fin = doc.ds("FIN");
		String bnk_tab = "UN_BNK_TAB";
		String bra_tab = "UN_BRA_TAB";
		String cuo_tab = "UN_CUO_TAB";
		String cty_tab = "UN_CTY_TAB";
		String top_tab = "UN_TOP_TAB";
		String loc_tab = "UN_LOC_TAB";

		// An explicit language code in vd.locale wins; otherwise the language of the view's Locale
		// is used, so the column suffix below follows whichever is set.
		String lng = (vd.locale == null ? vd.getLocale().getLanguage() : vd.locale);
		// Element 1 of the array returned by sadUtil.getLngIndexes is the suffix appended to
		// language-dependent column names, e.g. suffix "2" turns "CUO_NAM" into "CUO_NAM2";
		// suffixes "4" and "5" are mapped to an empty suffix, so those languages read the
		// unsuffixed columns.
		Object[] indexes = sadUtil.getLngIndexes(doc, lng);
		String index_ = (String) indexes[1];
		if (index_.equals("4") || index_.equals("5"))
			index_ = "";

		// targets, targetsName and rule are reassigned for several fields below; each addRule call
		// keeps the rule object it was given, so reuse of the variables does not affect earlier
		// registrations.
		Data[] targets;
		String[] targetsName;
		Rule rule;

		// Remove the previous connector rules when the language changes
		if (lng_chg)
		{
			// On a language change every field that receives a connector below first loses its
			// current one; without this step the field would keep the old-language connector next
			// to the new one, and both would write into the target field.
			removeHTConnectorRule(doc.ds("GEN").ds("CTY").ds("EPT").de("COD"));
			removeHTConnectorRule(doc.ds("GEN").ds("CTY").ds("EPT").de("NAM"));
			removeHTConnectorRule(doc.ds("GEN").ds("CTY").ds("DES").de("COD"));
			removeHTConnectorRule(doc.ds("GEN").ds("CTY").ds("DES").de("NAM"));
			removeHTConnectorRule(fin.ds("BNK").de("COD"));
			removeHTConnectorRule(fin.ds("BNK").de("BRA"));
			removeHTConnectorRule(doc.ds("RLS").ds("CUO").de("COD"));
			removeHTConnectorRule(ide.ds("CUO").de("COD"));
			removeHTConnectorRule(tpt.ds("CUO").de("COD"));
			removeHTConnectorRule(fin.ds("TOP").de("COD"));
			removeHTConnectorRule(tpt.ds("LOP").de("COD"));
			removeHTConnectorRule(ide.ds("CUO").de("NAM"));
			removeHTConnectorRule(fin.ds("TOP").de("NAM"));
			removeHTConnectorRule(tpt.ds("CUO").de("NAM"));
			removeHTConnectorRule(tpt.ds("LOP").de("NAM"));
			removeHTConnectorRule(doc.ds("TRS").ds("DES").de("CUO"));
			removeHTConnectorRule(doc.ds("TRS").ds("DES").de("NAM"));
			removeHTConnectorRule(doc.ds("TEM").ds("ATD").de("COD"));
		}

		// Bank
		targets = new Data[] { fin.ds("BNK").de("NAM") };
		// Bank code feeds the bank name from the language-suffixed BNK_NAM column; code-side rules
		// in this method pass 0 as the third factory argument and name-side rules pass 3.
		targetsName = new String[] { "BNK_NAM" + index_ };
		rule = KR_HTConnectorFactory.getHTConnectorRule(doc, bnk_tab, 0, "BNK_COD", targets, targetsName);
		fin.ds("BNK").de("COD").addRule(rule, KernelEventConstants.DATA_VERIFY);

		// Branch
		rule = KR_HTConnectorFactory.getHTConnectorRule(doc, bra_tab, 3, "BRA_COD", new Data[0], new String[0]);
		fin.ds("BNK").de("BRA").addRule(rule, KernelEventConstants.DATA_VERIFY);

		// Release Customs Office
		Data[] targets1 = { doc.ds("RLS").ds("CUO").de("NAM") };
		// The release, declaration and transport office code fields each get their own connector
		// on the same table and key column, all reading the suffixed CUO_NAM column.
		String[] targets1Name = { "CUO_NAM" + index_ };
		Rule ruleTarget1 = KR_HTConnectorFactory.getHTConnectorRule(doc, cuo_tab, 0, "CUO_COD", targets1, targets1Name);
		doc.ds("RLS").ds("CUO").de("COD").addRule(ruleTarget1, KernelEventConstants.DATA_VERIFY);

		// Customs Office
		Data[] targets2 = { ide.ds("CUO").de("NAM") };
		String[] targets2Name = { "CUO_NAM" + index_ };
		Rule ruleTarget2 = KR_HTConnectorFactory.getHTConnectorRule(doc, cuo_tab, 0, "CUO_COD", targets2, targets2Name);
		ide.ds("CUO").de("COD").addRule(ruleTarget2, KernelEventConstants.DATA_VERIFY);

		// Transport Documents Customs Office
		Data[] targets3 = { tpt.ds("CUO").de("NAM") };
		String[] targets3Name = { "CUO_NAM" + index_ };
		Rule ruleTarget3 = KR_HTConnectorFactory.getHTConnectorRule(doc, cuo_tab, 0, "CUO_COD", targets3, targets3Name);
		tpt.ds("CUO").de("COD").addRule(ruleTarget3, KernelEventConstants.DATA_VERIFY);
		// Transport Documents Customs Office
		Data[] targets31 = { tpt.ds("CUO").de("COD") };
		String[] targets31Name = { "CUO_COD" };
		// The reverse connector keys on the suffixed name column and writes the matching CUO_COD
		// back into the code field, so a name typed in the current language gives its code.
		Rule ruleTarget31 = KR_HTConnectorFactory.getHTConnectorRule(doc, cuo_tab, 3, "CUO_NAM" + index_, targets31, targets31Name);
		tpt.ds("CUO").de("NAM").addRule(ruleTarget31, KernelEventConstants.DATA_VERIFY);

		// Terms of Delivery
		Data[] targets4 = { doc.ds("FIN").ds("TOP").de("NAM") };
		// Terms of delivery read their description from TOP_DSC with the same suffix, in both
		// directions.
		String[] targets4Name = { "TOP_DSC" + index_ };
		rule = KR_HTConnectorFactory.getHTConnectorRule(doc, top_tab, 0, "TOP_COD", targets4, targets4Name);
		fin.ds("TOP").de("COD").addRule(rule, KernelEventConstants.DATA_VERIFY);
		// Terms of Delivery
		Data[] targets41 = { doc.ds("FIN").ds("TOP").de("COD") };
		String[] targets41Name = { "TOP_COD" };
		rule = KR_HTConnectorFactory.getHTConnectorRule(doc, top_tab, 3, "TOP_DSC" + index_, targets41, targets41Name);
		fin.ds("TOP").de("NAM").addRule(rule, KernelEventConstants.DATA_VERIFY);

		// Place Of Loading
		Data[] targets5 = { tpt.ds("LOP").de("NAM") };
		// Place of loading pairs LOC_COD with the suffixed LOC_DSC column in both directions.
		String[] targets5Name = { "LOC_DSC" + index_ };
		Rule ruleTarget5 = KR_HTConnectorFactory.getHTConnectorRule(doc, loc_tab, 0, "LOC_COD", targets5, targets5Name);
		tpt.ds("LOP").de("COD").addRule(ruleTarget5, KernelEventConstants.DATA_VERIFY);
		// Place Of Loading
		Data[] targets51 = { tpt.ds("LOP").de("COD") };
		String[] targets51Name = { "LOC_COD" };
		Rule ruleTarget51 = KR_HTConnectorFactory.getHTConnectorRule(doc, loc_tab, 3, "LOC_DSC" + index_, targets51,
				targets51Name);
		tpt.ds("LOP").de("NAM").addRule(ruleTarget51, KernelEventConstants.DATA_VERIFY);

		// Country of export
		Data[] targets6 = { gen.ds("CTY").ds("EPT").de("NAM") };
		// Country of export and country of destination both use the suffixed CTY_DSC column, each
		// with a code-to-name and a name-to-code connector.
		String[] targetsName6 = { "CTY_DSC" + index_ };
		rule = KR_HTConnectorFactory.getHTConnectorRule(doc, cty_tab, 0, "CTY_COD", targets6, targetsName6);
		doc.ds("GEN").ds("CTY").ds("EPT").de("COD").addRule(rule, KernelEventConstants.DATA_VERIFY);
		// Country of export
		Data[] targets61 = { gen.ds("CTY").ds("EPT").de("COD") };
		String[] targetsName61 = { "CTY_COD" };
		rule = KR_HTConnectorFactory.getHTConnectorRule(doc, cty_tab, 3, "CTY_DSC" + index_, targets61, targetsName61);
		doc.ds("GEN").ds("CTY").ds("EPT").de("NAM").addRule(rule, KernelEventConstants.DATA_VERIFY);

		// Country of destination
		Data[] targets7 = { gen.ds("CTY").ds("DES").de("NAM") };
		String[] targetsName7 = { "CTY_DSC" + index_ };
		rule = KR_HTConnectorFactory.getHTConnectorRule(doc, cty_tab, 0, "CTY_COD", targets7, targetsName7);
		doc.ds("GEN").ds("CTY").ds("DES").de("COD").addRule(rule, KernelEventConstants.DATA_VERIFY);
		// Country of destination
		Data[] targets71 = { gen.ds("CTY").ds("DES").de("COD") };
		String[] targetsName71 = { "CTY_COD" };
		rule = KR_HTConnectorFactory.getHTConnectorRule(doc, cty_tab, 3, "CTY_DSC" + index_, targets71, targetsName71);
		doc.ds("GEN").ds("CTY").ds("DES").de("NAM").addRule(rule, KernelEventConstants.DATA_VERIFY);

		// Transit destination office
		Data[] targets8 = { doc.ds("TRS").ds("DES").de("NAM") };
		// The transit destination office keeps its code in the CUO field rather than a COD field,
		// so the connector pair is attached to CUO and NAM.
		String[] targetsName8 = { "CUO_NAM" + index_ };
		rule = KR_HTConnectorFactory.getHTConnectorRule(doc, cuo_tab, 0, "CUO_COD", targets8, targetsName8);
		doc.ds("TRS").ds("DES").de("CUO").addRule(rule, KernelEventConstants.DATA_VERIFY);
		// Transit destination office
		Data[] targets81 = { doc.ds("TRS").ds("DES").de("CUO") };
		String[] targetsName81 = { "CUO_COD" };
		rule = KR_HTConnectorFactory.getHTConnectorRule(doc, cuo_tab, 3, "CUO_NAM" + index_, targets81, targetsName81);
		doc.ds("TRS").ds("DES").de("NAM").addRule(rule, KernelEventConstants.DATA_VERIFY);

		// Attached document typed on its page: R_ManageAttDoc copies its name to the item's row
		Data[] targets9 = { doc.ds("TEM").ds("ATD").de("NAM") };
		// ATD_DSC carries no language suffix, so this connector gives the same name whatever the
		// language.
		String[] targetsName9 = { "ATD_DSC" };
		rule = KR_HTConnectorFactory.getHTConnectorRule(doc, "UN_ATD_TAB", 0, "ATD_COD", targets9, targetsName9);
		doc.ds("TEM").ds("ATD").de("COD").addRule(rule, KernelEventConstants.DATA_VERIFY);

		// Only the "New" operation pre-fills the customs office, not again on a language change.
		// The first authorized office is used, so "A1, B2" gives "A1". An empty list, a null
		// result, or a list such as "," that splits into no parts leaves the field untouched.
		if ("New".equals(doc.getOperationClassName()) && !lng_chg) {
			// null means "leave the field alone"; it stays null when the middle event returns no
			// result.
			String default_CuoClear = null;
			// Middle event 3054 is applied with an empty criteria set; its result carries the
			// comma-separated list read on the next lines.
			TransactionEvent te = doc.applyMiddleEvent(3054, new DataSet());
			DataSet result = te.getResult();

			if (result != null) {
				String usrAuthorizedCuos = result.de("User authorized customs offices").getString("").trim();

				if (!usrAuthorizedCuos.equals(""))
				{
					// split never returns null, so only the length test matters; " A1 , B2" gives
					// "A1" after trimming the first part.
					String[] value = usrAuthorizedCuos.split(",");
					// take the first authorized office as default
					if (value != null && value.length > 0)
						default_CuoClear = value[0].trim();
				} else 
					default_CuoClear = ""; // suppose not authorised for any, so set to ""
			}
			// Only a non-empty default is written, so a user with no authorized office keeps
			// whatever the field already held.
			if (default_CuoClear != null && !default_CuoClear.equals("")) {
				doc.ds("IDE").ds("CUO").de("COD").setString(default_CuoClear);
				doc.ds("IDE").ds("CUO").changeOriginalContent();
			}
		}

		if (lng_chg)
		{
			// After the new connectors are attached, event 19 is fired on each code field so those
			// fields are processed again with the new-language columns; TRS.DES.CUO and
			// TEM.ATD.COD are not fired here.
			doc.ds("GEN").ds("CTY").ds("DES").de("COD")
					.fire(new KernelEvent(doc.ds("GEN").ds("CTY").ds("DES").de("COD"), 19));
			doc.ds("GEN").ds("CTY").ds("EPT").de("COD")
					.fire(new KernelEvent(doc.ds("GEN").ds("CTY").ds("EPT").de("COD"), 19));
			fin.ds("BNK").de("COD").fire(new KernelEvent(fin.ds("BNK").de("COD"), 19));
			fin.ds("BNK").de("BRA").fire(new KernelEvent(fin.ds("BNK").de("BRA"), 19));
			doc.ds("RLS").ds("CUO").de("COD")
					.fire(new KernelEvent(doc.ds("RLS").ds("CUO").de("COD"), 19));
			ide.ds("CUO").de("COD").fire(new KernelEvent(ide.ds("CUO").de("COD"), 19));
			tpt.ds("CUO").de("COD").fire(new KernelEvent(tpt.ds("CUO").de("COD"), 19));
			fin.ds("TOP").de("COD").fire(new KernelEvent(fin.ds("TOP").de("COD"), 19));
			tpt.ds("LOP").de("COD").fire(new KernelEvent(tpt.ds("LOP").de("COD"), 19));
		}
		
		// These document-level checks are added only on the first call, so repeated language
		// changes do not register them once more.
		if (!lng_chg) {
			// Assign the rule for phyto link check.
			doc.addRule(new R_CheckPhytoLink(doc), KernelEventConstants.DOCUMENT_VERIFY);

			// Assign the rule for exemption documents.
			doc.addRule(new R_CheckExemptionDocs(doc), KernelEventConstants.DOCUMENT_VERIFY);

			// Assign the rule for Import Lic.
			doc.addRule(new R_CheckImpLic(doc), KernelEventConstants.DOCUMENT_VERIFY);
			doc.addRule(new R_CountImpLic(doc), KernelEventConstants.DOCUMENT_VERIFY);
		}
		
	} // define_ReferenceDataRulesGS

	// Fill the reference fields using the HT connector
	public static void define_ReferenceDataRulesItem(D_asysad doc, VD_asysad vd, DataSet itm, boolean lng_chg)
	{
		// The property is compared case-insensitively, so "y" also enables the
		// three-items-per-page layout.
		boolean is3ItemsPage = "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"));
		if (is3ItemsPage && !lng_chg)
			itm.addRule(new R_ProgressBar(vd, vd.getProgressBar()), 1028);		
		if (!lng_chg)
			itm.ds("LNK").de("TPT").addRule(new R_ChkBlBlocSplit(), KernelEventConstants.DATA_CHANGED);
		DataSet pck = itm.ds("PCK");
		String atd_tab = "UN_ATD_TAB";
		String uom_tab = "UN_UOM_TAB";

		// Same suffix derivation as define_ReferenceDataRulesGS, so both methods read the same
		// language columns.
		String lng = (vd.locale == null ? vd.getLocale().getLanguage() : vd.locale);
		Object[] indexes = sadUtil.getLngIndexes(doc, lng);
		String index_ = (String) indexes[1];
		if (index_.equals("4") || index_.equals("5"))
			index_ = "";

		// On a language change the package type connectors are removed before new ones are added,
		// for the same reason as in define_ReferenceDataRulesGS.
		if (lng_chg)
		{
			removeHTConnectorRule(pck.ds("TYP").de("COD"));
			removeHTConnectorRule(pck.ds("TYP").de("NAM"));
		}

		// Package Type
		Data[] targets = { pck.ds("TYP").de("NAM") };
		// Package type uses the unsuffixed PKG_DSC column in both directions, so it does not
		// change with the language.
		String[] targetsName = { "PKG_DSC" };
		Rule rule = KR_HTConnectorFactory.getHTConnectorRule(doc, "UN_PKG_TAB", 0, "PKG_COD", targets, targetsName);
		pck.ds("TYP").de("COD").addRule(rule, KernelEventConstants.DATA_VERIFY);

		// Package Type
		Data[] targets2 = { pck.ds("TYP").de("COD") };
		String[] targets2Name = { "PKG_COD" };
		Rule rule2 = KR_HTConnectorFactory.getHTConnectorRule(doc, "UN_PKG_TAB", 3, "PKG_DSC", targets2, targets2Name);
		pck.ds("TYP").de("NAM").addRule(rule2, KernelEventConstants.DATA_VERIFY);

		// Attached Documents
		KNumberedSubDataSet att_sds = (KNumberedSubDataSet) itm.ds("ATD").ds("DOC");
		// Rows are numbered from 1 to countDocuments(), so only the attached-document rows present
		// at call time get a connector; an item with no rows gets none.
		for (int i = 1; i <= att_sds.countDocuments(); i++)
		{
			DS_Att att = (DS_Att) att_sds.at(i);
			if (lng_chg)
				removeHTConnectorRule(att.de("COD"));

			targets = new Data[] { att.de("NAM") };
			String[] targetsName3 = { "ATD_DSC" };
			rule2 = KR_HTConnectorFactory.getHTConnectorRule(doc, atd_tab, 0, "ATD_COD", targets, targetsName3);
			att.de("COD").addRule(rule2, KernelEventConstants.DATA_VERIFY);

			// After a language change the new connector is run by firing event 19 on the row's
			// code field.
			if (lng_chg)
				att.de("COD").fire(new KernelEvent(att.de("COD"), 19));
		}
		// Scan settings rule.
		if (!lng_chg)
			doc.ds("TEM").ds("ATD").de("IMG")
					.addRule(new R_ScanSettings(), KernelEventConstants.DATA_CHANGED);

		// Supplementary Units
		targetsName = new String[] { "UOM_DSC" + index_ };
		KNumberedSubDataSet sup_sds = (KNumberedSubDataSet) itm.ds("TAR").ds("SUP");
		// Each supplementary unit row is handled like the attached documents: old connector
		// removed on a language change, new one added, then event 19 fired.
		for (int i = 1; i <= sup_sds.countDocuments(); i++)
		{
			DS_Sup sup = (DS_Sup) sup_sds.at(i);
			targets = new Data[] { sup.de("NAM") };
			if (lng_chg)
				removeHTConnectorRule(sup.de("COD"));

			rule = KR_HTConnectorFactory.getHTConnectorRule(doc, uom_tab, 0, "UOM_COD", targets, targetsName);
			sup.de("COD").addRule(rule, KernelEventConstants.DATA_VERIFY);

			if (lng_chg)
				sup.de("COD").fire(new KernelEvent(sup.de("COD"), 19));
		}
	}

	/**
	 * Removes from a field every rule whose runtime class name is exactly
	 * so.kernel.core.rules.KR_HTConnector; rules of any other class, subclasses included, stay
	 * attached.
	 */
	public static void removeHTConnectorRule(DataField d)
	{
		Enumeration<RuleInterface> rules = d.getRules();
		while (rules.hasMoreElements())
		{
			RuleInterface rule = rules.nextElement();
			boolean remove = "so.kernel.core.rules.KR_HTConnector".equals(rule.getClass().getName());
			if (remove)
				d.removeRule(rule);
		}
	}

	/**
	 * A single progress bar from ClientProgressBarFactory is handed to R_Final_Action,
	 * R_DoTaxation and every R_ProgressBar registered in initRules(doc, vd).
	 */
	public ProgressBar progressBar = ClientProgressBarFactory.getInstance();

	/**
	 * Registers the rules that need only the document: final-action, verify, init, close,
	 * operation-done, import/export and print handlers, plus two anonymous rules for the Control
	 * Results operation.
	 */
	void initRules(D_asysad doc)
	{
		doc.addRule(new R_LodgementChecks(), KernelEventConstants.FINAL_ACTION_REQUESTED);
		doc.addRule(new R_CleanServerMessageFromTaxation(doc), KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
		// The assessment notice and information page handlers are bound to events 4026 and 4030;
		// the GUI init rule in initRules(doc, vd) hides those events outside the View operation.
		doc.addRule(new P_AssessmentNotice(doc), new KernelEvent(4026));
		doc.addRule(new P_InformationPage(doc), new KernelEvent(4030));
		doc.addRule(new R_ChkAllTsc(), KernelEventConstants.DOCUMENT_VERIFY);
		doc.addRule(new R_CleanDocumentIfClosing(), KernelEventConstants.DOCUMENT_CLOSED);
		doc.addRule(new R_CleanDocumentAfterOperation(), KernelEventConstants.OPERATION_DONE);

		doc.addRule(new R_SaveStamp(), KernelEventConstants.FINAL_ACTION_REQUESTED);

		// Guarantee no. own processing rule
		doc.addRule(new R_ChkCmpGtyAcc(doc), KernelEventConstants.DOCUMENT_VERIFY);
		// A second R_ChkCmpGtyAcc instance also reacts when the guarantee name changes, besides
		// the document-level check.
		doc.ds("FIN").ds("GTY").de("NAM").addRule(new R_ChkCmpGtyAcc(doc), KernelEventConstants.DATA_CHANGED);

		doc.addRule(new R_ChkSuspProc(doc), KernelEventConstants.DOCUMENT_VERIFY);

		// The split check runs when the manifest or the office code changes, in addition to the
		// per-item transport link registered in define_ReferenceDataRulesItem.
		doc.ds("IDE").de("MAN").addRule(new R_ChkBlBlocSplit(), KernelEventConstants.DATA_CHANGED);
		doc.ds("IDE").ds("CUO").de("COD").addRule(new R_ChkBlBlocSplit(), KernelEventConstants.DATA_CHANGED);

		// Refernce fields complex rules
		doc.ds("TEM").de("QTY").addRule(new R_FillFieldPrvDoc(doc), KernelEventConstants.DATA_VERIFY); // Manage Full or Partial Usage.

		doc.addRule(new R_ManuelExaminerAssignment(doc), KernelEventConstants.FINAL_ACTION_REQUESTED);
		doc.addRule(new R_ExaminerAssignment(doc), KernelEventConstants.FINAL_ACTION_REQUESTED);

		// Assign launcher of patterns export in xml format rules.
		doc.addRule(new R_LaunchXMLExport(doc), KernelEventConstants.OPERATION_DONE);

		doc.addRule(new R_GetLoginName(), KernelEventConstants.DOCUMENT_INIT);

		doc.addRule(new R_ExportRelease(), KernelEventConstants.FINAL_ACTION_REQUESTED);
		// PR_ReleaseOrder handles event 1123, while R_ReleaseOrder, R_RerouteOrClear,
		// R_PrintReleaseOrder and R_ChkExited run on the final action.
		doc.addRule(new PR_ReleaseOrder(doc), new KernelEvent(1123));
		doc.addRule(new R_ReleaseOrder(), KernelEventConstants.FINAL_ACTION_REQUESTED);

		doc.addRule(new R_RerouteOrClear(), KernelEventConstants.FINAL_ACTION_REQUESTED);
		doc.addRule(new R_PrintReleaseOrder(), KernelEventConstants.FINAL_ACTION_REQUESTED);
		doc.addRule(new R_ChkExited(), KernelEventConstants.FINAL_ACTION_REQUESTED);

		// Verifing document access rignts
		doc.addRule(new R_ChkUsrAccessRights(), KernelEventConstants.DOCUMENT_INIT);
		doc.addRule(new R_ChkUsrAccessRights(), KernelEventConstants.DOCUMENT_VERIFY);

		// View criteria
		R_ViewCriteria r_ViewCriteria = new R_ViewCriteria();
		doc.addRule(r_ViewCriteria, KernelEventConstants.FINAL_ACTION_REQUESTED);
		doc.addRule(r_ViewCriteria, 1039);

		// Text to display after an operation is done
		doc.addRule(R_OperationDone.sharedInstance(), KernelEventConstants.OPERATION_DONE);

		// Set document initial value
		doc.addRule(new R_VAL_Init_Document(), KernelEventConstants.DOCUMENT_INIT);

		// View history rule
		R_History r_History = new R_History();
		doc.addRule(r_History, KernelEventConstants.FINAL_ACTION_REQUESTED);
		doc.addRule(r_History, 3042);

		// Full History
		R_Full_History r_Full_History = new R_Full_History();
		doc.addRule(r_Full_History, KernelEventConstants.FINAL_ACTION_REQUESTED);
		doc.addRule(r_Full_History, 3055);

		// Assess register direct processing rule
		doc.addRule(new R_AssessRegisterDirect(), KernelEventConstants.OPERATION_DONE);

		// Remote check
		doc.addRule(new R_RemoteCheck(), 3053);

		// R_Final_Action and the taxation verifier below share the same progressBar field.
		doc.addRule(new R_Final_Action(progressBar), KernelEventConstants.FINAL_ACTION_REQUESTED);

		// Assign Verify rule to show number of items.
		doc.addRule(new R_Nber_Items(), KernelEventConstants.DOCUMENT_VERIFY);
		// Assign Verify rule to check the total packages.
		doc.addRule(new R_Total_Pack(), KernelEventConstants.DOCUMENT_VERIFY);

		doc.addRule(new R_ChkPEOperation(), KernelEventConstants.DOCUMENT_VERIFY);

		// Assign Verify rule for taxation.
		doc.addRule(new DataVerifierRule(new R_DoTaxation(doc, "Client", progressBar)),
				KernelEventConstants.DOCUMENT_VERIFY);
		doc.addRule(new DataVerifierRule(new R_DoRedoFcx()), KernelEventConstants.DOCUMENT_VERIFY);
		
		// Assign Document Verify for updating database link to saved SAD
		doc.addRule(new R_DeleteRel(doc), KernelEventConstants.DOCUMENT_VERIFY);

		// Assign Document Verify for Verifying Previous Document no & date & code
		doc.addRule(new R_VerifyPreviousDocument(doc), KernelEventConstants.DOCUMENT_VERIFY);
		
		// Event 1324 carries four rules registered here in this order (R_SuspProcAfterXML,
		// R_AfterXMLImportMng, KR_Import, R_ChangeWorkingModeWhenXMLImport), plus a second
		// R_SuspProcAfterXML added by initRules(doc, vd).
		doc.addRule(new R_SuspProcAfterXML(doc), 1324);

		doc.addRule(new R_AfterXMLImportMng(doc), 1324);
		
		doc.addRule(new KR_Import(doc, 1324, X_asysad.getDocumentToXMLSpecImport()),
				1324);

		doc.addRule(new R_ChangeWorkingModeWhenXMLImport(doc), 1324);
		
		// Export is bound to event 1334 with the standard export spec; event 1335 uses the same
		// spec with the extra true argument.
		doc.addRule(new KR_Export(doc, 1334, X_asysad.getDocumentToXMLSpecExport()),
				1334);

		// Assign export in xml format rules.
		doc.addRule(
				new KR_Export(doc, 1335, true, X_asysad.getDocumentToXMLSpecExport()),
				1335);

		// Export the document and keep saving the document on the server.
		R_ExportAndKeepSaving keepSaving = new R_ExportAndKeepSaving(doc, X_asysad.getDocumentToXMLSpec());
		doc.addRule(keepSaving, 21094);
		doc.addRule(keepSaving, KernelEventConstants.DOCUMENT_CLOSED);

		// Scan tempate verify rules
		Rule r_chkScan = new R_ChkScan(doc);
		Rule r_chkScanItm = new R_ChkScanItm(doc);

		doc.ds("SCNTMP").de("DAT").addRule(r_chkScan, KernelEventConstants.DATA_VERIFY);
		doc.ds("SCNTMP").de("REF").addRule(r_chkScan, KernelEventConstants.DATA_VERIFY);
		doc.ds("SCNITMTMP").de("DAT").addRule(r_chkScanItm, KernelEventConstants.DATA_VERIFY);
		doc.ds("SCNITMTMP").de("REF").addRule(r_chkScanItm, KernelEventConstants.DATA_VERIFY);

		// Companies rules
		Rule r_ChkCmp = new R_ChkCmp(doc);
		Rule r_ChkDec = new R_ChkDec(doc);
		DataSet cmp = doc.ds("CMP");
		DataSet dec = doc.ds("DEC");
		cmp.ds("EXP").de("COD").addRule(r_ChkCmp, KernelEventConstants.DATA_VERIFY);
		cmp.ds("CON").de("COD").addRule(r_ChkCmp, KernelEventConstants.DATA_VERIFY);
		cmp.ds("FIS").de("COD").addRule(r_ChkCmp, KernelEventConstants.DATA_VERIFY);
		dec.de("COD").addRule(r_ChkDec, KernelEventConstants.DATA_VERIFY);
		doc.addRule(r_ChkDec, KernelEventConstants.DOCUMENT_VERIFY);

		// Data verifier rule for prepayed office
		Rule r_ChkPrp = new R_ChkPrp(doc);
		doc.ds("TRS").ds("RSP").de("COD").addRule(r_ChkPrp, KernelEventConstants.DATA_VERIFY);

		// Transit account check unless the T1 Ind compensation guarantee is enabled
		if (!"Y".equals(GlobalConfigUtilities.getProperty("Client.AW.GtyStd.T1IndCompGty")))
			doc.ds("FIN").ds("GTY").de("NAM").addRule(new R_ChkTrsAcc(), KernelEventConstants.DATA_VERIFY);

		// Rules to verify the authorised office
		doc.ds("IDE").ds("CUO").de("COD").addRule(new R_ChkAuthorisedOffice(), KernelEventConstants.DATA_VERIFY);
		doc.ds("IDE").ds("CUO").de("COD").addRule(new R_ChkAuthorisedOffice(), KernelEventConstants.DATA_CHANGED);

		// Rules to add manipulate MOP section
		doc.ds("FIN").de("ACC").addRule(new R_MOP(), KernelEventConstants.DATA_VERIFY);

		// Add previous document to the procedure.
		doc.addRule(new R_AddPreviousDocument(doc), 2048);
		// Add check for Blocs field and Break Bulk Split field.
		doc.addRule(new R_ChkBLField(doc), KernelEventConstants.DOCUMENT_VERIFY);
		// B/L Write Off
		doc.addRule(new R_ChkBLWriteOff(doc), KernelEventConstants.FINAL_ACTION_REQUESTED);
		// Dynamic labels.
		doc.addRule(new R_DynamicLabels(), KernelEventConstants.DOCUMENT_INIT);
		// Set and verify the number of items of a KNumberedSubDatasets.
		doc.addRule(new R_Chk_Nber_Items(), KernelEventConstants.DOCUMENT_VERIFY);
		// Container check rule.
		doc.addRule(new R_CtnChkClient(), KernelEventConstants.DOCUMENT_VERIFY);
		doc.addRule(new R_AssessRegDirect_Check(doc), KernelEventConstants.FINAL_ACTION_REQUESTED);

		// Import License processing.
		doc.addRule(new R_CheckImpLic(doc), KernelEventConstants.FINAL_ACTION_REQUESTED);

		// Hash the PIN code.
		doc.addRule(new R_EncryptPINCode(doc), KernelEventConstants.FINAL_ACTION_REQUESTED);

		// Prevent removing previous documents in case of overlord
		doc.addRule(new R_ChkPreviousDocCompatibility(doc), KernelEventConstants.FINAL_ACTION_REQUESTED);

		// Hide the waybill capture event when the declaration form gains focus
		doc.addRule(new AsynchronousRule() {
			protected void perform(KernelEvent e)
			{
				GUIFormGainFocusEvent ev = (GUIFormGainFocusEvent) e;
				VisualForm vf = ev.getForm();
				if (vf instanceof VF_asysad)
					doc.setVisibleOperationEvent(5378, false);
			}
		}, KernelEventConstants.GUI_FORM_GAIN_FOCUS);
		
		// When the declaration type is verified during the New operation and simplifiedSAD is "Y",
		// event 5378 is shown only if the typed type equals the NonCommercial.typSAD or
		// NonCommercial.BAGGAGE property, and hidden for any other type; other operations leave it
		// as it is.
		doc.ds("IDE").ds("TYP").de("SAD").addRule(new AsynchronousRule() {
		protected void perform(KernelEvent e) 
		{
			String typeDec = e.getDataField().getString("");		
		    String operation = doc.getStartedOperation().getName();
		    if (!operation.equals("New"))
		        return ;
			if ("Y".equals(GlobalConfigUtilities.getProperty("Client.asysad.simplifiedSAD")))
			{
				String nonTrade = GlobalConfigUtilities.getProperty("Client.config.NonCommercial.typSAD");
				String baggage =GlobalConfigUtilities.getProperty("Client.config.NonCommercial.BAGGAGE");
				if (!nonTrade.equals(typeDec) && !baggage.equals(typeDec))	{

					doc.setVisibleOperationEvent(5378, false);
				}
				else
					doc.setVisibleOperationEvent(5378, true);
	
			}
		}
	}, KernelEventConstants.DATA_VERIFY);

		// Control Results examiner check (disabled)
		doc.addRule(new Rule() {

			protected void apply(KernelEvent e) {
				boolean stop = true;
				if (stop)
					return ;
				MessageDestination md = getList(new MessageDestination[] { 
						doc.ds("IDE").ds("CUO").de("COD"),
						doc.ds("DEC").de("COD"),
						doc.ds("IDE").ds("REG").de("SER"),
						doc.ds("IDE").ds("REG").de("NBR"),
						doc.ds("IDE").ds("REG").de("DAT")							
						});
				String userName = DesktopMain.getUserName();
				if (doc.getOperationClassName().equals("Control Results"))
				{
					Date dd=(Date)doc.ds("IDE").ds("REG").de("DAT").getContent();
					if(dd!=null)
					{
						try {
							if (dd.before(new SimpleDateFormat("dd/MM/yyyy").parse("01/01/2024")))
								return ;
						} catch (ParseException e1) {
							e1.printStackTrace();
						}
					}
	
					Set<String> examiners = getExaminers(doc);
	
					if (examiners.size() < 1) {
						setError(md, 
								lng("Logged User is not authorized to perform operation \"Control Results\""), 
								md, e);
						e.consume();
						return ;
					}
	
					if (examiners.size() == 1 && examiners.contains("No examiner"))
						return ;
	
					// Test if the logged user is among the examiners
					if (!examiners.contains(userName))
					{
						setError(md, 
								lng("Logged User is not authorized to perform operation \"Control Results\""), 
								md, e);
						e.consume();
						return ;
					}
				}
			}
		}, KernelEventConstants.GUI_DOCUMENT_INIT);
		// Under Control Results, verify fails while checkExaminerComment finds a section of the
		// logged user without a comment; the error is set on the five declaration key fields and
		// the event is consumed.
		doc.addRule(new Rule() {

			protected void apply(KernelEvent e) {

				MessageDestination md = getList(new MessageDestination[] { 
						doc.ds("IDE").ds("CUO").de("COD"),
						doc.ds("DEC").de("COD"),
						doc.ds("IDE").ds("REG").de("SER"),
						doc.ds("IDE").ds("REG").de("NBR"),
						doc.ds("IDE").ds("REG").de("DAT")							
						});
				String userName = DesktopMain.getUserName();
				if (doc.getOperationClassName().equals("Control Results"))
				{
					if(!checkExaminerComment(doc,userName))
					{
						setError(md, 
								lng("Please add the examiner \"Control Results\" comments"), 
								md, e);
						e.consume();
						return ;
					}	
				}	
			}	
		}, KernelEventConstants.DOCUMENT_VERIFY);
		
				
	} // initRules

	/**
	 * Registers the rules that need the visual document, then goes through every existing item and
	 * ends by attaching the reference-data connectors for the general segment.
	 */
	void initRules(D_asysad doc, VD_asysad vd)
	{
		// The declarant/company authorization check is optional, while the multiple-declarant
		// check always runs, both on document verify and on the declarant code.
		if("Y".equals(GlobalConfigUtilities.getProperty("Client.jm.asysad.verifyDecCmpAuth")))
			doc.addRule(new R_VerifyDecCmpAuthorization(doc), KernelEventConstants.DOCUMENT_VERIFY);
		doc.addRule(new R_VerifyMultipleDeclarantAuthorization(doc), KernelEventConstants.DOCUMENT_VERIFY);
		doc.ds("DEC").de("COD").addRule(new R_VerifyMultipleDeclarantAuthorization(doc), KernelEventConstants.DATA_VERIFY);
		
		// Manage vehicle table
		if ("Y".equals(GlobalConfigUtilities
				.getProperty("Client.un.asybrk.asysad.vehiclePage")))
		 {
			R_ManageViewVehicleForm r_ManageViewVehicleForm = new R_ManageViewVehicleForm(
					doc, vd);
			doc.addRule(r_ManageViewVehicleForm,
					KernelEventConstants.GUI_DOCUMENT_INIT);
			doc.addRule(r_ManageViewVehicleForm,
					12024);
			doc.addRule(r_ManageViewVehicleForm,
					KernelEventConstants.GUI_DOCUMENT_INIT);
			doc.addRule(r_ManageViewVehicleForm,
					KernelEventConstants.DOCUMENT_VERIFY);
			// fieldFrom, fieldTo and keys are parallel arrays of 23 entries: entry i copies
			// TEM.VEH field fieldFrom[i] to column fieldTo[i] of the VEH table; keys is true for
			// ITM, CHA, ENG.NBR, ENG.CAP, BRD.NAM and MOD.COD, so an edit must change all three
			// arrays at the same index.
			String[] fieldFrom = { "TEM.VEH.ITM", "TEM.VEH.VIN", "TEM.VEH.CHA",
					"TEM.VEH.ENG.NBR", "TEM.VEH.ENG.CAP", "TEM.VEH.WGT",
					"TEM.VEH.ODO", "TEM.VEH.YER", "TEM.VEH.COL",
					"TEM.VEH.CON", "TEM.VEH.SEA", "TEM.VEH.DOR",
					"TEM.VEH.TYR", "TEM.VEH.BRD.COD", "TEM.VEH.BRD.NAM",
					"TEM.VEH.MOD.COD", "TEM.VEH.MOD.NAM", "TEM.VEH.DRV.COD",
					"TEM.VEH.DRV.NAM", "TEM.VEH.FUL.COD", "TEM.VEH.FUL.NAM",
					"TEM.VEH.LIC", "TEM.VEH.FLG"};
			String[] fieldTo = { "ITM", "VIN", "CHA", "ENG.NBR", "ENG.CAP",
					"WGT", "ODO", "YER", "COL", "CON", "SEA", "DOR", "TYR",
					"BRD.COD", "BRD.NAM", "MOD.COD", "MOD.NAM", "DRV.COD",
					"DRV.NAM", "FUL.COD", "FUL.NAM", "LIC", "FLG" };
			boolean[] keys = { true, false, true, true, true, false, false,
					false, false, false, false, false, false, false, true,
					true, false, false, false, false, false, false, false };

			// The rule is built with events 12029 and 12031, then given 12030, 12032 and 12033 for
			// update, load and cancel; all five ids are registered below, so the ids set on the
			// rule and the registrations must stay in step.
			R_ManageTableActions rule = new R_ManageTableActions(vd,
					12029,
					12031, false, "VEH",
					fieldFrom, fieldTo, keys, null, "getVehicleTable");
			rule.setShowWarningDeleteMessage(true); //show warning message just when deleting record/s from table
			rule.setShowWarningAddMessage(true); //show warning message just when adding record/s from table
			rule.setUpdateEventId(12030);
			rule.setAfterUpdateMethod("setVisibleAfterUpdateButtons");
			rule.setLoadEventId(12032);
			// The else pairs with the inner if: View uses setVisibleAfterTblRowClick, any other
			// operation setVisibleAfterLoadButtons, and with no started operation neither method
			// is set.
			if (doc.getStartedOperation() != null)
				if (doc.getStartedOperation().getName().equals("View"))
					rule
							.setAfterLoadMethod("setVisibleAfterTblRowClick");
				else
					rule.setAfterLoadMethod("setVisibleAfterLoadButtons");

			rule.setCancelUpdateEventId(12033);
			doc.addRule(rule, 12029);
			doc.addRule(rule, 12031);
			doc.addRule(rule, 12032);
			doc.addRule(rule, 12030);
			doc.addRule(rule, 12033);
			
			// One R_EditableNameFieldVehicle instance watches the brand, model and fuel code
			// fields.
			R_EditableNameFieldVehicle r_EditableNameFieldVehicle = new R_EditableNameFieldVehicle(doc);
			doc.ds("TEM").ds("VEH").ds("BRD").de("COD").addRule(r_EditableNameFieldVehicle, KernelEventConstants.DATA_VERIFY);
			doc.ds("TEM").ds("VEH").ds("MOD").de("COD").addRule(r_EditableNameFieldVehicle, KernelEventConstants.DATA_VERIFY);
			doc.ds("TEM").ds("VEH").ds("FUL").de("COD").addRule(r_EditableNameFieldVehicle, KernelEventConstants.DATA_VERIFY);
			
			// The vehicle-on-declaration check runs on the add and update table events and again
			// on document verify.
			R_ChkVehicleOnSadGsg r_chkVehicle = new R_ChkVehicleOnSadGsg();
			doc.addRule(r_chkVehicle, 12029);
			doc.addRule(r_chkVehicle, 12030);
			// Process At Verify
			doc.addRule(r_chkVehicle, KernelEventConstants.DOCUMENT_VERIFY);
			
			doc.ds("TEM").ds("VEH").de("CHA").addRule(new R_GetVehicleDataFromWaybill(doc, vd),
					KernelEventConstants.DATA_VERIFY);

		}
		/*********************
		 * Comparison *
		 *********************/
		
		doc.addRule(new R_Init_Comparison(doc, vd), KernelEventConstants.GUI_DOCUMENT_INIT);
		doc.addRule(new R_CompareVersions(doc, vd), KernelEventConstants.GUI_FORM_GAIN_FOCUS);
		
		
		/*********************
		 * Resubmit SAD *
		 *********************/
		R_AskReSubmitSAD reSubmitSAD = new R_AskReSubmitSAD(doc);
		doc.addRule(reSubmitSAD, 3128);
		doc.addRule(reSubmitSAD, KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
		
		
		/*********************
		 * Add documents without auto generation *
		 *********************/
		
		doc.addRule(new R_AddPrvDocWOAuto(doc,vd), 7096);
		
		doc.addRule(new R_AddPrvDocWOAuto(doc,vd), KernelEventConstants.DOCUMENT_VERIFY);

		// Quantities written off the previous documents: before assessment, when an assessed
		// declaration is changed, and when a post-entry changes an entry already written off.
		doc.addRule(new R_ChkPrvDocWO(doc), KernelEventConstants.DOCUMENT_VERIFY);
		doc.addRule(new R_ChkUpdatePrvDocWO(doc), KernelEventConstants.DOCUMENT_VERIFY);
		doc.addRule(new R_ChkPEPrvDocWOIN(doc), KernelEventConstants.DOCUMENT_VERIFY);
		
		
		doc.addRule(new R_ChkScanDoc(doc,vd), KernelEventConstants.DOCUMENT_VERIFY);
		
		
		
		doc.addRule(new R_Viewformvdf(doc,vd), 17580);
		// These four values come from getGlobalProperty, unlike the getProperty reads elsewhere in
		// this method.
		String enableNewSimplifiedSAD = GlobalConfigUtilities
		.getGlobalProperty("Client.asysad.newVersionSimplifiedSAD.enabled");
		String enableSimplifiedSAD = GlobalConfigUtilities
		.getGlobalProperty("Client.asysad.simplifiedSAD");
		final String simplifiedSadRegime = GlobalConfigUtilities
		.getGlobalProperty("Client.config.NonCommercial.typSAD");
		final String simplifiedSadProc = GlobalConfigUtilities
		.getGlobalProperty("Client.config.NonCommercial.typPRC");
		

    // When both flags are "Y" the new variant wins, so only R_NewGetBol handles event 5378; with
    // neither flag set nothing handles it.
    if ("Y".equals(enableNewSimplifiedSAD))
	 {
		doc.addRule(new R_NewGetBol(doc,vd), 5378);
	 }
    else if ("Y".equals(enableSimplifiedSAD)) 
	 {
		doc.addRule(new R_GetBol(doc,vd), 5378);
	 }
		
		// Simplified SAD checks
		if ("Y".equals(enableSimplifiedSAD) ||"Y".equals(enableNewSimplifiedSAD) ) {
			// The rule applies only when both the trimmed declaration type and procedure match the
			// NonCommercial typSAD and typPRC values; it then checks each item's tariff code and
			// waybill, and finally the item count and total price.
			doc.addRule(new Rule() {
				protected void apply(KernelEvent e) {
					D_asysad sad = (D_asysad) e.getDataSet();
					if (sad.ds("IDE").ds("TYP").de("SAD").getString("").trim()
							.equals(simplifiedSadRegime)
							&& sad.ds("IDE").ds("TYP").de("PRC").getString("")
									.trim().equals(simplifiedSadProc)) {

						KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) sad
								.ds("ITM");
						double totalValue = 0;
						NumberFormat format = NumberFormat
								.getInstance(Locale.US);
						String maxValue = GlobalConfigUtilities
							.getGlobalProperty("Client.config.NonCommercial.SSAD.MaxAmount");
						// An unset or blank maximum becomes "0", so any item with a positive price
						// then exceeds the limit.
						if( maxValue==null || maxValue.trim().equals("") ) {
							maxValue="0" ;
						}
						double configuredMaxValue = 0d;
						int totalItems = 0;
						// The maximum is parsed with US number format, so "1,500.50" gives 1500.5;
						// a value that fails to parse leaves configuredMaxValue at 0.
						if (format instanceof DecimalFormat) {
							DecimalFormat decimalFormat = (DecimalFormat) format;
							decimalFormat.setParseIntegerOnly(false);
							try {
								Number number = decimalFormat.parse(maxValue);
								configuredMaxValue = number.doubleValue();
							} catch (ParseException ex) {
							}
						}
						HTVerifier verifier = ClientHTVerifier
								.getHTVerifier(doc);
						Date wde = (Date) doc.ds("PTY").de("WDE")
								.getContent();
						for (Enumeration<?> elements = itm_sds.getAllElements(); elements
								.hasMoreElements();) {
							DataSet item = (DataSet) elements.nextElement();
							DataSet normal = item.ds("normal");

							// The code joins the trimmed NB1 with the untrimmed NB2, e.g. "1234"
							// and "5678" give "12345678"; an item whose joined code is empty is
							// skipped and neither summed nor counted.
							String tariffCode = normal.ds("TAR").ds("HSC")
									.de("NB1").getString("").trim()
									+ normal.ds("TAR").ds("HSC").de("NB2")
											.getString("");
							if (tariffCode.equals(""))
								continue;
							double itemPrice = normal.ds("TAR").de("PRI")
									.getDouble(0);
							totalValue += itemPrice;
							totalItems++;

							// The UN_DSC_HS8 lookup is made for the date in PTY.WDE with HS8_COD
							// equal to the joined code; only a first SSAD_FLG value that trims to
							// "1" allows the code, and a missing row counts as not allowed.
							Iterator<?> it = verifier.find("UN_DSC_HS8", wde,
									"SSAD_FLG", "HS8_COD", tariffCode);
							boolean isTariffCodeEnabled = false;
							if (it.hasNext()) {
								String flag = String.valueOf(it.next());

								if (flag.trim().equals("1")) {
									isTariffCodeEnabled = true;
								}
							}
							verifier.closeIterator(it);

							// The first refused tariff code ends the rule with return, so later
							// items and the count and value checks are skipped.
							if (!isTariffCodeEnabled) {
								MessageDestination md = getList(new MessageDestination[] {
										normal.ds("TAR").ds("HSC").de("NB1"),
										normal.ds("TAR").ds("HSC").de("NB2") });
								setError(
												md,
												"Tariff Code "
														+ tariffCode
														+ " is not permitted on Simplified Declaration",
												 e);
								e.consume();
								return;
							}
							// check if Waybill has vehicles or containers
							DataSet criteria = AWUtil.decodeManifest(doc.ds(
									"IDE").de("MAN").getString("").trim(), doc
									.ds("IDE").ds("CUO").de("COD")
									.getString(""));
							if( criteria!=null && criteria.ds("IDE")!=null ) {
									String reference = normal.ds("LNK")
									.de("TPT").getString("").trim();
							// The item's transport link is set as REF in the decoded criteria,
							// which middle event 3099 uses; its result content is read as a
							// DocumentRead_Item.
							criteria.ds("IDE").add("REF")
									.tryToSetContent(reference);
							TransactionEvent te = sad.applyMiddleEvent(
									3099, criteria);
							DataSet manifestKeys = te.getResult();
							DocumentRead_Item bols = manifestKeys == null ? null
									: (DocumentRead_Item) manifestKeys.getContent();

							MessageDestination md = getList(new MessageDestination[] {
									normal.ds("LNK").de("TPT"),
									sad.ds("IDE").de("MAN") });
							// A missing waybill stops the rule; otherwise a positive TVE count or
							// a positive CTN count in its BOL section fails the declaration.
							if (bols == null || bols.getDataSet() == null) {

								String msg = lng(
										"Waybill or Manifest does not exist.");
								setError(md, msg, e);
								e.consume();
								return;
							} else {
								DataSet bol = bols.getDataSet();
								if (bol.ds("BOL").de("TVE").getInt(0) > 0) {
									String msg = lng(
											"Vehicle(s) are not permitted on SSAD ");
									setError(md, msg, e);
									e.consume();
									return;
								}
								if (bol.ds("BOL").de("CTN").getInt(0) > 0) {
									String msg = lng(
											"Container(s) are not permitted on SSAD ");
									setError(md, msg, e);
									e.consume();
									return;
								}
								}

							} else {
								// manifest doesn't exist

								String msg = lng(
										"Invalid manifest reference");
								MessageDestination md = getList(new MessageDestination[] {
										normal.ds("LNK").de("TPT"),
										sad.ds("IDE").de("MAN") });
								setError(md, msg, e);
								e.consume();
								return;
							}
							}
						// Only items with a tariff code are counted, so six or more such items
						// fail; this check does not return, so the value check below can add its
						// own error.
						if (totalItems > 5) {
							MessageDestination md = getList(new MessageDestination[] { sad
									.ds("PTY").ds("NBR").de("ITM") });
							setError(
											md,
											"Max Number of items on simplified SAD should be five(5)",
											 e);
							e.consume();
						}
						// The comparison is strict: with a maximum of 1000, a total of exactly
						// 1000 passes and 1000.01 fails.
						if (totalValue > configuredMaxValue) {
							MessageDestination md = getList(new MessageDestination[] { sad
									.ds("VGS").ds("INV").ds("AMT").de("NMU") });
							setError(md, "Max Value of a simplified SAD should be \""
											+ configuredMaxValue + "\"", e);
							e.consume();
						}
					}
				}
			}, KernelEventConstants.DOCUMENT_VERIFY);
		}
		
		// R_SelectItem runs on document verify here and again on form focus further down.
		doc.addRule(new R_SelectItem(doc, vd), KernelEventConstants.DOCUMENT_VERIFY);
		//address view
		doc.addRule(new R_ManageTotalLabel(doc, vd), KernelEventConstants.GUI_DOCUMENT_INIT);
		doc.addRule(new R_ManageTotalLabel(doc, vd), 2058);
	 	doc.addRule(new R_TaxesList(doc, vd), 2059);
	 	
	 	// With no started operation, event 2058 is fired right away so the R_ManageTotalLabel just
	 	// registered on 2058 runs once; this must come after that registration, and any exception
	 	// is ignored.
	 	if(doc.getStartedOperation()==null) // no started operation
	 	{
		 	try
			{
				doc.fire(new KernelEvent(2058));
			}
			catch (Exception ex1)
			{
				
			}
	 	}
		// Progress bar
		doc.addRule(new R_ProgressBar(vd, progressBar), 1024);
		doc.addRule(new R_ProgressBar(vd, progressBar), 86);
		doc.addRule(new R_ProgressBar(vd, progressBar), 54);
		doc.addRule(new R_ProgressBar(vd, progressBar), 53);
		doc.addRule(new R_ProgressBar(vd, progressBar), 84);
		doc.addRule(new R_ProgressBar(vd, progressBar), 260);
		doc.addRule(new R_ProgressBar(vd, progressBar), 81);
		doc.addRule(new R_ProgressBar(vd, progressBar), 49);
		
		// Language check rule
		doc.addRule(new R_ChkLanguage(vd,doc), KernelEventConstants.GUI_DOCUMENT_INIT);
		
		// Each change of the container number on the TEM.CTN template triggers the container list
		// rule, and event 3098 loads the container data.
		doc.ds("TEM").ds("CTN").de("ITN").addRule(new R_ListContainers(doc, vd), KernelEventConstants.DATA_CHANGED);
		
		doc.addRule(new R_ListContainersData(doc, vd),3098);
		
		doc.ds("TEM").ds("CTN").de("ITN").addRule(new R_Putdata(), KernelEventConstants.DATA_VERIFY);
		
		// Remove all the previous data kept in the containers page.
		doc.addRule(new R_CleanCont(doc, vd), KernelEventConstants.DOCUMENT_VERIFY);
		
		//Action Print
		doc.addRule(new R_Print(vd,doc), new KernelEvent(2144));
		
		doc.addRule(new R_Print(vd,doc), new KernelEvent(2147));
		
		doc.addRule(new R_Print(false,vd, doc), new KernelEvent(2145));

		doc.addRule(new R_PrintLoadingList(vd, doc), new KernelEvent(2146));
		
		// rule when login and language in doc changed.
		doc.addRule(new R_ChkLanguage(vd,doc), KernelEventConstants.GUI_DOCUMENT_INIT);
		
		//print examiner assignment page details
		doc.addRule(new R_P_ExaminerSadDetails(vd, doc), new KernelEvent(11038));
		
		// print history
		doc.addRule(new R_PrintHistory(vd, doc), new KernelEvent(11039));

		// Assign the rules for container fields verification.
		doc.ds("TPT").de("CTF").addRule(new R_CtnrClient(vd), KernelEventConstants.DATA_VERIFY);
		
		// Container fields information
		Rule containerRule = new R_AddCtn(doc, vd);
		doc.addRule(containerRule, 6579);
		doc.addRule(containerRule, 6583);
		
		// Assign the rule for Delete container
		doc.addRule(new R_DelCtn(doc), 6580);
		
		// Assign Keys rule to load sad.
		// Rules to check the validity of the declaration keys.
		R_ChkKeys r_ChkKeys= new R_ChkKeys();
		doc.ds("IDE").ds("CUO").de("COD").addRule(r_ChkKeys, KernelEventConstants.DATA_VERIFY);
		doc.ds("DEC").ds("REF").de("YER").addRule(r_ChkKeys, KernelEventConstants.DATA_VERIFY);
		doc.ds("DEC").ds("REF").de("NBR").addRule(r_ChkKeys, KernelEventConstants.DATA_VERIFY);
		doc.addRule(r_ChkKeys, KernelEventConstants.FINAL_ACTION_REQUESTED);
		doc.ds("DEC").de("COD").addRule(r_ChkKeys, KernelEventConstants.DATA_VERIFY);
		
		// Get Previous Document DATA
		R_GetPreviousDocumentData rulePrv = new R_GetPreviousDocumentData(doc);
		doc.ds("TEM").de("ART").addRule(rulePrv, KernelEventConstants.DATA_VERIFY);
		doc.ds("TEM").de("SER").addRule(rulePrv, KernelEventConstants.DATA_VERIFY);
		doc.ds("TEM").de("RNB").addRule(rulePrv, KernelEventConstants.DATA_VERIFY);
		doc.ds("TEM").de("COD").addRule(rulePrv, KernelEventConstants.DATA_VERIFY);
		doc.ds("TEM").de("DAT").addRule(rulePrv, KernelEventConstants.DATA_VERIFY);
		doc.addRule(new R_ViewTotMass(), 1050);
		doc.addRule(new R_PrvCommCode(doc, vd), 2052);
		
		//print sad
		doc.addRule(new KR_PrintWYSIWYG(vd), new KernelEvent(1032));

		// P_attdoc is printed on event 1049 and P_asysad on 1040, both with format 1.
		doc.addRule(new KR_PrintDocument(new P_attdoc(), 1 /* format */), new KernelEvent(
		1049));
		
		doc.addRule(new KR_PrintDocument(new P_asysad(), 1 /* format */), new KernelEvent(
		1040));
		
		doc.addRule(new R_AdjustPreviousDocumentsLines(doc, vd), 21074);
		////////////////////////////////
		
		//Adding/removing a new item to the table of items.
		//Grab the item, display it.
		boolean is3ItemsPage = "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"));
		doc.addRule(new R_Itm_New(vd), 1025);
		
		Rule deleteItmManager = new R_Itm_Delete(vd);
		doc.addRule(deleteItmManager, 1027);
		if (is3ItemsPage)
			doc.addRule(deleteItmManager, 11036);
		
		doc.addRule(new R_Itm_Switch_Scroll(vd), 7069);

		//Adding rules related to declaration items.
		doc.addRule(new R_SelectItem(doc, vd), KernelEventConstants.GUI_FORM_GAIN_FOCUS);
		// Separate R_ManageItmVisualEvents instances follow page focus, form focus and the item
		// add (1025) and delete (1027) events.
		doc.addRule(new R_ManageItmVisualEvents(doc, vd), KernelEventConstants.GUI_PAGE_GAIN_FOCUS);
		doc.addRule(new R_ManageItmVisualEvents(doc, vd), KernelEventConstants.GUI_FORM_GAIN_FOCUS);
		doc.addRule(new R_ManageItmVisualEvents(doc, vd),  //activate the page already activated
				KernelEventConstants.GUI_PAGE_GAIN_FOCUS);
		doc.addRule(new R_ManageItmVisualEvents(doc, vd), 1027);
		doc.addRule(new R_ManageItmVisualEvents(doc, vd), 1025);

		////////////////////////////////
		// Show/Hide the Bill of Lading vd

		doc.ds("IDE").de("MAN").addRule(new R_ManageViewBolEvent(), KernelEventConstants.DATA_VERIFY);
		doc.addRule(new R_ManageViewBolEvent(),KernelEventConstants.GUI_FORM_GAIN_FOCUS); // EVENT FIRED WHEN FORM GAIN FOCUS
		doc.addRule(new R_ViewBol(doc, vd), 1034);

		////////////////////////////////
		// Show or Hide Inspector's Action and Compliance Inspection Reports
		doc.addRule(new R_ManageViewInspActEvent(), KernelEventConstants.GUI_FORM_GAIN_FOCUS); // EVENT FIRED WHEN FORM GAIN FOCUS
		doc.addRule(new R_ViewInspAct(doc, vd), 1038);
		// Exit Notes.
		doc.addRule(new R_ManageViewExitNoteEvent(), KernelEventConstants.GUI_FORM_GAIN_FOCUS); // EVENT FIRED WHEN FORM GAIN FOCUS
		doc.addRule(new R_ViewExitNote(doc, vd), 1036);
		
		//Print Declaration Assesement call the ASN REPORT
		
		doc.addRule(new R_ManageAsnEvent(doc, vd), KernelEventConstants.GUI_FORM_GAIN_FOCUS); // EVENT FIRED WHEN FORM GAIN FOCUS
		doc.addRule(new R_ManageAsnEvent(doc, vd), KernelEventConstants.GUI_FORM_GAIN_FOCUS); // EVENT FIRED WHEN FORM GAIN FOCUS
		doc.addRule(new R_DoTariff(doc, vd), 2038);
		
		
		// View Receipt
		R_ManageViewRcptEvent r_ManageViewRcptEvent = new R_ManageViewRcptEvent();
		doc.ds("IDE").ds("CUO").de("COD").addRule(r_ManageViewRcptEvent, KernelEventConstants.DATA_VERIFY);
		doc.ds("IDE").ds("RCP").addRule(r_ManageViewRcptEvent, KernelEventConstants.DATA_VERIFY);
		doc.addRule(r_ManageViewRcptEvent, KernelEventConstants.GUI_FORM_GAIN_FOCUS); // EVENT FIRED WHEN FORM GAIN FOCUS
		doc.addRule(new R_ViewRcpt(doc, vd), 1035);
		////////////////////////////////

		// Add default EOT rule, last of OPERATION_DONE: after VR_Done and the release order's print
		doc.addRule(new R_EndOfTransaction(vd), KernelEventConstants.OPERATION_DONE, 0);
		doc.addRule(new VR_Done(doc), KernelEventConstants.OPERATION_DONE);
		
		// Only the items present when initRules runs get these per-item rules; each R_NatAgreeNew
		// is bound to its own item, so the exporter and consignee code fields carry one instance
		// per item.
		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
		for (int j = 1; j <= itm_sds.countDocuments(); j++)
		{
			DataSet itm = itm_sds.getDocument(j);
			// Assign the rule to activate or execute the nature of treatment or suspended procedure.
			itm.ds("TAR").ds("PRC").de("EXT").addRule(new R_ExecSuspProc(doc, vd),KernelEventConstants.DATA_VERIFY);			
			itm.ds("TAR").ds("PRC").de("NAT").addRule(new R_ExecSuspProc(doc, vd),KernelEventConstants.DATA_VERIFY);
			itm.ds("TXT").de("RSV").addRule(new R_ExecSuspProc(doc, vd), KernelEventConstants.DATA_VERIFY);

			itm.ds("TAR").ds("PRC").de("NAT").addRule(new R_NatAgreeNew(doc, vd, itm), KernelEventConstants.DATA_VERIFY);
			itm.ds("LNK").ds("PRV").de("WHS").addRule(new R_NatAgreeNew(doc, vd, itm), KernelEventConstants.DATA_VERIFY);
			itm.ds("TAR").ds("HSC").de("NB1").addRule(new R_NatAgreeNew(doc, vd, itm), KernelEventConstants.DATA_VERIFY);
			doc.ds("CMP").ds("EXP").de("COD").addRule(new R_NatAgreeNew(doc, vd, itm), KernelEventConstants.DATA_VERIFY);
			doc.ds("CMP").ds("CON").de("COD").addRule(new R_NatAgreeNew(doc, vd, itm), KernelEventConstants.DATA_VERIFY);

			// Items fields labels verification rules.
			define_ReferenceDataRulesItem(doc, vd, itm, false);

			//quota control
			if("N".equals(GlobalConfigUtilities.getProperty( ".AW.DecStd.QuotaCtrl")) == false)
			{
			itm.ds("TAR").ds("QTA").de("COD").addRule(new R_ChkQuota(doc, vd), KernelEventConstants.DATA_CHANGED);
			}
			
			// 1. Rule to verify that the declaration quantity is not exceeding write off's quantity.
			// 2. Rule to disable write off's when the nature of treatment is of type exportation. 
			itm.ds("TAR").ds("PRC").de("EXT").addRule(new R_WriteOffUnit(doc, vd), KernelEventConstants.DATA_VERIFY);			
			itm.ds("WRI").ds("SUP").de("COD").addRule(new R_WriteOffUnit(doc, vd), KernelEventConstants.DATA_VERIFY);			
			itm.ds("WRI").ds("SUP").de("QTY").addRule(new R_WriteOffUnit(doc, vd), KernelEventConstants.DATA_VERIFY);
			itm.ds("TXT").de("RSV").addRule(new R_WriteOffUnit(doc, vd), KernelEventConstants.DATA_VERIFY);
		}
		
		doc.addRule(new R_ChkSuspProc(doc,vd), KernelEventConstants.GUI_DOCUMENT_INIT);
		doc.addRule(new R_NatAgreeNew(doc,vd), KernelEventConstants.GUI_DOCUMENT_INIT);

		//Generate the load list page.
		doc.addRule(new R_GeneratePrdSumDcl(vd), 1054);
		
		// PDF rules are loaded by reflection; the events are disabled when the classes are missing
		try {
			Class<?> clazz = Class.forName("so.vectorgraphics.rules.DocumentToPDF");
			Object[] args = new Object[] { vd, new P_asysad(), 0 /* format */};

			Constructor<?>[] constructors = clazz.getConstructors();
			Rule pdfRule = (Rule) constructors[0].newInstance(args);
			doc.addRule(pdfRule, new KernelEvent(4024));
		} catch (Exception ex) {
			doc.setEnabledOperationEvent(4024, false);
			doc.setVisibleOperationEvent(4024, false);
		}
		
		// The same pattern for the WYSIWYG PDF rule, built from the view alone; any failure
		// disables and hides event 4025.
		try {
			Class<?> clazz = Class.forName("so.vectorgraphics.rules.PrintWYSIWYGToPDF");
			Object[] args = new Object[] { vd };

			Constructor<?>[] constructors = clazz.getConstructors();
			Rule pdfRule = (Rule) constructors[0].newInstance(args);
			doc.addRule(pdfRule, new KernelEvent(4025));
		} catch (Exception ex) {
			doc.setEnabledOperationEvent(4025, false);
			doc.setVisibleOperationEvent(4025, false);
		}

		doc.addRule(new R_SuspProcAfterXML(doc,vd), 1324);
		
		//Assign import XLS File
		doc.addRule(new R_ImportXLS(doc, vd), 1344);
		
		//Assign the rules needed to show or hide fields depending on user privilege.
		doc.addRule(new R_ManageIntForm(doc, vd), 2053);
		doc.addRule(new R_ManageIntForm(doc, vd), KernelEventConstants.GUI_DOCUMENT_INIT);
		
		// Assign rules for the reference data fields.
		define_ReferenceDataRulesGS(doc, vd, false);
		
		//Assign rule to set current tab to the first page for items administrations selectivity.
		RuleInterface rule = new R_Load_SadItmAdm();
		doc.addRule(rule, 261);
		
		// Loading List
		Rule loadingListVisibilityRule = new R_ManageLoadingListVisibilty(vd, doc);
		doc.addRule(loadingListVisibilityRule, 2057);
		doc.addRule(loadingListVisibilityRule, KernelEventConstants.GUI_DOCUMENT_INIT);

		doc.addRule(new R_ManageViewLoadListPrintIcon(vd), KernelEventConstants.GUI_FORM_GAIN_FOCUS);
		

		// The black book rule on event 1224 is added only when the property is "Y", compared
		// case-insensitively.
		if("Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.BlackBook.enable")))
			doc.addRule(new R_BlackBook(vd), 1224);

		// Show/Hide the history of write offs.
		doc.addRule(new R_ManageViewHistoricEvent(doc, vd), KernelEventConstants.GUI_FORM_GAIN_FOCUS); // EVENT FIRED WHEN FORM GAIN FOCUS
		// Event 21724 loads the write-off history and 21725 views the previous document.
		RuleInterface r_Load_HisWriteOff = new R_Load_HisWriteOff(vd);
		doc.addRule(r_Load_HisWriteOff, 21724);
		doc.addRule(new R_ViewPrvDoc(vd,doc), 21725);

		// Add File
		doc.addRule(new R_AddFile(doc, vd), 7064);
		
		// List Scanner Devices and List Forms for scan
		doc.addRule(new R_ScanDocList(doc, vd), 7065);
		
		// Load the temporal scan template when the TabbedPanes is clicked.
		doc.addRule(new R_ScanDocListChk(doc, vd), 7066);

		// Assign a rule which allows to manage attached documents when a new
		// operation is called.
		R_ManageAttDoc ruleAtt = new R_ManageAttDoc(vd);
		doc.addRule(ruleAtt, 3124);
		doc.addRule(ruleAtt, 3125);
		doc.addRule(ruleAtt, 3126);
		doc.addRule(ruleAtt, 3127);
		doc.addRule(ruleAtt, KernelEventConstants.DOCUMENT_VERIFY, 150);

		doc.addRule(new R_ManageSelCtrlVisibilty(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);
		
		// Check focus and set to right field.
		doc.addRule(new R_ManageFocus(vd, doc), 146);

		// Outside View, seven print and report events are hidden; in View, with an empty receipt
		// number, a non-zero FIN.AMT.TBP (e.g. "-12.5" counts) and an empty account, six of them
		// are hidden, all but 4026.
		doc.addRule(new Rule()
		{

			public void apply(KernelEvent event)
			{
				if (!doc.getStartedOperation().getName().equals("View"))
				{
					doc.setVisibleOperationEvent(2144, false);
					doc.setVisibleOperationEvent(2147, false);
					doc.setVisibleOperationEvent(2146, false);
					doc.setVisibleOperationEvent(1049, false);
					doc.setVisibleOperationEvent(4030, false);
					doc.setVisibleOperationEvent(4026, false);
					doc.setVisibleOperationEvent(4024, false);
				}
				if (doc.getStartedOperation().getName().equals("View")
						&& doc.ds("IDE").ds("RCP").de("NBR").getString("").trim().equals("")) {
					if ((Double.parseDouble(doc.ds("FIN").ds("AMT").de("TBP")
							.getString("0.0")) > 0 || Double.parseDouble(doc
							.ds("FIN").ds("AMT").de("TBP").getString("0.0")) < 0)
							&& doc.ds("FIN").de("ACC").getString("").trim()
									.equals("")) {
						doc.setVisibleOperationEvent(
								2144, false);
						doc.setVisibleOperationEvent(
								2147, false);
						doc.setVisibleOperationEvent(
								2146, false);
						doc.setVisibleOperationEvent(
								1049, false);
						doc.setVisibleOperationEvent(
								4030, false);
						doc.setVisibleOperationEvent(
								4024, false);

					}
				}
			}
		}, KernelEventConstants.GUI_DOCUMENT_INIT);
		
		// The post-entry field restrictions apply at GUI init and again on every verify.
		doc.addRule(new R_PostEntry_Prohibited_Fields(doc, vd), KernelEventConstants.GUI_DOCUMENT_INIT);
		doc.addRule(new R_PostEntry_Prohibited_Fields(doc, vd), KernelEventConstants.DOCUMENT_VERIFY);

		// ********************* viewScannedPages
		doc.addRule(new R_LoadScansPage(vd), 5382);
		
		// A broker login only hides the selectivity forms if they were added and returns;
		// otherwise, when OtherAdmsSelectivity is "true" and the registration serial is set,
		// middle event 5383 is queried with the declaration keys.
		doc.addRule(new Rule(){
	
			public void apply(KernelEvent event) {
				
				if (vd.isBrokerLogin(doc))
				{
					// If ItmAdmSel already exist hide it
					if (vd.isFormAdded(lng("Items administrations selectivity")))
				{
					VF_SadAdmItmSel vf_ItmAdmSel = (VF_SadAdmItmSel) vd.getForm(lng("Items administrations selectivity"));
					vf_ItmAdmSel.setVisible(false);
				}
					if (vd.isFormAdded(lng("Selectivity control")))
					{
						VF_SelCtl vF_SelCtl= (VF_SelCtl) vd.getForm(lng("Selectivity control"));
						vF_SelCtl.setVisible(false);
					}
					
					return;
				}						
			if ("true".equals(GlobalConfigUtilities.getProperty(doc,"Client.OtherAdmsSelectivity"))
					&& !"".equals(doc.ds("IDE").ds("REG").de("SER").getString(""))
					&& doc.ds("IDE").ds("REG").de("SER").getContent() != null)
			{
	
				DataSet criteria = new DataSet();
				criteria.seg("DEC").add("COD").copyFrom(
						doc.ds("DEC").de("COD"));
				criteria.ds("DEC").seg("REF").add("NBR").copyFrom(
						doc.ds("DEC").ds("REF").de("NBR"));
				criteria.ds("DEC").ds("REF").add("YER").copyFrom(
						doc.ds("DEC").ds("REF").de("YER"));
				criteria.seg("IDE").seg("CUO").add("COD").copyFrom(
						doc.ds("IDE").ds("CUO").de("COD"));
				TransactionEvent te = doc.applyMiddleEvent(5383, criteria);
				// The form is shown only if the query raised no exception, returned a result and
				// ADM_ITM_FLG is true; an existing form found by its translated title is made
				// visible, otherwise a new one is added.
				if (te.getException() == null && te.getResult() != null)
				{
					boolean recordsExist = te.getResult().de(
							"ADM_ITM_FLG").getBoolean(false);
					if (recordsExist)
					{
						if (vd.isFormAdded(lng("Items administrations selectivity")))
						{
							VF_SadAdmItmSel vf_ItmAdmSel = (VF_SadAdmItmSel) vd.getForm(lng("Items administrations selectivity"));
							vf_ItmAdmSel.setVisible(true);
						} 
						else														
						{
							VF_SadAdmItmSel vf_ItmAdmSel = new VF_SadAdmItmSel();
							vd.addForm(vf_ItmAdmSel);
						}
					}
				}
				return;			
			}
			}
	}, KernelEventConstants.GUI_DOCUMENT_INIT);
		
		// Check if all scans of attached documents have been submitted for verification.
		doc.addRule(new R_ChkScansSubmitted(vd), KernelEventConstants.DOCUMENT_VERIFY);
		
		// Show the view criteria for Control Results when sections exist.
		doc.addRule(new Rule(){
	
			public void apply(KernelEvent event) 
			{
				if (doc.getOperationClassName().equals("Control Results"))
				{
					KNumberedSubDataSet sec = (KNumberedSubDataSet) doc.ds("SEC");
					if (sec.countAll() > 0 && !vd.isBrokerLogin(doc))
					{
						doc.fire(new KernelEvent(doc, 1039));
					}
					
				}
			}
		}, KernelEventConstants.GUI_DOCUMENT_INIT);
		
	} // initRules

	/**
	 * Because && binds tighter than ||, sections are read only for flow 1 with Client.IScd "true"
	 * or flow 0 with Client.EScd "true"; otherwise the set stays empty. Examiner codes of sections
	 * whose FLG is false are collected, and the set drops duplicates.
	 */
	private Set<String> getExaminers(D_asysad doc) {
		Set<String> examiners = new HashSet<String>();
		
		if( (sadUtil.getSADFlow(doc) == 1) 
				&& GlobalConfigUtilities.getProperty(doc,"Client.IScd").equals("true")
				|| (sadUtil.getSADFlow(doc) == 0)
				&& GlobalConfigUtilities.getProperty(doc,"Client.EScd").equals("true"))
		{
			KNumberedSubDataSet sec_sds=(KNumberedSubDataSet)doc.ds("SEC");
			for(Enumeration<?> sections = sec_sds.getAddElements();sections.hasMoreElements();)
			{
				DataSet sec = (DataSet)sections.nextElement();
				DataSet sec_normal = ((DS_Sections)sec).ds("normal");
				
				if( !sec_normal.de("FLG").getBoolean(false) ) {
					examiners.add(sec_normal.ds("EXA").de("COD").getString(""));
				}
			}
			
		}
		
		return examiners;
	}
	/**
	 * Uses the same flow and property gate as getExaminers and returns false as soon as a section
	 * examined by userName has a blank comment; it returns true when the gate fails, no section
	 * belongs to the user, or all of the user's sections are commented.
	 */
	private boolean checkExaminerComment(D_asysad doc,String userName) 
	{
		
		if( (sadUtil.getSADFlow(doc) == 1) 
				&& GlobalConfigUtilities.getProperty(doc,"Client.IScd").equals("true")
				|| (sadUtil.getSADFlow(doc) == 0)
				&& GlobalConfigUtilities.getProperty(doc,"Client.EScd").equals("true"))
		{
			KNumberedSubDataSet sec_sds=(KNumberedSubDataSet)doc.ds("SEC");
			for(Enumeration<?> sections = sec_sds.getAddElements();sections.hasMoreElements();)
			{
				DataSet sec = (DataSet)sections.nextElement();
				DataSet sec_normal = ((DS_Sections)sec).ds("normal");
				
				if(sec_normal.ds("EXA").de("COD").getString("").equals(userName))
				{
					if("".equals(sec_normal.de("CMT").getString("").trim()))
					{
						return false;
					}
				}
			}
			
		}
		
		return true;
	}
	/**
	 * Looks up the English text as a key in the "un.asybrk" message bundle; form titles are
	 * matched through it too, so a lookup and its addForm must use the same key.
	 */
	private static String lng(String key)
	{
		return IntlObj.createMessage("un.asybrk", key);
	}
	

} // DC_asysad
