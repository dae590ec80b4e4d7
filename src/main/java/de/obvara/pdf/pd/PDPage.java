package de.obvara.pdf.pd;

import java.util.ArrayList;
import java.util.List;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

/**
 * A page: its boxes, rotation, resources and annotations (inheritable attributes resolved up
 * the page tree).
 */
public class PDPage extends PDPageNode {

	public static final COSName CN_Type_Page = COSName.constant("Page"); //$NON-NLS-1$

	public static final COSName DK_Annots = COSName.constant("Annots"); //$NON-NLS-1$

	public static final COSName DK_Contents = COSName.constant("Contents"); //$NON-NLS-1$

	public static final COSName DK_TemplateInstantiated = COSName.constant("TemplateInstantiated"); //$NON-NLS-1$

	/**
	 * The default media box (US letter).
	 */
	private static final float[] DEFAULT_BOX = { 0, 0, 612, 792 };

	/**
	 * Any dictionary is accepted as a page here, without the /Type or /Kids choice of
	 * PageNodeMetaClass, so creating a dictionary through PDPage.META always yields a page.
	 */
	public static final COSBasedObject.MetaClass META = new PageNodeMetaClass(PDPage.class, PDPage::new) {
		@Override
		protected COSBasedObject.MetaClass doDetermineClass(COSObject object) {
			return object.asDictionary() == null ? null : this;
		}
	};

	protected PDPage(COSObject object) {
		super(object);
	}

	/**
	 * Appends an annotation to the page and sets its page reference.
	 */
	public void addAnnotation(PDAnnotation annotation) {
		// The annotation is made indirect in the page's document, when there is one, before /P and
		// /Annots refer to it. A page without a document skips this step.
		COSDocument doc = cosGetDoc();
		if (doc != null) {
			doc.makeIndirect(annotation.cosGetObject());
		}
		COSArray annots = cosGetField(DK_Annots).asArray();
		if (annots == null) {
			annots = COSArray.create();
			cosSetField(DK_Annots, annots);
		}
		annotation.cosSetField(PDAnnotation.DK_P, cosGetObject());
		annots.add(annotation.cosGetObject());
	}

	/**
	 * Appends a content stream to /Contents (made an array when there was one stream).
	 */
	public void cosAddContents(COSStream stream) {
		// As for annotations, the stream is made indirect first when the page has a document.
		COSDocument doc = cosGetDoc();
		if (doc != null) {
			doc.makeIndirect(stream);
		}
		// /Contents can take three shapes. When missing, it becomes the single stream. A single
		// stream is wrapped in an array ahead of the new one. An existing array is appended to. In
		// every case the new stream comes last.
		COSObject contents = cosGetField(DK_Contents);
		if (contents.isNull()) {
			cosSetField(DK_Contents, stream);
			return;
		}
		COSArray array = contents.asArray();
		if (array == null) {
			array = COSArray.create();
			array.add(contents);
			cosSetField(DK_Contents, array);
		}
		array.add(stream);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Page;
	}

	/**
	 * Marks the page as instance of a named template (/TemplateInstantiated).
	 */
	public void cosSetTemplateInstantiated(COSName name) {
		cosSetField(DK_TemplateInstantiated, name);
	}

	/**
	 * The annotations of the page, in order.
	 */
	public List<PDAnnotation> getAnnotations() {
		// A fresh list is built on each call. Entries the annotation meta class rejects are left
		// out, so the list can be shorter than /Annots.
		List<PDAnnotation> result = new ArrayList<>();
		COSArray annots = cosGetField(DK_Annots).asArray();
		if (annots != null) {
			for (COSObject annot : annots) {
				PDAnnotation annotation = (PDAnnotation) PDAnnotation.META.createFromCos(annot);
				if (annotation != null) {
					result.add(annotation);
				}
			}
		}
		return result;
	}

	@Override
	public int getCount() {
		return 1;
	}

	/**
	 * The crop box; the media box when missing.
	 */
	public CDSRectangle getCropBox() {
		CDSRectangle result = CDSRectangle.createFromCOS(getInheritedField(DK_CropBox));
		return result == null ? getMediaBox() : result;
	}

	@Override
	public PDPage getFirstPage() {
		return this;
	}

	@Override
	public PDPage getLastPage() {
		return this;
	}

	/**
	 * The media box; US letter when missing.
	 */
	public CDSRectangle getMediaBox() {
		CDSRectangle result = CDSRectangle.createFromCOS(getInheritedField(DK_MediaBox));
		// The fallback is a new array on each call and is never stored in the page. 612 by 792
		// points is 8.5 by 11 inches at 72 points per inch.
		return result == null ? new CDSRectangle(COSArray.createWith(DEFAULT_BOX)) : result;
	}

	/**
	 * The following page in the document, or null.
	 */
	public PDPage getNextPage() {
		// A page without /Parent has no neighbours.
		return getParent() == null ? null : getParent().getNextPage(this);
	}

	/**
	 * The preceding page in the document, or null.
	 */
	public PDPage getPreviousPage() {
		return getParent() == null ? null : getParent().getPreviousPage(this);
	}

	/**
	 * The content of the page (its content streams joined).
	 */
	public CSContent getContentStream() {
		return CSContent.createFromCos(cosGetField(DK_Contents));
	}

	/**
	 * The resources, or null.
	 */
	public PDResources getResources() {
		return (PDResources) PDResources.META.createFromCos(getInheritedField(DK_Resources));
	}

	/**
	 * The rotation in degrees (a multiple of 90, 0 to 270).
	 */
	public int getRotate() {
		COSObject rotate = getInheritedField(DK_Rotate);
		// A missing or non-numeric entry counts as 0, and intValue drops any fraction. The
		// remainder is then moved into 0 to 359: -90 % 360 is -90, which gives 270, and 450 gives
		// 90.
		int value = rotate.asNumber() == null ? 0 : rotate.asNumber().intValue();
		value = value % 360;
		return value < 0 ? value + 360 : value;
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		// This runs after the superclass, so a new page carries its own media box rather than
		// relying on inheritance.
		cosSetField(DK_MediaBox, COSArray.createWith(DEFAULT_BOX));
	}

	@Override
	public boolean isPage() {
		return true;
	}

	/**
	 * Whether the page still belongs to its document's page tree.
	 */
	public boolean isValid() {
		if (cosGetObject().isDangling()) {
			return false;
		}
		PDPageTree parent = getParent();
		if (parent == null) {
			return false;
		}
		// Walk up to the root. The page counts as valid when that root is its document's page
		// tree, or when it has no document.
		while (parent.getParent() != null) {
			parent = parent.getParent();
		}
		PDDocument doc = getDoc();
		return doc == null || parent.equals(doc.getPageTree());
	}

	/**
	 * Removes an annotation from the page; returns whether it was there.
	 */
	public boolean removeAnnotation(PDAnnotation annotation) {
		COSArray annots = cosGetField(DK_Annots).asArray();
		// Only the /Annots entry is removed; the annotation's /P still names this page.
		return annots != null && annots.remove(annotation.cosGetObject());
	}

	/**
	 * Sets the crop box.
	 */
	public void setCropBox(CDSRectangle box) {
		cosSetField(DK_CropBox, box == null ? null : box.cosGetArray());
	}

	/**
	 * Sets the media box.
	 */
	public void setMediaBox(CDSRectangle box) {
		cosSetField(DK_MediaBox, box == null ? null : box.cosGetArray());
	}

	/**
	 * Sets the rotation in degrees.
	 */
	public void setRotate(int rotate) {
		// The value is stored as given; getRotate brings it into 0 to 359 when read.
		setFieldInt(DK_Rotate, rotate);
	}
}
