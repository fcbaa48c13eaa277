package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import un.adtcommons.visual.ClientProgressBarFactory;
import un.adtcommons.visual.ProgressBar;
import un.broker.asysad.client.VD_asysad;

/**
 * The progress of the declaration's long jobs, shown at the end of the window's tool bar: while the
 * final action goes to the server (53) and while items get their pages (1028 on each item, how many
 * of them are done); hidden once the document is shown (84), a form gains the focus (86), the
 * verification (49) or the operation (54) is done, and on the window's other events (260, 1024)
 * and its closing (81).
 */
public class R_ProgressBar extends Rule {

	private static final long serialVersionUID = 1L;

	private transient VD_asysad vd;
	private transient ProgressBar progressBar;

	public R_ProgressBar(VD_asysad vd, ProgressBar progressBar) {
		this.vd = vd;
		this.progressBar = progressBar;
	}

	public void apply(KernelEvent e) {
		if (progressBar.getParent() == null)
			vd.getToolBar().add(progressBar);
		if (e.getID() == 53)
			show(lng("Processing..."), 50);
		else if (e.getID() == 1028 && e.getSource() instanceof KNumberedSubDocument) {
			int count = ((KNumberedSubDataSet) vd.getDocument().ds("ITM")).countDocuments();
			int rank = ((KNumberedSubDocument) e.getSource()).getRankOfDocument();
			if (rank < count)
				show(lng("Loading items"), 100 * rank / count);
			else
				ClientProgressBarFactory.hideProgressBar(progressBar);
		} else
			ClientProgressBarFactory.hideProgressBar(progressBar);
	}

	private void show(String label, int progress) {
		if (!ClientProgressBarFactory.isOpened(progressBar))
			ClientProgressBarFactory.displayProgressBar(progressBar, label);
		ClientProgressBarFactory.setLabel(label, progressBar);
		ClientProgressBarFactory.setValue(progress, progressBar);
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
