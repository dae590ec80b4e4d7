/*
 * Viewer that edits a ProcessorCall by letting the user pick a Gears signer preset from a combo
 * box. The combo's input is a Domain built once from the registered presets plus a leading empty
 * entry. Each selection change triggers updateModel, which writes the chosen item, formatted as
 * "{0}@gears", into the call's factory arguments under "device". basicUpdateView works the other
 * way: it derives the preset from those arguments through GearsDigestSignerFactory and selects the
 * matching item. createControl must run before either update method, because both use
 * presetsViewer.
 */
package de.obvara.security.device.gears.ui;

import com.rentatix.claptz.common.processor.ProcessorCall;
import com.rentatix.claptz.common.processor.ProcessorCallInstanceSpec;

import de.obvara.security.device.gears.app.signature.GearsSignerPresets;
import de.obvara.security.device.gears.processor.GearsDigestSignerFactory;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.enumeration.Domain;
import de.obvara.tools.enumeration.DomainItem;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.SWTTools;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A viewer to manipulate a {@link ProcessorCall}.
 */
public class GearsDigestSignerCallPageViewer extends Viewer<ProcessorCall> {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Name of the device argument
	 */
	public static final String ARG_DEVICE = "device";

	private TextViewer contextURL;

	private ComboViewer presetsViewer;

	/**
	 * Built lazily and cached by getPresets; basicUpdateModel compares the selection against this
	 * domain's empty item.
	 */
	private Domain<String> presets;

	/**
	 * Format a gears device name
	 */
	private static MessageFormat FormatDevice = new MessageFormat("{0}@gears");

	public GearsDigestSignerCallPageViewer(Composite parent, int style) {
		super(parent, style);
	}

	protected GearsDigestSignerCallPageViewer(final Composite parent,
			final int style, final Object... args) {
		super(parent, style, args);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// The combo's first selected element is the DomainItem chosen by the user, or null if
		// nothing is selected.
		DomainItem presetItem = (DomainItem) ((StructuredSelection) presetsViewer
				.getSelection()).getFirstElement();
		// Choosing the empty entry, or having no selection, leaves any existing device argument in
		// place rather than removing it. Any other item overwrites "device" with the item's string
		// form followed by "@gears".
		if (presetItem != null && presetItem != presets.findItemOrDefault("")) {
			((ProcessorCall) this.basicGetValue()).getProcessorFactoryArgs()
					.put(ARG_DEVICE,
							FormatDevice.format(new Object[] { presetItem }));
		}
	}

	@Override
	protected void basicUpdateView() {
		// Reads the preset back from the call's factory arguments, the same place basicUpdateModel
		// writes it.
		Optional<GearsSignerPresets> preset = GearsDigestSignerFactory
				.extractPresetsFromDevice(((ProcessorCall) this.basicGetValue())
						.getProcessorFactoryArgs());
		// If no preset can be derived, the combo keeps whatever selection it already shows.
		if (preset.isEmpty()) {
			return;
		}
		// Goes through getPresets so the domain is built even if this runs before the combo input
		// was set.
		presetsViewer.setSelection(new StructuredSelection(getPresets()
				.findItemOrDefault(preset.get().getName())));
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);
		Label label = new Label(composite, SWT.NONE);
		label.setText(PACKAGE.Messages
				.getString("GearsPresetsSelectionWizardPage.title"));
		presetsViewer = new ComboViewer(composite);
		presetsViewer.setContentProvider(new EnumerationContentProvider());
		presetsViewer.setLabelProvider(new EnumerationLabelProvider());
		presetsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Every selection change writes straight into the call, so the model follows the
				// combo without a separate apply step.
				updateModel();
			}
		});

		presetsViewer.setInput(getPresets());

		return composite;
	}

	/**
	 * The presets are copied and sorted on every call, but only the first call fills the domain;
	 * later calls return the cached domain, so presets registered afterwards do not show up in the
	 * combo.
	 */
	private Domain<String> getPresets() {
		List<GearsSignerPresets> presets = new ArrayList<GearsSignerPresets>(
				GearsSignerPresets.getRegisteredPresets());
		// default presets first, the rest by name
		presets.sort((p1,p2) -> {
		      if (p1.isDefault()) { return -1; }
		      if (p2.isDefault()) { return 1; }
		      return p1.getName().compareTo(p2.getName());
		   });
		// The domain object is reused across calls, so items are only added on the first call to
		// this method.
		if (this.presets != null) {
			return this.presets;
		}
		this.presets = new Domain<String>();
		// The empty item created next stands for "no preset" and is always the combo's first
		// entry, ahead of the sorted presets.
		this.presets.setNullable(true);
		this.presets.setExtendable(true);
		this.presets.createItem("");
		for (GearsSignerPresets preset : presets) {
			// Each item's key and label are both the preset's name.
			this.presets.createItem(preset.getName()).setLabel(preset.getName());
		}
		return this.presets;
	}

	@Override
	protected ProcessorCall defaultValue() {
		// Used when no call has been set: a ProcessorCallInstanceSpec wrapping a new instance spec
		// for Object.
		return new ProcessorCallInstanceSpec(InstanceSpec
				.createNew(Object.class));
	}

	@Override
	public ProcessorCall getValue() {
		// Refreshes the model from the combo before returning, so callers such as
		// GearsDigestSignerCallPage.pageCommit receive the call with the current selection already
		// written into it.
		updateModel();
		return (ProcessorCall) super.getValue();
	}

}
