/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.ems;

import java.io.File;

import so.swing.filelist.KFileFilter;

/** Accepts scanned documents: PDF and image files. */
public class ScanFileFilter implements KFileFilter {

    public boolean accept(File f) {
        return f.getName().toLowerCase().matches(".*\\.(pdf|jpg|jpeg|png|tif|tiff|gif)");
    }

    public String getDescription() {
        return "Scanned documents (pdf, jpg, png, tif, gif)";
    }
}
