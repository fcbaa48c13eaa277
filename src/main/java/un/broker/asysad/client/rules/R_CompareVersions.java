/*
 * Builds the version-comparison view of the open declaration while the "View and compare versions"
 * operation is running. apply reads the instance id, fetches the comparison map through a middle
 * event, and passes it to createKTreeTableModel. That method lays out a general-segment root with
 * child groups for items, taxes, supplementary units, containers, vehicles, tax relief, previous
 * documents and sections. Two helpers fill those groups, and addSubDocumentNodes records each
 * item's node in a shared map so addItemSubDocumentNodes can hang taxes and units under the
 * matching item. Every field row blanks a version cell that equals the version just before it, so
 * only changes stand out.
 */
package un.broker.asysad.client.rules;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;
import so.swing.tabletree.KTableTree;
import so.swing.tabletree.Node;
import so.swing.tabletree.TableTreeData;
import so.swing.tabletree.TableTreeDataAbstract;
import so.swing.tabletree.TableTreeSorterModel;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_Compare;
import un.broker.asysad.client.VP_Compare;
import un.broker.sharedUtils.sad.DocumentUtils;
import un.kernel.core.Rule;

/**
 * Generate version comparison.
 */
public class R_CompareVersions extends Rule {

    /**
     * View holding the "Compare versions" form whose first page owns the comparison table; it is
     * looked up again on every apply call.
     */
    private VD_asysad vd;
    /**
     * Declaration whose started operation, keys and middle events drive the rule; when it is null,
     * apply does nothing.
     */
    private D_asysad doc = null;

    /**
     * <p>Constructor for R_CompareVersions.</p>
     *
     * @param doc a {@link un.broker.asysad.D_asysad} object.
     * @param vd a {@link un.broker.asysad.client.VD_asysad} object.
     */
    public R_CompareVersions(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }

    /** {@inheritDoc} */
    public void apply(KernelEvent e) {

        // Each guard returns silently, so the rule does nothing unless the compare operation is
        // running and its form, page and table are all present.
        if (doc == null) return;
        if (doc.getStartedOperation() == null) return;
        if (!"View and compare versions".equals(doc.getStartedOperation().getName())) return;
        if (vd.getForm(lng("Compare versions")) == null) return;

        VF_Compare vf = (VF_Compare) vd.getForm(lng("Compare versions"));
        if (vf == null) return;
        VP_Compare vp = (VP_Compare) vf.getVisualPageAt(0);
        if (vp == null) return;
        KTableTree versionsCompareTable = vp.getVersionComparionTable();
        if (versionsCompareTable == null) return;

        // A missing or non-positive instance id (the default is -1) means nothing is requested.
        Integer instanceId = doc.ds("keys").de("instanceId").getInt(-1);
        if (instanceId <= 0) return;

        DataSet source = new DataSet();

        source.add("INSTANCEID").tryToSetContent(instanceId);

        // Only the instance id is sent; the reply carries the comparison as a byte array under
        // VERSIONS_DATA.
        TransactionEvent te = doc.applyMiddleEvent(77777784, source);

        // Both an exception and a missing result lead to the error dialog, and the table keeps
        // whatever model it already had.
        if (te.getException() == null && te.getResult() != null) {
            DataSet result = te.getResult();

            // The unzipped object is expected to be a map holding COLUMNS, GS, ITEM, ITEM-TAX,
            // ITEM-UNITS and the GS-* segment keys, because createKTreeTableModel reads each of
            // them without a null check.
            @SuppressWarnings("unchecked")
            HashMap<String, Object> comparison = (HashMap<String, Object>) DocumentUtils.unzipObject((byte[]) result.de("VERSIONS_DATA").getContent());

            TableTreeSorterModel treeModel = createKTreeTableModel(comparison);
            versionsCompareTable.setTableTreeModel(treeModel);

            // Column 0 gets 30% of the scroll pane width and the remaining 70% is split evenly.
            // For example, a width of 1000 with 4 columns gives 300, then 233 for each other
            // column. With a single column the loop never runs, so the division by columns - 1 is
            // not reached.
            int refWidth = vp.getScrollPaneWidth();
            int columns = versionsCompareTable.getColumnModel().getColumnCount();

            versionsCompareTable.getColumnModel().getColumn(0).setPreferredWidth(new Double(refWidth * 0.3).intValue());
            for (int idx = 1; idx < versionsCompareTable.getColumnModel().getColumnCount(); idx++) {
                versionsCompareTable.getColumnModel().getColumn(idx).setPreferredWidth(new Double((0.7 / (columns - 1)) * refWidth).intValue());
            }

        } else {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Cannot load declaration history"));
        }
    }

    /**
     * Create the tree table model from the comparison data.
     *
     * @param comparison a {@link java.util.HashMap} object.
     * @return a {@link so.swing.tabletree.TableTreeSorterModel} object.
     */
    public TableTreeSorterModel createKTreeTableModel(HashMap<String, Object> comparison) {

        // COLUMNS supplies the headers. Column 0 is the label column (String), every other column
        // holds one version's value (Object), and no cell is editable.
        String[] columnNames = (String[]) comparison.get("COLUMNS");

        Class<?>[] columnClasses = new Class[columnNames.length];
        boolean[] isColumnEditable = new boolean[columnNames.length];

        for (int idx = 0; idx < columnClasses.length; idx++) {
            if (idx < 1) {
                columnClasses[idx] = String.class;
            } else {
                columnClasses[idx] = Object.class;
            }
            isColumnEditable[idx] = false;
        }

        TableTreeData data = new TableTreeData();
        TableTreeSorterModel tm = new TableTreeSorterModel(data, columnNames, columnClasses, isColumnEditable);
        Object[] row = new Object[columnNames.length];

        // The root row is labelled "General Segment", and the GS map's fields become its direct
        // children in the map's insertion order.
        row[0] = "General Segment";
        Node documentNode = tm.addMainNode(row);

        Node itemsNode = null;
        Object[] values;

        @SuppressWarnings("unchecked")
        LinkedHashMap<String, Object[]> generalSegmentData = (LinkedHashMap<String, Object[]>) comparison.get("GS");
        for (String fieldName : generalSegmentData.keySet()) {

            row = new Object[columnNames.length];
            row[0] = fieldName;
            values = generalSegmentData.get(fieldName);
            for (int idx = 1; idx < row.length; idx++) {

                // prevIdx points at the version just before the one shown in column idx. For
                // example, values {"A","A","B"} give the row [field, "A", "", "B"]: the first
                // version column always shows its value, and later columns show one only when it
                // differs from its left neighbour.
                int prevIdx = ((idx - 1) - 1);

                if (idx > 1) {
                    if (DocumentUtils.equals(values[idx-1], values[prevIdx])) {
                        row[idx] = "";
                    } else {
                        row[idx] = values[idx-1];
                    }
                } else {
                    row[idx] = values[idx-1];
                }
            }
            tm.addChildNode(documentNode, row);
        }

        // Items
        @SuppressWarnings("unchecked")
        LinkedHashMap<Integer, LinkedHashMap<String, Object[]>> itemSegmentData = (LinkedHashMap<Integer, LinkedHashMap<String, Object[]>>) comparison.get("ITEM");
        // The Items pass fills this map with item number to row node; the Taxes and Sup. Units
        // passes then read it so their groups attach under the right item.
        LinkedHashMap<Integer, Node> itemNbrNodes = new LinkedHashMap<Integer, Node>();
        // itemsNode is created here when any item, tax or supplementary-unit record exists, so
        // all item calls share the same parent label node.
        if (!itemSegmentData.isEmpty() || !((HashMap<?, ?>) comparison.get("ITEM-TAX")).isEmpty() || !((HashMap<?, ?>) comparison.get("ITEM-UNITS")).isEmpty()) {
            row = new Object[columnNames.length];
            row[0] = "Items";
            itemsNode = tm.addChildNode(documentNode, row);
            documentNode.add(itemsNode);
        }
        // The shared itemNbrNodes map goes in as the optional last argument. When itemsNode is
        // already set, no second "Items" label is created.
        addSubDocumentNodes(tm, documentNode, itemsNode, "Items", columnNames, itemSegmentData, itemNbrNodes);

        // Taxes
        @SuppressWarnings("unchecked")
        LinkedHashMap<Integer, LinkedHashMap<Integer, LinkedHashMap<String, Object[]>>> itemTaxesData = (LinkedHashMap<Integer, LinkedHashMap<Integer, LinkedHashMap<String, Object[]>>>) comparison.get("ITEM-TAX");
        // Tax data is keyed by item number, then by rank. An item number not seen in the Items
        // pass gets its own item node, which is stored in itemNbrNodes for the units pass.
        addItemSubDocumentNodes(tm, documentNode, itemsNode, "Items", "Taxes", itemNbrNodes, columnNames, itemTaxesData);

        // Sup. Units
        @SuppressWarnings("unchecked")
        LinkedHashMap<Integer, LinkedHashMap<Integer, LinkedHashMap<String, Object[]>>> itemSupUnitsData = (LinkedHashMap<Integer, LinkedHashMap<Integer, LinkedHashMap<String, Object[]>>>) comparison.get("ITEM-UNITS");
        addItemSubDocumentNodes(tm, documentNode, itemsNode, "Items", "Sup. Units", itemNbrNodes, columnNames, itemSupUnitsData);

        // Containers
        @SuppressWarnings("unchecked")
        LinkedHashMap<Integer, LinkedHashMap<String, Object[]>> containerSegmentData = (LinkedHashMap<Integer, LinkedHashMap<String, Object[]>>) comparison.get("GS-CONTAINER");
        // Passing null lets addSubDocumentNodes create the "Containers" label only when the
        // segment has at least one entry; the same holds for the groups below.
        Node containersNode = null;
        addSubDocumentNodes(tm, documentNode, containersNode, "Containers", columnNames, containerSegmentData);

        // Vehicles
        @SuppressWarnings("unchecked")
        LinkedHashMap<Integer, LinkedHashMap<String, Object[]>> vehicleSegmentData = (LinkedHashMap<Integer, LinkedHashMap<String, Object[]>>) comparison.get("GS-VEHICLE");
        Node vehiclesNode = null;
        addSubDocumentNodes(tm, documentNode, vehiclesNode, "Vehicles", columnNames, vehicleSegmentData);

        // Tax Relief
        @SuppressWarnings("unchecked")
        LinkedHashMap<Integer, LinkedHashMap<String, Object[]>> reliefSegmentData = (LinkedHashMap<Integer, LinkedHashMap<String, Object[]>>) comparison.get("GS-RELIEF");
        Node reliefNode = null;
        addSubDocumentNodes(tm, documentNode, reliefNode, "Tax Relief", columnNames, reliefSegmentData);

        // Previous Docs
        @SuppressWarnings("unchecked")
        LinkedHashMap<Integer, LinkedHashMap<String, Object[]>> prevDocSegmentData = (LinkedHashMap<Integer, LinkedHashMap<String, Object[]>>) comparison.get("GS-PREV-DOC");
        Node prevDocsNode = null;
        addSubDocumentNodes(tm, documentNode, prevDocsNode, "Previous Documents", columnNames, prevDocSegmentData);

        // Sections
        @SuppressWarnings("unchecked")
        LinkedHashMap<Integer, LinkedHashMap<String, Object[]>> sectionSegmentData = (LinkedHashMap<Integer, LinkedHashMap<String, Object[]>>) comparison.get("GS-SECTION");
        Node sectionsNode = null;
        addSubDocumentNodes(tm, documentNode, sectionsNode, "Sections", columnNames, sectionSegmentData);

        return tm;

    }

    /**
     * Attaches one labelled group (childNodeText) per item number under that item's node. The node
     * is taken from linkedNodes or created under parentNode, and the parentNodeText label is
     * created first when parentNode is null. Inside each group, one node per rank holds that
     * rank's field rows, compared across versions like the general segment.
     */
    private void addItemSubDocumentNodes(TableTreeSorterModel tm, Node rootNode, Node parentNode, String parentNodeText, String childNodeText, LinkedHashMap<Integer, Node> linkedNodes, String[] columnNames, LinkedHashMap<Integer, LinkedHashMap<Integer, LinkedHashMap<String, Object[]>>> subDocumentData) {
        Object[] row;
        Object[] values;

        row = new Object[columnNames.length];

        for (Integer i : subDocumentData.keySet()) {
            LinkedHashMap<Integer, LinkedHashMap<String, Object[]>> savedDocuments = subDocumentData.get(i);

            Node linkedNode = null;
            // Reusing the node from linkedNodes keeps the taxes and units of one item under a
            // single item node. Newly created item nodes are stored back so later calls reuse them
            // too.
            if (linkedNodes.containsKey(i)) {
                linkedNode = linkedNodes.get(i);
            } else {
                if (parentNode == null) {
                    row = new Object[columnNames.length];
                    row[0] = parentNodeText;
                    // parentNode is a local copy, so a label node created here serves only the
                    // remaining item numbers of this call.
                    parentNode = tm.addChildNode(rootNode, row);
                    rootNode.add(parentNode);

                    row = new Object[columnNames.length];
                    row[0] = i;
                    linkedNode = tm.addChildNode(parentNode, row);
                    linkedNodes.put(i, linkedNode);
                    parentNode.add(linkedNode);
                } else {
                    row = new Object[columnNames.length];
                    row[0] = i;
                    linkedNode = tm.addChildNode(parentNode, row);
                    linkedNodes.put(i, linkedNode);
                    parentNode.add(linkedNode);
                }
            }

            row = new Object[columnNames.length];
            row[0] = childNodeText;
            Node childNode = tm.addChildNode(linkedNode, row);
            linkedNode.add(childNode);

            // Ranks are copied into a list and sorted ascending, so the nodes appear in rank order
            // whatever the map's order; for example, keys 3, 1, 2 become 1, 2, 3.
            List<Integer> documentRnks = Arrays.asList(savedDocuments.keySet().toArray(new Integer[savedDocuments.keySet().size()]));
            Collections.sort(documentRnks);

            for (Integer t: documentRnks) {
                LinkedHashMap<String, Object[]> _itemTaxData = savedDocuments.get(t);

                row = new Object[columnNames.length];
                row[0] = t;
                Node rowNode = tm.addChildNode(childNode, row);
                childNode.add(rowNode);

                for (String fieldName : _itemTaxData.keySet()) {
                    row = new Object[columnNames.length];
                    row[0] = fieldName;
                    values = _itemTaxData.get(fieldName);
                    for (int idx = 1; idx < row.length; idx++) {

                        // This uses the same neighbour comparison as the general segment: a cell
                        // equal to the previous version's value is shown empty.
                        int prevIdx = ((idx - 1) - 1);

                        if (idx > 1) {
                            if (DocumentUtils.equals(values[idx-1], values[prevIdx])) {
                                row[idx] = "";
                            } else {
                                row[idx] = values[idx-1];
                            }
                        } else {
                            row[idx] = values[idx-1];
                        }
                    }

                    tm.addChildNode(rowNode, row);
                }
            }
        }
    }

    /**
     * Adds one row node per key of the segment map under childNode, each with its field rows
     * compared across versions. When the optional first varargs element is given, it is a map that
     * receives key to row node.
     */
    private void addSubDocumentNodes(TableTreeSorterModel tm, Node parentNode, Node childNode, String nodeText, String[] columnNames, LinkedHashMap<Integer, LinkedHashMap<String, Object[]>> sudDocumentSegmentData, Object... linkedNodes) {
        LinkedHashMap<Integer, Node> linkedNodesMap = null;
        if (linkedNodes != null && linkedNodes.length > 0) {
            linkedNodesMap = (LinkedHashMap<Integer, Node>) linkedNodes[0];
        }

        Object[] row;
        Object[] values;

        row = new Object[columnNames.length];

        for (Integer i : sudDocumentSegmentData.keySet()) {

            // The label node is created lazily on the first key, so an empty segment adds no label
            // at all.
            if (childNode == null) {
                row = new Object[columnNames.length];
                row[0] = nodeText;
                childNode = tm.addChildNode(parentNode, row);
                parentNode.add(childNode);
            }

            LinkedHashMap<String, Object[]> _itemData = sudDocumentSegmentData.get(i);

            row = new Object[columnNames.length];
            row[0] = i;
            Node rowNode = tm.addChildNode(childNode, row);

            // Only the Items pass supplies this map; the other segments skip the registration.
            if (linkedNodesMap != null) {
                linkedNodesMap.put(i, rowNode);
            }

            childNode.add(rowNode);

            for (String fieldName : _itemData.keySet()) {
                row = new Object[columnNames.length];
                row[0] = fieldName;
                values = _itemData.get(fieldName);
                for (int idx = 1; idx < row.length; idx++) {

                    // A cell is left blank when it equals the previous version's value, as in the
                    // other two comparison loops.
                    int prevIdx = ((idx - 1) - 1);

                    if (idx > 1) {
                        if (DocumentUtils.equals(values[idx-1], values[prevIdx])) {
                            row[idx] = "";
                        } else {
                            row[idx] = values[idx-1];
                        }
                    } else {
                        row[idx] = values[idx-1];
                    }
                }

                tm.addChildNode(rowNode, row);
            }
        }
    }

    /**
     * Looks up the text in the un.asybrk message bundle through IntlObj. The tree's own labels do
     * not pass through here and stay as written.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
