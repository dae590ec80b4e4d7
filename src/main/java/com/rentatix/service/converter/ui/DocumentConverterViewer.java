/*
 * Edits the "_processor" declaration through a drop-down of converter factories, sorted by label,
 * and a "..." button that opens the chosen converter's properties. basicUpdateView fills the list
 * and selects the factory resolved from "_processor". basicUpdateModel writes the selected
 * factory's id to "_processor.factory", or declares "_processor" UNDEFINED when nothing is
 * selected. The factory list is cached until setTargetDocumentType clears it and refreshes the
 * view.
 */
package com.rentatix.service.converter.ui;

import com.rentatix.application.wizard.CommonArgumentDeclarationViewer;
import com.rentatix.claptz.common.processor.ProcessorCall;
import com.rentatix.claptz.common.processor.ProcessorCallInstanceSpec;
import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.converter.common.DocumentConverterTools;
import com.rentatix.converter.common.IDocumentConverterFactory;

import de.obvara.document.model.IDocumentType;
import de.obvara.swt.viewer.common.ObjectDropDownSelector;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgumentDeclarator;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.functor.IDeclarationSupport;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class DocumentConverterViewer extends CommonArgumentDeclarationViewer {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Nullable, so a null value means no converter is chosen.
	 */
	private ObjectDropDownSelector<IFactory> cDocumentConverter;
	private Button cDocumentConverterDetails;

	/**
	 * Sorted cache of converter factories; null means it must be rebuilt on next use.
	 */
	private List<IFactory> factories;

	private IDocumentType targetDocumentType;

	public DocumentConverterViewer(Composite parent, int style) {
		super(parent, style, true);
	}

	@Override
	protected void basicUpdateModel(IDeclarationBlock declarationBlock)
			throws DeclarationException {
		super.basicUpdateModel(declarationBlock);
		IFactory value = cDocumentConverter.getValue();
		if (value == null) {
			// With no selection the whole "_processor" entry is declared UNDEFINED, not just its
			// factory.
			declare(declarationBlock, "_processor", UNDEFINED);
		} else {
			// Only the factory id is written; any other settings under "_processor" are left as
			// they are.
			declare(declarationBlock, "_processor.factory", value.getId());
		}
	}

	@Override
	protected void basicUpdateView(IArgs declarationBlock) {
		super.basicUpdateView(declarationBlock);

		// The list is set before the value so that the selection can match an entry in it.
		cDocumentConverter.setValues(getDocumentConverterFactories());
		InstanceSpec processor = InstanceSpec.get(declarationBlock,
				"_processor", Object.class, null);
		if (processor != null) {
			IFactory value = null;
			try {
				// If the factory can't be resolved, value stays null and the drop-down shows no
				// selection.
				value = processor.getRealFactory();
			} catch (ObjectCreationException e) {
				// it's ok for the value to be null
			}
			cDocumentConverter.setValue(value);
		} else {
			cDocumentConverter.setValue(null);
		}

		updateEnablement();
	}

	protected Control createControl(Composite parent, int style) {
		Composite myWidget = new Composite(parent, SWT.NONE);
		// Three columns: label, drop-down and details button.
		GridLayout grid = new GridLayout(3, false);
		SWTTools.configureLayout(grid, false);
		myWidget.setLayout(grid);
		{
			Label label = new Label(myWidget, SWT.NONE);
			label.setLayoutData(new GridData(SWT.LEFT,
					SWT.CENTER, false, false));
			label.setText(Msg
					.getString("DocumentConverterViewer.LabelDocumentConverter"));
		}
		cDocumentConverter = new ObjectDropDownSelector<IFactory>(myWidget);
		cDocumentConverter.setNullable(true);
		GridData gridData = new GridData(GridData.FILL, SWT.CENTER, true,
				false);
		cDocumentConverter.getControl().setLayoutData(gridData);
		cDocumentConverterDetails = new Button(myWidget, SWT.PUSH);
		GridData gridDataDetails = new GridData(SWT.CENTER,
				SWT.CENTER, false, false);
		cDocumentConverterDetails.setLayoutData(gridDataDetails);
		cDocumentConverterDetails.setText("...");
		cDocumentConverterDetails
				.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						onDocumentConverterDetails();
					}
				});
		return myWidget;
	}

	protected List<IFactory> getDocumentConverterFactories() {
		if (factories == null) {
			// Runs only on first use after construction or after a target type change.
			IDocumentConverterFactory[] converters = DocumentConverterTools
					.getConverters(null, getTargetDocumentType());
			factories = new ArrayList<IFactory>(Arrays.asList(converters));
			Collections.sort(factories, new Comparator<IFactory>() {
				@Override
				public int compare(IFactory o1, IFactory o2) {
					String label1 = getLabel(o1);
					String label2 = getLabel(o2);
					// String.compareTo is case-sensitive; example: "Image" sorts before "Office",
					// and "Zip" sorts before "archive".
					return label1.compareTo(label2);
				}

				protected String getLabel(Object object) {
					if (object == null) {
						return ""; //$NON-NLS-1$
					} else if (object instanceof IPresentationSupport) {
						String label = ((IPresentationSupport) object).getLabel();
						// A null label becomes "", so compare never dereferences null, and such
						// entries sort first.
						return label == null ? "" : label; //$NON-NLS-1$
					} else {
						// Without presentation support the class name serves as the sort label.
						return object.getClass().getName();
					}
				}
			});
		}
		return factories;
	}

	public IDocumentType getTargetDocumentType() {
		return targetDocumentType;
	}

	protected void onDocumentConverterDetails() {
		// fill the spec's args with the declarations of the real factory
		InstanceSpec spec = InstanceSpec.getOrCreate(getValueAsArgs(),
				"_processor", Object.class);
		ProcessorCall processorCall = new ProcessorCallInstanceSpec(spec);
		try {
			// Fills the spec's args from the real factory's declaration block. Declaration and
			// factory-creation failures are swallowed, and the dialog opens with whatever the spec
			// holds.
			if (processorCall.getRealFactory() instanceof IDeclarationSupport) {
				IDeclarationBlock declarationBlock = ((IDeclarationSupport) processorCall
						.getRealFactory()).getDeclarationBlock();
				if (declarationBlock != null) {
					ArgumentDeclarator declarator = new ArgumentDeclarator();
					try {
						declarator.apply(declarationBlock, spec.getArgs());
					} catch (DeclarationException e) {
						// ignore
					}
				}
			}
		} catch (ObjectCreationException e) {
			// ignore
		}
		// A null first argument is passed here; the processor call built over the spec is the
		// object shown.
		PropertiesTools.showProperties(null, processorCall, Msg
				.getString("DocumentConverterViewer.LabelDocumentConverterDetails"));
	}

	public void setTargetDocumentType(IDocumentType documentType) {
		this.targetDocumentType = documentType;
		// Clearing the cache makes the updateView call below rebuild the list for the new type.
		factories = null;
		updateView();
	}

}
