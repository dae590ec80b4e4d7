/*
 * Handles PDF link annotations. For rendering, it draws a one-unit border around each link's
 * normalized rectangle, but only when borders are enabled and not in print mode. On mouse release,
 * it hands the link's destination to the action processor as a go-to action. The border colour and
 * the enabled flag are restored from preferences during initialize, under the parent's preferences
 * name plus "/link". The constructor records the newest instance in a static field, and get() asks
 * the handler registry for its handlers before returning that field.
 */
package com.rentatix.application.pdf.annotation.common;

import com.rentatix.application.pdf.annotation.kernel.AbstractAnnotationHandler;
import com.rentatix.application.pdf.annotation.kernel.AnnotationHandlerRegistry;
import com.rentatix.application.pdf.annotation.kernel.IAnnotationHandlerContext;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.app.action.ActionProcessor;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDActionGoTo;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDestination;
import de.obvara.pdf.pd.PDLinkAnnotation;
import de.obvara.pdf.rendering.page.PageRenderingOption;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.string.Converter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.Map;

public class LinkAnnotationHandler extends AbstractAnnotationHandler implements IPreferencesSyncher, IPreferencesSupport {

	/**
	 * Set by the constructor, so it holds the most recently constructed handler; it stays null
	 * until one exists.
	 */
	private static LinkAnnotationHandler INSTANCE;

	/**
	 * Try to enforce a realize of this object.
	 * 
	 * @return A the instance or {@code null}.
	 */
	public static LinkAnnotationHandler get() {
		realize();
		return INSTANCE;
	}

	/**
	 * Realize the unique instance.
	 */
	protected static void realize() {
		// force to pull into the singleton list
		AnnotationHandlerRegistry.get().getAnnotationHandlers();
	}

	public static final String ATTR_BORDERCOLOR = "borderColor";

	public static final String ATTR_BORDERENABLED = "borderEnabled";

	/**
	 * Fallback RGB used when the stored colour is missing or has fewer than three components.
	 */
	private static int[] DEFAULT_BORDERCOLOR = { 255, 0, 0 };

	private boolean borderEnabled = true;

	/**
	 * Initial value only; preferencesRestore replaces it with the stored colour or with
	 * DEFAULT_BORDERCOLOR.
	 */
	private Color borderColor = Color.BLUE;

	public LinkAnnotationHandler() {
		super();
		INSTANCE = this;

	}

	public COSName getAnnotationType() {
		return PDLinkAnnotation.CN_Subtype_Link;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	@Override
	protected String getPreferencesName() {
		return super.getPreferencesName() + "/link";
	}

	@Override
	public void initialize(IAnnotationHandlerContext context) {
		super.initialize(context);

		// Runs after super.initialize, so the border settings come from the preferences as soon as
		// the handler is initialized.
		preferencesRestore();

	}

	public boolean isBorderEnabled() {
		return borderEnabled;
	}

	@Override
	public void mouseReleased(EdgetEvent event, PDAnnotation annotation) {
		super.mouseReleased(event, annotation);
		PDLinkAnnotation link = (PDLinkAnnotation) annotation;
		// The trigger event carries the link's document; its second argument is left null.
		TriggerEvent triggerEvent = new TriggerEvent(link.getDoc(), null);
		PDDestination dest = link.getDestination();
		// A link without a destination does nothing on release; otherwise the destination's COS
		// object is processed as a GoTo action.
		if (dest != null) {
			ActionProcessor.get().process(triggerEvent,
					PDActionGoTo.CN_ActionType_GoTo, dest.cosGetObject());
		}

	}

	protected void preferencesRestore(IPreferences preferences) {
		int[] rgb = Converter.asIntArray(preferences.get(ATTR_BORDERCOLOR));
		// A missing value, or one with only two components, falls back to {255,0,0}; components
		// after the third are ignored.
		if (rgb == null || rgb.length < 3) {
			rgb = DEFAULT_BORDERCOLOR;
		}
		setBorderColor(new Color(rgb[0], rgb[1], rgb[2]));
		// The flag comes straight from getBoolean, so its value for a missing key depends on the
		// preferences store.
		setBorderEnabled(preferences.getBoolean(ATTR_BORDERENABLED));

	}

	@SuppressWarnings("rawtypes")
	public void renderAnnotation(PDAnnotation annotation, Map context,
			IGraphicsContext igc) {
		// Returning early here skips drawing entirely, so no border appears when borders are
		// disabled.
		if (!isBorderEnabled()) {
			return;
		}
		// Borders are for screen only; print rendering skips them.
		if (PageRenderingOption.isPrintMode(context)) {
			return;
		}
		// The normalized rectangle is drawn as an outline with a 1-unit stroke in the current
		// border colour.
		Rectangle2D rect2D = annotation.getRectangle().toNormalizedRectangle();
		igc.setForegroundColor(getBorderColor());
		igc.setStroke(new BasicStroke(1));
		igc.draw(rect2D);
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	public void setBorderEnabled(boolean borderEnabled) {
		this.borderEnabled = borderEnabled;
	}
}
