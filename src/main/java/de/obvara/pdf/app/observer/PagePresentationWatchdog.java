package de.obvara.pdf.app.observer;

import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDPage;

import java.util.List;

/**
 * Watches what a page looks like: its dictionary (boxes, rotation, resources) and its content
 * streams.
 */
public abstract class PagePresentationWatchdog extends CommonWatchdog {

	private PDPage page;

	@Override
	protected void changed(COSObject object, Object slot, Object oldValue, Object newValue) {
		// Every change counts except the page's /Annots entry, which PageAnnotationWatchdog
		// reports.
		if (!PDPage.DK_Annots.equals(slot)) {
			changed();
		}
	}

	/**
	 * The presentation of the page changed.
	 */
	protected abstract void changed();

	@Override
	protected void collect(List<COSObject> objects) {
		if (page == null) {
			return;
		}
		objects.add(page.cosGetObject());
		COSObject contents = page.cosGetField(PDPage.DK_Contents);
		// /Contents is a stream or an array of streams; with an array each stream is watched as
		// well.
		objects.add(contents);
		if (contents.asArray() != null) {
			for (COSObject stream : contents.asArray()) {
				objects.add(stream);
			}
		}
	}

	public PDPage getPage() {
		return page;
	}

	public void setPage(PDPage page) {
		this.page = page;
		if (isStarted()) {
			reattach();
		}
	}
}
