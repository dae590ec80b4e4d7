/*
 * Edits an SWT Rectangle through four IntegerViewer fields for x, y, width and height, with an
 * optional distance-unit combo and an optional alignment control chosen by constructor flags.
 * initMemberVariables reads those flags, and createControl uses them to lay out a four-column grid
 * whose gaps are padded with empty labels. basicUpdateModel copies the field values into the
 * current Rectangle in place and basicUpdateView copies them back out, together with the unit. The
 * unit and the alignments are kept beside the rectangle, not in it, and are read and written
 * through their own getters and setters.
 */
package de.obvara.swt.viewer.common;

import de.obvara.swt.control.AlignmentControl;
import de.obvara.tools.enumeration.common.EnumDistanceUnit;
import de.obvara.tools.enumeration.common.EnumHAlign;
import de.obvara.tools.enumeration.common.EnumVAlign;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class RectangleViewer extends Viewer<Rectangle> {

	/**
	 * Set to EnumDistanceUnit.META's default in initMemberVariables; it is only stored and shown,
	 * and the coordinates are not converted when it changes.
	 */
	private EnumDistanceUnit distanceUnit;

	/**
	 * These defaults apply only when the constructor does not pass the matching flag.
	 */
	private boolean showUnit = true;

	private boolean showAlignment = false;

	private IntegerViewer height;

	private IntegerViewer width;

	private IntegerViewer x;

	private IntegerViewer y;

	/**
	 * Null unless showUnit was true when createControl ran.
	 */
	private EnumViewer<EnumDistanceUnit> unitViewer;

	/**
	 * Null unless showAlignment was true when createControl ran.
	 */
	private AlignmentControl cAlignment;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public RectangleViewer(Composite parent, int style, boolean showUnit) {
		super(parent, style, Boolean.valueOf(showUnit));
	}

	public RectangleViewer(Composite parent, int style, boolean showUnit,
			boolean showAlignment) {
		super(parent, style, Boolean.valueOf(showUnit), Boolean
				.valueOf(showAlignment));
	}

	protected RectangleViewer(Composite parent, int style, Object... args) {
		super(parent, style, args);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// Writes into the existing Rectangle instead of replacing it, so any holder of that
		// instance sees the edits.
		basicGetValue().x = x.intValue();
		basicGetValue().y = y.intValue();
		basicGetValue().width = width.intValue();
		basicGetValue().height = height.intValue();
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		x.setValue(basicGetValue().x);
		y.setValue(basicGetValue().y);
		width.setValue(basicGetValue().width);
		height.setValue(basicGetValue().height);
		// The unit combo is updated only when it exists and a unit is set.
		if ((unitViewer != null) & (getDistanceUnit() != null)) {
			unitViewer.setEnumItem(getDistanceUnit());
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite panel = new Composite(parent, SWT.NONE);
		// Each row holds two label/field pairs: the left pair is always a coordinate, the right
		// pair is the unit, the alignment or two filler labels.
		GridLayout layout = new GridLayout(4, false);
		SWTTools.configureLayout(layout, false);
		panel.setLayout(layout);
		{
			Label labelX = new Label(panel, SWT.NONE);
			labelX
					.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
							false));
			labelX.setText(Msg.getString("RectangleViewer.x.label", new Object[0])); //$NON-NLS-1$
			x = new IntegerViewer(panel, SWT.BORDER);
			{
				GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
				x.getControl().setLayoutData(data);
			}
		}
		// Without the unit, two empty labels fill the right-hand cells of the first row so that Y
		// starts a new row.
		if (showUnit) {
			Label labelUnit = new Label(panel, SWT.NONE);
			labelUnit.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false));
			labelUnit.setText(Msg.getString("RectangleViewer.unit.label", new Object[0])); //$NON-NLS-1$
			unitViewer = new EnumViewer<EnumDistanceUnit>(panel);
			{
				GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
				unitViewer.getControl().setLayoutData(data);
				unitViewer.setEnumMeta(EnumDistanceUnit.META);
			}
			// Picking a unit goes through setDistanceUnit, which commits the typed numbers before
			// the fields are redrawn.
			unitViewer.addValueChangedListener(new IValueChangedListener() {
				public void valueChanged(ValueChangedEvent event) {
					setDistanceUnit(unitViewer.getEnumItem());
				}
			});
		} else {
			// dummy control
			new Label(panel, SWT.NONE);
			// dummy control
			new Label(panel, SWT.NONE);
		}
		{
			Label labelY = new Label(panel, SWT.NONE);
			labelY
					.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
							false));
			labelY.setText(Msg.getString("RectangleViewer.y.label", new Object[0])); //$NON-NLS-1$
			y = new IntegerViewer(panel, SWT.BORDER);
			{
				GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
				y.getControl().setLayoutData(data);
			}
		}
		// The alignment control spans two columns and three rows, covering the right side of the
		// Y, width and height rows, so the filler labels below are added only without it.
		if (showAlignment) {
			cAlignment = new AlignmentControl(panel, SWT.NONE);
			GridData data = new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 3);
			cAlignment.setLayoutData(data);
		} else {
			new Label(panel, SWT.NONE);
			new Label(panel, SWT.NONE);
		}
		{
			Label labelWidth = new Label(panel, SWT.NONE);
			labelWidth.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false));
			labelWidth.setText(Msg.getString("RectangleViewer.width.label", new Object[0])); //$NON-NLS-1$
			width = new IntegerViewer(panel, SWT.BORDER);
			{
				GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
				width.getControl().setLayoutData(data);
			}
		}
		if (!showAlignment) {
			// dummy control
			new Label(panel, SWT.NONE);
			// dummy control
			new Label(panel, SWT.NONE);
		}
		{
			Label labelHeight = new Label(panel, SWT.NONE);
			labelHeight.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false));
			labelHeight.setText(Msg.getString("RectangleViewer.height.label", new Object[0])); //$NON-NLS-1$
			height = new IntegerViewer(panel, SWT.BORDER);
			{
				GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
				height.getControl().setLayoutData(data);
			}
		}
		if (!showAlignment) {
			// dummy control
			new Label(panel, SWT.NONE);
			// dummy control
			new Label(panel, SWT.NONE);
		}
		// Tab order runs x, y, width, height and then the unit combo; the alignment control is not
		// in the tab list.
		if (unitViewer != null) {
			panel.setTabList(new Control[] { //
					x.getControl(),//
					y.getControl(),//
					width.getControl(),//
					height.getControl(),//
					unitViewer.getControl(),//
					});
		} else {
			panel.setTabList(new Control[] { //
					x.getControl(),//
					y.getControl(),//
					width.getControl(),//
					height.getControl(),//
					});
		}
		return panel;
	}

	@Override
	protected Rectangle defaultValue() {
		// A zero-sized rectangle at the origin.
		return new Rectangle(0, 0, 0, 0);
	}

	public EnumDistanceUnit getDistanceUnit() {
		return distanceUnit;
	}

	public EnumHAlign getHAlign() {
		// Without an alignment control the enum's default is reported, and the matching setters
		// return without doing anything.
		if (cAlignment == null) {
			// default impl if there is no cAlignment
			return EnumHAlign.META.getDefault();
		}
		return cAlignment.getHAlign();
	}

	public EnumVAlign getVAlign() {
		if (cAlignment == null) {
			// default impl if there is no cAlignment
			return EnumVAlign.META.getDefault();
		}
		return cAlignment.getVAlign();
	}

	@Override
	public Rectangle getValue() {
		// Commits the fields into the rectangle before returning it.
		updateModel();
		return super.getValue();
	}

	@Override
	protected void initMemberVariables(Object... args) {
		super.initMemberVariables(args);
		// args[0] is the showUnit flag and args[1] the showAlignment flag, both Boolean.
		if (args.length > 0) {
			showUnit = ((Boolean) args[0]).booleanValue();
		}
		if (args.length > 1) {
			showAlignment = ((Boolean) args[1]).booleanValue();
		}
		distanceUnit = EnumDistanceUnit.META.getDefault();
	}

	public boolean isShowAlignment() {
		return showAlignment;
	}

	public void setDistanceUnit(EnumDistanceUnit distanceUnit) {
		// Committing first keeps typed coordinates, because updateView rewrites every field from
		// the model.
		updateModel();
		this.distanceUnit = distanceUnit;
		updateView();
	}

	public void setHAlign(EnumHAlign align) {
		if (cAlignment == null) {
			return;
		}
		cAlignment.setHAlign(align);
	}

	public void setShowAlignment(boolean showAlignment) {
		// Only the field changes; createControl reads it when laying out the panel.
		this.showAlignment = showAlignment;
	}

	public void setVAlign(EnumVAlign align) {
		if (cAlignment == null) {
			return;
		}
		cAlignment.setVAlign(align);
	}

	@Override
	protected void updateEnablement() {
		super.updateEnablement();
		// The four coordinate fields and the unit combo, if present, follow the viewer's enabled
		// state.
		x.setEnabled(isEnabled());
		y.setEnabled(isEnabled());
		width.setEnabled(isEnabled());
		height.setEnabled(isEnabled());
		if (unitViewer != null) {
			unitViewer.setEnabled(isEnabled());
		}
	}
}
