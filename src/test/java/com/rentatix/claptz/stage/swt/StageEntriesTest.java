/*
 * Loads the instruments found through the test class loader into a new registry, installs their
 * factories, and reads the stage menus once for the whole class. The previous registry is restored
 * after all tests have run. Each test looks up entries by menu id and checks one kind: factory
 * entries name registered factories and build their args from the call, action entries are the
 * configured action objects, and tool entries switch a window's tool. Named and functor entries
 * reach their handlers and configured functors. Window, which has only an attribute map, serves as
 * the application window where tools are switched.
 */
package com.rentatix.claptz.stage.swt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.application.pdf.annotation.tool.PDFEditTool;
import com.rentatix.application.pdf.common.PDFViewTool;
import com.rentatix.application.tool.ToolStack;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationSubject;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.stage.swt.StageEntries.FactoryEntry;
import com.rentatix.claptz.stage.swt.StageEntries.FunctorEntry;
import com.rentatix.claptz.stage.swt.StageEntries.NamedEntry;
import com.rentatix.claptz.stage.swt.StageEntries.StageEntry;
import com.rentatix.claptz.stage.swt.StageEntries.StageMenu;
import com.rentatix.claptz.stage.swt.StageEntries.ToolEntry;
import com.rentatix.instrument.exchange.ImportAction;
import com.rentatix.pdf.processor.pagerotator.PageRotateEffectFunctor;
import com.rentatix.security.app.validation.ShowSignedVersionAction;
import com.rentatix.uls.common.StartServletContainer;

import de.obvara.claptz.InstrumentRegistry;
import de.obvara.stage.trusted.state.ApplicationStatusObject;
import de.obvara.claptz.extension.runtime.FactoryExtensions;
import de.obvara.tools.action.IAction;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The stage window's menu and tool bar entries as the window reads them from the instruments'
 * descriptors (extension point com.rentatix.claptz.stage.menus), one test per kind of entry.
 */
class StageEntriesTest {

	/**
	 * A window without a display: attributes only.
	 */
	static class Window implements IApplicationWindow {
		/**
		 * All of Window's state lives in this plain HashMap, and the accessors synchronize on the
		 * window.
		 */
		private final Map<Object, Object> attributes = new HashMap<>();

		public void addViewPart(IViewPart viewPart) {
		}

		public synchronized Object getAttribute(Object key) {
			return attributes.get(key);
		}

		public Object getComponent() {
			return null;
		}

		public IApplicationSubject getSubject() {
			return null;
		}

		public IViewPart[] getViewParts() {
			return new IViewPart[0];
		}

		public void minimize() {
		}

		public synchronized void removeAttribute(Object key) {
			attributes.remove(key);
		}

		public void removeViewPart(IViewPart viewPart) {
		}

		public synchronized void setAttribute(Object key, Object value) {
			attributes.put(key, value);
		}

		public void stop() {
		}
	}

	/**
	 * Read once in readDescriptors and then only read by the tests.
	 */
	private static List<StageMenu> menus;

	/**
	 * The registry in place before this class ran; restore puts it back so later test classes see
	 * it.
	 */
	private static InstrumentRegistry previous;

	@BeforeAll
	static void readDescriptors() throws Exception {
		previous = InstrumentRegistry.get();
		InstrumentRegistry registry = new InstrumentRegistry();
		registry.setStrictLoading(false);
		registry.load(StageEntriesTest.class.getClassLoader(), Collections.emptyList());
		InstrumentRegistry.set(registry);
		try {
			// A failure to install factories is swallowed so the menus are still read. The factory
			// test then fails for any entry whose factory did not get registered.
			FactoryExtensions.installFactories(registry);
		} catch (Exception e) {
			// factories of other parts that do not load here
		}
		menus = StageEntries.readMenus(registry);
	}

	@AfterAll
	static void restore() {
		InstrumentRegistry.set(previous);
	}

	/**
	 * Returns the entries of the first menu with the given id. If no menu matches, it throws an
	 * AssertionError, which fails the calling test.
	 */
	static List<StageEntry> entries(String menuId) {
		for (StageMenu menu : menus) {
			if (menuId.equals(menu.getId())) {
				return menu.getEntries();
			}
		}
		throw new AssertionError("no menu " + menuId); //$NON-NLS-1$
	}

	/**
	 * Entries with a null action are skipped, so the list holds only actions, in menu order.
	 */
	static List<IAction> actions(String menuId) {
		List<IAction> result = new ArrayList<>();
		for (StageEntry entry : entries(menuId)) {
			if (entry.getAction() != null) {
				result.add(entry.getAction());
			}
		}
		return result;
	}

	@Test
	void factoryEntriesNameRegisteredFactoriesAndPassTheDocument() throws Exception {
		int factories = 0;
		FactoryEntry saveAs = null;
		// Factory entries are counted across four menus. The one labelled StageWindow.SaveAs is
		// kept for the argument checks that follow.
		for (String menu : new String[] { "document", "signature", "view", "pages" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			for (StageEntry entry : entries(menu)) {
				if (entry.getAction() instanceof FactoryEntry) {
					FactoryEntry factory = (FactoryEntry) entry.getAction();
					assertNotNull(Outlet.get().lookupFactory(factory.getFactoryId()), factory.getFactoryId());
					factories++;
					if ("StageWindow.SaveAs".equals(entry.getLabel())) { //$NON-NLS-1$
						saveAs = factory;
					}
				}
			}
		}
		// Only a lower bound, so entries added to these menus do not break the test.
		assertTrue(factories >= 18, "factory entries: " + factories); //$NON-NLS-1$
		IArgs callArgs = Args.create();
		callArgs.put("document", "the document"); //$NON-NLS-1$ //$NON-NLS-2$
		// The args built from the call must carry the call's document and saveAs set to true.
		IArgs args = saveAs.createArgs(new FunctorCall(null, callArgs));
		assertEquals("the document", args.get("document")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Boolean.TRUE, args.get("saveAs")); //$NON-NLS-1$
		// without a document a document factory is not offered
		assertFalse(saveAs.isEnabled(new FunctorCall(null, Args.create())));
	}

	@Test
	void actionEntriesAreTheOriginalActionsConfigured() {
		assertTrue(actions("document").stream().anyMatch(a -> a instanceof ImportAction)); //$NON-NLS-1$
		assertTrue(actions("signature").stream().anyMatch(a -> a instanceof ShowSignedVersionAction)); //$NON-NLS-1$
		StartServletContainer start = (StartServletContainer) actions("services").stream() //$NON-NLS-1$
				.filter(a -> a instanceof StartServletContainer).findFirst().get();
		assertEquals("uls.http", start.getServletContainerName()); //$NON-NLS-1$
		// The status objects read from the registry must include the shared application status
		// object.
		assertTrue(StageEntries.readStatus(InstrumentRegistry.get()).contains(ApplicationStatusObject.get()));
	}

	@Test
	void toolEntriesSwitchTheWindowsTool() throws Exception {
		ToolEntry edit = null;
		ToolEntry view = null;
		// The entry flagged as default tool gives the edit tool. The first other tool entry in the
		// view menu gives the view tool.
		for (StageEntry entry : entries("view")) { //$NON-NLS-1$
			if (entry.isDefaultTool()) {
				edit = (ToolEntry) entry.getAction();
			} else if (view == null && entry.getAction() instanceof ToolEntry) {
				view = (ToolEntry) entry.getAction();
			}
		}
		assertSame(PDFEditTool.class, edit.getToolClass());
		assertSame(PDFViewTool.class, view.getToolClass());
		Window window = new Window();
		IArgs args = Args.create();
		args.put(ApplicationTools.ARG_APPLICATIONWINDOW, window);
		// Edit, then view: the window's tool stack must end with the view tool current and the
		// view entry checked. Performing edit again brings the edit tool back and unchecks view.
		edit.perform(new FunctorCall(null, args));
		view.perform(new FunctorCall(null, args));
		assertSame(PDFViewTool.class, ToolStack.get(window).getCurrent().getClass());
		assertTrue(view.isChecked(new FunctorCall(null, args)));
		edit.perform(new FunctorCall(null, args));
		assertSame(PDFEditTool.class, ToolStack.get(window).getCurrent().getClass());
		assertFalse(view.isChecked(new FunctorCall(null, args)));
	}

	@Test
	void pageEntriesReachTheNamedHandlersAndConfiguredFunctors() {
		List<IAction> view = actions("view"); //$NON-NLS-1$
		// The next page entry is found by its action id among the view menu's actions.
		NamedEntry next = (NamedEntry) view.stream().filter(a -> "NextPage".equals(a.getId())).findFirst().get(); //$NON-NLS-1$
		assertNotNull(next.getHandler());
		// nothing to page without a viewer
		assertFalse(next.isEnabled(new FunctorCall(null, StageEntries.createCallArgs(new Window()))));
		List<String> angles = new ArrayList<>();
		for (IAction action : actions("pages")) { //$NON-NLS-1$
			// Only functor entries that hold a page rotate functor are collected. Each one's angle
			// attribute is read from its configured element in menu order, so the expected list
			// also fixes the order 90, then 270.
			if (action instanceof FunctorEntry && ((FunctorEntry) action).getFunctor() instanceof PageRotateEffectFunctor) {
				angles.add(((PageRotateEffectFunctor) ((FunctorEntry) action).getFunctor()).getElement()
						.attributeValue("angle")); //$NON-NLS-1$
			}
		}
		assertEquals(List.of("90", "270"), angles); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
