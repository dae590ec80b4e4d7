/*
 * Drives MacroReturnPage.onExprCreate with a factory stub that always returns a given functor. A
 * plain functor comes back as a MacroAssign whose value is a DeclarationFunctor around it, a
 * MacroBreak is returned unchanged, and the assign then runs inside a block.
 */
package de.obvara.tools.macro.ui.swt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.rentatix.claptz.common.settings.SettingsContext;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.DeclarationFunctor;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorFactory;
import de.obvara.tools.macro.MacroAssign;
import de.obvara.tools.macro.MacroBlock;
import de.obvara.tools.macro.MacroBreak;
import de.obvara.tools.macro.MacroReturn;

/**
 * An expression created in a macro editor page is wrapped into a declaration
 * functor inside an assign, a break stays unwrapped, and the edited macro runs.
 */
class MacroPageExpressionTest {

	private static IFunctor create(IFunctor made) {
		MacroReturnPage page = new MacroReturnPage();
		SettingsContext context = new SettingsContext(new MacroReturn(), "return");
		// The page takes its factory from this context attribute, and the stub ignores the args
		// and returns made.
		context.setAttribute(IFunctorFactory.class, (IFunctorFactory) args -> made);
		page.setSettingsContext(context);
		return page.onExprCreate(true);
	}

	@Test
	void createdExpressionIsWrappedAndRuns() throws Exception {
		IFunctor<String> plain = call -> "v" + call.getArgs().get("n");
		IFunctor created = create(plain);
		assertTrue(created instanceof MacroAssign, String.valueOf(created));
		MacroAssign assign = (MacroAssign) created;
		assertTrue(assign.getValueExpression() instanceof DeclarationFunctor);
		assertSame(plain, ((DeclarationFunctor) assign.getValueExpression()).getFunctor());

		MacroBreak leave = new MacroBreak();
		assertSame(leave, create(leave));

		// Target name for the value: after the run, args holds "x" as "v1".
		assign.setAssignTo("x");
		MacroBlock block = new MacroBlock();
		block.addBlockExpression(assign);
		Args args = Args.createNamed("n", 1);
		// n is 1, so plain yields "v1"; the block returns it and the assign stores it.
		assertEquals("v1", block.perform(new FunctorCall(null, args)));
		assertEquals("v1", args.get("x"));
	}
}
