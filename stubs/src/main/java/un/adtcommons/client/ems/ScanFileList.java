/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.ems;

import so.swing.filelist.KFileList;

/** The file list of scanned documents. */
public class ScanFileList extends KFileList {

    private static final long serialVersionUID = 1L;
}
