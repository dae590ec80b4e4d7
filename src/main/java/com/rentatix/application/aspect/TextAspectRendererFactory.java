/*
 * Supplies the renderer the outlet falls back to. The factory accepts any content, null included,
 * and each renderer it creates writes the content's string form into a read-only, wrapping text
 * field whenever the field exists.
 */
package com.rentatix.application.aspect;

import com.rentatix.claptz.common.ui.swt.SWTComponent;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.functor.IArgs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * The fallback renderers: any content as read-only text (its string form).
 */
public class TextAspectRendererFactory extends AspectRendererFactory {

	/**
	 * Shows the content's string form.
	 */
	protected static class TextAspectRenderer extends AspectRenderer {

		private Text text;

		@Override
		public void createComponent(IComponent parent) {
			Composite composite = (Composite) parent.getImpl();
			text = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
			text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			setComponent(new SWTComponent(text));
			// The factory set the content before this widget existed, so it is written into the
			// field here.
			update();
		}

		@Override
		public void setContent(Object content) {
			super.setContent(content);
			update();
		}

		protected void update() {
			// Content set before createComponent, or after the field is disposed, is only stored.
			if (text == null || text.isDisposed()) {
				return;
			}
			Object content = getContent();
			// Null shows as empty text rather than the word "null" that String.valueOf would give.
			text.setText(content == null ? "" : String.valueOf(content)); //$NON-NLS-1$
		}
	}

	private static final TextAspectRendererFactory INSTANCE = new TextAspectRendererFactory();

	public static TextAspectRendererFactory get() {
		return INSTANCE;
	}

	public TextAspectRendererFactory() {
		super();
		setId(TextAspectRendererFactory.class.getName());
	}

	@Override
	protected AspectRenderer basicCreateAspectRenderer(IArgs args) {
		return new TextAspectRenderer();
	}

	@Override
	public boolean supports(Object content) {
		// This overrides the base rule that rejects null, so every content, even null, has a
		// renderer.
		return true;
	}
}
