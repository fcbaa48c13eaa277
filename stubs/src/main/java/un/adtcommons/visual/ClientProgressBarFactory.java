/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.visual;

import javax.swing.JProgressBar;

/** Shows, updates and hides a window's progress bar. */
public class ClientProgressBarFactory {

    public static boolean isOpened(ProgressBar pb) {
        return pb != null && pb.isVisible();
    }

    public static void displayProgressBar(ProgressBar pb, String label) {
        pb.label.setText(label);
        pb.bar.setValue(0);
        pb.setVisible(true);
        pb.revalidate();
    }

    public static JProgressBar getProgressBar(ProgressBar pb) {
        return pb.bar;
    }

    public static void setValue(int value, ProgressBar pb) {
        pb.bar.setValue(value);
    }

    public static void setLabel(String label, ProgressBar pb) {
        pb.label.setText(label);
        pb.bar.setString(label);
    }

    public static void hideProgressBar(ProgressBar pb) {
        pb.setVisible(false);
    }

    /** A new progress bar, hidden until displayed. */
    public static ProgressBar getInstance() {
        return new ProgressBar();
    }
}
