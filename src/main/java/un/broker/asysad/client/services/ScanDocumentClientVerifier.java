/*
 * Tells whether a scanned media code is listed in the scan pages of the desktop window showing a
 * given document. It finds that window among the internal frames, gets its scan form, then checks
 * the first column of each page's file list. Null means the window, form or a page was missing;
 * FALSE means the code was not found.
 */
package un.broker.asysad.client.services;

import javax.swing.JInternalFrame;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.swing.filelist.KFileList;

import un.asytax.services.spi.ScanVerifier;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_ScanDoc;
import un.broker.asysad.client.VP_ScanDoc;

/**
 * ScanDocumentClientVerifier checks the {@link VP_ScanDoc} pages
 * of the {@link VF_ScanDoc} for a scanned media code.
 */
public class ScanDocumentClientVerifier implements ScanVerifier {

	//-----------------------------------------------------------------
	public Boolean exists(DataSet doc, String code, Number itemNumber) {
		VD_asysad vd = getVisualDocument(doc);
		if (vd==null)
			return null;
		
		VF_ScanDoc vf  = null;
		// Any failure fetching or casting the form is ignored and treated the same as a missing
		// form.
		try {
			vf= (VF_ScanDoc)vd.getForm(lng("Scan. Doc."));
		} catch (Exception e) {
		}
		if (vf==null)
			return null;
		
		int count = vf.countPagesAtTabbedPane();
		int ind = 0;
		// A positive itemNumber checks just that page: for 3, ind becomes 2 and count 3, so only
		// page index 2 is checked; zero or less checks every page.
		if (itemNumber.intValue()>0) {
			count = itemNumber.intValue();
			ind = count -1;
		}
		for (; ind<count; ind++) {
			VP_ScanDoc vp =  (VP_ScanDoc)vf.getPageAtTabbedPane(ind);
			if (vp==null)
				return null;
			KFileList list = vp.getScanDocMedia();
			for(int i=0;i<list.getModel().getRowCount();i++){
				Object value = list.getModel().getValue(i, 0);
				if (code.equals(value))
					return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}
	//-----------------------------------------------------------------
	public Boolean exists(DataSet doc, String code) {
		return exists(doc, code, 0);
				}
	
	//-----------------------------------------------------------------
	public static VD_asysad getVisualDocument(DataSet doc) {
		JInternalFrame[] allInternalFrame = DesktopMain.getAllInternalFrame();
		for (JInternalFrame inf:allInternalFrame) {
			if (VD_asysad.class.isInstance(inf)) {
				VD_asysad vd = (VD_asysad)inf;
				// Matches by reference identity, not by equality.
				if (vd.getDocument() == doc)
					return vd;
			}
		}
		return null;
	}
	
	
	//-----------------------------------------------------------------
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk",property);
	}
	
}
