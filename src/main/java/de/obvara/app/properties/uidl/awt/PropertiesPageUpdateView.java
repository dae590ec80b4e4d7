/*
 * Copies current model values into Swing widgets already attached to a UIDL component tree,
 * walking the tree as a visitor. Each visit method first delegates to the base visitor and then
 * takes the component's impl, returning early when no widget is attached. It evaluates the
 * component's models against the current scope, converts the results through the converter
 * registry and sets them on the widget. The scope field must be set through setScope before a walk
 * starts; each container replaces it with a nested scope for the duration of its base visit and
 * then restores the parent. A failed conversion is logged and leaves that widget property
 * unchanged.
 */
package de.obvara.app.properties.uidl.awt;

import de.obvara.app.properties.uidl.IPropertiesPageUpdateView;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.functor.Args;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.uidl.model.UIDLButton;
import de.obvara.uidl.model.UIDLCheckBox;
import de.obvara.uidl.model.UIDLComboBox;
import de.obvara.uidl.model.UIDLContainer;
import de.obvara.uidl.model.UIDLGroup;
import de.obvara.uidl.model.UIDLLabel;
import de.obvara.uidl.model.UIDLModel;
import de.obvara.uidl.model.UIDLPasswordField;
import de.obvara.uidl.model.UIDLScope;
import de.obvara.uidl.model.UIDLTextField;
import de.obvara.uidl.visitor.CommonUIDLVisitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class PropertiesPageUpdateView extends CommonUIDLVisitor implements
		IPropertiesPageUpdateView {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Scope used for every model evaluation in the current walk; it changes as containers are
	 * entered and left, so it only holds the right value during the visit that reads it.
	 */
	private UIDLScope scope;

	public PropertiesPageUpdateView() {
		super();
	}

	public UIDLScope getScope() {
		return scope;
	}

	@Override
	public void setScope(UIDLScope scope) {
		this.scope = scope;
	}

	@Override
	public Object visitFromButton(final UIDLButton component) {
		super.visitFromButton(component);
		final JButton impl = (JButton) component.getImpl();
		if (impl == null) {
			return null;
		}
		try {
			final Object text = component.getText().getValue(scope);
			impl.setText((String) ConverterRegistry.get().convert(text,
					String.class));
			final UIDLModel mOnSelection = component.getOnSelection();
			if (mOnSelection != null) {
				// The field is copied into a final local because the listener runs later, after
				// the walk has moved the field to other scopes; a click must perform onSelection
				// against the scope the button was visited in.
				final UIDLScope selectionScope = scope;
				ActionListener listener = new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Actions are invoked with a new, empty argument set.
						mOnSelection.perform(selectionScope, Args.create());
					}
				};
				impl.addActionListener(listener);
			}
		} catch (ConversionException ex) {
			Log.warn("conversion failed", ex);
		}
		return null;
	}

	@Override
	public Object visitFromCheckBox(UIDLCheckBox component) {
		super.visitFromCheckBox(component);
		final JCheckBox impl = (JCheckBox) component.getImpl();
		if (impl == null) {
			return null;
		}
		try {
			Object text = null;
			// A check box may have no text model; in that case, and also when the model yields
			// null, the widget keeps its existing text.
			if (component.getText() != null) {
				text = component.getText().getValue(scope);
			}
			if (text != null) {
				impl.setText((String) ConverterRegistry.get().convert(text,
						String.class));
			}
		} catch (ConversionException ex) {
			Log.warn("conversion failed", ex);
		}
		// A separate try block keeps a failed text conversion from skipping the selection update;
		// a value such as the string "true" is converted to Boolean before it is set.
		try {
			Object selected = component.getSelected().getValue(scope);
			if (selected != null) {
				impl.setSelected((Boolean) ConverterRegistry.get().convert(
						selected, Boolean.class));
			}
		} catch (ConversionException ex) {
			Log.warn("conversion failed", ex);
		}
		return null;
	}

	@Override
	public Object visitFromComboBox(UIDLComboBox component) {
		super.visitFromComboBox(component);
		JComboBox impl = (JComboBox) component.getImpl();
		if (impl == null) {
			return null;
		}
		try {
			Object domainModel = component.getDomain().getValue(scope);
			// The domain value may be any object the registry can turn into a List; it is copied
			// into a Vector because that is what DefaultComboBoxModel takes.
			List domain = (List) ConverterRegistry.get().convert(domainModel,
					List.class);
			impl.setModel(new DefaultComboBoxModel(new Vector(domain)));
		} catch (ConversionException ex) {
			Log.warn("conversion failed", ex);
		}
		// Runs outside the try, so the selection is still applied after a failed domain
		// conversion; for a non-editable JComboBox, an item that is not in the list leaves the
		// selection unchanged.
		Object model = component.getSelectedItem().getValue(scope);
		impl.setSelectedItem(model);
		return null;
	}

	@Override
	protected void visitFromContainer(UIDLContainer component) {
		// A container without a value model gets a null model context, so names in the nested
		// scope resolve through its map, the parent scope and the bean container instead.
		Object modelContext = component.getValue() == null ? null : component
				.getValue().getValue(scope);
		// The nested scope has no evaluator of its own and inherits the parent's for "${" strings;
		// anything evaluated during the base visit sees this scope.
		scope = new UIDLScope(scope, modelContext, null);
		super.visitFromContainer(component);
		// Restores the scope that was current before this container, so siblings visited
		// afterwards evaluate against it.
		scope = scope.getParentScope();
	}

	@Override
	public Object visitFromGroup(final UIDLGroup component) {
		super.visitFromGroup(component);
		final JPanel impl = (JPanel) component.getImpl();
		if (impl == null) {
			return null;
		}
		try {
			Object text = component.getText().getValue(scope);
			// The converted text becomes the title of a new titled border, which replaces any
			// border the panel had.
			impl.setBorder(BorderFactory
					.createTitledBorder((String) ConverterRegistry.get()
							.convert(text, String.class)));
		} catch (ConversionException ex) {
			Log.warn("conversion failed", ex);
		}
		return null;
	}

	@Override
	public Object visitFromLabel(final UIDLLabel component) {
		super.visitFromLabel(component);
		final JLabel impl = (JLabel) component.getImpl();
		if (impl == null) {
			return null;
		}
		try {
			Object text = component.getText().getValue(scope);
			impl.setText((String) ConverterRegistry.get().convert(text,
					String.class));
		} catch (ConversionException ex) {
			Log.warn("conversion failed", ex);
		}
		return null;
	}

	@Override
	public Object visitFromPasswordField(UIDLPasswordField component) {
		super.visitFromPasswordField(component);
		final JPasswordField impl = (JPasswordField) component.getImpl();
		if (impl == null) {
			return null;
		}
		try {
			Object text = component.getText().getValue(scope);
			impl.setText((String) ConverterRegistry.get().convert(text,
					String.class));
		} catch (ConversionException ex) {
			Log.warn("conversion failed", ex);
		}
		return null;
	}

	@Override
	public Object visitFromTextField(final UIDLTextField component) {
		super.visitFromTextField(component);
		final JTextField impl = (JTextField) component.getImpl();
		if (impl == null) {
			return null;
		}
		try {
			Object text = component.getText().getValue(scope);
			impl.setText((String) ConverterRegistry.get().convert(text,
					String.class));
		} catch (ConversionException ex) {
			Log.warn("conversion failed", ex);
		}
		return null;
	}

}
