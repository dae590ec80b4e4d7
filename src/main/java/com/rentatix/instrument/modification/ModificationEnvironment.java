/*
 * Keeps a shape style (border color, border width, fill color) for each application window and
 * applies it to selected document elements through border and fill features looked up per element.
 * A single template style, restored lazily from a preferences node, seeds each window's style by
 * copying it on first access. The setters change the window's style, then push it into the
 * viewer's current selection after a document synchpoint, redraw the component and send an
 * attribute-changed event. selectionChanged goes the other way and reads the selection's common
 * values into the window's style. install registers access to the style registry, and uninstall
 * writes the template and the registry back to the preferences.
 */
package com.rentatix.instrument.modification;

import com.rentatix.application.contribution.FeatureContributionTools;
import com.rentatix.application.pdf.undo.DocumentSession;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.ISelectionSupport;
import com.rentatix.claptz.common.ui.SelectionTools;

import de.obvara.app.activity.common.IComponent;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.platform.cwt.color.awt.AwtColorTools;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.serialize.xml.XMLSerializationTools;
import de.obvara.tools.string.Converter;
import de.obvara.tools.swt.ShapeStyle;
import de.obvara.tools.yalf.api.ILogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

public class ModificationEnvironment implements IPreferencesSupport,
		IPreferencesSyncher, INotificationSupport {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Assigned by every constructor call, so get() returns the most recently constructed instance,
	 * or null if none has been constructed yet.
	 */
	private static ModificationEnvironment ACTIVE;

	public static ModificationEnvironment get() {
		return ACTIVE;
	}

	private static final String PREF_BORDERCOLOR = "borderColor";

	private static final String PREF_BORDERWIDTH = "borderWidth";

	private static final String PREF_FILLCOLOR = "fillColor";

	private static final String PREF_STYLES = "styles";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * This attribute references the {@link ShapeStyle} stored in the
	 * application window.
	 */
	public static final Object ATTR_SHAPE_STYLE = new Object();

	/**
	 * Border defaults seed the "DEFAULT" preferences view in preferencesInit and are the fallback
	 * in preferencesRestore when a stored border color has fewer than three components.
	 */
	private static int[] DEFAULT_BORDERCOLOR = new int[] { 0, 0, 0 };

	private static float DEFAULT_BORDERWIDTH = 1;

	/**
	 * Unlike the border default, the fill default is null; preferencesRestore falls back to it and
	 * passes it unchanged to AwtColorTools.toColor.
	 */
	private static int[] DEFAULT_FILLCOLOR = null;

	/**
	 * The dispatcher uses this environment as its source; listeners added through
	 * addNotificationListener receive every event sent by triggerEvent.
	 */
	private EventDispatcher dispatcher = new EventDispatcher(this);

	/**
	 * Created on first use by getPreferences, never assigned elsewhere.
	 */
	private IPreferences preferences;

	// set once the preferences have been restored, so restoring happens only once
	private boolean restored = false;

	//
	// preferences and backing objects/memory model
	private ShapeStyle shapeStyleTemplate;

	/**
	 * Replaced on every preferencesRestore, first by a new ShapeStyleRegistryImpl and then by the
	 * parsed stored styles when they parse to a non-null registry.
	 */
	private IShapeStyleRegistry shapeStyleRegistry;

	public ModificationEnvironment() {
		ACTIVE = this;
	}

	/**
	 * @see INotificationSupport#addNotificationListener
	 * 
	 * @param type
	 * @param listener
	 */
	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Create the preferences store for this environment.
	 * 
	 * @return The preferences store for this environment.
	 */
	protected IPreferences createPreferences() {
		// The node name comes from the overridable getPreferencesName, so a subclass can redirect
		// the whole store.
		String preferencesName = getPreferencesName();
		IPreferences result = PreferencesFactory.get().getRoot()
				.node(preferencesName);
		// Defaults are written into the restricted "DEFAULT" view of the node, while the
		// unrestricted node is returned and used for every later read and write.
		preferencesInit(result.restrict("DEFAULT"));
		return result;
	}

	/**
	 * Return the RGB color of the border color in the environment.
	 */
	public float[] getBorderColor(IApplicationWindow applicationWindow) {
		// With no window, black is returned rather than null, so callers can always index the
		// three components.
		if (applicationWindow == null) {
			return new float[] { 0f, 0f, 0f };
		}
		ShapeStyle shapeStyle = getShapeStyle(applicationWindow);
		return AwtColorTools.toFloatArray(shapeStyle.getBorderColor());
	}

	/**
	 * Return the border width in the environment.
	 */
	public float getBorderWidth(IApplicationWindow applicationWindow) {
		// With no window, the width is 0 rather than the stored default.
		if (applicationWindow == null) {
			return 0;
		}
		ShapeStyle shapeStyle = getShapeStyle(applicationWindow);
		return shapeStyle.getBorderWidth();
	}

	/**
	 * Return the RGB color of the fill color in the environment.
	 */
	public float[] getFillColor(IApplicationWindow applicationWindow) {
		if (applicationWindow == null) {
			return new float[] { 0f, 0f, 0f };
		}
		ShapeStyle shapeStyle = getShapeStyle(applicationWindow);
		return AwtColorTools.toFloatArray(shapeStyle.getInnerColor());
	}

	public final IPreferences getPreferences() {
		// First access builds the node and seeds its defaults; later calls reuse the same object.
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	/**
	 * Get the preferences name of this environment.
	 * 
	 * @return the preferences name and prefix for the instrument.
	 */
	protected String getPreferencesName() {
		return "com.rentatix.application.pdf.modification";
	}

	/**
	 * Each window holds its own style under ATTR_SHAPE_STYLE. On first access the template is
	 * copied into the window, so later edits in one window change neither the template nor other
	 * windows. Returns null only for a null window or when no template exists.
	 */
	public ShapeStyle getShapeStyle(IApplicationWindow applicationWindow) {
		if (applicationWindow == null) {
			return null;
		}
		ShapeStyle result = (ShapeStyle) applicationWindow.getAttribute(
				ATTR_SHAPE_STYLE);
		// Calling getShapeStyleTemplate here triggers the one-time lazy restore, so a window's
		// first style reflects the stored preferences.
		if (result == null && getShapeStyleTemplate() != null) {
			result = getShapeStyleTemplate().copy();
			applicationWindow.setAttribute(ATTR_SHAPE_STYLE, result);
		}
		return result;
	}

	protected IShapeStyleRegistry getShapeStyleRegistry() {
		// Restores the preferences before the registry is first read; otherwise the field would
		// still be null.
		preferencesRestoreChecked();
		return shapeStyleRegistry;
	}

	protected ShapeStyle getShapeStyleTemplate() {
		preferencesRestoreChecked();
		return shapeStyleTemplate;
	}

	/**
	 * Provide this environment's shape style registry to the
	 * {@link ShapeStyleRegistry}.
	 */
	@PostConstruct
	public void install() {
		// A lambda is registered instead of the current registry, so when it is invoked it calls
		// getShapeStyleRegistry, which runs the lazy restore and returns whichever registry the
		// environment holds at that time.
		ShapeStyleRegistry.set(() -> {
			return getShapeStyleRegistry();
		});
	}

	/**
	 * Utility method to retrieve an {@link IBorderSupport} implementation for
	 * the element.
	 * 
	 * @param element
	 *            The element to get the feature implementation for
	 * @return The feature implementation or {@code null}
	 */
	protected IBorderSupport lookupBorderFeature(Object element,
			IApplicationWindow applicationWindow) {
		// The lookup is keyed by the BORDER feature, the element and the window's subject. A null
		// result means the element has no border support, which the supports checks rely on.
		// applicationWindow must not be null here.
		IBorderSupport borderFeature = (IBorderSupport) FeatureContributionTools
				.lookupFeatureImpl(ModificationFeatures.BORDER, element,
						applicationWindow.getSubject());
		return borderFeature;
	}

	/**
	 * Utility method to retrieve an {@link IFillSupport} implementation for the
	 * element.
	 * 
	 * @param element
	 *            The element to get the feature implementation for
	 * @return The feature implementation or {@code null}
	 */
	protected IFillSupport lookupFillFeature(Object element,
			IApplicationWindow applicationWindow) {
		// Same lookup as lookupBorderFeature but keyed by FILL; a null result marks an element
		// without fill support.
		IFillSupport fillFeature = (IFillSupport) FeatureContributionTools
				.lookupFeatureImpl(ModificationFeatures.FILL, element,
						applicationWindow.getSubject());
		return fillFeature;
	}

	/**
	 * Fill the preferences with default values.
	 * 
	 * @param preferences
	 *            the preferences to fill with values.
	 */
	protected void preferencesInit(IPreferences preferences) {
		// Colors are stored as strings through PreferencesTools, while the width is put as a float
		// value.
		preferences.put(PREF_FILLCOLOR, PreferencesTools
				.toString(DEFAULT_FILLCOLOR));
		preferences.put(PREF_BORDERCOLOR, PreferencesTools
				.toString(DEFAULT_BORDERCOLOR));
		preferences.put(PREF_BORDERWIDTH, DEFAULT_BORDERWIDTH);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.tools.preferences.IPreferencesSyncher#preferencesRestore()
	 */
	public void preferencesRestore() {
		// A fresh template and registry are built before anything is read, so an absent or
		// unparsable styles entry still leaves both fields set.
		shapeStyleTemplate = new ShapeStyle();
		shapeStyleRegistry = new ShapeStyleRegistryImpl();
		// Restore fill color from preferences store
		IPreferences preferences = getPreferences();
		int[] fillRgb = Converter
				.asIntArray(preferences.get(PREF_FILLCOLOR));
		// A stored value that is missing or converts to fewer than three components falls back to
		// the default; for example, a two-element array is replaced by DEFAULT_FILLCOLOR.
		if (fillRgb == null || fillRgb.length < 3) {
			fillRgb = DEFAULT_FILLCOLOR;
		}
		shapeStyleTemplate.setInnerColor(AwtColorTools.toColor(fillRgb));

		// Restore border color from preferences store
		int[] borderRgb = Converter
				.asIntArray(preferences.get(PREF_BORDERCOLOR));
		if (borderRgb == null || borderRgb.length < 3) {
			borderRgb = DEFAULT_BORDERCOLOR;
		}
		shapeStyleTemplate.setBorderColor(AwtColorTools.toColor(borderRgb));

		// Unlike the colors, the width gets no fallback check here.
		float linewidth = preferences.getFloat(PREF_BORDERWIDTH);
		shapeStyleTemplate.setBorderWidth(linewidth);

		// The registry is kept as a large string under "styles"; when that entry is absent, the
		// registry built above stays.
		String styleSrc = PreferencesTools.getLarge(preferences, PREF_STYLES, null);
		if (styleSrc != null) {
			ShapeStyleParser parser = new ShapeStyleParser();
			try {
				IShapeStyleRegistry result = (IShapeStyleRegistry) parser
						.parse(new ByteArrayInputStream(styleSrc.getBytes()));
				// A null parse result keeps the registry built above instead of clearing it.
				if (result != null) {
					shapeStyleRegistry = result;
				}
			} catch (IOException e) {
				// Read failures are only logged, and the registry built above stays in use.
				Log.warn(e.getMessage(), e);
			}
		}
	}

	/**
	 * Restore the preferences while assuring that it will only happen once.
	 */
	protected void preferencesRestoreChecked() {
		if (restored) {
			return;
		}
		// The flag is set before the restore runs, so the restore is not attempted again even if
		// it throws.
		restored = true;
		preferencesRestore();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.tools.preferences.IPreferencesSyncher#preferencesStore()
	 */
	public void preferencesStore() {
		// Only the template is persisted, not any window's style. Reading it restores the
		// preferences first if that has not happened yet.
		IPreferences preferences = getPreferences();
		ShapeStyle shapeStyle = getShapeStyleTemplate();
		// Store border color in preference store
		int[] borderRgb = AwtColorTools.toIntArray(shapeStyle
				.getBorderColor());
		preferences.put(PREF_BORDERCOLOR, PreferencesTools.toString(borderRgb));

		// Store line width in preference store
		float lineWidth = shapeStyle.getBorderWidth();
		preferences.put(PREF_BORDERWIDTH, lineWidth);

		// Store fill color in preference store
		int[] fillRgb = AwtColorTools.toIntArray(shapeStyle
				.getInnerColor());
		preferences.put(PREF_FILLCOLOR, PreferencesTools.toString(fillRgb));

		// The registry is serialized to XML and saved as a large string. A null serialization
		// result leaves the previous "styles" entry as it was.
		if (getShapeStyleRegistry() != null) {
			try {
				byte[] styleSrc = XMLSerializationTools.serialize(
						new ShapeStyleSerializationFactory(),
						getShapeStyleRegistry(), true);
				if (styleSrc != null) {
					PreferencesTools.putLarge(preferences, PREF_STYLES, new String(
							styleSrc));
				}
			} catch (IOException e) {
				Log.warn(e.getMessage(), e);
			}
		}

	}

	/**
	 * @see INotificationSupport#removeNotificationListener
	 * 
	 * @param type
	 * @param listener
	 */
	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Update the modification environment.
	 * 
	 * @param selection
	 */
	public void selectionChanged(ISelection selection,
			IApplicationWindow applicationWindow) {
		// A single change event is sent at the end, and only if at least one property was read
		// from the selection.
		boolean triggerEvent = false;
		if (supportsBorderColor(selection, applicationWindow)) {
			updateBorderColor(selection, applicationWindow);
			triggerEvent = true;
		}
		if (supportsFillColor(selection, applicationWindow)) {
			updateFillColor(selection, applicationWindow);
			triggerEvent = true;
		}
		// Line-width support is decided by the same border feature check as border color, so the
		// two are always updated together.
		if (supportsLineWidth(selection, applicationWindow)) {
			updateBorderWidth(selection, applicationWindow);
			triggerEvent = true;
		}
		if (triggerEvent) {
			triggerChanged(ATTR_SHAPE_STYLE, null, null);
		}
	}

	/**
	 * Set the RGB border color remembered in this environment.
	 * 
	 * @param color
	 */
	public void setBorderColor(IApplicationWindow applicationWindow,
			float[] color) {
		// The order is: update the window's style, then, when the subject is a viewer with
		// selection support, synchpoint, update the selection, redraw, and send the event. A
		// subject that is not such a viewer still gets the event.
		if (applicationWindow == null) {
			return;
		}
		ShapeStyle shapeStyle = getShapeStyle(applicationWindow);
		shapeStyle.setBorderColor(AwtColorTools.toColor(color));
		IApplicationSubject subject = applicationWindow.getSubject();
		if (!(subject instanceof IViewer)) {
			// trigger an update of the view
			triggerChanged(ATTR_SHAPE_STYLE, null, null);
			return;
		}
		IViewer viewer = (IViewer) subject;
		if (!(viewer instanceof ISelectionSupport)) {
			triggerChanged(ATTR_SHAPE_STYLE, null, null);
			return;
		}

		ISelection selection = ((ISelectionSupport) viewer)
				.getSelection();
		// Unlike setBorderWidth and setFillColor, an unsupported selection here still falls
		// through to the redraw below.
		if (supportsBorderColor(selection, applicationWindow)) {
			// The synchpoint is recorded on the document session before any element changes.
			setSynchpoint(viewer, "various");
			updateSelectionBorderColor(selection, applicationWindow);
		}
		// The viewer must also be an IViewPart here; the cast is not checked first.
		if (((IViewPart) viewer).getComponent() != null) {
			IComponent component = (IComponent) ((IViewPart) viewer)
					.getComponent();
			component.redraw();
		}

		// trigger an update of the view
		triggerChanged(ATTR_SHAPE_STYLE, null, null);
	}

	/**
	 * Set the line width remembered in this environment.
	 * 
	 * @param lineWidth
	 */
	public void setBorderWidth(IApplicationWindow applicationWindow,
			float lineWidth) {
		if (applicationWindow == null) {
			return;
		}
		ShapeStyle shapeStyle = getShapeStyle(applicationWindow);
		shapeStyle.setBorderWidth(lineWidth);
		IApplicationSubject subject = applicationWindow.getSubject();
		if (!(subject instanceof IViewer)) {
			// trigger an update of the view
			triggerChanged(ATTR_SHAPE_STYLE, null, null);
			return;
		}
		IViewer viewer = (IViewer) subject;
		if (!(viewer instanceof ISelectionSupport)) {
			triggerChanged(ATTR_SHAPE_STYLE, null, null);
			return;
		}

		ISelection selection = ((ISelectionSupport) viewer).getSelection();
		// Without border support in the selection, only the event is sent and no element is
		// changed or redrawn.
		if (!supportsLineWidth(selection, applicationWindow)) {
			triggerChanged(ATTR_SHAPE_STYLE, null, null);
			return;
		}
		setSynchpoint(viewer, "various");
		updateSelectionBorderWidth(selection, applicationWindow);
		if (((IViewPart) viewer).getComponent() != null) {
			IComponent component = (IComponent) ((IViewPart) viewer).getComponent();
			component.redraw();
		}
		// trigger an update of the view
		triggerChanged(ATTR_SHAPE_STYLE, null, null);
	}

	/**
	 * Set the RGB fill color remembered in this environment.
	 * 
	 * @param color
	 */
	public void setFillColor(IApplicationWindow applicationWindow,
			float[] color) {
		if (applicationWindow == null) {
			return;
		}
		ShapeStyle shapeStyle = getShapeStyle(applicationWindow);
		shapeStyle.setInnerColor(AwtColorTools.toColor(color));
		IApplicationSubject subject = applicationWindow.getSubject();
		if (!(subject instanceof IViewer)) {
			// trigger an update of the view
			triggerChanged(ATTR_SHAPE_STYLE, null, null);
			return;
		}
		IViewer viewer = (IViewer) subject;
		if (!(viewer instanceof ISelectionSupport)) {
			triggerChanged(ATTR_SHAPE_STYLE, null, null);
			return;
		}
		ISelection selection = ((ISelectionSupport) viewer).getSelection();
		// Without fill support in the selection, only the event is sent and no element is changed
		// or redrawn.
		if (!supportsFillColor(selection, applicationWindow)) {
			triggerChanged(ATTR_SHAPE_STYLE, null, null);
			return;
		}
		setSynchpoint(viewer, "various");
		updateSelectionFillColor(selection, applicationWindow);
		if (((IViewPart) viewer).getComponent() != null) {
			IComponent component = (IComponent) ((IViewPart) viewer)
					.getComponent();
			component.redraw();
		}
		// trigger an update of the view
		triggerChanged(ATTR_SHAPE_STYLE, null, null);
	}

	/**
	 * Null arguments are ignored. Otherwise the template becomes a copy of the given style, so
	 * windows created later start from it, and the three setters push its values into this window
	 * and its selection. That sends three change events, one from each setter.
	 */
	public void setShapeStyle(IApplicationWindow applicationWindow,
			ShapeStyle shapeStyle) {
		if (applicationWindow == null) {
			return;
		}
		if (shapeStyle == null) {
			return;
		}
		// The copy keeps later changes to the caller's object out of the template.
		shapeStyleTemplate = shapeStyle.copy();
		setFillColor(applicationWindow, AwtColorTools
				.toFloatArray(shapeStyle.getInnerColor()));
		setBorderColor(applicationWindow, AwtColorTools
				.toFloatArray(shapeStyle.getBorderColor()));
		setBorderWidth(applicationWindow, shapeStyle.getBorderWidth());
	}

	protected void setSynchpoint(IViewer viewer, String slot) {
		// The viewer's document implementation must be a PDDocument. Its COS document selects the
		// DocumentSession that receives the synchpoint.
		PDDocument document = (PDDocument) viewer.getDocument()
				.getImpl();
		DocumentSession documentSession = DocumentSession.get(document.cosGetDoc());
		// The slot is passed as the argument of the "ModificationInstrument.actionLabel.edit"
		// message, which becomes the synchpoint's label.
		documentSession.synchpoint(viewer, Msg
				.getString("ModificationInstrument.actionLabel.edit",
						slot));
	}

	protected boolean supportsBorderColor(ISelection selection,
			final IApplicationWindow applicationWindow) {
		// The callback accepts an element when a border feature exists for it;
		// SelectionTools.check decides how the per-element results combine.
		return SelectionTools.check(selection,
				new SelectionTools.ISelectionCheck() {
					public boolean accept(Object element) {
						IBorderSupport borderFeature = lookupBorderFeature(
								element, applicationWindow);
						return borderFeature != null;
					}
				});
	}

	protected boolean supportsFillColor(ISelection selection,
			final IApplicationWindow applicationWindow) {
		// Accepts an element when a fill feature exists for it; the combination is again left to
		// SelectionTools.check.
		return SelectionTools.check(selection,
				new SelectionTools.ISelectionCheck() {
					public boolean accept(Object element) {
						IFillSupport fillFeature = lookupFillFeature(element,
								applicationWindow);
						return fillFeature != null;
					}
				});
	}

	/**
	 * Uses the border feature exactly as supportsBorderColor does, because the line width is read
	 * and written through IBorderSupport.
	 */
	protected boolean supportsLineWidth(ISelection selection,
			final IApplicationWindow applicationWindow) {
		return SelectionTools.check(selection,
				new SelectionTools.ISelectionCheck() {
					public boolean accept(Object element) {
						IBorderSupport borderFeature = lookupBorderFeature(
								element, applicationWindow);
						return borderFeature != null;
					}
				});
	}

	protected void triggerChanged(Object attribute, Object oldValue,
			Object newValue) {
		// Every caller in this class passes ATTR_SHAPE_STYLE with null old and new values, so
		// listeners must re-read the style themselves.
		triggerEvent(new AttributeChangedEvent(this, attribute, oldValue,
				newValue));
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

	/**
	 * Store the preferences on uninstall
	 */
	@PreDestroy
	public void uninstall() {
		// Saving may first restore the preferences if nothing has read them yet.
		preferencesStore();
	}

	protected void updateBorderColor(ISelection selection,
			final IApplicationWindow applicationWindow) {
		// Collects the border color of each selected element through its border feature. The
		// comparator only signals equal (0) or different (1) and defines no ordering.
		SelectionTools.Attribute result = SelectionTools.getCommonAttribute(
				selection, new SelectionTools.ISelectionPerformer() {
					public Object perform(Object element) {
						IBorderSupport borderFeature = lookupBorderFeature(
								element, applicationWindow);
						// No null check is made: callers reach this only after supportsBorderColor
						// has accepted the selection.
						return borderFeature.getBorderColor(element);
					}
				}, new Comparator() {
					@Override
					public int compare(Object o1, Object o2) {
						// Array contents are compared because float[] equality is by identity;
						// {1,0,0} against {1,0,0} gives 0, against {0,0,0} gives 1.
						return Arrays.equals((float[]) o1, (float[]) o2) ? 0
								: 1;
					}
				});
		float[] rgbBorderColor = null;
		// An undefined common value leaves the color null, and that null is passed to
		// AwtColorTools.toColor.
		if (!result.isUndefined()) {
			rgbBorderColor = (float[]) result.getValue();
		}
		ShapeStyle shapeStyle = getShapeStyle(applicationWindow);
		shapeStyle.setBorderColor(AwtColorTools.toColor(rgbBorderColor));
	}

	protected void updateBorderWidth(ISelection selection,
			final IApplicationWindow applicationWindow) {
		// No comparator is given here, so the boxed Float widths are compared by whatever default
		// SelectionTools uses.
		SelectionTools.Attribute result = SelectionTools.getCommonAttribute(
				selection, new SelectionTools.ISelectionPerformer() {
					public Object perform(Object element) {
						IBorderSupport borderFeature = lookupBorderFeature(
								element, applicationWindow);
						return new Float(borderFeature.getLineWidth(element));
					}
				});
		// An undefined common width becomes 0 in the window's style.
		float lineWidth = 0;
		if (!result.isUndefined()) {
			lineWidth = ((Float) result.getValue()).floatValue();
		}
		ShapeStyle shapeStyle = getShapeStyle(applicationWindow);
		shapeStyle.setBorderWidth(lineWidth);
	}

	protected void updateFillColor(ISelection selection,
			final IApplicationWindow applicationWindow) {
		// Mirrors updateBorderColor for the fill feature, with the same content-based array
		// comparator.
		SelectionTools.Attribute result = SelectionTools.getCommonAttribute(
				selection, new SelectionTools.ISelectionPerformer() {
					public Object perform(Object element) {
						IFillSupport fillFeature = lookupFillFeature(element,
								applicationWindow);
						return fillFeature.getFillColor(element);
					}
				}, new Comparator() {
					@Override
					public int compare(Object o1, Object o2) {
						return Arrays.equals((float[]) o1, (float[]) o2) ? 0
								: 1;
					}
				});
		// An undefined common fill color leaves null, which is passed to AwtColorTools.toColor.
		float[] rgbFillColor = null;
		if (!result.isUndefined()) {
			rgbFillColor = (float[]) result.getValue();
		}
		ShapeStyle shapeStyle = getShapeStyle(applicationWindow);
		shapeStyle.setInnerColor(AwtColorTools.toColor(rgbFillColor));
	}

	protected void updateSelectionBorderColor(ISelection selection,
			final IApplicationWindow applicationWindow) {
		// Writes the window style's border color into each element through its border feature. The
		// style is re-read inside the callback for every element, and the return value is not
		// used.
		SelectionTools.perform(selection,
				new SelectionTools.ISelectionPerformer() {
					public Object perform(Object element) {
						IBorderSupport borderFeature = lookupBorderFeature(
								element, applicationWindow);
						float[] rgbBorderColor = AwtColorTools
								.toFloatArray(getShapeStyle(applicationWindow)
										.getBorderColor());
						borderFeature.setBorderColor(element, rgbBorderColor);
						return null;
					}
				});
	}

	protected void updateSelectionBorderWidth(ISelection selection,
			final IApplicationWindow applicationWindow) {
		// Writes the window style's border width into each element through its border feature; the
		// callback returns null because only the side effect matters.
		SelectionTools.perform(selection,
				new SelectionTools.ISelectionPerformer() {
					public Object perform(Object element) {
						IBorderSupport borderFeature = lookupBorderFeature(
								element, applicationWindow);
						float lineWidth = getShapeStyle(applicationWindow)
								.getBorderWidth();
						borderFeature.setLineWidth(element, lineWidth);
						return null;
					}
				});
	}

	protected void updateSelectionFillColor(ISelection selection,
			final IApplicationWindow applicationWindow) {
		// Writes the window style's fill color into each element through its fill feature,
		// re-reading the style per element.
		SelectionTools.perform(selection,
				new SelectionTools.ISelectionPerformer() {
					public Object perform(Object element) {
						IFillSupport fillFeature = lookupFillFeature(element,
								applicationWindow);
						float[] rgbFillColor = AwtColorTools
								.toFloatArray(getShapeStyle(applicationWindow)
										.getInnerColor());
						fillFeature.setFillColor(element, rgbFillColor);
						return null;
					}
				});
	}

}
