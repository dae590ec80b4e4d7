package de.obvara.app.properties.common;

/**
 * A properties page independent of the widget toolkit: it edits a model object and builds its
 * widget in a parent container of the toolkit.
 * 
 * @param <M>
 *            the type of the model edited
 * @param <C>
 *            the toolkit's container type (the parent)
 * @param <W>
 *            the toolkit's widget type (the page's component)
 */
public abstract class CommonPropertiesPage<M, C, W> {

	private M model;

	private W component;

	private String label;

	protected CommonPropertiesPage() {
		super();
	}

	/**
	 * Build the page's widget in <code>parent</code>.
	 */
	protected abstract W basicCreateComponent(C parent);

	/**
	 * Take the values of the widget into the model.
	 */
	protected void basicUpdateModel() {
		// nothing by default
	}

	/**
	 * Show the values of the model in the widget.
	 */
	protected void basicUpdateView() {
		// nothing by default
	}

	/**
	 * Build the widget (once) and show the model in it; the widget.
	 */
	public W createComponent(C parent) {
		// Later calls return the first widget and ignore parent.
		if (component == null) {
			component = basicCreateComponent(parent);
			updateView();
		}
		return component;
	}

	public W getComponent() {
		return component;
	}

	public String getLabel() {
		return label;
	}

	public M getModel() {
		return model;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setModel(M model) {
		this.model = model;
		// Shows the new model at once if the widget exists; otherwise createComponent shows it
		// later.
		updateView();
	}

	public void updateModel() {
		// The hooks run only with both widget and model present, so they never see either as null.
		if (component != null && model != null) {
			basicUpdateModel();
		}
	}

	public void updateView() {
		if (component != null && model != null) {
			basicUpdateView();
		}
	}

}
