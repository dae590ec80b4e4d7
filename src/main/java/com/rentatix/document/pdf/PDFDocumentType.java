/*
 * Defines the PDF document type, which wraps a PDF model in a PDFDocument in three ways: from an
 * existing model object, by loading from a locator with the arguments passed on as a map, or by
 * building a new blank document. A new document is first built and saved in memory with PDFBox,
 * then parsed back into the model, and only then is the page mode set on its catalog.
 */
package com.rentatix.document.pdf;

import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * The PDF document type. New documents are made from the arguments "pageSize" (an
 * {@link EnumPageSize} id or "width*height" in points), "pageCount", "pageRotation" (an
 * {@link EnumRotation} id) and "pageMode" (an {@link EnumPageMode} id).
 */
public class PDFDocumentType extends de.obvara.document.common.CommonDocumentType<PDFDocument, PDDocument> {

	public static final String ID = "com.rentatix.document.pdf.PDFDocumentType"; //$NON-NLS-1$

	public PDFDocumentType() {
		super();
		setId(ID);
	}

	@Override
	protected PDFDocument basicCreateFromImpl(ILocator locator, Object impl) {
		return new PDFDocument(this, locator, (PDDocument) impl);
	}

	@Override
	protected PDFDocument basicCreateFromLocator(ILocator locator, IArgs args) throws IOException {
		// Copies the arguments into a plain map for the loader; null arguments give an empty map.
		Map<String, Object> map = new HashMap<String, Object>();
		if (args != null) {
			for (String name : args.names()) {
				map.put(name, args.get(name));
			}
		}
		return new PDFDocument(this, locator, PDDocument.createFromLocator(locator, map));
	}

	@Override
	protected PDFDocument basicCreateNew(IArgs args) throws IOException {
		String sizeId = ArgTools.getString(args, "pageSize", EnumPageSize.META.getDefault().getId()); //$NON-NLS-1$
		float[] size = EnumPageSize.parseSize(sizeId);
		// At least one page is made, so a pageCount of 0 or -2 still yields one page.
		int count = Math.max(1, ArgTools.getInt(args, "pageCount", 1)); //$NON-NLS-1$
		String rotationId = ArgTools.getString(args, "pageRotation", EnumRotation.META.getDefault().getId()); //$NON-NLS-1$
		// An unknown rotation id falls back to the default rotation instead of failing.
		int rotation = ((EnumRotation) EnumRotation.META.getItemOrDefault(rotationId)).getDegrees();
		byte[] bytes;
		// The PDFBox document only serves to produce the bytes; try-with-resources closes it once
		// they are taken.
		try (org.apache.pdfbox.pdmodel.PDDocument pdfbox = new org.apache.pdfbox.pdmodel.PDDocument()) {
			for (int i = 0; i < count; i++) {
				org.apache.pdfbox.pdmodel.PDPage page = new org.apache.pdfbox.pdmodel.PDPage(
						new PDRectangle(size[0], size[1]));
				page.setRotation(rotation);
				pdfbox.addPage(page);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			pdfbox.save(out);
			bytes = out.toByteArray();
		}
		ILocator locator = createLocator(null);
		PDDocument doc = PDDocument.createFromCos(COSDocument.createFromBytes(bytes, locator, null));
		String pageMode = ArgTools.getString(args, "pageMode", null); //$NON-NLS-1$
		// Only a known page mode id is written; an unknown one is ignored and the catalog stays as
		// PDFBox saved it.
		if (pageMode != null && EnumPageMode.META.getItem(pageMode) != null) {
			doc.getCatalog().setPageMode(pageMode);
		}
		return new PDFDocument(this, locator, doc);
	}

	@Override
	protected String getBaseName(Object impl) {
		return "document"; //$NON-NLS-1$
	}

	@Override
	protected String getBaseType(Object impl) {
		return "pdf"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultExtension() {
		return "pdf"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultMimeType() {
		return "application/pdf"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return PACKAGE.Messages.getString("PDFDocumentType.label"); //$NON-NLS-1$
	}
}
