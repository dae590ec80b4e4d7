package com.rentatix.scripting.javascript.application.pdf.util;

import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.app.appearance.widget.WidgetAppearanceCreator;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.collection.ReverseListIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * An appearances creator optimized for the Scripting features of the browser.
 */
public class SecureAppearanceCreator {
	/**
	 * One entry per running creation: the field object it targets and whether it is a full
	 * creation.
	 */
	private static class APCInfo {

		private boolean full;

		private COSObject target;

	}

	private IViewer viewer;

	private WidgetAppearanceCreator fullWidgetAppearanceCreator;

	/**
	 * Register any running appearance creation process with its target object.
	 * This is to identify sub-calls and avoid total recursion.
	 */
	private Stack apcs = new Stack();

	/**
	 * Set the apcs
	 * 
	 * @param apcs
	 *            The apcs to set.
	 */
	public void setApcs(Stack apcs) {
		this.apcs = apcs;
	}

	public SecureAppearanceCreator(IViewer viewer) {
		super();
		this.viewer = viewer;
	}

	/**
	 * Create a widget appearance (UI) for the field
	 * 
	 * @param field
	 * @param full
	 */
	public void createAppearance(PDAcroFormField field, boolean full) {
		// do we have a current appearance creation running ?
		APCInfo apcInfo = getCreationInfo(field.cosGetObject());
		APCInfo currentApcInfo = new APCInfo();
		currentApcInfo.target = field.cosGetObject();
		currentApcInfo.full = full;

		// existing and compatible APC in the stack - abort further processing
		if ((apcInfo != null)
				&& ((apcInfo.full == full) || apcInfo.full)) {
			return;
		}

		// The entry is pushed before creating, so recursive calls for this field during creation
		// see it; the finally pop keeps the stack balanced when creation throws.
		apcs.push(currentApcInfo);
		try {
			if (full) {
				// Both branches work on the logical root, so every widget of the field is
				// refreshed, not only the one passed in.
				PDAcroFormField root = field.getLogicalRoot();
				for (PDAnnotation widget : (List<PDAnnotation>) (List) root
						.getAnnotations()) {

					getFullWidgetAppearanceCreator().createAppearance(widget,
							null);
				}
			} else {
				AppearanceCreatorTools.createAppearance(field.getLogicalRoot());
			}
		} finally {
			apcs.pop();
		}
	}

	/**
	 * Return an appearance creator helper
	 * 
	 * @return
	 */
	protected WidgetAppearanceCreator getFullWidgetAppearanceCreator() {
		// Created lazily once and reused for all full creations.
		if (fullWidgetAppearanceCreator == null) {
			fullWidgetAppearanceCreator = new WidgetAppearanceCreator();
		}
		return fullWidgetAppearanceCreator;
	}

	public IViewer getViewer() {
		return viewer;
	}

	/**
	 * Return a matching {@link APCInfo} representing an appearance generation of
	 * the target.
	 * <p>
	 * To support setting a field values several times within the an appearance
	 * creation period we must be able to check if we are within another
	 * appearance creation process. An {@link APCInfo} is maintained as a
	 * transfer list to identify duplicate appearance creation for one field.
	 * <p>
	 * At one point we should consider using {@link Thread} local variables to
	 * store/read this information or setting an appearance creator probe within
	 * the {@link IViewer} object model so that the plugins do not need to take
	 * care that this problem is handled properly.
	 * 
	 * @param target
	 * @return
	 */
	protected APCInfo getCreationInfo(COSObject target) {
		// Searches a copy from the top down, so the innermost entry for the target wins. Matching
		// is by identity, not equals.
		for (Iterator it = new ReverseListIterator(new ArrayList(apcs)); it
				.hasNext();) {
			APCInfo info = (APCInfo) it.next();
			if (info.target == target) {
				return info;
			}
		}
		return null;
	}
}
