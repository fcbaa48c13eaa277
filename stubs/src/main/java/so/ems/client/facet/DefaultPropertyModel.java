/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.ems.client.facet;

import java.util.ArrayList;
import java.util.List;

/** The columns a file list shows for each file: properties, the file name, the transfer progress. */
public class DefaultPropertyModel {

    public static final String FILE_NAME = "FileName";
    public static final String PROGRESS = "Progress";

    final List<Object> columns = new ArrayList<>();

    public void addColumn(PropertyColumnWithVisualFacet column) {
        columns.add(column);
    }

    public void addFileNameColumn() {
        columns.add(FILE_NAME);
    }

    public void addProgressColumn() {
        columns.add(PROGRESS);
    }
}
