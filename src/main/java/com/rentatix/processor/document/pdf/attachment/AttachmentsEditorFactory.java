/*
 * Factory that builds a new AttachmentsEditor for each view-part request; its class name is the ID
 * used to open the editor.
 */
package com.rentatix.processor.document.pdf.attachment;

import com.rentatix.application.processor.DetailViewerFactory;
import com.rentatix.application.processor.ViewPartProcessor;

import de.obvara.tools.functor.IArgs;

public class AttachmentsEditorFactory extends DetailViewerFactory {

	public static final String ID = AttachmentsEditorFactory.class.getName();

	public AttachmentsEditorFactory() {
		super();
	}

	protected ViewPartProcessor basicCreateViewPartProcessor(IArgs args) {
		return new AttachmentsEditor(this);
	}
}
