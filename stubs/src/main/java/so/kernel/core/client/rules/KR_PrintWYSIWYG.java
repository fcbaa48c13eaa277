/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.rules;

import java.awt.Component;
import java.io.File;

import so.kernel.client.DesktopMain;
import so.kernel.client.PrintOutput;
import so.kernel.client.VisualDocument;
import so.kernel.client.VisualForm;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

/** Prints what the window shows: there is no printer here, so the page goes to a PNG file. */
public class KR_PrintWYSIWYG extends Rule {

    private static final long serialVersionUID = 1L;

    private final transient VisualDocument vd;

    public KR_PrintWYSIWYG(VisualDocument vd) {
        this.vd = vd;
    }

    @Override
    protected void apply(KernelEvent e) {
        VisualForm form = vd.getSelectedForm();
        Component page = form == null ? null : form.getSelectedPage();
        if (page == null) return;
        File f = PrintOutput.writePng(page, vd.getTitle());
        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Printed to " + f.getAbsolutePath());
    }
}
