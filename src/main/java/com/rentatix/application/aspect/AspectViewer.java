/*
 * Lists the aspects stored under the Aspect attribute of a document in the upper part of a
 * vertical sash, and shows the content of the selected aspect below it. Each selection disposes
 * the previous detail widgets, computes that aspect's content, and lets the factory picked by the
 * outlet build a renderer for it. The view refreshes when the component is created, when the
 * viewer is activated and when the subject is armed. Each refresh reselects the first aspect.
 */
package com.rentatix.application.aspect;

import com.rentatix.application.processor.DetailViewer;
import com.rentatix.claptz.common.ui.swt.SWTComponent;

import de.obvara.app.activity.common.IComponent;
import de.obvara.document.model.IDocument;
import de.obvara.tools.component.IActivateDeactivate;
import de.obvara.tools.component.IReferenceCounter;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Shows the assessment of the document last assessed: the list of its aspects (the document
 * attribute {@link Aspect}) and, for the selected aspect, its content in the renderer the
 * {@link AspectRendererOutlet} finds for it. Shared by its users (reference counted): the last
 * {@link #release(Object)} stops it.
 */
public class AspectViewer extends DetailViewer implements IReferenceCounter, IActivateDeactivate {

	private boolean active;

	private Composite details;

	private ListViewer list;

	private int references;

	public AspectViewer(IFactory factory) {
		super(factory);
	}

	public synchronized Object acquire() {
		references++;
		return this;
	}

	public void activate() {
		active = true;
		safeUpdateView();
	}

	@Override
	protected void armSubject() {
		super.armSubject();
		safeUpdateView();
	}

	@Override
	protected void basicStart() throws Exception {
		synchronized (this) {
			// A viewer started without an earlier acquire counts as one user, so a single release
			// stops it; a count that is already higher is kept.
			references = Math.max(references, 1);
		}
		super.basicStart();
	}

	@Override
	public void createComponent(IComponent parent) {
		SashForm sash = new SashForm((Composite) parent.getImpl(), SWT.VERTICAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		list = new ListViewer(sash, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
		list.setContentProvider(ArrayContentProvider.getInstance());
		list.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element instanceof Aspect ? ((Aspect) element).getLabel() : String.valueOf(element);
			}
		});
		// An empty selection gives null, and showAspect then only clears the details area.
		list.addSelectionChangedListener(e -> showAspect(
				(Aspect) ((IStructuredSelection) e.getSelection()).getFirstElement()));
		details = new Composite(sash, SWT.NONE);
		details.setLayout(new FillLayout());
		// The list gets one quarter of the height and the details area three quarters.
		sash.setWeights(new int[] { 1, 3 });
		setComponent(new SWTComponent(sash));
		updateView();
	}

	public void deactivate() {
		active = false;
	}

	/**
	 * The document last assessed (arg <code>document</code>, see
	 * {@link com.rentatix.trusted.assessment.TrustedAssessmentTools}), else the subject's.
	 */
	@Override
	public IDocument getDocument() {
		Object document = getArgs().get("document"); //$NON-NLS-1$
		return document instanceof IDocument ? (IDocument) document : super.getDocument();
	}

	/**
	 * The aspects of the document.
	 */
	@SuppressWarnings("unchecked")
	protected List<Object> getAspects() {
		IDocument document = getDocument();
		Object aspects = document == null ? null : document.getAttribute(Aspect.class);
		// A missing document, or an attribute that is not a List, gives an empty list, so the view
		// shows no aspects instead of failing.
		return aspects instanceof List ? (List<Object>) aspects : Collections.emptyList();
	}

	public synchronized boolean isActive() {
		return active;
	}

	public void release(Object monitor) {
		boolean last;
		synchronized (this) {
			references--;
			// Example: a viewer that is started and then acquired once has a count of 2, so only
			// the second release reaches zero and stops it.
			last = references <= 0;
		}
		if (last) {
			stop();
		}
	}

	protected void showAspect(Aspect aspect) {
		// This guards calls made before createComponent has run or after the widgets have been
		// disposed.
		if (details == null || details.isDisposed()) {
			return;
		}
		// The old renderer's widgets are removed first, so the area holds only the UI of the
		// current aspect.
		for (Control child : details.getChildren()) {
			child.dispose();
		}
		if (aspect != null) {
			Object content;
			try {
				content = aspect.getImpl();
			} catch (AspectImplException e) {
				LogTools.getLogger(AspectViewer.class).log(Level.WARN, "aspect " + aspect + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
				// The error message becomes the content, and the outlet then picks a renderer that
				// can show it; text is the last fallback.
				content = e.getMessage();
			}
			AspectRenderer renderer = AspectRendererOutlet.get().lookupRendererFactory(content)
					.createAspectRenderer(Args.createNamed(AspectRendererFactory.ARG_CONTENT, content));
			// createAspectRenderer gives null when the factory fails, and the details area then
			// stays empty.
			if (renderer != null) {
				renderer.createComponent(new SWTComponent(details));
			}
		}
		// A deep layout is needed because the new children are added after the composite is
		// already on screen.
		details.layout(true, true);
	}

	@Override
	protected void updateView() {
		if (list == null || list.getControl().isDisposed()) {
			return;
		}
		list.setInput(getAspects().toArray());
		// Setting the selection fires the selection listener, which shows the first aspect; with
		// no aspects the details are cleared directly.
		if (!getAspects().isEmpty()) {
			list.setSelection(new org.eclipse.jface.viewers.StructuredSelection(getAspects().get(0)));
		} else {
			showAspect(null);
		}
	}
}
