package com.rentatix.application.aspect;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates the renderers for one kind of aspect content; the content comes in the args under
 * {@value #ARG_CONTENT}. The {@link AspectRendererOutlet} picks the factory whose
 * {@link #supports(Object)} accepts a content.
 */
public abstract class AspectRendererFactory extends CommonInstantiatingFactory<AspectRenderer> {

	public static final String ARG_CONTENT = "content"; //$NON-NLS-1$

	protected AspectRendererFactory() {
		super();
	}

	protected abstract AspectRenderer basicCreateAspectRenderer(IArgs args) throws ObjectCreationException;

	@Override
	protected AspectRenderer basicCreateInstance(IArgs args) throws ObjectCreationException {
		AspectRenderer renderer = basicCreateAspectRenderer(args);
		// A subclass may return null; no content is set then, and null goes on to the caller.
		if (renderer != null) {
			basicSetContent(renderer, args);
		}
		return renderer;
	}

	/**
	 * Hands the content in the args to the new renderer.
	 */
	protected void basicSetContent(AspectRenderer renderer, IArgs args) {
		// Without args the renderer gets null content; the text fallback shows that as an empty
		// string.
		renderer.setContent(args == null ? null : args.get(ARG_CONTENT));
	}

	/**
	 * Creates a renderer for the content in the args; a failing factory gives null.
	 */
	public AspectRenderer createAspectRenderer(IArgs args) {
		// Creation failures are swallowed, so callers must check for null; the viewer then shows
		// nothing for the aspect.
		try {
			return createInstance(args);
		} catch (ObjectCreationException e) {
			return null;
		}
	}

	@Override
	public Class<AspectRenderer> getResultType() {
		return AspectRenderer.class;
	}

	/**
	 * Whether renderers of this factory can show the content; the base accepts anything but
	 * null.
	 */
	public boolean supports(Object content) {
		// Because null is rejected here, null content falls through to the text fallback unless a
		// subclass accepts it.
		return content != null;
	}
}
