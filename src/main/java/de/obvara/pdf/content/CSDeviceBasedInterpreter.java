/*
 * Runs a content stream through a PDFBox stream engine whose registered operators keep the
 * graphics and text state, while the engine's processOperator first reports BI, Do, sh, gs, Tr, cs
 * and CS to the CSVirtualDevice and decides whether PDFBox handles the operator too. Glyphs the
 * engine shows are turned into page-space boxes and passed to the device. A CSException from the
 * device is kept in stopped, wrapped in StopException to unwind PDFBox, and rethrown by process
 * once the device is closed. Resource lookups use the resources of the stream being run, falling
 * back to those given to process.
 */
package de.obvara.pdf.content;

import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDExtGState;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.pd.PDPostScript;
import de.obvara.pdf.pd.PDResources;
import de.obvara.pdf.pd.PDShading;

import org.apache.pdfbox.contentstream.PDContentStream;
import org.apache.pdfbox.contentstream.PDFStreamEngine;
import org.apache.pdfbox.contentstream.operator.DrawObject;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColor;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColorN;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColorSpace;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingDeviceCMYKColor;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingDeviceGrayColor;
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingDeviceRGBColor;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingColor;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingColorN;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingColorSpace;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingDeviceCMYKColor;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingDeviceGrayColor;
import org.apache.pdfbox.contentstream.operator.color.SetStrokingDeviceRGBColor;
import org.apache.pdfbox.contentstream.operator.state.Concatenate;
import org.apache.pdfbox.contentstream.operator.state.Restore;
import org.apache.pdfbox.contentstream.operator.state.Save;
import org.apache.pdfbox.contentstream.operator.state.SetGraphicsStateParameters;
import org.apache.pdfbox.contentstream.operator.state.SetMatrix;
import org.apache.pdfbox.contentstream.operator.text.BeginText;
import org.apache.pdfbox.contentstream.operator.text.EndText;
import org.apache.pdfbox.contentstream.operator.text.MoveText;
import org.apache.pdfbox.contentstream.operator.text.MoveTextSetLeading;
import org.apache.pdfbox.contentstream.operator.text.NextLine;
import org.apache.pdfbox.contentstream.operator.text.SetCharSpacing;
import org.apache.pdfbox.contentstream.operator.text.SetFontAndSize;
import org.apache.pdfbox.contentstream.operator.text.SetTextHorizontalScaling;
import org.apache.pdfbox.contentstream.operator.text.SetTextLeading;
import org.apache.pdfbox.contentstream.operator.text.SetTextRenderingMode;
import org.apache.pdfbox.contentstream.operator.text.SetTextRise;
import org.apache.pdfbox.contentstream.operator.text.SetWordSpacing;
import org.apache.pdfbox.contentstream.operator.text.ShowText;
import org.apache.pdfbox.contentstream.operator.text.ShowTextAdjusted;
import org.apache.pdfbox.contentstream.operator.text.ShowTextLine;
import org.apache.pdfbox.contentstream.operator.text.ShowTextLineAndSpace;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDType3Font;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.Vector;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Interprets a content stream with PDFBox's stream engine and tells a {@link CSVirtualDevice}
 * about images, PostScript and form XObjects, shadings, graphics states, color spaces, text
 * rendering modes and the glyphs shown (with their boxes in page space). Form XObjects are
 * interpreted with their own resources.
 */
public class CSDeviceBasedInterpreter implements ICSInterpreter {

	/**
	 * Subtype value that doXObject compares against to recognise a PostScript XObject.
	 */
	private static final COSName CN_PS = COSName.getPDFName("PS"); //$NON-NLS-1$

	/**
	 * Stops the PDFBox engine when the device throws.
	 */
	private static class StopException extends IOException {

		private static final long serialVersionUID = 1L;

		/**
		 * Being an IOException, it travels through PDFBox's processing; operatorException passes
		 * it on unchanged so it reaches process.
		 */
		StopException(CSException cause) {
			super(cause);
		}
	}

	/**
	 * Inner class, so it reads and writes the interpreter's device, stopped and engine-related
	 * fields directly.
	 */
	private class Engine extends PDFStreamEngine {

		/**
		 * PDFBox runs only the operators registered here; any others get no state handling from
		 * the engine.
		 */
		Engine() {
			addOperator(new Save());
			addOperator(new Restore());
			addOperator(new Concatenate());
			addOperator(new SetGraphicsStateParameters());
			addOperator(new SetStrokingColorSpace());
			addOperator(new SetNonStrokingColorSpace());
			addOperator(new SetStrokingColor());
			addOperator(new SetNonStrokingColor());
			addOperator(new SetStrokingColorN());
			addOperator(new SetNonStrokingColorN());
			addOperator(new SetStrokingDeviceGrayColor());
			addOperator(new SetNonStrokingDeviceGrayColor());
			addOperator(new SetStrokingDeviceRGBColor());
			addOperator(new SetNonStrokingDeviceRGBColor());
			addOperator(new SetStrokingDeviceCMYKColor());
			addOperator(new SetNonStrokingDeviceCMYKColor());
			addOperator(new BeginText());
			addOperator(new EndText());
			addOperator(new SetFontAndSize());
			addOperator(new SetCharSpacing());
			addOperator(new SetWordSpacing());
			addOperator(new SetTextHorizontalScaling());
			addOperator(new SetTextLeading());
			addOperator(new SetTextRise());
			addOperator(new SetTextRenderingMode());
			addOperator(new MoveText());
			addOperator(new MoveTextSetLeading());
			addOperator(new NextLine());
			addOperator(new SetMatrix());
			addOperator(new ShowText());
			addOperator(new ShowTextAdjusted());
			addOperator(new ShowTextLine());
			addOperator(new ShowTextLineAndSpace());
			// Reached only for Do operators that processOperator lets through, which is the case
			// only for form XObjects.
			addOperator(new DrawObject());
		}

		/**
		 * Exposes the protected processChildStream so process can run an arbitrary stream against
		 * a blank page.
		 */
		void process(PDContentStream stream, PDPage page) throws IOException {
			processChildStream(stream, page);
		}

		@Override
		protected void processOperator(Operator operator, List<COSBase> operands) throws IOException {
			// After the device has stopped, further operators are skipped, including any the
			// engine reaches before the StopException unwinds it.
			if (stopped != null) {
				return;
			}
			String name = operator.getName();
			try {
				// The inline image is reported and the method returns, so PDFBox's own handling of
				// BI is not run.
				if ("BI".equals(name)) { //$NON-NLS-1$
					device.inlineImage(createInlineImage(operator));
					return;
				}
				// doXObject returns false for images, PostScript, missing or non-stream XObjects,
				// so only forms reach DrawObject and get their content interpreted.
				if ("Do".equals(name) && !operands.isEmpty() && operands.get(0) instanceof COSName) { //$NON-NLS-1$
					if (!doXObject((COSName) operands.get(0))) {
						return;
					}
				} else if ("sh".equals(name) && !operands.isEmpty() && operands.get(0) instanceof COSName) { //$NON-NLS-1$
					COSName shName = (COSName) operands.get(0);
					PDShading shading = currentResources().getShadingResource(wrapName(shName));
					if (shading != null) {
						device.doShading(wrapName(shName), shading);
					}
					return;
				} else if ("gs".equals(name) && !operands.isEmpty() && operands.get(0) instanceof COSName) { //$NON-NLS-1$
					COSName gsName = (COSName) operands.get(0);
					PDExtGState state = currentResources().getExtGStateResource(wrapName(gsName));
					if (state != null) {
						device.setExtendedState(wrapName(gsName), state);
					}
				} else if ("Tr".equals(name) && !operands.isEmpty() && operands.get(0) instanceof COSNumber) { //$NON-NLS-1$
					device.textSetRenderingMode(((COSNumber) operands.get(0)).intValue());
				} else if (("cs".equals(name) || "CS".equals(name)) && !operands.isEmpty() //$NON-NLS-1$ //$NON-NLS-2$
						&& operands.get(0) instanceof COSName) {
					// An unknown name yields null and nothing is reported, but the registered
					// operator still runs.
					PDColorSpace colorSpace = lookupColorSpace((COSName) operands.get(0));
					if (colorSpace != null) {
						if ("cs".equals(name)) { //$NON-NLS-1$
							device.basicSetNonStrokeColorSpace(colorSpace);
						} else {
							device.basicSetStrokeColorSpace(colorSpace);
						}
					}
				}
			} catch (CSException e) {
				// Set before throwing so glyph and processOperator do nothing more, and process
				// rethrows this original exception.
				stopped = e;
				throw new StopException(e);
			}
			super.processOperator(operator, operands);
		}

		@Override
		protected void operatorException(Operator operator, List<COSBase> operands, IOException e)
				throws IOException {
			// Any other exception gets PDFBox's default handling.
			if (e instanceof StopException) {
				throw e;
			}
			super.operatorException(operator, operands, e);
		}

		@Override
		protected void showFontGlyph(Matrix textRenderingMatrix, PDFont font, int code, Vector displacement)
				throws IOException {
			// Both glyph kinds go to glyph; overriding the Type 3 method keeps PDFBox from running
			// the glyph's own content.
			glyph(textRenderingMatrix, font, code, displacement);
		}

		@Override
		protected void showType3Glyph(Matrix textRenderingMatrix, PDType3Font font, int code, Vector displacement)
				throws IOException {
			glyph(textRenderingMatrix, font, code, displacement);
		}

		private void glyph(Matrix textRenderingMatrix, PDFont font, int code, Vector displacement)
				throws IOException {
			if (stopped != null) {
				return;
			}
			// A code without a Unicode mapping is reported as an empty string, never null.
			String unicode = font.toUnicode(code);
			// Defaults in text space units, used when the font has no descriptor or its values are
			// out of range.
			float ascent = 0.9f;
			float descent = -0.2f;
			// glyph space to text space: 1/1000, or the font matrix of a Type 3 font
			float glyphScale = font instanceof PDType3Font ? font.getFontMatrix().getScaleY() : 0.001f;
			PDFontDescriptor descriptor = font.getFontDescriptor();
			// Ascent is taken only when it scales into (0, 2), descent only then and when it
			// scales into (-1, 0); e.g. ascent 718 and descent -207 at scale 0.001 give 0.718 and
			// -0.207.
			if (descriptor != null && descriptor.getAscent() * glyphScale > 0 && descriptor.getAscent() * glyphScale < 2) {
				ascent = descriptor.getAscent() * glyphScale;
				if (descriptor.getDescent() * glyphScale < 0 && descriptor.getDescent() * glyphScale > -1) {
					descent = descriptor.getDescent() * glyphScale;
				}
			}
			// The displacement is the advance in text space; when it is zero, the width in glyph
			// units divided by 1000 is used, e.g. 500 gives 0.5.
			float width = displacement.getX();
			if (width == 0) {
				width = font.getWidth(code) / 1000f;
			}
			// The box from descent to ascent, one advance wide, is mapped by the text rendering
			// matrix and bounded on the axes; at size 12 translated to (100, 700) with the values
			// above it spans x 100 to 106 and y 697.516 to 708.616.
			AffineTransform at = textRenderingMatrix.createAffineTransform();
			Rectangle2D box = at.createTransformedShape(new Rectangle2D.Float(0, descent, width, ascent - descent))
					.getBounds2D();
			try {
				// A device exception here stops the run the same way as in processOperator.
				device.textShowGlyph(unicode == null ? "" : unicode, box); //$NON-NLS-1$
			} catch (CSException e) {
				stopped = e;
				throw new StopException(e);
			}
		}
	}

	private final Map<?, ?> options;

	private final CSVirtualDevice device;

	/**
	 * New for each process call; null before the first, when getCurrentTransform returns the
	 * identity.
	 */
	private Engine engine;

	/**
	 * The resources handed to process, used when the engine has none of its own.
	 */
	private PDResources resources;

	/**
	 * The device's exception in the current run, reset at the start of process.
	 */
	private CSException stopped;

	/**
	 * @param options
	 *            interpretation options (may be null)
	 * @param device
	 *            the device told about the operations
	 */
	public CSDeviceBasedInterpreter(Map<?, ?> options, CSVirtualDevice device) {
		this.options = options;
		this.device = device;
	}

	/**
	 * Builds an image XObject stream from the inline image: abbreviated keys are copied under
	 * their full names, then abbreviated device color spaces are expanded, which must follow the
	 * copy since it reads the copied ColorSpace entry.
	 */
	private PDImage createInlineImage(Operator operator) {
		COSDictionary params = operator.getImageParameters();
		byte[] data = operator.getImageData();
		COSStream stream = new COSStream();
		stream.setItem(COSName.TYPE, COSName.XOBJECT);
		stream.setItem(COSName.SUBTYPE, COSName.IMAGE);
		copy(params, stream, COSName.W, COSName.WIDTH);
		copy(params, stream, COSName.H, COSName.HEIGHT);
		copy(params, stream, COSName.BPC, COSName.BITS_PER_COMPONENT);
		copy(params, stream, COSName.CS, COSName.COLORSPACE);
		copy(params, stream, COSName.F, COSName.FILTER);
		copy(params, stream, COSName.DP, COSName.DECODE_PARMS);
		copy(params, stream, COSName.IM, COSName.IMAGE_MASK);
		copy(params, stream, COSName.D, COSName.DECODE);
		COSBase cs = stream.getDictionaryObject(COSName.COLORSPACE);
		if (cs instanceof COSName) {
			COSName abbreviation = (COSName) cs;
			if ("G".equals(abbreviation.getName())) { //$NON-NLS-1$
				stream.setItem(COSName.COLORSPACE, COSName.DEVICEGRAY);
			} else if ("RGB".equals(abbreviation.getName())) { //$NON-NLS-1$
				stream.setItem(COSName.COLORSPACE, COSName.DEVICERGB);
			} else if ("CMYK".equals(abbreviation.getName())) { //$NON-NLS-1$
				stream.setItem(COSName.COLORSPACE, COSName.DEVICECMYK);
			}
		}
		// Raw output stores the bytes as they are, so the Filter copied from F still describes
		// them.
		try (OutputStream out = stream.createRawOutputStream()) {
			out.write(data == null ? new byte[0] : data);
		} catch (IOException e) {
			// an in-memory stream
		}
		return (PDImage) PDImage.META.createFromCos(COSObject.wrap(stream));
	}

	private static void copy(COSDictionary from, COSDictionary to, COSName shortKey, COSName longKey) {
		// The short key is looked up first, then the long one; when neither is present the target
		// key stays unset.
		COSBase value = from.getDictionaryObject(shortKey, longKey);
		if (value != null) {
			to.setItem(longKey, value);
		}
	}

	/**
	 * The engine's resources belong to the stream being run, so inside a form they are the form's;
	 * they are wrapped into this library's type, falling back to the process resources when absent
	 * or unwrappable.
	 */
	private PDResources currentResources() {
		org.apache.pdfbox.pdmodel.PDResources current = engine.getResources();
		if (current == null) {
			return resources;
		}
		PDResources result = (PDResources) PDResources.META.createFromCos(COSObject.wrap(current.getCOSObject()));
		return result == null ? resources : result;
	}

	/**
	 * Tells the device about an XObject; false when the operator is done with (not a form).
	 */
	private boolean doXObject(COSName name) throws CSException {
		PDResources current = currentResources();
		// Without resources the Do is dropped and PDFBox does not run it.
		if (current == null) {
			return false;
		}
		de.obvara.pdf.cos.COSName wrappedName = wrapName(name);
		COSObject xobject = current.cosGetResource(PDResources.CN_RT_XObject, wrappedName);
		if (xobject == null || xobject.asStream() == null) {
			return false;
		}
		// The subtype is read from the PDFBox stream beneath the wrapper.
		COSBase subtype = ((COSStream) xobject.asStream().cosGetBase()).getDictionaryObject(COSName.SUBTYPE);
		if (COSName.IMAGE.equals(subtype)) {
			device.doImage(wrappedName, (PDImage) PDImage.META.createFromCos(xobject));
			return false;
		}
		if (CN_PS.equals(subtype)) {
			device.doPostScript(wrappedName, (PDPostScript) PDPostScript.META.createFromCos(xobject));
			return false;
		}
		if (COSName.FORM.equals(subtype)) {
			// The device hears of the form before DrawObject interprets its content, matching the
			// device's contract.
			device.doForm(wrappedName, (PDForm) PDForm.META.createFromCos(xobject));
			return true;
		}
		return false;
	}

	@Override
	public AffineTransform getCurrentTransform() {
		if (engine == null) {
			return new AffineTransform();
		}
		// The current transformation matrix of the engine's graphics state at the time of the
		// call.
		return engine.getGraphicsState().getCurrentTransformationMatrix().createAffineTransform();
	}

	@Override
	public CSVirtualDevice getDevice() {
		return device;
	}

	/**
	 * The options handed to the constructor (may be null).
	 */
	public Map<?, ?> getOptions() {
		return options;
	}

	@Override
	public PDResources getResources() {
		return resources;
	}

	private PDColorSpace lookupColorSpace(COSName name) {
		String n = name.getName();
		// Device color spaces and Pattern are built from the name itself; other names are looked
		// up in the current ColorSpace resources.
		if (n.startsWith("Device") || "Pattern".equals(n)) { //$NON-NLS-1$ //$NON-NLS-2$
			return (PDColorSpace) PDColorSpace.META.createFromCos(COSObject.wrap(name));
		}
		PDResources current = currentResources();
		return current == null ? null : current.getColorSpaceResource(wrapName(name));
	}

	@Override
	public void process(CSContent content, PDResources resources) throws CSException {
		// Set before the engine runs so currentResources can fall back to it during the run.
		this.resources = resources;
		this.stopped = null;
		// Null resources become an empty PDFBox resource set so the engine always has one to work
		// with.
		final org.apache.pdfbox.pdmodel.PDResources boxResources = resources == null
				? new org.apache.pdfbox.pdmodel.PDResources()
				: new org.apache.pdfbox.pdmodel.PDResources(resources.cosGetDict().cosGetDict());
		final byte[] bytes = content == null ? new byte[0] : content.getBytes();
		// Wraps the bytes as a stream with an identity matrix, so the content's user space starts
		// as page space.
		PDContentStream stream = new PDContentStream() {
			@Override
			public PDRectangle getBBox() {
				return PDRectangle.LETTER;
			}

			@Override
			public InputStream getContents() {
				return new ByteArrayInputStream(bytes);
			}

			@Override
			public Matrix getMatrix() {
				return new Matrix();
			}

			@Override
			public org.apache.pdfbox.pdmodel.PDResources getResources() {
				return boxResources;
			}
		};
		// A fresh engine each run, so no graphics state carries over from an earlier call.
		engine = new Engine();
		// Opened before the run and closed in finally, so the device is closed even when
		// interpretation fails.
		device.open(this);
		try {
			engine.process(stream, new PDPage());
		} catch (StopException e) {
			// the device stopped the interpretation
		} catch (IOException | RuntimeException e) {
			// PDFBox and runtime failures other than a device stop reach the caller as
			// CSException.
			throw new CSException(e);
		} finally {
			device.close();
		}
		// Thrown only after close, so the caller gets the device's own exception.
		if (stopped != null) {
			throw stopped;
		}
	}

	/**
	 * Turns a PDFBox name into this library's name type for resource lookups and device calls.
	 */
	private static de.obvara.pdf.cos.COSName wrapName(COSName name) {
		return (de.obvara.pdf.cos.COSName) COSObject.wrap(name);
	}
}
