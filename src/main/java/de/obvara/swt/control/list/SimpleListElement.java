/*
 * Row that shows a bold title label and an optional message label below it, stacked in one column
 * with JFace's standard margins and spacing. setPresentation builds the labels, so it has to run
 * before the list attaches listeners or colors, which only reach children that already exist.
 */
package de.obvara.swt.control.list;

import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SimpleListElement extends AbstractListElement {

	public SimpleListElement(final Composite parent, final int style) {
		super(parent, style);
	}

	/**
	 * Each call sets a new layout and adds further labels, so the row is meant to be built by a
	 * single call.
	 */
	public void setPresentation(String title, String message) {
		GridLayout compoundLayout = new GridLayout(1, false);
		Point margins = LayoutConstants.getMargins();
		compoundLayout.marginWidth = margins.x;
		compoundLayout.marginHeight = margins.y;
		compoundLayout.horizontalSpacing = LayoutConstants.getSpacing().x;
		compoundLayout.verticalSpacing = 3;
		setLayout(compoundLayout);

		// Title
		Label label = new Label(this, SWT.WRAP);
		label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		label.setText(title);
		// Derives a bold font from the label's current font name and height; it is a new OS
		// resource, so it is disposed together with the label.
		FontData fontData = label.getFont().getFontData()[0];
		final Font titleFont = new Font(getDisplay(), fontData.getName(),
				fontData.getHeight(), SWT.BOLD);
		label.setFont(titleFont);
		label.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent event) {
				titleFont.dispose();
			}
		});

		// Message
		if (message != null) {
			// A null message adds no second label; an empty string still adds an empty one, as the
			// empty-list row does.
			Label messageLabel = new Label(this, SWT.WRAP);
			messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
					false));
			messageLabel.setText(message);
		}

	}

}
