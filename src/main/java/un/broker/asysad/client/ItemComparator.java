/*
 * Compares item sub-documents by rank, so a sort puts lower ranks first.
 */
package un.broker.asysad.client;

import java.util.Comparator;

import so.kernel.core.KNumberedSubDocument;

/**
 * Orders items by their rank.
 */
public class ItemComparator implements Comparator<KNumberedSubDocument> {

	public int compare(KNumberedSubDocument a, KNumberedSubDocument b) {
		// Integer.compare cannot overflow, as subtracting the two ranks could.
		return Integer.compare(a.getRankOfDocument(), b.getRankOfDocument());
	}
}
