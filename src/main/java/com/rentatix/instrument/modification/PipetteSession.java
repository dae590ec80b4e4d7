/*
 * Tool session that picks up border and fill formatting from an object under the mouse. Mouse
 * moves hit-test the viewer's decomposer and keep only objects that have a border or fill feature.
 * The session tracks the current object as the armed one and switches cursors when it changes. A
 * mouse up over an armed object copies its border color, line width and fill color into a
 * ShapeStyle, stores that as the window's shape style in ModificationEnvironment and stops the
 * tool.
 */
package com.rentatix.instrument.modification;

import com.rentatix.application.contribution.FeatureContributionTools;
import com.rentatix.application.tool.CommonTool;
import com.rentatix.application.tool.CommonToolSession;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.instrument.selection.Decomposer;
import com.rentatix.instrument.selection.IDecomposer;

import de.obvara.app.activity.common.IComponent;
import de.obvara.pdf.platform.cwt.color.awt.AwtColorTools;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.tools.swt.ShapeStyle;

public class PipetteSession
		extends CommonToolSession {

	/**
	 * Object under the pipette that can supply formatting; null when there is none, and cleared by
	 * doDisarm.
	 */
	private Object armedObject;

	public PipetteSession(final CommonTool tool, final IViewer viewer) {
		super(tool, viewer);
	}

	@Override
	protected void doDisarm() {
		armedObject = null;
	}

	protected Object getArmedObject() {
		return armedObject;
	}

	@Override
	protected String getCursorEnterID() {
		return "cursors/select"; //$NON-NLS-1$
	}

	@Override
	protected String getCursorExitID() {
		return "cursors/arrow"; //$NON-NLS-1$
	}

	protected IDecomposer getDecomposer() {
		return Decomposer.getCurrent(getViewer());
	}

	/**
	 * The pipette feature may be applied to objects that either support borders
	 * or fills.
	 */
	protected boolean isFormatProvider(final Object object) {
		return (lookupBorderFeature(object) != null)
				|| (lookupFillFeature(object) != null);
	}

	protected IBorderSupport lookupBorderFeature(final Object object) {
		return (IBorderSupport) FeatureContributionTools.lookupFeatureImpl(
				ModificationFeatures.BORDER, object, getTool()
						.getApplicationWindow().getSubject());
	}

	protected IFillSupport lookupFillFeature(final Object object) {
		final Object feature = FeatureContributionTools.lookupFeatureImpl(
				ModificationFeatures.FILL, object, getTool()
						.getApplicationWindow().getSubject());
		return (IFillSupport) feature;
	}

	protected void omMouseEnter(final EdgetEvent e, final Object object) {
		// The editor's model must implement both IViewer and IViewPart for these casts to succeed.
		final IViewPart viewPart = (IViewPart) (IViewer) e.editor.getModel();
		final IComponent component = (IComponent) viewPart.getComponent();
		component.setCursor(getCursorEnterID());
	}

	protected void onMouseDown(final EdgetEvent e) {
		// The press is consumed; the pick itself happens on release in onMouseUp.
		e.consume();
	}

	protected void onMouseExit(final EdgetEvent e, final Object object) {
		final IViewPart viewPart = (IViewPart) (IViewer) e.editor.getModel();
		final IComponent component = (IComponent) viewPart.getComponent();
		component.setCursor(getCursorExitID());
	}

	@Override
	protected void onMouseMove(final EdgetEvent e) {
		Object candidate = null;
		// Without a decomposer the candidate stays null, which disarms any armed object below.
		if (getDecomposer() != null) {
			candidate = getDecomposer().getElementAt(e.x, e.y);
			if (null != candidate) {
				if (!isFormatProvider(candidate)) {
					candidate = null;
				}
			}
		}

		// no change
		if (getArmedObject() == candidate) {
			return;
		}

		// clear old
		if (null != getArmedObject()) {
			// The old object's exit runs first, so its cursor reset comes before the enter for the
			// new one.
			onMouseExit(e, getArmedObject());
			doDisarm();
		}

		// no new
		if (null == candidate) {
			return;
		}

		// new element is under the pipette
		setArmedObject(candidate);
		omMouseEnter(e, candidate);
	}

	@Override
	protected void onMouseUp(final EdgetEvent e) {
		if (getArmedObject() == null) {
			return;
		}
		// Only a release over an armed object is consumed and turned into a pick; other releases
		// return before this point.
		e.consume();

		// These defaults mean no border color, zero width and no fill, and they stay for whichever
		// feature the object lacks.
		final ShapeStyle shapeStyle = new ShapeStyle();
		shapeStyle.setBorderColor(null);
		shapeStyle.setBorderWidth(0.0f);
		shapeStyle.setInnerColor(null);

		final IBorderSupport borderSupport = lookupBorderFeature(getArmedObject());
		if (borderSupport != null) {
			shapeStyle
					.setBorderColor(AwtColorTools
							.toColor(borderSupport
									.getBorderColor(getArmedObject())));
			shapeStyle.setBorderWidth(borderSupport
					.getLineWidth(getArmedObject()));
		}
		final IFillSupport fillSupport = lookupFillFeature(getArmedObject());
		if (fillSupport != null) {
			shapeStyle.setInnerColor(AwtColorTools
					.toColor(fillSupport.getFillColor(getArmedObject())));
		}

		ModificationEnvironment.get().setShapeStyle(
				getTool().getApplicationWindow(), shapeStyle);
		// The pick is one-shot: the tool stops as soon as the style is stored.
		getTool().stop();
	}

	protected void setArmedObject(final Object armedObject) {
		this.armedObject = armedObject;
	}

}
