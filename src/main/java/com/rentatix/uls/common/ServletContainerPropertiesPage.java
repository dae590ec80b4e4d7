/*
 * Edits a servlet container holder's autostart flag and its XML configuration element in a
 * two-column SWT form, and offers child property pages for the functors of the container's
 * code-exit servlets. createControl must run before basicUpdateView or pageCommit, because both
 * use the viewers it creates. On commit the XML is parsed first; then the autostart flag is set
 * and the launcher's preferences are stored and flushed. A failure in either step shows an error
 * message and returns false.
 */
package com.rentatix.uls.common;

import com.rentatix.api.http.CodeExitServlet;
import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.uls.kernel.ULSLauncher;
import com.rentatix.uls.kernel.ULSServletContainerHolder;

import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.tools.functor.IFunctor;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;
import de.obvara.uls.container.ULSServletConfig;
import de.obvara.uls.container.ULSServletContext;
import de.obvara.uls.container.ULSServletMap;

import java.io.IOException;
import java.util.prefs.BackingStoreException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Property page of a ULS servlet container ({@link ULSServletContainerHolder}): its autostart and
 * the configuration element replacing its declaration, both stored in the launcher's preferences
 * (read at the next start).
 */
public class ServletContainerPropertiesPage extends CommonPropertiesPage<ULSServletContainerHolder> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private BooleanViewer cAutoStart;

	private TextViewer cElement;

	public ServletContainerPropertiesPage() {
		super(Msg.getString("ServletContainerPropertiesPage.title")); //$NON-NLS-1$
	}

	@Override
	protected void basicUpdateView() {
		ULSServletContainerHolder holder = getObject();
		if (holder == null) {
			return;
		}
		cAutoStart.setValue(holder.isAutoStart());
		// A missing element is shown as empty text, which pageCommit turns back into null.
		cElement.setValue(holder.getConfigurationElement() == null ? "" : holder.getConfigurationElement().asXML()); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		setControl(c);
		// Two columns: labels on the left, viewers on the right.
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		c.setLayout(layout);
		Label l = new Label(c, SWT.NONE);
		l.setText(Msg.getString("ServletContainerPropertiesPage.autostart.label")); //$NON-NLS-1$
		cAutoStart = new BooleanViewer(c, SWT.NONE);
		cAutoStart.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		l = new Label(c, SWT.NONE);
		l.setText(Msg.getString("ServletContainerPropertiesPage.element.label")); //$NON-NLS-1$
		// Top-aligned so the label stays level with the first line of the multi-line text.
		l.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		cElement = new TextViewer(c, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData d = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The size hints give the element editor a starting area of 400 by 200, and the fill data
		// lets it grow with the page.
		d.widthHint = 400;
		d.heightHint = 200;
		cElement.getControl().setLayoutData(d);
	}

	/**
	 * Below the container: the pages of the code exits (init, service, error, destroy) of the
	 * servlets it runs, each edited in place (the next request uses the edit).
	 */
	@Override
	protected ISettingsContext createChildContext() {
		ULSServletContainerHolder holder = getObject();
		// Without a running container there are no servlets to look at, so there is no child
		// context.
		if (holder == null || holder.getServletContainer() == null) {
			return null;
		}
		ISettingsContext child = getSettingsContext().createChildContext(holder, null);
		for (Object context : holder.getServletContainer().getServletContexts()) {
			for (Object map : ((ULSServletContext) context).getServletMaps()) {
				ULSServletConfig config = ((ULSServletMap) map).getServletConfig();
				// Only servlets whose config is present and whose servlet is a CodeExitServlet
				// contribute pages; all others are skipped.
				if (config == null || !(config.getServlet() instanceof CodeExitServlet)) {
					continue;
				}
				CodeExitServlet servlet = (CodeExitServlet) config.getServlet();
				// Each of the four functors that is set gets its own child context, named by the
				// servlet name, and that context's pages are added to the container's child.
				for (IFunctor functor : new IFunctor[] { servlet.getInitFunctor(), servlet.getServiceFunctor(),
						servlet.getErrorFunctor(), servlet.getDestroyFunctor() }) {
					if (functor != null) {
						child.getPages().addAll(PropertiesTools.createPropertiesPages(
								child.createChildContext(functor, config.getServletName())));
					}
				}
			}
		}
		// Returns null rather than a context with no pages.
		return child.getPages().isEmpty() ? null : child;
	}

	@Override
	protected boolean pageCommit() {
		ULSServletContainerHolder holder = getObject();
		if (holder == null) {
			return super.pageCommit();
		}
		String xml = cElement.stringValue();
		try {
			// Empty text clears the element; otherwise the trimmed text is parsed. A parse failure
			// throws before the setter runs, so the holder keeps its element, the autostart flag
			// is left untouched and false is returned.
			holder.setConfigurationElement(StringTools.isEmpty(xml) ? null : ElementTools.parseElement(xml.trim()));
		} catch (IOException | RuntimeException e) {
			setErrorMessage(e.getMessage());
			return false;
		}
		holder.setAutoStart(cAutoStart.booleanValue());
		// Stores the holder's settings into the launcher preferences and then flushes them to the
		// backing store; a flush failure returns false although the holder has already changed.
		ULSLauncher.get().preferencesStore();
		try {
			ULSLauncher.get().getPreferences().flush();
		} catch (BackingStoreException e) {
			setErrorMessage(e.getLocalizedMessage());
			return false;
		}
		return super.pageCommit();
	}
}
