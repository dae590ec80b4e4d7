/*
 * Shows an HTML document in an application view part by embedding an SWT Browser in the composite
 * passed to createComponent. That method stores the browser, which basicStop later uses to halt
 * loading before the parent stops. If the browser cannot be created, a label with an explanation
 * becomes the view's component instead. getIconName supplies the view's icon path.
 */
package com.rentatix.processor.document.html.common;

import com.rentatix.application.processor.DocumentViewPartProcessor;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.document.html.HTMLDocument;

import de.obvara.app.activity.common.IComponent;
import de.obvara.tools.factory.IFactory;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;

public class HTMLViewer
		extends
		DocumentViewPartProcessor<HTMLDocument, Object> implements
		IApplicationSubject<DocumentViewPartProcessor<HTMLDocument, Object>> {

	private org.eclipse.swt.browser.Browser browser;

	public HTMLViewer(IFactory factory, HTMLDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicStop() throws Exception {
		// The null check covers a stop before createComponent ran or after browser creation
		// failed. The isDisposed check covers a widget already torn down with its parent.
		if ((browser != null) && !browser.isDisposed()) {
			browser.stop();
		}
		super.basicStop();
	}

	@Override
	public void createComponent(IComponent component) {
		org.eclipse.swt.widgets.Composite impl = (org.eclipse.swt.widgets.Composite) component
				.getImpl();
		// Zero margins and spacing let the nested browser fill the parent edge to edge.
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing=0;
		layout.verticalSpacing=0;
		impl.setLayout(layout);

		try {

			org.eclipse.swt.widgets.Composite composite = new org.eclipse.swt.widgets.Composite(
					impl, org.eclipse.swt.SWT.NONE);
			GridLayout compositeLayout = new GridLayout(1, false);
			compositeLayout.marginHeight = 0;
			compositeLayout.marginWidth = 0;
			compositeLayout.horizontalSpacing=0;
			compositeLayout.verticalSpacing=0;					
			composite.setLayout(compositeLayout);
			composite.setLayout(compositeLayout);
			composite.setLayoutData(new GridData(GridData.FILL,
					GridData.FILL, true, true));

			browser = new org.eclipse.swt.browser.Browser(
					composite, org.eclipse.swt.SWT.NONE);
			GridData data = new GridData(GridData.FILL,
					GridData.FILL, true, true);			
			browser.setLayoutData(data);
			String html = (String) ((HTMLDocument) getDocument()).getImpl();
			browser.setText(html == null ? "" : html);
			// The wrapping composite, not the browser itself, is registered as the view's
			// component.
			setComponent(new SWTComponent(composite));
		} catch (Throwable e) {
			// Throwable is caught because a missing native browser can raise an Error such as
			// SWTError rather than an Exception.
			org.eclipse.swt.widgets.Label label = new org.eclipse.swt.widgets.Label(
					impl, org.eclipse.swt.SWT.NONE);
			label
					.setText("browser not available on this platform (("
							+ "see http://www.eclipse.org/swt/faq.php#browserlinux" + "))");
			label.setLayoutData(new GridData(GridData.FILL,
					GridData.FILL, true, true));
			setComponent(new SWTComponent(label));
		}
	}

	public String getIconName() {
		return "icons/htmldocument";
	}

}
