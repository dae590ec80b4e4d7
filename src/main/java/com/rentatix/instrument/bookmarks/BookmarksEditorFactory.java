/*
 * Creates a new BookmarksEditor bound to this factory for each requested view part;
 * BookmarksWatchdog requests it by ID.
 */
package com.rentatix.instrument.bookmarks;

import com.rentatix.application.processor.DetailViewerFactory;
import com.rentatix.application.processor.ViewPartProcessor;

import de.obvara.tools.functor.IArgs;

public class BookmarksEditorFactory extends DetailViewerFactory {

	public static final String ID = "com.rentatix.instrument.bookmarks.BookmarksEditorFactory"; //$NON-NLS-1$

	@Override
	protected ViewPartProcessor basicCreateViewPartProcessor(IArgs args) {
		return new BookmarksEditor(this);
	}
}
