/*
 * Reports whether the PDF edit tool is active in a window by creating a PDFEditTool instance and
 * asking the window's tool stack about it; the viewer form reaches the window through IViewPart.
 */
package com.rentatix.application.pdf.annotation.tool;

import com.rentatix.application.tool.ITool;
import com.rentatix.application.tool.ToolStack;
import com.rentatix.application.tool.ToolTools;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;

import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.reflect.ObjectCreationException;

public class AnnotationToolTools {

	public static boolean isEditMode(IApplicationWindow applicationWindow) {
		try {
			ITool tool = ToolTools.createTool(PDFEditTool.class,
					applicationWindow);
			return ToolStack.get(applicationWindow).isActive(tool);
		} catch (ObjectCreationException e) {
		}
		// A failure to create the tool is treated as not being in edit mode.
		return false;
	}

	public static boolean isEditMode(IViewer viewer) {
		return isEditMode(((IViewPart) viewer).getApplicationWindow());
	}

}
