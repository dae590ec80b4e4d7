/*
 * Tool that creates a PipetteSession for each viewer it is used on, belongs to the "toolConfig"
 * category, and accepts only processors that are viewers.
 */
package com.rentatix.instrument.modification;

import com.rentatix.application.tool.CommonTool;
import com.rentatix.application.tool.IToolSession;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.category.CategoryRegistry;
import de.obvara.tools.category.ICategory;

public class PipetteTool
		extends CommonTool {

	public PipetteTool(final IApplicationWindow applicationWindow) {
		super(applicationWindow);
	}

	@Override
	protected IToolSession createToolSession(final IViewer viewer) {
		// The session gets this tool so it can reach the application window and stop the tool
		// after a pick.
		return new PipetteSession(this, viewer);
	}

	@Override
	public ICategory getCategory() {
		return CategoryRegistry.get().lookupCategory("toolConfig"); //$NON-NLS-1$
	}

	@Override
	public boolean supports(final IProcessor processor) {
		return processor instanceof IViewer;
	}

}
