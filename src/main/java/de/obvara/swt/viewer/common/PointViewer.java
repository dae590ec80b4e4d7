/*
 * Edits an SWT Point through two integer fields, with an optional distance-unit combo. The Point
 * held as the value is changed in place: basicUpdateModel copies the field contents into it, and
 * basicUpdateView copies it back into the fields. getValue pulls from the fields first, so callers
 * see what was typed. The unit is kept apart from the Point in its own field, and a change in the
 * combo goes through setDistanceUnit.
 */
package de.obvara.swt.viewer.common;

import de.obvara.tools.enumeration.common.EnumDistanceUnit;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A viewer for Points.
 * 
 */
public class PointViewer extends Viewer<Point> {
	private EnumDistanceUnit distanceUnit;

	private boolean showUnit = true;

	private IntegerViewer x;

	private IntegerViewer y;

	private EnumViewer<EnumDistanceUnit> unitViewer;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Create a new editor
	 * 
	 * @param parent
	 * @param style
	 * @param showUnit
	 */
	public PointViewer(Composite parent, int style, boolean showUnit) {
		super(parent, style, showUnit);
	}

	protected PointViewer(Composite parent, int style, Object... initArgs) {
		super(parent, style, initArgs);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// Writes into the existing Point object rather than replacing it, so anyone holding that
		// Point sees the new coordinates.
		basicGetValue().x = x.intValue();
		basicGetValue().y = y.intValue();
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		this.x.setValue(basicGetValue().x);
		this.y.setValue(basicGetValue().y);
		if ((unitViewer != null) & (getDistanceUnit() != null)) {
			unitViewer.setEnumItem(getDistanceUnit());
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite viewer = new Composite(parent, SWT.NONE);
		// Four columns: row one holds the X label and field, then the unit label and combo. Row
		// two holds the Y label and field, then two blank labels.
		GridLayout layout = new GridLayout(4, false);
		SWTTools.configureLayout(layout, false);
		viewer.setLayout(layout);

		Label lblX = new Label(viewer, SWT.NONE);
		lblX.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		lblX.setText(Msg.getString("PointViewer.x.label"));

		this.x = new IntegerViewer(viewer, SWT.BORDER);
		GridData xData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		this.x.getControl().setLayoutData(xData);

		if (showUnit) {
			Label lblUnit = new Label(viewer, SWT.NONE);
			lblUnit.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false));
			lblUnit.setText(Msg.getString("PointViewer.unit.label"));

			unitViewer = new EnumViewer<EnumDistanceUnit>(viewer);
			GridData unitData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			unitViewer.getControl().setLayoutData(unitData);
			unitViewer.setEnumMeta(EnumDistanceUnit.META);
			unitViewer.addValueChangedListener(new IValueChangedListener() {
				public void valueChanged(ValueChangedEvent event) {
					setDistanceUnit(unitViewer.getEnumItem());
				}
			});
		} else {
			// Blank labels take the unit label and combo cells so the Y label still starts the
			// second row.
			new Label(viewer, SWT.NONE);
			new Label(viewer, SWT.NONE);
		}

		Label lblY = new Label(viewer, SWT.NONE);
		lblY.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		lblY.setText(Msg.getString("PointViewer.y.label"));

		this.y = new IntegerViewer(viewer, SWT.BORDER);
		GridData yData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		this.y.getControl().setLayoutData(yData);
		new Label(viewer, SWT.NONE);
		new Label(viewer, SWT.NONE);
		// Tab order runs x, y, then the unit combo when present, skipping the labels.
		if (unitViewer != null) {
			viewer.setTabList(new Control[] { x.getControl(),
					y.getControl(), unitViewer.getControl() });
		} else {
			viewer.setTabList(new Control[] { x.getControl(),
					y.getControl() });
		}
		return viewer;
	}

	@Override
	protected Point defaultValue() {
		// A new Point on each call, so the in-place writes in basicUpdateModel never touch a
		// shared default.
		return new Point(0, 0);
	}

	public EnumDistanceUnit getDistanceUnit() {
		return distanceUnit;
	}

	@Override
	public Point getValue() {
		updateModel();
		return super.getValue();
	}

	@Override
	protected void initMemberVariables(Object... initArgs) {
		super.initMemberVariables(initArgs);
		if (initArgs.length > 0) {
			this.showUnit = (Boolean) initArgs[0];
		}
		distanceUnit = EnumDistanceUnit.META.getDefault();
	}

	public void setDistanceUnit(EnumDistanceUnit distanceUnit) {
		// Pulls the typed coordinates into the Point before updateView rewrites the fields from
		// it. Without this step the unit change would overwrite unsaved edits.
		updateModel();
		this.distanceUnit = distanceUnit;
		updateView();
	}

	@Override
	protected void updateEnablement() {
		super.updateEnablement();
		x.setEnabled(isEnabled());
		y.setEnabled(isEnabled());
		if (unitViewer != null) {
			unitViewer.setEnabled(isEnabled());
		}
	}

}
