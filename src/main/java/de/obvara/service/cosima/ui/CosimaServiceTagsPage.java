/*
 * Edits the tag detection of a CosimaService. A read-only combo picks the tagger factory and its
 * optional syntax, and a table lists the known keywords. The combo entries come from a lazily
 * built, fixed Domain of argument sets. basicUpdateView rebuilds such a set from the stored tagger
 * and syntax to choose the selection, and pageCommit copies the chosen entry's "factory" and
 * "syntax" back. The keyword table is filled from Tags.getKeywords(), not from the service, and
 * nothing from it is committed.
 */
package de.obvara.service.cosima.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.cosima.CosimaService;
import de.obvara.service.cosima.tags.Tags;
import de.obvara.swt.viewer.common.ObjectListViewer;
import de.obvara.tools.enumeration.Domain;
import de.obvara.tools.enumeration.DomainItem;
import de.obvara.tools.functor.ArgsBuilder;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jface.JFaceTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.CollectionRelationHandler;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CosimaServiceTagsPage extends
		CommonPropertiesPage<CosimaService> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ObjectListViewer cKeywords;

	/**
	 * Built once by getFactories and kept, so the lookup and the combo input share the same item
	 * instances.
	 */
	private Domain<IArgs> factories;

	private ComboViewer cFactory;

	public CosimaServiceTagsPage() {
		super(Msg.getString("CosimaServiceTagsPage.label")); //$NON-NLS-1$
	}

	/**
	 * For example, a stored tagger of the PDF content detector with syntax "separated" yields the
	 * arguments {factory, syntax=separated}. These match the "separated" entry and not the
	 * "prefixed" one, which has the same factory.
	 */
	@Override
	protected void basicUpdateView() {
		CosimaService content = getObject();
		if (content == null) {
			return;
		}
		String tagger = content.getTagger();
		String taggerSyntax = content.getTaggerSyntax();
		ArgsBuilder builder = new ArgsBuilder().put("factory", tagger); //$NON-NLS-1$
		// Entries without syntax hold no "syntax" key, so none is put for them.
		if (taggerSyntax != null) {
			builder.put("syntax", taggerSyntax); //$NON-NLS-1$
		}
		IArgs args = builder.getArgs();
		DomainItem selection = getFactories().findItemOrDefault(args);
		cFactory.setInput(getFactories());
		JFaceTools.setSelection(cFactory, selection);
		// Keywords are read from the static Tags source on every update, whatever service is
		// attached.
		cKeywords.setValue(Tags.getKeywords());
	}

	@Override
	public void createControl(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		setControl(page);
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, false);
		page.setLayout(gridLayout);
		{
			Label label = new Label(page, SWT.NONE);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			label.setText(Msg.getString("CosimaServiceTagsPage.converterLabel.text")); //$NON-NLS-1$
			cFactory = new ComboViewer(page, SWT.DROP_DOWN | SWT.READ_ONLY);
			GridData gdcFactory = new GridData(SWT.FILL, SWT.CENTER, true,
					false);
			cFactory.getControl().setLayoutData(gdcFactory);
			cFactory.setContentProvider(new EnumerationContentProvider());
			cFactory.setLabelProvider(new EnumerationLabelProvider());
			// The keyword table spans both grid columns, and it takes all spare height and width
			// below the label and combo row.
			cKeywords = new ObjectListViewer(page, SWT.NONE, SWT.NONE);
			GridData gdCKeywords = new GridData(SWT.FILL, SWT.FILL, true, true,
					2, 1);
			cKeywords.getControl().setLayoutData(gdCKeywords);
			cKeywords.setRelationProvider(new CollectionRelationHandler());
			// Each column binds a property name (label, name or aliases) and is given an initial
			// width: 150, 100 or 100.
			cKeywords
					.addColumnText(
							Msg.getString("CosimaServiceTagsPage.cKeywordsLabelColumn.label"), "label", 150, SWT.NONE); //$NON-NLS-1$
			cKeywords
					.addColumnText(
							Msg.getString("CosimaServiceTagsPage.cKeywordsNameColumn.label"), "name", 100, SWT.NONE); //$NON-NLS-1$
			cKeywords
					.addColumnText(
							Msg.getString("CosimaServiceTagsPage.cKeywordsAliasColumn.label"), "aliases", 100, SWT.NONE); //$NON-NLS-1$
		}
	}

	/**
	 * Creates five entries, in this order: the null processor, the PDF detector with "prefixed"
	 * syntax, the PDF detector with "separated" syntax, the properties detector and the XML
	 * detector. Only the two PDF entries carry a "syntax" key. Their shared factory string means
	 * the syntax alone tells them apart.
	 */
	protected Domain<IArgs> getFactories() {
		if (factories == null) {
			factories = new Domain<IArgs>();
			factories.setNullable(false);
			factories.setExtendable(false);

			factories
					.createItem(
							new ArgsBuilder()
									.put("factory", "de.obvara.processor.common.NullProcessorFactory").getArgs()).setLabel(Msg.getString("CosimaServiceTagsPage.noneItem.label")); //$NON-NLS-1$
			DomainItem item = factories
					.createItem(new ArgsBuilder()
							.put("factory", "com.rentatix.pdf.processor.tagdetector.PDFContentTagDetectorFactory") //$NON-NLS-1$ //$NON-NLS-2$
							.put("syntax", "prefixed").getArgs()); //$NON-NLS-1$ //$NON-NLS-2$
			// The "prefixed" PDF entry is the only one marked as default.
			item.setDefault();
			item.setLabel(Msg.getString("CosimaServiceTagsPage.prefixedItem.label")); //$NON-NLS-1$

			factories
					.createItem(
							new ArgsBuilder()
									.put("factory", "com.rentatix.pdf.processor.tagdetector.PDFContentTagDetectorFactory") //$NON-NLS-1$ //$NON-NLS-2$
									.put("syntax", "separated").getArgs()).setLabel(Msg.getString("CosimaServiceTagsPage.separatedItem.label")); //$NON-NLS-1$
			factories
					.createItem(
							new ArgsBuilder()
									.put("factory", "com.rentatix.application.document.processor.PropertiesTagDetectorFactory").getArgs()).setLabel(Msg.getString("CosimaServiceTagsPage.propertiesItem.label")); //$NON-NLS-1$
			factories
					.createItem(
							new ArgsBuilder()
									.put("factory", "com.rentatix.application.document.processor.XMLTagDetectorFactory").getArgs()).setLabel(Msg.getString("CosimaServiceTagsPage.xmlItem.label")); //$NON-NLS-1$ 

		}
		return factories;
	}

	/**
	 * Writes the tagger and syntax from the selected entry. With no selection, both are cleared.
	 * When no service is attached, it only delegates to the superclass.
	 */
	@Override
	protected boolean pageCommit() {
		CosimaService content = getObject();
		if (content == null) {
			return super.pageCommit();
		}
		DomainItem selection = (DomainItem) ((IStructuredSelection) cFactory
				.getSelection()).getFirstElement();
		if (selection != null) {
			content.setTagger((String) ((IArgs) selection.getObject())
					.get("factory")); //$NON-NLS-1$
			// Entries without a "syntax" key clear the stored syntax.
			if (((IArgs) selection.getObject()).get("syntax") != null) { //$NON-NLS-1$
				content.setTaggerSyntax((String) ((IArgs) selection.getObject())
						.get("syntax")); //$NON-NLS-1$
			} else {
				content.setTaggerSyntax(null);
			}
		} else {
			content.setTagger(null);
			content.setTaggerSyntax(null);
		}
		return super.pageCommit();
	}

}
