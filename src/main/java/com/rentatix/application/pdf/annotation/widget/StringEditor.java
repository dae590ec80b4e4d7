/*
 * Base for widget editors that show a field's string value in a native SWT control on the viewer
 * canvas. updateRectangle sizes the control to the field's rectangle widened by the platform text
 * outsets. It then chooses a font from the field's default-appearance family and style at a
 * viewer-scaled size, shrunk if the text would be taller than the rectangle. handleCommit passes
 * the subclass's getStringValue to the keystroke action and the form handler, then reports the
 * change.
 */
package com.rentatix.application.pdf.annotation.widget;

import de.obvara.pdf.app.acroform.FormHandlerFactory;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontStyle;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.context.DisplayProvider;
import de.obvara.tools.swt.SWTTools;
import de.obvara.viewer.model.ITransformationSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public abstract class StringEditor extends ControlBasedWidgetEditor {

	private Font font;

	public StringEditor(IViewer viewer, WidgetSubHandler subhandler,
			PDWidgetAnnotation widgetAnnotation, PDAcroFormField acroFormField) {
		super(viewer, subhandler, widgetAnnotation, acroFormField);
	}

	protected void basicUpdateRect() {
		Rectangle r = getComponentRect();
		// The control grows by twice the outsets and shifts up-left by each outset less one pixel:
		// a rectangle of (10,20,100,18) with outsets (3,2) gives bounds (8,19,106,22).
		Point outsets = SWTTools.getTextOutsets();

		// adjust for additional outsets
		getMyComponent().setBounds(r.x - outsets.x + 1, r.y - outsets.y + 1,
				r.width + 2 * outsets.x, r.height + 2 * outsets.y);
	}

	/**
	 * Determine the fontSize that is used for the control
	 * 
	 * @return The font size
	 */
	protected int calculateFontSize() {
		int fontSize;
		float fontSizeFactor = getField().getDefaultAppearanceFontSize();
		// Zero means no explicit size: with scale 1, height 30 and inset 2, the result is min(12,
		// 26*0.6=15.6), which is 12.
		if (fontSizeFactor == 0.0) {

			// Limit the font size to 60% of the widget size
			fontSize = (int) Math.min(12.0
					* ((ITransformationSupport) getViewer()).getScale(),
					(getComponentRect().height - 2 * SWTTools.getTextInsets().y)
							* 0.6f);
		} else {
			fontSize = (int) (fontSizeFactor * ((ITransformationSupport) getViewer()).getScale());
		}
		// Explicit and automatic sizes alike are raised to at least 8.
		if (fontSize < 8) {
			fontSize = 8;
		}
		return fontSize;
	}

	abstract protected String getStringValue();

	protected void handleCommit(int type) {
		// The old value is read before anything is written, so changed receives the before and
		// after strings.
		String oldValue = getWidget().getAcroFormField().getValueString();
		String value = getStringValue();
		super.handleCommit(type);
		getWidgetHandler().triggerKeystroke(getViewer(), getWidget(), "", true,
				type, false, -1, -1, false, value);
		setSynchPoint();
		FormHandlerFactory.get().createFormHandler(getAnnotation().getDoc(),
				null).setFieldValue(getWidget(), value);
		changed(oldValue, getWidget().getAcroFormField().getValueString());
	}

	protected void handleDispose(DisposeEvent event) {
		super.handleDispose(event);
		// The font is created by this editor in updateFontSize.
		font.dispose();
	}

	protected void updateFontSize() {
		int fontSize = calculateFontSize();
		updateFontSize(fontSize);

		// check for oversized font
		Point p = getMyComponent().computeSize(-1, -1);
		// computeSize(-1, -1) is SWT.DEFAULT, the control's preferred size with the new font;
		// removing the insets approximates the text height.
		int componentHeight = getComponentRect().height;
		int fontHeight = p.y - 2 * SWTTools.getTextInsets().y;
		if (fontHeight > componentHeight) {
			// The size is scaled down in proportion: size 20, text height 30 and a rectangle 18
			// high give 12; a result of 8 or less keeps the first font.
			int newFontSize = (fontSize * componentHeight) / fontHeight;
			if (newFontSize > 8) {
				updateFontSize(newFontSize);
			}
		}
	}

	protected void updateFontSize(int fontSize) {
		if (font != null) {
			font.dispose();
		}

		String fontName = "SansSerif";
		int fontType = SWT.NORMAL;
		// The default-appearance font replaces the SansSerif default, and any style other than the
		// three listed stays NORMAL.
		PDFont pdFont = getField().getDefaultAppearanceFont();
		fontName = pdFont.getLookupFontFamilyName();

		PDFontStyle style = pdFont.getLookupFontStyle();
		if (style == PDFontStyle.BOLD) {
			fontType = SWT.BOLD;
		} else if (style == PDFontStyle.BOLD_ITALIC) {
			fontType = SWT.BOLD | SWT.ITALIC;
		} else if (style == PDFontStyle.ITALIC) {
			fontType = SWT.ITALIC;
		}

		Display display = DisplayProvider.get().getDisplay();

		font = new Font(display, fontName, fontSize, fontType);
		getMyComponent().setFont(font);
	}

	protected void updateRectangle() {
		// Nothing happens before the control exists or after it is disposed; the bounds are set
		// first, then the font.
		if ((getMyComponent() == null) || getMyComponent().isDisposed()) {
			return;
		}
		basicUpdateRect();
		updateFontSize();
	}
}
