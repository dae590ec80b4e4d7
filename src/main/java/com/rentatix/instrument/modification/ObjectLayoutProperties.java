/*
 * Property page that shows and edits the position and size of the selected objects in four text
 * fields. Each value is read through the layout feature looked up for each object. A field is
 * filled only when getCommonAttribute reports that value as defined. On commit, each object whose
 * field text parses to a number different from the shared value gets its rectangle changed and
 * written back through the same feature. createControl must run before initializeValues, pageApply
 * or pageCommit, because those methods write to or read from the text fields.
 */
package com.rentatix.instrument.modification;

import static com.rentatix.claptz.common.ui.SelectionTools.getCommonAttribute;

import com.rentatix.application.contribution.FeatureContributionTools;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.common.properties.swt.MultiEditPropertiesPage;
import com.rentatix.claptz.common.ui.SelectionTools.Attribute;
import com.rentatix.claptz.common.ui.SelectionTools.ISelectionPerformer;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.awt.geom.Rectangle2D;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ObjectLayoutProperties
		extends MultiEditPropertiesPage {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	static final public String NAME = ObjectLayoutProperties.class.getName(); //$NON-NLS-1$

	private Text heightText;

	private Text widthText;

	private Text xText;

	private Text yText;

	/**
	 * Captured by initializeValues; pageCommit compares typed numbers against these so that
	 * untouched fields do not overwrite values that differ per object.
	 */
	private Attribute attrX;

	private Attribute attrY;

	private Attribute attrWidth;

	private Attribute attrHeight;

	/**
	 * Each getter maps one selected object to one component of the rectangle its layout feature
	 * reports, boxed as Float so all four fields compare and print alike.
	 */
	private ISelectionPerformer getterX = new ISelectionPerformer() {
		@Override
		public Object perform(final Object object) {
			final ILayoutSupport feature = lookupLayoutFeature(object);
			final Rectangle2D rect = feature.getRectangle(object);
			return new Float(rect.getX());
		}
	};

	private ISelectionPerformer getterY = new ISelectionPerformer() {
		@Override
		public Object perform(final Object object) {
			final ILayoutSupport feature = lookupLayoutFeature(object);
			final Rectangle2D rect = feature.getRectangle(object);
			return new Float(rect.getY());
		}
	};

	private ISelectionPerformer getterWidth = new ISelectionPerformer() {
		@Override
		public Object perform(final Object object) {
			final ILayoutSupport feature = lookupLayoutFeature(object);
			final Rectangle2D rect = feature.getRectangle(object);
			return new Float(rect.getWidth());
		}
	};

	private ISelectionPerformer getterHeight = new ISelectionPerformer() {
		@Override
		public Object perform(final Object object) {
			final ILayoutSupport feature = lookupLayoutFeature(object);
			final Rectangle2D rect = feature.getRectangle(object);
			return new Float(rect.getHeight());
		}
	};

	/**
	 * Reports whether the object's layout feature allows resizing; initializeValues uses it to
	 * enable or disable the width and height fields.
	 */
	private ISelectionPerformer getterResizeable = new ISelectionPerformer() {
		@Override
		public Object perform(final Object object) {
			final ILayoutSupport feature = lookupLayoutFeature(object);
			return new Boolean(feature.isResizeable(object));
		}
	};

	private Composite composite;

	public ObjectLayoutProperties() {
		super(Msg.getString("ObjectLayoutProperties.TitleProperties")); //$NON-NLS-1$
	}

	public ObjectLayoutProperties(final String title) {
		super(title);
	}

	@Override
	public void createControl(final Composite parent) {
		// The composite becomes the page control; the two-column grid pairs each label with a
		// single-line text field that stretches horizontally.
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);

		final GridLayout gl = new GridLayout(2, false);
		SWTTools.configureLayout(gl, false);
		composite.setLayout(gl);

		new Label(composite, SWT.NONE).setText(Msg
				.getString("ObjectLayoutProperties.LabelX")); //$NON-NLS-1$
		xText = new Text(composite, SWT.BORDER | SWT.LEFT
				| SWT.SINGLE);
		xText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		new Label(composite, SWT.NONE).setText(Msg
				.getString("ObjectLayoutProperties.LabelY")); //$NON-NLS-1$
		yText = new Text(composite, SWT.BORDER | SWT.LEFT
				| SWT.SINGLE);
		yText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		new Label(composite, SWT.NONE).setText(Msg
				.getString("ObjectLayoutProperties.LabelWidth")); //$NON-NLS-1$
		widthText = new Text(composite, SWT.BORDER | SWT.LEFT
				| SWT.SINGLE);
		widthText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		new Label(composite, SWT.NONE).setText(Msg
				.getString("ObjectLayoutProperties.LabelHeight")); //$NON-NLS-1$
		heightText = new Text(composite, SWT.BORDER | SWT.LEFT
				| SWT.SINGLE);
		heightText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		// Runs last because initializeValues writes into the four Text fields created above.
		initializeValues();
	}

	protected IApplicationSubject getSubject() {
		final IApplicationSubject subject = null;
		final IApplicationWindow applicationWindow = ApplicationTools
				.getApplicationWindow();
		// The current application window's subject is the context passed to the feature lookup.
		return applicationWindow.getSubject();
	}

	protected void initializeValues() {
		// Example: two objects at x 10 and x 20 give an undefined attribute and leave the field
		// empty, while two objects at x 10 show "10.0".
		attrX = getCommonAttribute(getObjects(), getterX);
		if (!attrX.isUndefined()) {
			xText.setText(String.valueOf(attrX.getValue()));
		}
		attrY = getCommonAttribute(getObjects(), getterY);
		if (!attrY.isUndefined()) {
			yText.setText(String.valueOf(attrY.getValue()));
		}
		attrWidth = getCommonAttribute(getObjects(), getterWidth);
		if (!attrWidth.isUndefined()) {
			widthText.setText(String.valueOf(attrWidth.getValue()));
		}
		attrHeight = getCommonAttribute(getObjects(), getterHeight);
		if (!attrHeight.isUndefined()) {
			heightText.setText(String.valueOf(attrHeight.getValue()));
		}
		final Attribute attrResizeable = getCommonAttribute(getObjects(),
				getterResizeable);
		// size fields are only editable if all objects are resizeable
		if (attrResizeable.isUndefined()
				|| !((Boolean) attrResizeable.getValue())) {
			widthText.setEnabled(false);
			heightText.setEnabled(false);
		}
	}

	protected ILayoutSupport lookupLayoutFeature(final Object object) {
		// The cast requires that whatever is registered under LAYOUT implements ILayoutSupport; a
		// missing feature comes back as null, which supports() tests for.
		final ILayoutSupport feature = (ILayoutSupport) FeatureContributionTools
				.lookupFeatureImpl(ModificationFeatures.LAYOUT, object,
						getSubject());
		return feature;
	}

	@Override
	protected boolean pageApply() {
		// After the base apply, the fields are re-read from the objects so they show the values
		// now stored.
		super.pageApply();
		initializeValues();
		return true;
	}

	@Override
	protected boolean pageCommit() {
		// Each object in the settings context is handled on its own, with its own feature and
		// rectangle.
		for (final Object object : getSettingsContext().getObjects()) {
			final ILayoutSupport feature = lookupLayoutFeature(object);
			final Rectangle2D oldRect = feature.getRectangle(object);
			boolean changed = false;

			// A field is skipped only when the objects had no common x and the user left it empty;
			// text that fails to parse is ignored and x stays as it was. Example: objects at x 10
			// and 20 show an empty field, and typing 5 moves both to x 5.
			if (!attrX.isUndefined() || xText.getText().length() != 0) {
				try {
					final float value = Float.parseFloat(xText.getText());
					// A value equal to the common one means the field was not edited, so nothing
					// is written for it.
					if (!attrX.hasValue(new Float(value))) {
						// Each setRect keeps the other three components from oldRect, so edits in
						// several fields add up in the same rectangle.
						oldRect.setRect(value, oldRect.getY(),
								oldRect.getWidth(), oldRect.getHeight());
						changed = true;
					}
				} catch (final NumberFormatException e) {
				}
			}
			if (!attrY.isUndefined() || yText.getText().length() != 0) {
				try {
					final float value = Float.parseFloat(yText.getText());
					if (!attrY.hasValue(new Float(value))) {
						oldRect.setRect(oldRect.getX(), value,
								oldRect.getWidth(), oldRect.getHeight());
						changed = true;
					}
				} catch (final NumberFormatException e) {
				}
			}
			if (!attrWidth.isUndefined() || widthText.getText().length() != 0) {
				try {
					final float value = Float.parseFloat(widthText.getText());
					if (!attrWidth.hasValue(new Float(value))) {
						oldRect.setRect(oldRect.getX(), oldRect.getY(), value,
								oldRect.getHeight());
						changed = true;
					}
				} catch (final NumberFormatException e) {
				}
			}
			if (!attrHeight.isUndefined() || heightText.getText().length() != 0) {
				try {
					final float value = Float.parseFloat(heightText.getText());
					if (!attrHeight.hasValue(new Float(value))) {
						oldRect.setRect(oldRect.getX(), oldRect.getY(),
								oldRect.getWidth(), value);
						changed = true;
					}
				} catch (final NumberFormatException e) {
				}
			}
			if (changed) {
				// Written back once per object, and only when at least one component changed.
				feature.setRectangle(object, oldRect);
			}
		}
		// The base commit runs after all objects have been updated.
		return super.pageCommit();
	}

	/**
	 * True only when a layout feature is registered for the object.
	 */
	protected boolean supports(final Object object) {
		final ILayoutSupport feature = lookupLayoutFeature(object);
		return feature != null;
	}

}
