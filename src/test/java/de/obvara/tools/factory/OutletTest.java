/*
 * The outlet resolves a factory from its class name and returns the same instance on each lookup.
 * The functor that factory creates keeps the greeting given at creation and reads another greeting
 * from each call. An InstanceSpec stored under a key in args records the factory at "key.factory"
 * and carries its own args, which override the factory's default.
 */
package de.obvara.tools.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Factories are found by their class name id, complete the args with their defaults, and an
 * instance spec stored in args resolves its factory through the outlet.
 */
public class OutletTest {

	/**
	 * Creates a functor returning the "greeting" argument.
	 */
	public static class EchoFactory extends CommonInstantiatingFactory<IFunctor<Object>> {

		public EchoFactory() {
			// Default used when the creation args give no greeting, as in the byDefault case
			// below.
			getArgs().put("greeting", "hello");
		}

		@Override
		protected IFunctor<Object> basicCreateInstance(IArgs args) throws ObjectCreationException {
			// Read once at creation. The returned functor joins it with the greeting found in each
			// call's args.
			final String greeting = ArgTools.getString(args, "greeting", null);
			return new IFunctor<Object>() {
				@Override
				public Object perform(IFunctorCall call) {
					return greeting + "/" + ArgTools.getString(call.getArgs(), "greeting", null);
				}
			};
		}

		@Override
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public Class<IFunctor<Object>> getResultType() {
			// A raw cast, because a class literal cannot carry a type argument.
			return (Class) IFunctor.class;
		}
	}

	@Test
	public void lookupByClassNameAndSpec() throws Exception {
		String id = EchoFactory.class.getName();
		assertSame(Outlet.get().lookupFactory(id), Outlet.get().lookupFactory(id));
		// The same args serve for both creation and the call, which gives "hi/hi".
		assertEquals("hi/hi", FunctorTools.perform(id, Args.createNamed("greeting", "hi")));
		IFunctor<?> byDefault = (IFunctor<?>) FactoryTools.createInstance(id, Args.create());
		assertEquals("hello/x", byDefault.perform(new FunctorCall(null, Args.createNamed("greeting", "x"))));

		IArgs args = Args.create();
		InstanceSpec<Object> spec = InstanceSpec.getOrCreate(args, "worker", Object.class);
		spec.setFactory(id);
		spec.getArgs().put("greeting", "moin");
		InstanceSpec<Object> read = InstanceSpec.get(args, "worker", Object.class, null);
		assertEquals(id, ArgTools.getString(args, "worker.factory", null));
		IFunctor<?> functor = (IFunctor<?>) read.createInstance();
		assertEquals("moin/x", functor.perform(new FunctorCall(null, Args.createNamed("greeting", "x"))));
	}
}
