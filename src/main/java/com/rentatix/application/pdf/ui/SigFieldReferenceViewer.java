/*
 * Shows a two-column SWT panel of radio buttons for choosing where a signature goes: one button
 * for each unsigned, writable signature field of the document, one for a new visible field and one
 * for a new invisible field. Each button carries its IFieldReference as widget data. Selecting a
 * button passes that reference to basicSetValue, and basicUpdateView finds the button again by
 * comparing the current value by identity. Two NewFieldReference objects built in setDocument
 * serve as the new-field choices. The rectangle and page-range controls copy their settings into
 * the visible one in basicUpdateModel and take them back in basicUpdateView.
 */
package com.rentatix.application.pdf.ui;

import de.obvara.pdf.design.tools.MultiPageSelector;
import de.obvara.pdf.design.widget.ExistingFieldReference;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.design.widget.NewFieldReference;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.signature.common.PDSignatureTools;
import de.obvara.swt.viewer.common.RangeViewer;
import de.obvara.swt.viewer.common.RectangleViewer;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.enumeration.common.EnumDistanceUnit;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.range.IRangeContext;
import de.obvara.tools.swt.SWTTools;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * An {@link IFieldReference} viewer control.
 * <p>
 * This widget lists all free existing positions available. Additionally it
 * allows the selection of a new (invisible) signature field or a new (visible)
 * one.
 * <p>
 * If no {@link IRangeContext} is set, the user can set the geometric
 * properties of the new visible field here.
 * <p>
 * Note, this viewer uses already existing SWT controls for the
 * {@link Rectangle2D} coordinates and the {@link MultiPageSelector}
 * specification.
 * <p>
 * This viewer is only usable, if the full implementation of
 * {@link IFieldReference} is used.
 */
public class SigFieldReferenceViewer extends Viewer<IFieldReference> {
	protected static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Built on the first call to getFreePositions and kept after that, so the list and the radio
	 * buttons made from it stay in step.
	 */
	private List<IFieldReference> freePositions;

	private Button invisibleFieldButton;

	/**
	 * Filled in creation order: existing fields first, then the new visible field, then the new
	 * invisible field last.
	 */
	private List<Button> radioButtons;

	private Button selectedButton = null;

	private Button visibleFieldButton;

	/**
	 * Created only when no range context is set, so every use checks it for null.
	 */
	private RectangleViewer cRect;

	private IRangeContext rangeContext;

	private PDDocument document;

	/**
	 * These two references are the only new-field objects the buttons point to, so values are
	 * mapped onto them rather than stored as given.
	 */
	private NewFieldReference refNewInvisible;

	private NewFieldReference refNewVisible;

	private RangeViewer cRange;

	/**
	 * @param parent
	 * @param style
	 * @param args
	 *            An optional list of additional arguments (depending on the
	 *            subclass).
	 */
	protected SigFieldReferenceViewer(Composite parent, int style,
			Object... args) {
		super(parent, style, args);
	}

	public SigFieldReferenceViewer(Composite parent, int style,
			PDDocument document, IRangeContext context) {
		super(parent, style, document, context);
	}

	@Override
	protected void basicSetValue(IFieldReference value) {
		// Maps any incoming reference onto an object this viewer owns, so that basicUpdateView can
		// find its button by identity. The loop has no break, so if several list elements are
		// equal, the last one is used.
		IFieldReference match = null;
		for (IFieldReference ref : freePositions) {
			if (ref.equals(value)) {
				// the list element, so basicUpdateView finds its radio button by identity
				match = ref;
			}
		}
		// search for a "look-alike" new signature field
		if (match == null && value != null && value.isNew()) {
			// A new visible value is not kept; its unit, page selector, rectangle and alignment
			// are copied into refNewVisible. The casts require a new visible value to be a
			// NewFieldReference.
			if (value.isVisible()) {
				match = refNewVisible;
				refNewVisible
						.setDistanceUnit(((NewFieldReference) value)
								.getDistanceUnit());
				refNewVisible
						.setPageSelector(((NewFieldReference) value)
								.getPageSelector());
				refNewVisible
						.setRectScaled(((NewFieldReference) value)
								.getRectScaled());
				refNewVisible
						.setHAlign(((NewFieldReference) value).getHAlign());
				refNewVisible
						.setVAlign(((NewFieldReference) value).getVAlign());
			} else {
				// A new invisible value maps to refNewInvisible, and none of its settings are
				// copied.
				match = refNewInvisible;
			}
		}
		// A value that matches nothing, including null, is passed on as null.
		super.basicSetValue(match);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		if (refNewVisible != null) {
			if (cRect != null) {
				EnumDistanceUnit unit = cRect.getDistanceUnit();
				refNewVisible.setDistanceUnit(unit);
				// The control gives an integer rectangle that is split into position and size. For
				// example, x=50, y=80, w=120, h=40 becomes position (50,80) and size (120,40).
				Rectangle rectUnscaled = cRect.getValue();
				Point2D.Double position = new Point2D.Double(rectUnscaled.x,
						rectUnscaled.y);
				refNewVisible.setPositionScaled(position);
				Point2D.Double size = new Point2D.Double(rectUnscaled.width,
						rectUnscaled.height);
				refNewVisible.setSizeScaled(size);
				refNewVisible.setHAlign(cRect.getHAlign());
				refNewVisible.setVAlign(cRect.getVAlign());
			}
			if (cRange != null) {
				// The range text is parsed again into a fresh selector against the current range
				// context on every model update.
				String value = cRange.getValue();
				MultiPageSelector selector = new MultiPageSelector(value,
						getRangeContext());
				refNewVisible.setPageSelector(selector);
			}
		}

	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		IFieldReference value = getValue();
		Button match = null;
		// When no button holds the current value, the loop ends on the last button added, the
		// new-invisible one, and that button is then selected.
		for (Iterator iterator = radioButtons.iterator(); iterator.hasNext();) {
			match = (Button) iterator.next();
			if (value == match.getData()) {
				break;
			}
		}
		if (match != null) {
			selectButton(match);
			match.setFocus();
		}
		if (refNewVisible != null) {
			if (cRect != null) {
				Rectangle2D rectUnscaled = refNewVisible.getRectScaled();
				// The casts truncate fractional coordinates; for example, 100.7 is shown as 100.
				Rectangle rect = new Rectangle(
						(int) rectUnscaled.getX(),
						(int) rectUnscaled.getY(),
						(int) rectUnscaled.getWidth(),
						(int) rectUnscaled.getHeight());
				cRect.setValue(rect);
				cRect.setDistanceUnit(refNewVisible.getDistanceUnit());
				cRect.setHAlign(refNewVisible.getHAlign());
				cRect.setVAlign(refNewVisible.getVAlign());
			}
			if (cRange != null) {
				// When no page selector is set, the field shows "current".
				if (refNewVisible.getPageSelector() == null) {
					cRange.setValue("current");
				} else {
					cRange.setValue(refNewVisible.getPageSelector().asString());
				}
			}

		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite top = new Composite(parent, SWT.NONE);
		// Captions go in the left column and radio buttons and editors in the right one.
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		layout.horizontalSpacing = 20;
		top.setLayout(layout);

		radioButtons = new ArrayList<Button>();

		createExistingFieldsControl(top);

		createNewFieldControl(top);

		return top;

	}

	protected void createExistingFieldsControl(Composite parent) {
		Label l = new Label(parent, SWT.NONE);
		l.setText(Msg.getString("SigFieldReferenceViewer.ExistingFieldsLabel"));
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
		if (getFreePositions().isEmpty()) {
			l = new Label(parent, SWT.NONE);
			l.setText(Msg
					.getString("SigFieldReferenceViewer.NoFreeFieldsLabel"));
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false));
		} else {
			Button button = null;
			for (IFieldReference ref : getFreePositions()) {
				// Every field after the first gets an empty label in the left column, so its radio
				// button lines up under the others in the right column.
				if (button != null) {
					l = new Label(parent, SWT.NONE);
					l.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP,
							false, false));

				}
				button = new Button(parent, SWT.RADIO);
				button.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP,
						true, false));
				// The button shows the reference's tip if it has one, otherwise its string form.
				if (ref instanceof IPresentationSupport) {
					button.setText(((IPresentationSupport) ref).getTip());
				} else {
					button.setText(String.valueOf(ref));
				}
				button.setData(ref);
				button.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						selectButton((Button) e.widget);
					}
				});
				radioButtons.add(button);
			}
		}
	}

	protected void createNewFieldControl(Composite parent) {
		Label l = new Label(parent, SWT.NONE);
		l.setText(Msg.getString("SigFieldReferenceViewer.NewFieldsLabel"));
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));

		// visible
		visibleFieldButton = new Button(parent, SWT.RADIO);
		GridData data = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
		visibleFieldButton.setLayoutData(data);
		visibleFieldButton.setText(Msg
				.getString("SigFieldReferenceViewer.NewVisibleFieldLabel"));
		visibleFieldButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectButton((Button) e.widget);
			}
		});
		// Binds the button to the shared refNewVisible object, which is the object basicSetValue
		// returns for new visible values.
		visibleFieldButton.setData(refNewVisible);
		radioButtons.add(visibleFieldButton);

		// Without a range context, the user sets the rectangle and the pages. With a context, only
		// the pages are chosen and the position is described in text.
		if (getRangeContext() == null) {
			// user must provide the position settings
			l = new Label(parent, SWT.NONE);

			// rectangle position control
			cRect = new RectangleViewer(parent, SWT.NONE, true, true);
			GridData d = new GridData(SWT.FILL, SWT.CENTER, true, false);
			d.horizontalIndent = 20;
			cRect.getControl().setLayoutData(d);

			// range control
			l = new Label(parent, SWT.NONE);
			cRange = new RangeViewer(parent, SWT.NONE, 23);
			cRange.setRangeContext(getRangeContext());
			GridData data2 = new GridData(SWT.FILL, SWT.CENTER, true, false);
			data2.horizontalIndent = 20;
			cRange.getControl().setLayoutData(data2);

		} else {
			// the position is calculated automatically, only the range is
			// chosen
			l = new Label(parent, SWT.NONE);
			l = new Label(parent, SWT.WRAP);
			l.setText(Msg
					.getString("SigFieldReferenceViewer.NewVisibleFieldDescription"));
			data = new GridData(SWT.FILL, SWT.TOP, true, false);
			data.horizontalIndent = 20;
			l.setLayoutData(data);
			// range control
			l = new Label(parent, SWT.NONE);
			cRange = new RangeViewer(parent, SWT.NONE, 31);
			cRange.setRangeContext(getRangeContext());
			GridData data2 = new GridData(SWT.FILL, SWT.CENTER, true, false);
			data2.horizontalIndent = 20;
			cRange.getControl().setLayoutData(data2);
		}

		// invisible
		l = new Label(parent, SWT.NONE);
		invisibleFieldButton = new Button(parent, SWT.RADIO);
		data = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
		invisibleFieldButton.setLayoutData(data);
		invisibleFieldButton
				.setText(Msg.getString("SigFieldReferenceViewer.NewInvisibleFieldLabel"));
		invisibleFieldButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectButton((Button) e.widget);
			}
		});
		invisibleFieldButton.setData(refNewInvisible);
		radioButtons.add(invisibleFieldButton);

	}

	@Override
	protected IFieldReference defaultValue() {
		// A new invisible field is the starting choice.
		return refNewInvisible;
	}

	public PDDocument getDocument() {
		return document;
	}

	protected List<IFieldReference> getFreePositions() {
		if (freePositions == null) {
			freePositions = new ArrayList<IFieldReference>();
			// existing signature fields
			List<PDAFSignatureField> fields = (List<PDAFSignatureField>) (List) PDSignatureTools
					.getUnsignedFields(getDocument());
			for (PDAFSignatureField field : fields) {
				// Read-only fields are left out because they cannot be chosen for signing.
				if (!field.isReadOnly()) {
					freePositions.add(new ExistingFieldReference(field, null));
				}
			}

		}
		return freePositions;
	}

	public IRangeContext getRangeContext() {
		return rangeContext;
	}

	@Override
	public IFieldReference getValue() {
		// Pulls the current control contents into the model first, so callers see rectangle and
		// range edits that have not yet been applied.
		updateModel();
		return super.getValue();
	}

	@Override
	protected void initMemberVariables(Object... args) {
		super.initMemberVariables(args);
		// args[0] must be the PDDocument; args[1], the range context, is optional.
		if (args.length < 1) {
			throw new IllegalArgumentException("document missing"); //$NON-NLS-1$
		}
		setDocument((PDDocument) args[0]);
		if (args.length > 1) {
			setRangeContext((IRangeContext) args[1]);
		}
	}

	protected void selectButton(Button button) {
		// Clears every button before setting the chosen one, so exactly one stays selected even
		// when the call comes from code rather than a click.
		for (Button current : radioButtons) {
			current.setSelection(false);
		}
		button.setSelection(true);
		selectedButton = button;
		// the position controls are only enabled for a new visible field
		if (cRect != null) {
			// The rectangle and range editors are enabled only while the new visible field is
			// selected.
			cRect.setEnabled(selectedButton == visibleFieldButton);
		}
		if (cRange != null) {
			cRange.setEnabled(selectedButton == visibleFieldButton);
		}
		// Setting the value from the button's data keeps the model in line with the selection.
		basicSetValue((IFieldReference) button.getData());
	}

	protected void setDocument(PDDocument document) {
		this.document = document;
		// Replaces both new-field references, so settings made on the old ones are dropped. The
		// visible one starts at position (100,100) with size (100,100).
		refNewInvisible = new NewFieldReference(getDocument(), "Sig"); //$NON-NLS-1$
		refNewVisible = new NewFieldReference(getDocument(), "Sig"); //$NON-NLS-1$
		refNewVisible.setVisible(true);
		refNewVisible
				.setPositionScaled(new Point2D.Float(100, 100));
		refNewVisible
				.setSizeScaled(new Point2D.Float(100, 100));
	}

	protected void setRangeContext(IRangeContext rangeContext) {
		this.rangeContext = rangeContext;
		// cRange is still null if this is called before the controls are created.
		if (cRange != null) {
			cRange.setRangeContext(rangeContext);
		}
		// initialize the field selectors with some reasonable defaults
		if (rangeContext == null) {
			refNewVisible
					.setPageSelector(new MultiPageSelector("first", rangeContext)); //$NON-NLS-1$
		} else {
			refNewVisible
					.setPageSelector(new MultiPageSelector("current", rangeContext)); //$NON-NLS-1$
		}
	}

}
