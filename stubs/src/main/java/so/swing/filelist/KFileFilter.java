/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.swing.filelist;

import java.io.File;

/** Which files a file list accepts. */
public interface KFileFilter {
    boolean accept(File f);

    String getDescription();
}
