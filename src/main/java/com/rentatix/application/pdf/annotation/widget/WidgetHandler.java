/*
 * Handles form-field widget annotations in a viewer by routing activation, popup and rendering to
 * a sub-handler chosen by field kind: push, radio or check button, combo or list choice, text, or
 * signature. Activation first moves the viewer to the annotation's page. It then refuses read-only
 * fields and documents that do not permit form filling, closes any open widget editor, and lets
 * the sub-handler open a new one. Rendering draws the field content through the sub-handler and
 * then, outside print mode, a highlight fill and border whose colors and flags come from the
 * preferences restored in initialize. The static get returns the instance recorded by the most
 * recent constructor call, after asking the handler registry for its handlers.
 */
package com.rentatix.application.pdf.annotation.widget;

import com.rentatix.application.pdf.annotation.kernel.AbstractAnnotationHandler;
import com.rentatix.application.pdf.annotation.kernel.AnnotationEditor;
import com.rentatix.application.pdf.annotation.kernel.AnnotationHandlerRegistry;
import com.rentatix.application.pdf.annotation.kernel.IAnnotationHandlerContext;
import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.application.pdf.common.PDFViewerPage;
import com.rentatix.instrument.selection.FocusSupport;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAFButtonField;
import de.obvara.pdf.pd.PDAFChoiceField;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAnnotationTools;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.pdf.rendering.page.PageRenderingOption;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.string.Converter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.Map;

public class WidgetHandler extends AbstractAnnotationHandler implements
		IPreferencesSyncher, IPreferencesSupport {

	/**
	 * Set by every constructor call, so the last instance built wins; it stays null until one is
	 * built.
	 */
	static private WidgetHandler INSTANCE;

	public static final String ATTR_FILLCOLOR = "fillColor";

	public static final String ATTR_FILLENABLED = "fillEnabled";

	public static final String ATTR_BORDERCOLOR = "borderColor";

	public static final String ATTR_BORDERENABLED = "borderEnabled";

	public static final String ATTR_COMBOBOXSIZE = "comboBoxSize";

	/**
	 * RGBA fill used when the stored preference is missing or has fewer than four values; the
	 * fourth entry, 150 of 255, is the alpha, so the highlight is semi-transparent.
	 */
	public static int[] DEFAULT_FILLCOLOR = new int[] { 255, 255, 128, 150 };

	/**
	 * RGB border used when the stored preference is missing or has fewer than three values.
	 */
	public static int[] DEFAULT_BORDERCOLOR = new int[] { 0, 0, 0 };

	/**
	 * Combo size used when the preferences hold no entry for ATTR_COMBOBOXSIZE.
	 */
	public static final int DEFAULT_COMBO_SIZE = 10;

	/**
	 * Calls realize before returning INSTANCE, which stays null if no WidgetHandler has been
	 * constructed.
	 */
	static public WidgetHandler get() {
		realize();
		return INSTANCE;
	}

	static protected void realize() {
		AnnotationHandlerRegistry.get().getAnnotationHandlers();
	}

	/**
	 * Blue holds only until preferencesRestore replaces it with the stored or default border
	 * color.
	 */
	private Color borderColor = Color.BLUE;

	private boolean borderEnabled = true;

	/**
	 * Null until preferencesRestore sets it; renderAnnotation passes it to the graphics context
	 * whenever fill is enabled.
	 */
	private Color fillColor;

	private int comboBoxSize = DEFAULT_COMBO_SIZE;

	private boolean fillEnabled = true;

	private WidgetSubHandler textHandler = new WidgetTextHandler();

	private WidgetSubHandler choiceListHandler = new WidgetChoiceListHandler();

	private WidgetSubHandler choiceComboHandler = new WidgetChoiceComboHandler();

	private WidgetSubHandler buttonPushHandler = new WidgetButtonPushHandler();

	private WidgetSubHandler buttonCheckHandler = new WidgetButtonCheckHandler();

	private WidgetSubHandler buttonRadioHandler = new WidgetButtonRadioHandler();

	/**
	 * Resolved lazily by getSignatureHandler from WidgetSignatureHandler.get.
	 */
	private WidgetSubHandler signatureHandler = null;

	public WidgetHandler() {
		super();
		INSTANCE = this;
	}

	/**
	 * @return The activated annotation editor or <code>null</code>.
	 */
	protected AnnotationEditor activateAnnotation(IViewer viewer,
			PDAnnotation annotation) {
		// The current page and the annotation's page are compared by COS object identity, so the
		// viewer switches pages only when the widget sits on a different page object.
		PDPage page = (PDPage) ((PDFViewerPage) ((AbstractPDFViewer) viewer)
				.getCurrentPage()).getImpl();
		PDPage apage = PDAnnotationTools.getPage(annotation);
		if ((apage != null) && (apage.cosGetObject() != page.cosGetObject())) {
			((AbstractPDFViewer) viewer).setPage(apage);
		}
		PDWidgetAnnotation widgetAnnotation = (PDWidgetAnnotation) annotation;
		PDAcroFormField field = widgetAnnotation.getAcroFormField();
		// Both refusals return before deactivateAnnotation runs, so an editor already open on
		// another widget stays open when activation is refused.
		if (field.isReadOnly()) {
			return null;
		}
		if (!annotation.getDoc().getAccessPermissions().mayFillForm()) {
			return null;
		}
		// Passing null closes whatever widget editor is open, whichever annotation it edits.
		deactivateAnnotation(viewer, null);
		return dispatchActivateAnnotation(field, widgetAnnotation, viewer);
	}

	/**
	 * Synchronized so two concurrent calls cannot both close the same editor. A null annotation
	 * closes any open editor; otherwise the editor is closed only when it edits that annotation's
	 * COS object.
	 */
	protected synchronized void deactivateAnnotation(IViewer viewer,
			PDAnnotation annotation) {
		AnnotationEditor currentEdit = AnnotationEditor.get(viewer,
				WidgetEditor.class);
		if (currentEdit == null) {
			return;
		}
		// if a specific annotation (handler) is addressed, close the
		// associated editor ONLY.
		if (annotation != null) {
			PDAnnotation editedAnnotation = currentEdit.getAnnotation();
			// An editor that reports no annotation is closed even when a specific annotation was
			// named.
			if (editedAnnotation != null) {
				if (!annotation.cosGetObject().equals(
						editedAnnotation.cosGetObject())) {
					return;
				}
			}
		}
		currentEdit.close();
	}

	/**
	 * Returns null when a button field is none of the three button kinds, when a signature field
	 * has no signature handler, or when the field is of another type.
	 */
	protected WidgetEditor dispatchActivateAnnotation(PDAcroFormField field,
			PDWidgetAnnotation annotation, IViewer viewer) {
		WidgetEditor editor = null;
		if (field.isTypeBtn()) {
			PDAFButtonField buttonField = (PDAFButtonField) field;
			if (buttonField.isPushbutton()) {
				editor = buttonPushHandler.handleActivation(viewer, annotation,
						buttonField);
			} else if (buttonField.isRadio()) {
				editor = buttonRadioHandler.handleActivation(viewer,
						annotation, buttonField);
			} else if (buttonField.isCheckbox()) {
				editor = buttonCheckHandler.handleActivation(viewer,
						annotation, buttonField);
			}
		} else if (field.isTypeCh()) {
			PDAFChoiceField choiceField = (PDAFChoiceField) field;
			if (choiceField.isCombo()) {
				editor = choiceComboHandler.handleActivation(viewer,
						annotation, choiceField);
			} else {
				editor = choiceListHandler.handleActivation(viewer, annotation,
						choiceField);
			}
		} else if (field.isTypeTx()) {
			editor = textHandler.handleActivation(viewer, annotation, field);
		} else if (field.isTypeSig()) {
			// Null until some WidgetSignatureHandler has been registered through
			// WidgetSignatureHandler.set.
			if (getSignatureHandler() != null) {
				editor = getSignatureHandler().handleActivation(viewer,
						annotation, field);
			}
		}

		return editor;
	}

	public COSName getAnnotationType() {
		return PDWidgetAnnotation.CN_Subtype_Widget;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public WidgetSubHandler getButtonCheckHandler() {
		return buttonCheckHandler;
	}

	public WidgetSubHandler getButtonPushHandler() {
		return buttonPushHandler;
	}

	public WidgetSubHandler getButtonRadioHandler() {
		return buttonRadioHandler;
	}

	public WidgetSubHandler getChoiceComboHandler() {
		return choiceComboHandler;
	}

	public WidgetSubHandler getChoiceListHandler() {
		return choiceListHandler;
	}

	public int getComboBoxSize() {
		return comboBoxSize;
	}

	protected Color getFillColor() {
		return fillColor;
	}

	@Override
	protected String getPreferencesName() {
		// Keeps widget settings in a "/widget" node below the base handler's preference name.
		return super.getPreferencesName() + "/widget";
	}

	public WidgetSubHandler getSignatureHandler() {
		// While no signature handler is registered this asks again on every call, so one
		// registered later is still picked up.
		if (signatureHandler == null) {
			signatureHandler = WidgetSignatureHandler.get();
		}
		return signatureHandler;
	}

	public WidgetSubHandler getTextHandler() {
		return textHandler;
	}

	/**
	 * Uses the logical root field's alternate name, so every widget of the same field shows the
	 * same tooltip.
	 */
	protected String getTooltipText(PDAnnotation annotation) {
		PDWidgetAnnotation widgetAnnotation = (PDWidgetAnnotation) annotation;
		return widgetAnnotation.getAcroFormField().getLogicalRoot()
				.getAlternateFieldName();
	}

	/**
	 * Actions fire on the logical root field rather than on the individual widget.
	 */
	protected Object getTriggerEventTarget(PDAnnotation annotation) {
		PDWidgetAnnotation widgetAnnotation = (PDWidgetAnnotation) annotation;
		return widgetAnnotation.getAcroFormField().getLogicalRoot();
	}

	/**
	 * Only forwards the press to a widget editor that is already open; it never creates one.
	 */
	protected void handleActivation(EdgetEvent event, PDAnnotation annotation) {
		IViewer viewer = (IViewer) event.editor.getModel();
		AnnotationEditor editor = AnnotationEditor.get(viewer,
				WidgetEditor.class);
		if (editor == null)
			return;

		if (editor != null && editor.isOpen()) {
			editor.mousePressed(event);
		}
	}

	/**
	 * Uses the same field-kind routing as dispatchActivateAnnotation, but nothing is checked for
	 * read-only or permissions.
	 */
	protected void handlePopup(EdgetEvent event, PDAnnotation annotation) {
		PDWidgetAnnotation widgetAnnotation = (PDWidgetAnnotation) annotation;
		PDAcroFormField field = widgetAnnotation.getAcroFormField();
		if (field.isTypeBtn()) {
			PDAFButtonField buttonField = (PDAFButtonField) field;
			if (buttonField.isPushbutton()) {
				buttonPushHandler.handlePopup(event, annotation);
			} else if (buttonField.isRadio()) {
				buttonRadioHandler.handlePopup(event, annotation);
			} else if (buttonField.isCheckbox()) {
				buttonCheckHandler.handlePopup(event, annotation);
			}
		} else if (field.isTypeCh()) {
			PDAFChoiceField choiceField = (PDAFChoiceField) field;
			if (choiceField.isCombo()) {
				choiceComboHandler.handlePopup(event, annotation);
			} else {
				choiceListHandler.handlePopup(event, annotation);
			}
		} else if (field.isTypeTx()) {
			textHandler.handlePopup(event, annotation);
		} else if (field.isTypeSig()) {
			if (getSignatureHandler() != null) {
				getSignatureHandler().handlePopup(event, annotation);
			}
		}
	}

	@Override
	public void initialize(IAnnotationHandlerContext context) {
		super.initialize(context);
		// Runs after the base initialization so the context is set before preferences are
		// restored.
		preferencesRestore();
	}

	public boolean isBorderEnabled() {
		return borderEnabled;
	}

	public boolean isFillEnabled() {
		return fillEnabled;
	}

	@Override
	public void mousePressed(EdgetEvent event, PDAnnotation annotation) {
		// Focus is set after the base handling so that event.isConsumed reflects what the base did
		// with the press.
		super.mousePressed(event, annotation);
		IViewer viewer = (IViewer) event.editor.getModel();
		FocusSupport focusSupport = FocusSupport.get(viewer);
		focusSupport.setFocus(annotation, event.isConsumed());
	}

	/**
	 * A value with too few numbers falls back to the default as a whole; for example, a fill
	 * stored with only three numbers uses 255, 255, 128, 150. The boolean flags are read without
	 * an explicit default, and the combo size falls back to 10.
	 */
	protected void preferencesRestore(IPreferences preferences) {
		int[] fillColorRgb = Converter.asIntArray(preferences
				.get(ATTR_FILLCOLOR));
		if ((fillColorRgb == null) || (fillColorRgb.length < 4)) {
			fillColorRgb = DEFAULT_FILLCOLOR;
		}
		// java.awt.Color throws IllegalArgumentException for a component outside 0 to 255, so
		// stored values must stay in that range.
		setFillColor(new Color(fillColorRgb[0], fillColorRgb[1],
				fillColorRgb[2], fillColorRgb[3]));
		setFillEnabled(preferences.getBoolean(ATTR_FILLENABLED));
		int[] borderColorRgb = Converter.asIntArray(preferences
				.get(ATTR_BORDERCOLOR));
		if ((borderColorRgb == null) || (borderColorRgb.length < 3)) {
			borderColorRgb = DEFAULT_BORDERCOLOR;
		}
		setBorderColor(new Color(borderColorRgb[0], borderColorRgb[1],
				borderColorRgb[2]));
		setBorderEnabled(preferences.getBoolean(ATTR_BORDERENABLED));
		setComboBoxSize(preferences.getInt(ATTR_COMBOBOXSIZE, DEFAULT_COMBO_SIZE));
	}

	/**
	 * Render the annotation.
	 * 
	 * @param annotation
	 *            An annotation.
	 * @param renderMap
	 *            The render context.
	 * @param gc
	 *            The graphics context.
	 */
	public void renderAnnotation(PDAnnotation annotation, Map renderMap,
			IGraphicsContext gc) {
		PDWidgetAnnotation widgetAnnotation = (PDWidgetAnnotation) annotation;
		PDAcroFormField field = widgetAnnotation.getAcroFormField();
		if (field == null) {
			return;
		}

		// Starts true; push buttons and signed signature fields turn it off, and so do the
		// print-mode, read-only and permission checks below.
		boolean paintOverlay = true;
		if (field.isTypeBtn()) {
			PDAFButtonField buttonField = (PDAFButtonField) field;
			if (buttonField.isPushbutton()) {
				buttonPushHandler.renderAnnotation(annotation, renderMap, gc);
				paintOverlay = false;
			} else if (buttonField.isRadio()) {
				buttonRadioHandler.renderAnnotation(annotation, renderMap, gc);
			} else if (buttonField.isCheckbox()) {
				buttonCheckHandler.renderAnnotation(annotation, renderMap, gc);
			}
		} else if (field.isTypeCh()) {
			PDAFChoiceField choiceField = (PDAFChoiceField) field;
			if (choiceField.isCombo()) {
				choiceComboHandler.renderAnnotation(annotation, renderMap, gc);
			} else {
				choiceListHandler.renderAnnotation(annotation, renderMap, gc);
			}
		} else if (field.isTypeTx()) {
			textHandler.renderAnnotation(annotation, renderMap, gc);
		} else if (field.isTypeSig()) {
			if (getSignatureHandler() != null) {
				getSignatureHandler().renderAnnotation(annotation, renderMap,
						gc);
			}
			// A signed signature field keeps its appearance and gets no highlight over it.
			if (((PDAFSignatureField) field).isSigned()) {
				paintOverlay = false;
			}
		}

		// paint overlay?
		paintOverlay = paintOverlay
				&& !PageRenderingOption.isPrintMode(renderMap);
		// An annotation without a field has already returned before the dispatch above.
		paintOverlay = paintOverlay && (field != null)
				&& (!field.isReadOnly());
		// The highlight appears only where the user could actually fill the form.
		paintOverlay = paintOverlay
				&& (annotation.getDoc().getAccessPermissions().mayFillForm());
		// Nothing is drawn when both fill and border are disabled, even for an editable field.
		if (paintOverlay && (isFillEnabled() || isBorderEnabled())) {
			// Normalizing makes the rectangle valid when the stored corners are in reverse order.
			Rectangle2D bbox = annotation.getRectangle().toNormalizedRectangle();
			if (isFillEnabled()) {
				gc.setBackgroundColor(getFillColor());
				gc.fill(bbox);
			}
			if (isBorderEnabled()) {
				gc.setForegroundColor(getBorderColor());
				// The border is drawn with a one-unit stroke in the user space of the graphics
				// context.
				gc.setStroke(new BasicStroke(1));
				gc.draw(bbox);
			}
		}
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	public void setBorderEnabled(boolean borderEnabled) {
		this.borderEnabled = borderEnabled;
	}

	public void setButtonCheckHandler(WidgetSubHandler buttonCheckHandler) {
		this.buttonCheckHandler = buttonCheckHandler;
	}

	public void setButtonPushHandler(WidgetSubHandler buttonPushHandler) {
		this.buttonPushHandler = buttonPushHandler;
	}

	public void setButtonRadioHandler(WidgetSubHandler buttonRadioHandler) {
		this.buttonRadioHandler = buttonRadioHandler;
	}

	public void setChoiceComboHandler(WidgetSubHandler choiceComboHandler) {
		this.choiceComboHandler = choiceComboHandler;
	}

	public void setChoiceListHandler(WidgetSubHandler choiceListHandler) {
		this.choiceListHandler = choiceListHandler;
	}

	protected void setComboBoxSize(int comboBoxSize) {
		this.comboBoxSize = comboBoxSize;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	public void setFillEnabled(boolean fillEnabled) {
		this.fillEnabled = fillEnabled;
	}

	/**
	 * Focus gained activates the widget and may switch the viewer's page. Focus lost closes the
	 * editor only if it edits this annotation.
	 */
	public void setFocus(IViewer viewer, PDAnnotation annotation, boolean focus) {
		if (focus) {
			activateAnnotation(viewer, annotation);
		} else {
			deactivateAnnotation(viewer, annotation);
		}
	}

	public void setSignatureHandler(WidgetSubHandler signatureHandler) {
		this.signatureHandler = signatureHandler;
	}

	public void setTextHandler(WidgetSubHandler textHandler) {
		this.textHandler = textHandler;
	}

}
