package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.kernel.core.Rule;

/**
 * Cette régle corrige les numero des lignes dans les docs
 * précedante.
 */
public class R_AdjustPreviousDocumentsLines extends Rule
	{
	D_asysad doc;

	private VD_asysad vd;

	public R_AdjustPreviousDocumentsLines(D_asysad doc, VD_asysad vd)
	{
		this.doc = doc;
		this.vd = vd;
	}

	public void apply(KernelEvent e)
	{
		/*
		 * Filtre, pas de réactualisation de la liste si le document
		 * n'est pas ouvert
		 */
		if (doc == null
			|| !("Query response".equals(doc.getOperationClassName())
				|| "Retrieve".equals(doc.getOperationClassName())
				|| "New".equals(doc.getOperationClassName())))
			{
			return;
			}

		KNumberedSubDataSet prvDoc_sds = (KNumberedSubDataSet) doc.ds("INT");

		int prvDocsCount = prvDoc_sds != null ? prvDoc_sds.countDocuments() : -1;
		if (prvDocsCount <= 0)
			return;
		/* N°s de lignes supprimées */
		Integer[] ItemsNbrToBeDeleted = (Integer[]) e.getSource();
		// The event source must be an Integer[] of deleted item numbers. Null or non-positive
		// entries are skipped.
		if (ItemsNbrToBeDeleted == null || ItemsNbrToBeDeleted.length <= 0)
			return;

		for (int j = 0; j < ItemsNbrToBeDeleted.length; j++)
			{
			int deletedItemNbr =
				ItemsNbrToBeDeleted[j] != null ? ItemsNbrToBeDeleted[j].intValue() : -1;
			if (deletedItemNbr <= 0)
				continue;

			// Only the first INT row whose ARC matches is removed, by its stored RNK rather than
			// by loop position.
			int rnkToBeDeleted = 0;
			boolean found = false;
			DataSet prvDoc = null;
			/* Suppression de la ligne de la doc prévédante */
			for (int count = 1; count <= prvDocsCount && !found; count++)
				{
				prvDoc = prvDoc_sds.at(count);
				if (prvDoc.de("ARC").getInt(0) == deletedItemNbr)
					{
					rnkToBeDeleted = prvDoc.ds("keys").de("RNK").getInt(0);
					found = true;
					}
				}
			if (rnkToBeDeleted > 0)
				prvDoc_sds.deleteDocument(rnkToBeDeleted);

			prvDocsCount = prvDoc_sds != null ? prvDoc_sds.countDocuments() : -1;
			if (prvDocsCount <= 0)
				break;

			// Lines after the deleted item move down by one: deleting item 3 turns ARC 4 and 5
			// into 3 and 4. Later entries of the array are matched against this shifted numbering.
			for (int i = 1; i <= prvDocsCount; i++)
				{
				prvDoc = prvDoc_sds.at(i);
				// Correction du N° identifiant la ligne dans la doc précédante
				int oldItemNumber = prvDoc.de("ARC").getInt(0);
				if (oldItemNumber > deletedItemNbr)
					prvDoc.de("ARC").tryToSetContent(oldItemNumber - 1);
				}

			} // end for
	}
}
