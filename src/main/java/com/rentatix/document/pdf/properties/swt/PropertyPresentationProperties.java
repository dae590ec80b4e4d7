/*
 * Base for property pages that display a PropertyPresentationGroup in a
 * PropertyPresentationControl. Subclasses supply the group through collectData. getData caches the
 * group, so the page label set in setSettingsContext and the control built in createControl show
 * the same data. The viewer style comes from setViewerStyle or from the style attribute read in
 * configure, and it must be set before createControl passes it to the control. setSettingsContext
 * already calls getData, so collectData can run before any control exists.
 */
package com.rentatix.document.pdf.properties.swt;

import com.rentatix.claptz.common.properties.swt.MultiEditPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.swt.control.PropertyPresentationControl;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.PropertyPresentationGroup;

import org.eclipse.swt.widgets.Composite;

public abstract class PropertyPresentationProperties extends MultiEditPropertiesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	private Composite composite;
	private PropertyPresentationGroup data;

	/**
	 * Style 0 applies unless a subclass constructor or configure sets another value.
	 */
	private int viewerStyle = 0;

	protected PropertyPresentationProperties() {
	}

	protected boolean isTableLayout() {
		return true;
	}

	@Override
	public void createControl(Composite parent) {
		composite = new PropertyPresentationControl(parent, getData(), getViewerStyle());
		setControl(composite);
	}

	protected abstract PropertyPresentationGroup collectData();

	protected PropertyPresentationGroup getData() {
		// collectData runs on first access only; a null result is not cached and leads to another
		// collectData call on the next access.
		if (data == null) {
			data = collectData();
		}
		return data;
	}

	protected PDDocument getPDDoc() {
		return  (PDDocument) ((IDocument) getObject()).getImpl();
	}

	@Override
	public void configure(IElement config) throws ConfigurationException {
		super.configure(config);

		// When the configuration has no style attribute, the current style is kept, so a value set
		// in a subclass constructor survives.
		int style = ElementTools.getInt(config, "style", getViewerStyle());
		setViewerStyle(style);
	}

	public int getViewerStyle() {
		return viewerStyle;
	}

	public void setViewerStyle(int key) {
		this.viewerStyle = key;
	}

	@Override
	public void setSettingsContext(ISettingsContext settingsContext) {
		super.setSettingsContext(settingsContext);
		setLabel(getData().getLabel());
	}

}
