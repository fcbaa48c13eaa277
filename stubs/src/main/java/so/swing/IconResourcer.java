/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.swing;

import java.net.URL;

import javax.swing.ImageIcon;

/** Icons from the class path; null when the image is not there. */
public class IconResourcer {

    public static ImageIcon getIcon(String path) {
        if (path == null) return null;
        URL url = IconResourcer.class.getClassLoader().getResource(path.startsWith("/") ? path.substring(1) : path);
        return url == null ? null : new ImageIcon(url);
    }

    /** The icon scaled to the size, or null when there is no icon. */
    public static ImageIcon getScaledBaseIcon(ImageIcon icon, int width, int height) {
        return icon == null ? null : new ImageIcon(icon.getImage().getScaledInstance(width, height, java.awt.Image.SCALE_SMOOTH));
    }

    /** The icon of the user's language: the one icon of the path here. */
    public static ImageIcon getLngIcon(String path) {
        return getIcon(path);
    }
}
