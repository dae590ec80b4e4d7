/*
 * Lets the user place a new signature rectangle directly on the PDF page shown in a viewer. When
 * the page becomes visible it makes sure a viewer is active, starting a private one if none shows
 * the document, opens a small floating window that offers only Back, and attaches a shape edget to
 * the viewer canvas: free rectangle drawing, or placement of a fixed-size rectangle. When the
 * shape is complete, the page updates or creates a field reference, stores it and its size in the
 * shared args, and moves the wizard on to the next page or finishes it. A private viewer is
 * stopped on cancel or finish, and a pending shape is cancelled when the page is left or disposed.
 */
package com.rentatix.security.method.pdf.signing.ui;

import com.rentatix.application.pdf.annotation.kernel.AnnotationTools;
import com.rentatix.application.pdf.common.AbstractPDFViewer;
import de.obvara.viewer.common.ViewerTools;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.security.common.AbstractSecurityWizardPage;
import com.rentatix.security.device.common.signing.MiniWizardWindow;

import de.obvara.app.activity.common.IComponent;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.design.tools.MultiPageSelector;
import de.obvara.pdf.design.tools.StaticSinglePageSelector;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.design.widget.NewFieldReference;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IViewer;
import de.obvara.processor.model.IProcessor;
import de.obvara.swt.control.edget.EdgetCanvas;
import de.obvara.swt.control.gedit.GEditControl;
import de.obvara.swt.edget.shape.RectDefinitionEdget;
import de.obvara.swt.edget.shape.RectPositionEdget;
import de.obvara.swt.edget.shape.ShapeControlAdapter;
import de.obvara.swt.edget.shape.ShapeEdget;
import de.obvara.tools.component.IActivateDeactivate;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.jface.ExtendedWizardDialog;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.range.IRangeContext;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.viewer.model.IPagedViewer;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class PositionCreatePage extends AbstractSecurityWizardPage {

	/**
	 * Holds a fixed snapshot of min, max and current page, so a multi-page selector no longer
	 * depends on a viewer that may be stopped later.
	 */
	private static class StaticPageRangeContext implements IRangeContext {

		private int min;
		private int max;
		private int current;

		public StaticPageRangeContext(int min, int max, int current) {
			super();
			this.min = min;
			this.max = max;
			this.current = current;
		}

		public int getCurrent() {
			return current;
		}

		public int getMax() {
			return max;
		}

		public int getMin() {
			return min;
		}

	}

	public static final String ID = PositionCreatePage.class.getName();
	private static final ILogger Log = PACKAGE.Log;
	protected static final IMessageBundle Msg = PACKAGE.Messages;

	private Label messageLabel;
	/**
	 * Replaced each time the page becomes visible; null until the first time.
	 */
	private ShapeEdget shapeControl = null;

	/**
	 * Set only when this page started its own viewer, and cleared again by releaseViewer.
	 */
	private IViewer<?, ?, ?> privateViewer;

	public PositionCreatePage(String pageName) {
		super(pageName);
		setTitle(Msg.getString("PositionCreatePage.Title")); //$NON-NLS-1$
		setDescription(Msg.getString("PositionCreatePage.Description")); //$NON-NLS-1$
		setMayBeSkipped(true);
	}

	@Override
	public Control createControlBody(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(composite, 1, false);
		{
			final GridData gridData = new GridData();
			gridData.horizontalAlignment = SWT.FILL;
			gridData.verticalAlignment = SWT.FILL;
			gridData.grabExcessHorizontalSpace = true;
			gridData.grabExcessVerticalSpace = true;
			composite.setLayoutData(gridData);
		}

		messageLabel = GridLayoutTools.createWrappingLabel(composite, SWT.NONE);
		return composite;
	}

	private void createNewPosition() {
		// If the application's active subject is not a viewer, only the message changes and no
		// edit control is attached.
		messageLabel.setText(Msg
				.getString("PositionCreatePage.messageLabel.textSelectionActive")); //$NON-NLS-1$
		IApplicationSubject subject = ApplicationTools.getApplicationWindow()
				.getSubject();
		if (!(subject instanceof IViewer)) {
			return;
		}
		final MiniWizardWindow miniWizard = new MiniWizardWindow(
				new MiniWizardWindow.CommonWizardIntermediateAdapter(this) {

					@Override
					public void backPressed(MiniWizardWindow miniWizard) {
						// Moves the main wizard back before the adapter's own back handling runs.
						getContainer().doBackPressed();
						super.backPressed(miniWizard);
					}

					@Override
					public void closed(MiniWizardWindow miniWizard) {
						// Closing the window cancels an unfinished shape; the check avoids
						// cancelling an edget that the shape listener has already disposed.
						if (!getShapeControl().isDisposed()) {
							getShapeControl().cancel();
						}
						super.closed(miniWizard);
					}

					@Override
					public String getDescription() {
						if (PositionCreatePage.this.getWizard().isPositionFixedSize()) {
							return Msg
									.getString("PositionCreatePage.InfoTextFixedSize"); //$NON-NLS-1$
						}
						return Msg
								.getString("PositionCreatePage.InfoText"); //$NON-NLS-1$
					}

					@Override
					public String getTitle() {
						return Msg
								.getString("PositionCreatePage.InfoTitle"); //$NON-NLS-1$
					}

					@Override
					public boolean isBackButtonEnabled() {
						return getPage().getPreviousPage() != null;
					}

					@Override
					public boolean isFinishButtonEnabled() {
						// Only Back is offered; completing the shape is what advances the wizard.
						return false;
					}

					@Override
					public boolean isNextButtonEnabled() {
						return false;
					}
				});
		miniWizard.open();

		final IViewer viewer = (IViewer) subject;
		// Assumes the viewer is a view part whose component implementation is a GEditControl; any
		// other type fails with a ClassCastException.
		EdgetCanvas control = ((GEditControl) ((IComponent) ((IViewPart) viewer)
				.getComponent()).getImpl()).getCanvas();

		final Point2D p = getFixedSizePoint();
		if (p == null) {
			// No fixed size is known, so the user drags the rectangle freely.
			shapeControl = new RectDefinitionEdget(control, 2);
		} else {
			// fixed-size point exists (width and height)
			// => create special shapeControl that places a rectangle
			double width = p.getX();
			double height = p.getY();
			// The fixed size becomes a rectangle at the origin, for example 200 by 50, rotated to
			// match the viewer before the user places it.
			Rectangle2D.Double rect = new Rectangle2D.Double(0, 0, width, height);
			shapeControl = new RectPositionEdget(control, 2);
			Shape rotatedShape = AnnotationTools.rotate(rect, viewer);
			((RectPositionEdget) shapeControl).setShape(rotatedShape);
		}
		shapeControl.setShapeControlListener(new ShapeControlAdapter() {
			public void canceled(ShapeEdget source) {
				// Cancelling disposes the edget and closes the window without storing a position.
				close(source);
			}

			private void close(ShapeEdget source) {
				source.dispose();
				miniWizard.close();
			}

			public void shapeChanged(ShapeEdget source, Shape shape) {
				messageLabel
						.setText(Msg
								.getString("PositionCreatePage.messageLabel.textSelectionComplete")); //$NON-NLS-1$
				close(source);
				// Stays at page index 0 when the viewer is not paged.
				int pageIndex = 0;
				IProcessor processor = (IProcessor) subject;
				if (processor instanceof IPagedViewer) {
					IPagedViewer pageViewer = (IPagedViewer) processor;
					pageIndex = pageViewer.getCurrentPage().getIndex();
				}
				Rectangle2D bounds = shape.getBounds2D();
				IFieldReference fieldReference = getFieldReference();
				if (fieldReference instanceof NewFieldReference) {
					NewFieldReference newRef = (NewFieldReference) fieldReference;
					// An existing new reference keeps its identity and only gets the scaled
					// bounds.
					newRef.setRectScaled(bounds);
					if (newRef.getPageSelector() == null) {
						newRef.setPageSelector(new StaticSinglePageSelector(
								pageIndex));
					} else {
						// Only when this page started a private viewer is the multi-page
						// selector's range frozen; with no existing context it becomes (0, page
						// count, current index), for example (0, 5, 2) on the third page of a
						// five-page document.
						if ((privateViewer != null)
								&& newRef.getPageSelector() instanceof MultiPageSelector) {
							// modify the existing context
							MultiPageSelector multiPageSelector = (MultiPageSelector) newRef
									.getPageSelector();
							IRangeContext rangeContext = multiPageSelector
									.getRangeContext();
							IRangeContext staticContext;
							if (rangeContext == null) {
								IPagedViewer pagedViewer = (IPagedViewer) privateViewer;
								// no context => create one
								staticContext = new StaticPageRangeContext(0,
										pagedViewer.getPageCount(),
										pagedViewer.getCurrentPage().getIndex());
							} else {
								// copy static context
								staticContext = new StaticPageRangeContext(
										rangeContext.getMin(),
										rangeContext.getMax(),
										rangeContext.getCurrent());
							}
							multiPageSelector
									.setRangeContext(staticContext);
						}
					}
				} else {
					// Any other reference, including null, is replaced by a new field named "Sig"
					// at the drawn bounds on the current page.
					fieldReference = new NewFieldReference(getPDDocument(),
							"Sig", bounds, pageIndex); //$NON-NLS-1$
				}
				PositionCreatePage.this.setFieldReference(fieldReference);
				// If no page follows, the whole wizard finishes directly; otherwise it advances.
				if (getNextPage() == null) {
					myContainer().doFinishPressed();
				} else {
					myContainer().doNextPressed();
				}
			}
		});
	}

	public void dispose() {
		if (shapeControl != null) {
			shapeControl.cancel();
		}
		super.dispose();
	}

	/**
	 * lookupViewer also activates a found viewer; only when none exists is a private viewer
	 * started through the "DocumentViewerFactory" functor.
	 */
	protected void ensureViewerActive() {
		if (lookupViewer() == null) {
			// no viewer is currently activated on the document
			// start a private viewer to display the page
			boolean privateApplicationWindow = ApplicationTools
					.getApplicationWindow() == null;
			Args args = Args.createNamed("document", getDocument()); //$NON-NLS-1$
			try {
				privateViewer = (IViewer) FunctorTools.perform(
						"DocumentViewerFactory", args); //$NON-NLS-1$
				if (privateApplicationWindow
						&& (privateViewer instanceof IViewPart)) {
					final IApplicationWindow privateWindow = ((IViewPart) privateViewer)
							.getApplicationWindow();
					privateViewer.addNotificationListener(StoppedEvent.ID,
							new INotificationListener<StoppedEvent>() {
								public void handleEvent(StoppedEvent event) {
									privateWindow.stop();
								}
							});
				}
			} catch (FunctorException e) {
				// A failure only logs a warning, leaving no viewer for the page.
				Log.warn(e.getMessage(), e);
			}
		}
	}

	protected IDocument getDocument() {
		return (IDocument) getArgs().get("document", null); //$NON-NLS-1$
	}

	protected IFieldReference getFieldReference() {
		return getWizard().getFieldReference();
	}

	/**
	 * @return Point2D or <code>null</code>
	 */
	protected Point2D getFixedSizePoint() {
		// The "fixedSize" argument takes priority and uses the current field's size, which
		// requires a field reference with a known size. Otherwise the factory's fixed rectangle is
		// used in points, and null means free drawing.
		if (ArgTools.getBoolean(getArgs(),
				"fixedSize", false)) { //$NON-NLS-1$
			return new Point2D.Double(getFieldReference().getSize().getX(),
					getFieldReference().getSize().getY());
		}
		if (getWizard().isPositionFixedSize()) {
			return new Point2D.Double(getWizard().getFixedSizeRect()
					.getWidthAsPoint(), getWizard().getFixedSizeRect()
					.getHeightAsPoint());
		}
		return null;
	}

	protected PDDocument getPDDocument() {
		IDocument document = getDocument();
		if (document == null) {
			return null;
		}
		return (PDDocument) document.getImpl();
	}

	protected ShapeEdget getShapeControl() {
		return shapeControl;
	}

	public PDFDocumentSignerWizard getWizard() {
		return (PDFDocumentSignerWizard) super.getWizard();
	}

	/**
	 * Shown only for a field that is both new and visible, and then only if the base class does
	 * not hide it; with no field, an existing field or an invisible field it is always hidden.
	 */
	public boolean isHidden() {
		IFieldReference fieldReference = getFieldReference();
		if (fieldReference != null) {
			if (fieldReference.isNew() && fieldReference.isVisible()) {
				return super.isHidden();
			}
		}
		return true;
	}

	/**
	 * Returns the document's PDF viewer that is the active subject; otherwise it activates and
	 * returns the last PDF viewer found, or null if the document has none.
	 */
	protected IViewer lookupViewer() {
		// is the document currently displayed in a viewer edit part?
		IApplicationSubject subject = ApplicationTools.getApplicationSubject();
		IViewer[] viewers = ViewerTools.getViewers(getDocument());
		IViewer selected = null;
		for (int i = 0; i < viewers.length; i++) {
			if (viewers[i] instanceof AbstractPDFViewer) {
				if (viewers[i] == subject) {
					// this viewer is the active one
					return viewers[i];
				}
				selected = viewers[i];
			}
		}
		if (selected instanceof IActivateDeactivate) {
			// make the viewer the active part
			((IActivateDeactivate) selected).activate();
		}
		return selected;
	}

	/** wrapper around the ExtendedWizardDialog as container */
	public ExtendedWizardDialog myContainer() {
		return (ExtendedWizardDialog) getContainer();
	}

	protected void pageInvisible() {
		// remove the control
		if (shapeControl != null) {
			shapeControl.cancel();
		}
		super.pageInvisible();
	}

	protected void pageVisible() {
		super.pageVisible();
		// The viewer must be active before the edit control is attached, because createNewPosition
		// reads the active subject.
		ensureViewerActive();
		createNewPosition();
	}

	protected boolean performCancel() {
		releaseViewer();
		return super.performCancel();
	}

	protected boolean performFinish() {
		releaseViewer();
		return super.performFinish();
	}

	protected void releaseViewer() {
		// Safe to call repeatedly: after the first stop the field is null.
		if (privateViewer == null) {
			return;
		}
		privateViewer.stop();
		privateViewer = null;
	}

	protected void setFieldReference(IFieldReference fieldReference) {
		getArgs().put("field", fieldReference); //$NON-NLS-1$ 
		// Requires a non-null reference; width and height are stored only when its size is known.
		Point2D sizePoint = fieldReference.getSize();
		if (sizePoint != null) {
			getArgs().put("fieldWidth", sizePoint.getX()); //$NON-NLS-1$
			getArgs().put("fieldHeight", sizePoint.getY()); //$NON-NLS-1$
		}
	}

}
