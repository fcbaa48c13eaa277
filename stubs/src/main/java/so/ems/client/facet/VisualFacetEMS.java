/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.ems.client.facet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import so.kernel.client.VisualPage;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.swing.filelist.KFileFilter;
import so.swing.filelist.KFileList;

/**
 * Binds a file list to a field whose content is the list of files: an ArrayList of maps holding
 * each file's name (FileName), bytes (Content) and properties (by column name). Add file reads a
 * file the filter accepts; Remove file drops the selected one; a property is edited in its
 * column through the column's facet.
 */
public class VisualFacetEMS extends AbstractVisualFacet<KFileList> {

    public static final String CONTENT = "Content";

    private final VisualPage page;
    private final KFileList list;
    private final KFileFilter filter;
    private final List<Object> columns;
    private final AbstractTableModel model = new AbstractTableModel() {
        private static final long serialVersionUID = 1L;

        public int getRowCount() {
            return files().size();
        }

        public int getColumnCount() {
            return columns.size();
        }

        @Override
        public String getColumnName(int c) {
            Object col = columns.get(c);
            if (col instanceof PropertyColumnWithVisualFacet) return ((PropertyColumnWithVisualFacet) col).title;
            return DefaultPropertyModel.PROGRESS.equals(col) ? "Progress" : "File name";
        }

        public Object getValueAt(int r, int c) {
            HashMap<String, Object> f = files().get(r);
            Object col = columns.get(c);
            if (col instanceof PropertyColumnWithVisualFacet)
                return ((PropertyColumnWithVisualFacet) col).convertor.toText(f.get(((PropertyColumnWithVisualFacet) col).name));
            if (DefaultPropertyModel.PROGRESS.equals(col)) return f.get(CONTENT) == null ? "" : "100%";
            return f.get(DefaultPropertyModel.FILE_NAME);
        }

        @Override
        public boolean isCellEditable(int r, int c) {
            return list.isEditable() && list.isEnabled() && columns.get(c) instanceof PropertyColumnWithVisualFacet;
        }

        @Override
        public void setValueAt(Object v, int r, int c) {
            List<HashMap<String, Object>> all = copy();
            all.get(r).put(((PropertyColumnWithVisualFacet) columns.get(c)).name, v);
            ((DataField) data).userSetContent(all);
        }
    };

    public VisualFacetEMS(VisualPage page, DataField field, KFileList list, Object convertor, KFileFilter filter,
            boolean multiple, boolean readOnly, DefaultPropertyModel properties, KFileList.Buttons[] buttons) {
        super(field, list);
        this.page = page;
        this.list = list;
        this.filter = filter;
        this.columns = properties.columns;
        list.getTable().setModel(model);
        list.getAddButton().addActionListener(e -> addFile());
        list.getRemoveButton().addActionListener(e -> removeFile());
        for (int c = 0; c < columns.size(); c++)
            if (columns.get(c) instanceof PropertyColumnWithVisualFacet) editWith(c, (PropertyColumnWithVisualFacet) columns.get(c));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void editWith(int c, PropertyColumnWithVisualFacet column) {
        Object editor = column.builder.makeComponent();
        if (!(editor instanceof JComboBox)) return;
        JComboBox<Object> combo = (JComboBox<Object>) editor;
        list.getTable().getColumnModel().getColumn(c).setCellEditor(new DefaultCellEditor(combo) {
            private static final long serialVersionUID = 1L;
            private Data value;
            private AbstractVisualFacet facet;

            @Override
            public java.awt.Component getTableCellEditorComponent(javax.swing.JTable t, Object v, boolean s, int r, int col) {
                value = new Data();
                value.tryToSetContent(files().get(r).get(column.name));
                facet = ((VisualFacetBuilder) column.builder).makeFacet(value, combo);
                facet.connect();
                return combo;
            }

            @Override
            public Object getCellEditorValue() {
                facet.disconnect();
                return value.getContent();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private List<HashMap<String, Object>> files() {
        Object c = data == null ? null : data.getContent();
        return c instanceof List ? (List<HashMap<String, Object>>) c : new ArrayList<>();
    }

    private List<HashMap<String, Object>> copy() {
        List<HashMap<String, Object>> all = new ArrayList<>();
        for (HashMap<String, Object> f : files()) all.add(new HashMap<>(f));
        return all;
    }

    public void addFile() {
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new javax.swing.filechooser.FileFilter() {
            public boolean accept(File f) {
                return f.isDirectory() || filter.accept(f);
            }

            public String getDescription() {
                return filter.getDescription();
            }
        });
        if (fc.showOpenDialog(page) != JFileChooser.APPROVE_OPTION) return;
        File f = fc.getSelectedFile();
        try {
            HashMap<String, Object> file = new HashMap<>();
            file.put(DefaultPropertyModel.FILE_NAME, f.getName());
            file.put(CONTENT, Files.readAllBytes(f.toPath()));
            for (Object c : columns)
                if (c instanceof PropertyColumnWithVisualFacet) file.put(((PropertyColumnWithVisualFacet) c).name, ((PropertyColumnWithVisualFacet) c).defaultValue);
            List<HashMap<String, Object>> all = copy();
            all.add(file);
            ((DataField) data).userSetContent(all);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(page, ex.getMessage());
        }
    }

    public void removeFile() {
        int r = list.getTable().getSelectedRow();
        if (r < 0) return;
        List<HashMap<String, Object>> all = copy();
        all.remove(r);
        ((DataField) data).userSetContent(all);
    }

    @Override
    protected void show() {
        model.fireTableDataChanged();
    }
}
