/*
 * Contract for handlers that accept a type and date, check reference syntax, and open attached
 * documents, reporting one of four results.
 */
package un.broker.asysad.client.services;

import java.util.Date;

import so.kernel.core.Document;

public interface AttachedDocumentProcessor {
	
	 public enum RESULT {OPENED, FOUND, NOT_FOUND, INVALID_REFERENCE};
	 
	 public boolean supportProcessor(String type, Date date);
	 public boolean isSyntaxCorrect(String type, String reference);
	 public RESULT openDocument(String type, Date date, String reference, Document doc);
}
