/*
 * Lets the user attach a scanned file on the scans page when its media field is enabled and
 * editable. The user picks the document being scanned from R_ScanDocList.toScan, then picks a file
 * on disk. The file must pass ScanFileFilter, and its bytes are read in full. A new list is then
 * built from the existing file maps plus one new map (name, code, content) and written back to the
 * field from R_ChkScansSubmitted.files. Any cancel, empty list, rejected file or read error ends
 * the rule with the files unchanged.
 */
package un.broker.asysad.client.rules;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;

import so.ems.client.facet.DefaultPropertyModel;
import so.ems.client.facet.VisualFacetEMS;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.adtcommons.client.ems.ScanFileFilter;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_ScanDoc;

/**
 * A scanned file added to the scans page (event 7064), when its files may be added to: the user
 * picks the attached document it scans, among those to scan, then the file (a PDF or an image); it
 * joins the page's files with the code of that document.
 */
public class R_AddFile extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;
	private final transient VD_asysad vd;

	public R_AddFile(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void apply(KernelEvent e) {
		VP_ScanDoc vp = R_ScanDocList.shown(vd);
		// With no scans page shown, or media that is disabled or read-only, the rule returns
		// silently.
		if (vp == null || !vp.getScanDocMedia().isEnabled() || !vp.getScanDocMedia().isEditable())
			return;
		List<String> documents = new ArrayList<String>();
		for (Map.Entry<String, String> d : R_ScanDocList.toScan(doc).entrySet())
			documents.add(d.getKey() + " " + d.getValue());
		if (documents.isEmpty()) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), R_ListContainers.lng("No document to scan"));
			return;
		}
		Object document = KOptionPane.showInputDialog(DesktopMain.sharedInstance(), R_ListContainers.lng("Attached document scanned"),
				R_ListContainers.lng("Add File"), KOptionPane.QUESTION_MESSAGE, null, documents.toArray(), documents.get(0));
		JFileChooser chooser = new JFileChooser();
		// Because of short-circuiting, the file chooser opens only after a document was picked.
		// Cancelling either dialog changes nothing.
		if (document == null || chooser.showOpenDialog(DesktopMain.sharedInstance()) != JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser.getSelectedFile();
		if (!new ScanFileFilter().accept(file)) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), new ScanFileFilter().getDescription(), R_ListContainers.lng("Error"),
					KOptionPane.ERROR_MESSAGE);
			return;
		}
		DataField files = R_ChkScansSubmitted.files(doc);
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		// Content that is not a List counts as no files. Each existing map is copied into a new
		// list, so the field receives a new list rather than a changed one.
		if (files.getContent() instanceof List)
			for (Map<String, Object> f : (List<Map<String, Object>>) files.getContent())
				all.add(new HashMap<String, Object>(f));
		Map<String, Object> added = new HashMap<String, Object>();
		added.put(DefaultPropertyModel.FILE_NAME, file.getName());
		added.put("Code", document.toString().split(" ")[0]);
		try {
			// The whole file is read into memory. If reading fails, the error is shown and nothing
			// is added.
			added.put(VisualFacetEMS.CONTENT, Files.readAllBytes(file.toPath()));
		} catch (IOException ex) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), ex.getMessage(), R_ListContainers.lng("Error"), KOptionPane.ERROR_MESSAGE);
			return;
		}
		all.add(added);
		files.userSetContent(all);
	}
}
