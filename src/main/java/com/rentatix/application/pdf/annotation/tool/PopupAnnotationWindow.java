/*
 * Shows a PDF popup annotation as a floating tool window over the viewer, with a header holding
 * the subject, text and modification date and time, and a wrapping text area whose every edit is
 * written back as the annotation's contents. `create` keeps one window per annotation by caching
 * it as an attribute on the annotation. `open` registers listeners for changes to the annotation
 * object and for the viewer stopping, fixes the page, builds the widgets and places the shell over
 * the annotation rectangle mapped to screen coordinates. After that, moving or resizing the shell
 * maps its bounds back into the annotation rectangle. Page visibility events hide or show the
 * shell, and disposal detaches the object and page listeners and clears `shell` so a later `open`
 * rebuilds the window.
 */
package com.rentatix.application.pdf.annotation.tool;

import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.application.pdf.common.PDFViewerPage;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.ICOSObjectListener;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPopupAnnotation;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.geometry.GeometryTools;
import de.obvara.tools.swt.SWTTools;
import de.obvara.viewer.model.IPageListener;
import de.obvara.viewer.model.ITransformationSupport;
import de.obvara.viewer.model.PageEvent;
import de.obvara.viewer.model.PageListenerAdapter;

import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PopupAnnotationWindow {
	/**
	 * Null until `open` builds the GUI and reset to null by `onDispose`; `open` and the listeners
	 * check it, so a disposed window can be opened again.
	 */
	private Shell shell;
	private AbstractPDFViewer viewer;
	private PDPopupAnnotation popup;

	/**
	 * Set by `open` to the annotation's own page, or to the viewer's current page when the
	 * annotation has none; page events and `onObjectChanged` compare against it.
	 */
	private PDPage page;

	/**
	 * Added to the annotation's COS object in `open` and removed in `onDispose`; any change goes
	 * to `onObjectChanged`, which may close the window.
	 */
	private ICOSObjectListener listenObjectChange = new ICOSObjectListener() {

		@Override
		public void changed(COSObject source, Object value, Object index, Object old) {
			onObjectChanged();
		}

	};

	/**
	 * Both callbacks compare the event's underlying `PDPage` with the captured page by identity,
	 * so only events for this window's page hide or show it.
	 */
	private IPageListener listenPageState = new PageListenerAdapter() {
		@Override
		public void pageInvisible(PageEvent event) {
			PDPage pdPage = (PDPage) event.getViewerPage().getImpl();
			if (pdPage == getPage())
				shell.setVisible(false);
		}

		@Override
		public void pageVisible(PageEvent event) {
			if (shell == null || shell.isDisposed()) {
				return;
			}
			PDPage pdPage = (PDPage) event.getViewerPage().getImpl();
			if (pdPage == getPage())
				shell.setVisible(true);
		}
	};

	/**
	 * Registered in `open` for `StoppedEvent`; closing the shell lets SWT dispose it, which runs
	 * `onDispose`.
	 */
	private INotificationListener listenViewerStopped = new INotificationListener() {

		@Override
		public void handleEvent(Event nfe) {
			if (shell == null || shell.isDisposed()) {
				return;
			}
			shell.close();
		}
	};

	/**
	 * A second call returns the cached window even when a different viewer is passed; the new
	 * viewer argument is then not used.
	 */
	public static PopupAnnotationWindow create(AbstractPDFViewer viewer, PDPopupAnnotation annotation) {
		PopupAnnotationWindow win = (PopupAnnotationWindow) annotation.getAttribute(PopupAnnotationWindow.class);
		if (win == null) {
			win = new PopupAnnotationWindow(viewer, annotation);
			annotation.setAttribute(PopupAnnotationWindow.class, win);
		}
		return win;
	}

	protected PopupAnnotationWindow(AbstractPDFViewer viewer, PDPopupAnnotation popup) {
		super();
		this.viewer = viewer;
		this.popup = popup;
	}

	private void createGUI() {
		Control viewerImpl = (Control) getViewer().getComponent().getImpl();
		// Parented to the viewer control's shell so the tool window belongs to the application
		// window and stays above it.
		shell = new Shell(viewerImpl.getShell(), SWT.TOOL | SWT.TITLE | SWT.CLOSE | SWT.RESIZE | SWT.BORDER);
		GridLayout mainLayout = new GridLayout(1, true);
		mainLayout.marginHeight = 2;
		mainLayout.marginWidth = 2;
		mainLayout.verticalSpacing = 0;
		shell.setLayout(mainLayout);
		// The shell must already exist here, because both color getters read its display.
		Color backgroundColor = getBackgroundColor();
		Color foregroundColor = getForegroundColor();
		shell.setBackground(backgroundColor);

		{
			// header area
			Composite area = new Composite(shell, SWT.NONE);
			area.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Two columns give a 2x2 header: subject and date on the first row, text and time on
			// the second, with the date and time right-aligned.
			GridLayout areaLayout = new GridLayout(2, false);
			areaLayout.marginHeight = 0;
			areaLayout.marginWidth = 2;
			areaLayout.verticalSpacing = 0;
			area.setLayout(areaLayout);
			area.setBackground(backgroundColor);

			Label subjectLabel = new Label(area, SWT.NONE);
			subjectLabel.setBackground(backgroundColor);
			subjectLabel.setForeground(foregroundColor);
			subjectLabel.setText(popup.getSubject());
			GridData subjectLayout = new GridData(SWT.FILL, SWT.FILL, true, true);
			subjectLayout.heightHint = 15;
			subjectLabel.setLayoutData(subjectLayout);

			String mod_date = "";
			String mod_time = "";
			// If the date is missing or fails to parse, both header labels stay empty instead of
			// aborting creation of the window.
			CDSDate date = popup.getModified();
			try {
				// A null date throws `NullPointerException` here and is caught along with parse
				// errors.
				Date dateObject = date.toDate();
				mod_date = DateFormat.getDateInstance().format(dateObject);
				mod_time = DateFormat.getTimeInstance().format(dateObject);
			} catch (ParseException | NullPointerException e) {
			}

			Label dateLabel = new Label(area, SWT.RIGHT);
			dateLabel.setBackground(backgroundColor);
			dateLabel.setForeground(foregroundColor);
			dateLabel.setText(mod_date);
			GridData dateLayout = new GridData(SWT.END, SWT.FILL, true, true);
			dateLayout.heightHint = 15;
			dateLabel.setLayoutData(dateLayout);

			Label textLabel = new Label(area, SWT.NONE);
			textLabel.setBackground(backgroundColor);
			textLabel.setForeground(foregroundColor);
			textLabel.setText(popup.getText());
			GridData textLayout = new GridData(SWT.FILL, SWT.FILL, true, true);
			textLayout.heightHint = 15;
			textLabel.setLayoutData(textLayout);

			Label timeLabel = new Label(area, SWT.RIGHT);
			timeLabel.setBackground(backgroundColor);
			timeLabel.setForeground(foregroundColor);
			timeLabel.setText(mod_time);
			GridData timeLayout = new GridData(SWT.END, SWT.FILL, true, true);
			timeLayout.heightHint = 15;
			timeLabel.setLayoutData(timeLayout);
		}

		{
			// text
			StyledText text = new StyledText(shell, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.LEFT);
			// `MOD1` is Ctrl, or Command on macOS, so the usual select-all shortcut works inside
			// the text.
			text.setKeyBinding(SWT.MOD1 | 'a', ST.SELECT_ALL);
			GridData textLayoutData = new GridData(GridData.FILL_BOTH);
			textLayoutData.horizontalIndent = 1;
			textLayoutData.verticalIndent = 1;
			text.setLayoutData(textLayoutData);
			text.setText(popup.getContents());
			// Each keystroke copies the whole text into the annotation contents; nothing is
			// buffered until close.
			text.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent event) {
					popup.setContents(text.getText());
				}
			});
		}

		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent event) {
				onClose();
			}
		});

		shell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				onDispose();
			}
		});

		// Registered here and removed in `onDispose`.
		viewer.addPageListener(listenPageState);

		// Computes a preferred size, but `open` then overrides the size with the annotation
		// rectangle.
		shell.pack();
	}

	protected Color getBackgroundColor() {
		return new Color(shell.getDisplay(), SWTTools.toRGB(getPopupColor()));
	}

	/**
	 * Picks black or white text from the mean of the popup color components. For example, {1, 1,
	 * 0} averages about 0.67, which is above 0.5, so the text is black. {0, 0, 1} averages 0.33,
	 * so the text is white. An empty array gives 0/0 = NaN, which fails the comparison and also
	 * yields white.
	 */
	protected Color getForegroundColor() {
		float[] pColor = getPopupColor();
		float m = 0;
		for (int i = 0; i < pColor.length; i++) {
			float d = pColor[i];
			m += d;
		}
		m = m / pColor.length;
		if (m > 0.5) {
			return shell.getDisplay().getSystemColor(SWT.COLOR_BLACK);
		} else {
			return shell.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		}
	}

	protected PDPage getPage() {
		return page;
	}

	protected PDPopupAnnotation getPopup() {
		return popup;
	}

	/**
	 * A missing color falls back to black, which gives a black background with white text.
	 */
	protected float[] getPopupColor() {
		float[] color = popup.getColor();
		if (color == null) {
			color = new float[] { 0, 0, 0 };
		}
		return color;
	}

	public Shell getShell() {
		return shell;
	}

	public AbstractPDFViewer getViewer() {
		return viewer;
	}

	/**
	 * Hook for subclasses; the shell's close event reaches it before disposal.
	 */
	protected void onClose() {
	}

	/**
	 * Runs from the shell's dispose listener; clearing `shell` lets `open` rebuild the GUI later.
	 */
	protected void onDispose() {
		getPopup().cosGetObject().removeObjectListener(listenObjectChange);
		viewer.removePageListener(listenPageState);
		shell = null;
	}

	protected void onObjectChanged() {
		if (shell == null || shell.isDisposed()) {
			return;
		}
		// Closes the window when the page is unknown or no longer lists this annotation, for
		// example after the annotation was removed.
		if (getPage() == null || getPage().getAnnotations() == null
				|| !getPage().getAnnotations().contains(getPopup())) {
			shell.close();
		}
	}

	/**
	 * Turns the shell's screen location into viewer-control pixels, then applies the inverse of
	 * the viewer transform to get page space. For example, under a pure scale of 2, a 200x100
	 * shell at control point (100, 50) becomes the rectangle (50, 25)-(150, 75). The size comes
	 * from the shell bounds, so it includes the window trim.
	 */
	protected void onShellChange() {
		Control viewerImpl = (Control) getViewer().getComponent().getImpl();
		Rectangle pixel = shell.getBounds();
		Point bounds = viewerImpl.toControl(shell.getLocation());
		pixel.x = bounds.x;
		pixel.y = bounds.y;
		Rectangle2D rect = new Rectangle2D.Double(pixel.x, pixel.y, pixel.width, pixel.height);
		GeometryTools.inverseTransformRect(((ITransformationSupport) getViewer()).getTransform(), rect);
		getPopup().getRectangle().setCorners((float) rect.getX(), (float) rect.getY(), (float) rect.getMaxX(),
				(float) rect.getMaxY());
	}

	public void open() {
		// Already open, so nothing to do.
		if (shell != null && !shell.isDisposed()) {
			return;
		}
		getPopup().cosGetObject().addObjectListener(listenObjectChange);

		page = getPopup().getPage();
		// An annotation with no page of its own is tied to the page the viewer currently shows.
		if (page == null) {
			PDFViewerPage currentPage = (PDFViewerPage) getViewer().getCurrentPage();
			page = (PDPage) currentPage.getImpl();
		}
		viewer.addNotificationListener(StoppedEvent.ID, listenViewerStopped);
		createGUI();

		// Page-space rectangle to viewer-control pixels via the viewer transform, then to screen
		// coordinates; the values are truncated to int.
		Rectangle2D rect = popup.getRectangle().toNormalizedRectangle();
		GeometryTools.transformRect(((ITransformationSupport) getViewer()).getTransform(), rect);

		Control viewerImpl = (Control) getViewer().getComponent().getImpl();
		Point position = viewerImpl.toDisplay((int) rect.getX(), (int) rect.getY());
		getShell().setLocation(position);
		getShell().setSize((int) rect.getWidth(), (int) rect.getHeight());
		getShell().open();

		// Added only after the initial location, size and open, so that placing the window does
		// not write its trimmed bounds back into the annotation rectangle.
		shell.addControlListener(new ControlListener() {
			@Override
			public void controlMoved(ControlEvent e) {
				onShellChange();
			}

			@Override
			public void controlResized(ControlEvent e) {
				onShellChange();
			}
		});

	}
}
