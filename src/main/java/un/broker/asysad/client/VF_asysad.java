package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.KVisualFormWithNumberedPages;
import so.kernel.client.KVisualPage;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.SubDocument;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

public class VF_asysad extends KVisualFormWithNumberedPages {

	private static final long serialVersionUID = 1L;
	private static String lng(String prop) {
		return IntlObj.createMessage("un.asybrk", prop);
	}
	
	/** True when several items are shown on one page */
	private boolean is3ItemPage = false;
	
	public VF_asysad() {
		// Page 1 is always the general segment, and item pages follow it.
		super(lng("S.A.D."), "ITM", 1026, 1028);
		// Multi-item pages are enabled only when the property is "Y", in any case; a missing
		// property leaves them off.
		is3ItemPage = "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"));
	}

	public void deletePage(SubDocument subDoc) {
		DS_Itm itm = (DS_Itm)subDoc;
		D_asysad sad = (D_asysad)getDocument();
		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet)sad.ds("ITM");
		
		KVisualPage page = null;
		
		int itmNbr = itm.getRankOfDocument();
		// Item 2 is moved onto the first page only if more than one page exists.
		if (itmNbr <= 1 && getVisualPageCount() != 1) {			// First item is deleted: item 2 moves to the first page
			page = (KVisualPage)getVisualPageAt(0);			// Page linked to subDoc 1

			page.disconnectSubDocument(subDoc);				// ...subDoc with number 1 is being deleted...
			page.connectNewDocument(itm_sds.getDocument(2));		// Assign the subDoc with number 2 to this page
			
			if(is3ItemPage) {		// Several items on a Page

				// In multi-item mode, only the general segment page gets the dataset re-attached.
				boolean isGeneralSegment = (page instanceof VP_Gsg);
				if(isGeneralSegment) {	page.attachDataSet(itm_sds.getDocument(2));	}
				page.reinit();

			} else {				// 1 item per Page

				page.attachDataSet(itm_sds.getDocument(2));
				page.reinit();
				// Item 2 now shows on page 0, so its own page is dropped.
				deletePage(getVisualPageAt(1));		// Drop the page that held item 2
			}
	
		} else {
			if(is3ItemPage) {	// Several items on a page: behaviour depends on the delete mode
				// With 3 items per page, item 5 gives page (5+1)/3 = 2 and lastItemOnPage 2*3+1 =
				// 7.
				int pageNumber = (itmNbr + 1)/DS_Itm.getNbrOfItemsInPage();
				int lastItemOnPage = (pageNumber * DS_Itm.getNbrOfItemsInPage() + 1);
				page = (KVisualPage)getVisualPageAt(pageNumber);
				SubDocument replacementSubdoc = null;
				
				VD_asysad.DeleteMode deleteMode = ((VD_asysad)this.getVisualDocument()).getDeleteMode();
				if(deleteMode == VD_asysad.DeleteMode.DELETE_PAGE) {

					page.disconnectSubDocument(subDoc);

					// 1st subdoc on Page ?
					boolean isFirstItemOnPage = 1==((itmNbr-1)%DS_Itm.getNbrOfItemsInPage());
					
					// With 3 items per page, item 5 gives (5-1)%3 = 1, so it counts as first on
					// its page.
					if(pageNumber == countPagesAtTabbedPane()-1) {								// last Page with items?
						int realItemTotal = itm_sds.countDocuments();
						// This holds only when the rank is one more than the current item count.
						if(isFirstItemOnPage && itmNbr == (realItemTotal+1)) {					// last subdoc?
							deletePage(page);			// ...and drop its Page as well!
						}
						
					}else
					if(isFirstItemOnPage) {
						deletePage(page);		// drop this page
					}
				}
				
				if(deleteMode == VD_asysad.DeleteMode.DELETE_ITEM) {		// Replace the deleted item with the one following this page

					if(pageNumber != countPagesAtTabbedPane()-1) {	// not the last page
					
						page.disconnectSubDocument(subDoc);			// ...subDoc is being deleted...
						// The gap is filled with the item ranked just after lastItemOnPage.
						replacementSubdoc = itm_sds.getDocument(lastItemOnPage+1);
						page.connectNewDocument(replacementSubdoc);
						page.reinit();
					} else {
						((VD_asysad)getVisualDocument()).setAddPageNecessary(false);
					}
				}
				

			} else {
				// Index 0 holds the general segment, so item n sits at index n-1.
				page = (KVisualPage)getVisualPageAt(itmNbr-1);		// ...e.g. number 2 --> page 2
				deletePage(page);
			}
		}
	}
	
	public KVisualPage getVisualPage(int pageNumber) {
		KVisualPage page;

		if(pageNumber == 1) {
			return new VP_Gsg();
		}else
		if(is3ItemPage) {

			// An existing page for this number is reused instead of being rebuilt.
			if(getPageAtTabbedPane(pageNumber) == null) {
				VP_Itm newPage = new VP_Itm();
				
				KNumberedSubDataSet items = (KNumberedSubDataSet)getDocument().ds("ITM");
				int maxItems = DS_Itm.getNbrOfItemsInPage();
				int itemRank = pageNumber * maxItems - 1;
				// With 3 per page, page 2 gives a base of 2, and the loop connects items 3 and 4,
				// which is maxItems-1 items.
				int totalAfterItemAdded = (pageNumber-1) * maxItems - 1;
				DS_Itm newSubDoc = null;
				int numberOfItems = items.countDocuments();
				int realItemCount = 0;
				for(int i = 1; i < maxItems; i++) {
					newSubDoc = (DS_Itm) (Object) items.at(totalAfterItemAdded+i);
					realItemCount = totalAfterItemAdded+i;

					// Disable calculations while in the middle of adding items
					//    since to calculate total number of packages, gross weight etc, it
					//    sums up each item. If calculate on this, it would get bad values.
					if(realItemCount > numberOfItems) {
						newSubDoc.setAreConfigFieldsChecked(false);
					}

					newPage.connectNewDocument(newSubDoc);
				}

				return newPage;
			}
			page = (KVisualPage)getPageAtTabbedPane(pageNumber);

		} else {

			page = new VP_Itm();
		}
		return page;
	}

	@Override
	protected void destroy() {
		super.destroy();
	}
	
	@Override
	protected boolean shouldCreateNewPage(SubDocument newItem) {
		if(is3ItemPage) {		// Several items on a Page
			KNumberedSubDocument kNewItem = (KNumberedSubDocument)newItem;
			int itmNbr = kNewItem.getRankOfDocument();
	
			VD_asysad vdSad = (VD_asysad)getVisualDocument();
			
			// For item 1, the result depends only on the add-page flag.
			if(itmNbr == 1) {
	
				return vdSad.isAddPageNecessary();
	
			} else {
		
				int remainder = (itmNbr%DS_Itm.getNbrOfItemsInPage());
				// With 3 per page, a page is created for ranks 2, 5, 8 and so on.
				boolean shouldCreateNewPage = vdSad.isAddPageNecessary() && remainder == (DS_Itm.getNbrOfItemsInPage()-1);
				return shouldCreateNewPage;
			}
			
		}else {
			return(super.shouldCreateNewPage(newItem));
		}
	}
}
