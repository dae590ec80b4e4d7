/*
 * Wraps one entry of a document's template collection, a page dictionary, as a script object that
 * scripts can spawn and show or hide. The spawn function reads its arguments by position or by
 * name and hands them to the document facade. The hidden property reads the dictionary's Type, and
 * setting it moves the dictionary between the page tree and the template collection. Each
 * operation rebuilds a JSSDoc facade from the dictionary's owning document, so the object itself
 * keeps only its name and dictionary.
 */
package com.rentatix.scripting.javascript.application.scriptable.pdf;

import de.obvara.javascript.engine.mozilla.JSSObject;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDObject;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDPageNode;
import de.obvara.pdf.pd.PDPageTree;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/** A template placed in the doc template collection.
 *
 */
public class JSSTemplate extends JSSObject {
	/**
	 * Parameter names in positional order, which getArg uses to match script arguments by position
	 * or by name.
	 */
	private static String[] spawnArgs = { "nPage", "bRename", "bOverlay",
			"oXObject" };

	public static JSSTemplate create(String name, COSDictionary template) {
		return new JSSTemplate(name, template);
	}

	/**
	 * The engine passes the script's receiver as jsthis, so it must be a JSSTemplate. Missing
	 * arguments default to page 0 with rename and overlay on, and the call always returns null.
	 */
	public static Object spawn(Context jscontext, Scriptable jsthis,
			Object[] jsargs, Function function) {
		JSSTemplate dispatcher = (JSSTemplate) jsthis;
		Number nPage = (Number) dispatcher.getArg(jsargs, spawnArgs, "nPage",
				new Integer(0));
		Boolean bRename = (Boolean) dispatcher.getArg(jsargs, spawnArgs,
				"bRename", Boolean.TRUE);
		Boolean bOverlay = (Boolean) dispatcher.getArg(jsargs, spawnArgs,
				"bOverlay", Boolean.TRUE);
		// oXObject is read but not used
		dispatcher.getArg(jsargs, spawnArgs, "oXObject", null);
		JSSDoc doc = dispatcher.getDoc();
		doc.pdSpawnTemplate(dispatcher.getTemplate(), dispatcher.getName(),
				nPage.intValue(), bRename.booleanValue(), bOverlay
						.booleanValue());
		return null;
	}

	private String name;

	private COSDictionary template;

	protected JSSTemplate(String name, COSDictionary template) {
		super();
		this.name = name;
		this.template = template;
	}

	/**
	 * The parent is read before the Parent key is removed because the climb starts from it, and a
	 * parent without Kids returns before anything changes. For example, a page under a node with
	 * Count 3 below a root with Count 10 leaves those counts at 2 and 9.
	 */
	protected void detachPage(PDPage page) {
		PDPageTree parent = page.getParent();
		COSArray kids = parent.cosGetField(PDPageTree.DK_Kids).asArray();
		if (kids == null)
			return;

		kids.remove(page.cosGetObject());
		page.cosRemoveField(PDPageNode.DK_Parent);
		// decrement the count of every ancestor
		while (parent != null) {
			int count = parent.getCount();
			parent.cosSetField(PDPageTree.DK_Count, COSInteger
					.create(count - 1));
			parent = parent.getParent();
		}
	}

	@Override
	public String getClassName() {
		return "JSSTemplate";
	}

	protected JSSDoc getDoc() {
		return (JSSDoc) createStandardFacade(PDDocument.createFromCos(getTemplate().getDoc()));
	}

	/**
	 * The template counts as visible only while its Type is Page, and any other type counts as
	 * hidden.
	 */
	public boolean getHidden() {
		COSName type = getTemplate().get(PDObject.DK_Type).asName();
		if (PDPage.CN_Type_Page.equals(type)) {
			return false;
		}
		return true;
	}

	@Override
	public Object getImpl() {
		return getTemplate();
	}

	public String getName() {
		return name;
	}

	public COSDictionary getTemplate() {
		return template;
	}

	@Override
	protected void publish() {
		defineFunctionProperties(
				new String[] { "spawn" },
				JSSTemplate.class, 2);
		defineProperty("name",
				JSSTemplate.class, 5);
		defineProperty("hidden",
				JSSTemplate.class, 4);
	}

	/**
	 * Nothing happens if the template is already in the requested state. Hiding unregisters the
	 * page, unlinks it from the tree, retypes it and files it under Templates. Showing does the
	 * reverse and marks the page as instantiated from this template's name.
	 */
	public void setHidden(boolean hidden) {
		if (getHidden() == hidden)
			return;
		JSSDoc doc = getDoc();
		if (hidden) {
			doc.pdRemovePage(name);
			detachPage((PDPage) PDPage.META.createFromCos(getTemplate()));
			getTemplate().put(PDObject.DK_Type, COSName.create("Template"));
			doc.pdAddTemplate(getName(), getTemplate(), COSName
					.create("Templates"));
		}
		else {
			doc.pdRemoveTemplate(getName());
			getTemplate().put(PDObject.DK_Type, PDPage.CN_Type_Page);
			PDPage page = (PDPage) PDPage.META.createFromCos(getTemplate());
			page.cosSetTemplateInstantiated(COSName.create(getName()));
			doc.getDoc().getPageTree().addNode(page);
			doc.pdAddTemplate(getName(), getTemplate(), COSName.create("Pages"));
		}

	}

}
