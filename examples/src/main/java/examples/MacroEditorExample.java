package examples;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.stage.main.CommonStage;

import de.obvara.tools.action.FunctorAction;
import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.codeexit.CodeExitHandlerRegistry;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.DeclarationBlock;
import de.obvara.tools.functor.DeclarationFunctor;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.macro.MacroAssign;
import de.obvara.tools.macro.MacroBlock;
import de.obvara.tools.macro.MacroCondition;
import de.obvara.tools.macro.MacroLoop;
import de.obvara.tools.macro.MacroReturn;

/**
 * Does the part of a caller of the macro editor pages: starts the stage with its window,
 * builds a macro (x = 1; a loop doubling x that returns x once i reaches the declared argument n)
 * and a functor action running it with n = 3, opens each in the stage's properties dialog (the
 * macro's steps open their own pages from there), then runs the edited macro through the action
 * and prints its result.
 */
public class MacroEditorExample {

	/**
	 * A JavaScript code exit with <code>source</code>.
	 */
	static CodeExit js(String source) {
		CodeExit codeExit = new CodeExit(null);
		codeExit.setType(CodeExitHandlerRegistry.TYPE_JAVASCRIPT);
		codeExit.setSource(source);
		return codeExit;
	}

	public static void main(String[] args) throws Exception {
		// Non-blocking, so launch returns and the rest of main runs while the stage is up. The
		// finally block shuts it down whatever fails.
		ContainerBuilder stage = ContainerBuilder.create().setContainerClass(CommonStage.class)
				.setInstrumentStrictLoading(false).setBlocking(false);
		stage.launch();
		try {
			// Unedited with n = 3, it runs x = 1, then (2, i=1), (4, i=2), (8, i=3), and the
			// condition then returns 8.
			MacroCondition done = new MacroCondition();
			done.setIfExpression(js("i >= n"));
			MacroReturn result = new MacroReturn();
			result.setValueExpression(js("x"));
			done.setThenExpression(result);
			MacroBlock step = new MacroBlock();
			step.addBlockExpression(new MacroAssign(js("x * 2"), "x"));
			step.addBlockExpression(new MacroAssign(js("i + 1"), "i"));
			step.addBlockExpression(done);
			MacroLoop loop = new MacroLoop();
			loop.setInitExpression(new MacroAssign(js("0"), "i"));
			loop.setDoExpression(step);
			MacroBlock macro = new MacroBlock();
			macro.addBlockExpression(new MacroAssign(js("1"), "x"));
			macro.addBlockExpression(loop);

			// The declared argument n defaults to 3. The call below passes empty Args, so n takes
			// that default.
			DeclarationFunctor declared = new DeclarationFunctor(macro);
			((DeclarationBlock) declared.getDeclarationBlock())
					.addDeclarationElement(new ArgumentDeclaration(declared, "n", null, Integer.valueOf(3), null));
			FunctorAction action = new FunctorAction("macro.example", declared);
			action.setLabel("Macro example");

			// The dialogs open before perform, so edits made in them are what runs.
			PropertiesTools.showProperties(null, macro, "Macro");
			PropertiesTools.showProperties(null, action, "Functor action");
			try {
				System.out.println("result: " + action.perform(new FunctorCall(null, Args.create())));
			} catch (FunctorException e) {
				System.out.println("macro failed: " + e.getMessage());
			}
		} finally {
			stage.shutdown();
		}
	}

}
