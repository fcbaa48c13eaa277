/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.rules;

import java.awt.print.Printable;

import so.kernel.core.Document;

/** A print of a document: given the document, it draws its pages (see KR_PrintDocument). */
public interface DocumentPrintable extends Printable {

    void setDocument(Document doc);
}
