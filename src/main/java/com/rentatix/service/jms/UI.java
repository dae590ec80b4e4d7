/*
 * Static helpers that build localized SWT and JFace widgets and move values between selection
 * providers and enumeration or domain types. Label texts come from message keys resolved through
 * the package bundle, and combo viewers take an EnumMeta as input through the enumeration content
 * and label providers. The select and get pairs fall back to a default whenever no value is given
 * or selected: selectItem and getSelectedItem use the EnumMeta default, while selectItemForValue
 * and getValueForSelectedItem go through the Domain.
 */
package com.rentatix.service.jms;

import de.obvara.swt.viewer.common.IntegerViewer;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.enumeration.Domain;
import de.obvara.tools.enumeration.DomainItem;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A utility class is here.
 * 
 */
public class UI {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Creates the item inside the domain and labels it from the message key, returning it for
	 * further setup.
	 */
	public static <E> DomainItem<E> addItem(Domain<E> domain, E value,
			String labelKey) {
		DomainItem<E> item = domain.createItem(value);
		item.setLabel(Msg.getString(labelKey));
		return item;
	}

	public static ComboViewer createComboViewer(Composite parent,
			EnumMeta<?> meta) {
		ComboViewer comboViewer = new ComboViewer(parent);
		comboViewer.setContentProvider(new EnumerationContentProvider());
		comboViewer.setLabelProvider(new EnumerationLabelProvider());
		comboViewer.setInput(meta);
		return comboViewer;
	}

	public static IntegerViewer createIntegerViewer(Composite parent) {
		IntegerViewer viewer = new IntegerViewer(parent, SWT.BORDER | SWT.SINGLE);
		// Grid data defaults are computed for the viewer's text widget and applied to its control.
		GridDataFactory.defaultsFor(viewer.getText())
				.applyTo(viewer.getControl());
		return viewer;
	}

	public static Label createLabel(Composite parent, String key) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(Msg.getString(key));
		return label;
	}

	public static Label createWrappedLabel(Composite parent, String key) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(Msg.getString(key));
		return label;
	}

	public static TextViewer createTextViewer(Composite parent, int style) {
		// SWT.BORDER is always added to the caller's style bits.
		TextViewer textViewer = new TextViewer(parent, style | SWT.BORDER);
		GridDataFactory.defaultsFor(textViewer.getText())
				.applyTo(textViewer.getControl());
		return textViewer;
	}

	public static void selectValue(ISelectionProvider provider, Object value) {
		provider.setSelection(new StructuredSelection(value));
	}

	public static Object getSelectedValue(ISelectionProvider provider) {
		// Assumes the provider yields a structured selection; only the first element of a multiple
		// selection is returned, and null for an empty one.
		IStructuredSelection selection = (IStructuredSelection) provider
				.getSelection();
		return selection.getFirstElement();
	}

	public static <E extends EnumItem> void selectItem(ISelectionProvider provider,
			EnumMeta<E> meta, E value) {
		// A null value selects the meta's default item, so this call never clears the selection.
		selectValue(provider, value == null ? meta.getDefault() : value);
	}

	public static <E extends EnumItem> E getSelectedItem(ISelectionProvider provider, EnumMeta<E> meta) {
		// An unchecked cast; an empty selection yields the meta's default item.
		E value = (E) getSelectedValue(provider);
		return (value == null ? (E) meta.getDefault() : value);
	}

	public static <E> void selectItemForValue(ISelectionProvider provider,
			Domain<E> domain, E value) {
		selectValue(provider, domain.findItemOrDefault(value));
	}

	public static <T> T getValueForSelectedItem(ISelectionProvider provider,
			Domain<T> domain) {
		DomainItem<T> value = (DomainItem<T>) getSelectedValue(provider);
		// When nothing is selected the domain's default item is used, and the wrapped object of
		// the resulting item is returned.
		return (value == null ? domain.getDefault() : value).getObject();
	}

	private UI() {
		super();
	}

}
