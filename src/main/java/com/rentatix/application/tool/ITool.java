package com.rentatix.application.tool;

import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.component.IStartStop;

/**
 * A tool of an application window (view, select text, edit annotations ...): while it is active,
 * the viewers it supports get a session of it that handles the user's input.
 */
@SuppressWarnings("rawtypes")
public interface ITool extends IStartStop {

	/**
	 * The window the tool was created for; ToolTools hands it to the tool's constructor.
	 */
	public IApplicationWindow getApplicationWindow();

	/**
	 * The category the tool is listed under.
	 */
	public ICategory getCategory();

	/**
	 * Whether the tool works on the processor (viewer).
	 */
	public boolean supports(IProcessor processor);

}
