/*
 * Creates FlatStatementAspectRenderer instances. It accepts content only when the base class check
 * passes and the content is a collection of SimpleStatement elements.
 */
package com.rentatix.aspect.renderers;

import com.rentatix.application.aspect.AspectRenderer;
import com.rentatix.application.aspect.AspectRendererFactory;

import de.obvara.tools.assessment.SimpleStatement;
import de.obvara.tools.functor.IArgs;

import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public class FlatStatementAspectRendererFactory extends AspectRendererFactory {

	@Override
	protected AspectRenderer basicCreateAspectRenderer(IArgs args) {
		return new FlatStatementAspectRenderer();
	}

	@Override
	public boolean supports(Object content) {
		if(!super.supports(content)) {
			return false;
		}
		if (!(content instanceof Collection)) {
			return false;
		}

		Predicate p = new Predicate() {

			@Override
			public boolean evaluate(Object object) {
				// The predicate flags any element that is not a SimpleStatement, and the content
				// is accepted when none is flagged. An empty collection therefore qualifies, while
				// a simple statement plus one CompositeStatement is rejected.
				return !(object instanceof SimpleStatement);
			}
		};
		return !CollectionUtils.exists((Collection<?>) content, p);
	}

}
