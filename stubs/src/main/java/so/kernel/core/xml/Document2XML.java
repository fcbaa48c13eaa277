/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.xml;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Base64;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.SubDataSet;
import so.kernel.core.SubDocument;

/**
 * Writes the parts of a document named by a spec as XML, and reads them back into a copy of the
 * document's tree. A field's element holds its text, with a type attribute for non-text values; a
 * sub data set's element holds one "row" element per row.
 */
public class Document2XML {

    public static void writeXml(DataSet doc, OutputStream out, Document2XMLSpec spec) throws Exception {
        org.w3c.dom.Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = xml.createElement(spec.getRootName());
        xml.appendChild(root);
        for (String path : spec.getPaths()) {
            Data d = doc.getData(path);
            if (d == null) continue;
            Element parent = root;
            String[] parts = path.split("\\.");
            for (int i = 0; i < parts.length - 1; i++) {
                Element e = child(parent, parts[i]);
                if (e == null) {
                    e = xml.createElement(parts[i]);
                    parent.appendChild(e);
                }
                parent = e;
            }
            parent.appendChild(write(xml, d));
        }
        javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(xml), new StreamResult(out));
    }

    private static Element write(org.w3c.dom.Document xml, Data d) {
        Element e = xml.createElement(d.getName());
        if (d instanceof SubDataSet) {
            for (SubDocument row : ((SubDataSet) d).getRows()) {
                Element r = xml.createElement("row");
                for (Data c : row.getChildren()) r.appendChild(write(xml, c));
                e.appendChild(r);
            }
        } else if (d instanceof DataSet) {
            for (Data c : ((DataSet) d).getChildren()) e.appendChild(write(xml, c));
        } else if (d.getContent() != null) {
            Object v = d.getContent();
            if (v instanceof byte[]) {
                e.setAttribute("type", "bytes");
                e.setTextContent(Base64.getEncoder().encodeToString((byte[]) v));
            } else {
                if (!(v instanceof String)) e.setAttribute("type", v.getClass().getSimpleName());
                e.setTextContent(DataField.format(v));
            }
        }
        return e;
    }

    /**
     * Reads an XML file written for the spec into a copy of the document's tree; only the spec's
     * paths are filled from the file.
     */
    public static DataSet readXml(DataSet doc, InputStream in, Document2XMLSpec spec) throws XmlParseException {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            if (!root.getTagName().equals(spec.getRootName()))
                throw new XmlParseException("Not a " + spec.getRootName() + " file", null);
            DataSet out = (DataSet) doc.copy();
            out.clear();
            for (String path : spec.getPaths()) {
                Element e = root;
                for (String p : path.split("\\.")) e = e == null ? null : child(e, p);
                Data d = out.getData(path);
                if (e != null && d != null) read(e, d);
            }
            return out;
        } catch (XmlParseException e) {
            throw e;
        } catch (Exception e) {
            throw new XmlParseException(e.getMessage(), e);
        }
    }

    private static void read(Element e, Data d) {
        if (d instanceof SubDataSet) {
            SubDataSet sds = (SubDataSet) d;
            sds.removeAll();
            for (Element r : children(e)) {
                SubDocument row = (SubDocument) sds.createDocument();
                for (Element c : children(r)) {
                    Data cd = row.getChildren().stream().filter(x -> x.getName().equals(c.getTagName())).findFirst().orElse(null);
                    if (cd != null) read(c, cd);
                }
                sds.addDocument(row);
            }
        } else if (d instanceof DataSet) {
            for (Element c : children(e)) {
                Data cd = ((DataSet) d).getData(c.getTagName());
                if (cd != null) read(c, cd);
            }
        } else {
            d.tryToSetContent(value(e));
        }
    }

    private static Object value(Element e) {
        String text = e.getTextContent();
        if (!e.hasAttribute("type")) return text.isEmpty() ? null : text;
        switch (e.getAttribute("type")) {
            case "bytes": return Base64.getDecoder().decode(text.trim());
            case "Integer": return Integer.valueOf(text.trim());
            case "Long": return Long.valueOf(text.trim());
            case "Double": return Double.valueOf(text.trim());
            case "BigDecimal": return new BigDecimal(text.trim());
            case "Boolean": return Boolean.valueOf(text.trim());
            case "Date": return DataField.convert(text.trim(), Date.class);
            default: return text;
        }
    }

    private static Element child(Element parent, String name) {
        for (Element c : children(parent)) if (c.getTagName().equals(name)) return c;
        return null;
    }

    private static java.util.List<Element> children(Element parent) {
        java.util.List<Element> out = new java.util.ArrayList<>();
        NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) out.add((Element) nl.item(i));
        return out;
    }
}
