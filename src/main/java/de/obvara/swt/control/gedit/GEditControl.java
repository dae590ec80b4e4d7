package de.obvara.swt.control.gedit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import de.obvara.swt.control.edget.EdgetCanvas;

/**
 * A graphics editor control: an {@link EdgetCanvas} showing an {@link IGEditModel} (e.g. a page
 * of a viewer), with edgets for the interactive tools on top.
 */
public class GEditControl extends Composite {

	private final EdgetCanvas canvas;

	private IGEditModel model;

	public GEditControl(Composite parent, int style) {
		this(parent, style, null);
	}

	public GEditControl(Composite parent, int style, IGEditModel model) {
		// The composite itself gets no style; the style is passed on to the canvas, which
		// FillLayout stretches over the whole control.
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		this.model = model;
		canvas = new EdgetCanvas(this, style);
		// With its editor set, the canvas takes the model's transformation in place of its own.
		canvas.setEditor(this);
	}

	public EdgetCanvas getCanvas() {
		return canvas;
	}

	public IGEditModel getModel() {
		return model;
	}

	/**
	 * Show another model.
	 */
	public void setModel(IGEditModel model) {
		this.model = model;
		if (!canvas.isDisposed()) {
			// The next paint uses the new model and its transformation at once.
			canvas.redraw();
		}
	}
}
