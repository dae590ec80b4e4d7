/*
 * Applies a declaration block to caller args. Declared defaults fill only absent entries,
 * constants replace caller values, and a dotted name creates or fills nested args. A nested IArgs
 * default is merged into the caller's nested args, keeping the caller's entries.
 */
package de.obvara.tools.functor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Declared defaults fill only missing arguments, constants override the caller's, dotted paths
 * reach nested args.
 */
public class ArgumentDeclaratorTest {

	@Test
	public void defaultsAndConstants() throws Exception {
		DeclarationBlock block = new DeclarationBlock(this);
		block.addDeclarationElement(new ArgumentDeclaration(this, "signer.args.port", null, "8080", String.class));
		block.addDeclarationElement(new ArgumentDeclaration(this, "format", null, "PAdES", String.class));
		ArgumentDeclaration.declareConstant(block, "mode", null, "strict", String.class);

		IArgs args = Args.create();
		args.put("format", "CAdES");
		args.put("mode", "lax");
		new ArgumentDeclarator().apply(block, args);

		assertEquals("CAdES", ArgTools.getString(args, "format", null));
		assertEquals("strict", ArgTools.getString(args, "mode", null));
		// The default is the string "8080", which getInt converts. The dotted path made "signer"
		// an IArgs on the way down to "port".
		assertEquals(8080, ArgTools.getInt(args, "signer.args.port", 0));
		assertTrue(args.get("signer") instanceof IArgs);
	}

	@Test
	public void nestedDefaultsFillTheCallersNestedArgs() throws Exception {
		IArgs defaults = Args.create();
		defaults.put("port", "8080");
		defaults.put("host", "localhost");
		DeclarationBlock block = new DeclarationBlock(this);
		block.addDeclarationElement(new ArgumentDeclaration(this, "signer", null, defaults, IArgs.class));

		IArgs args = Args.create();
		ArgTools.putPath(args, "signer.port", "9090");
		new ArgumentDeclarator().apply(block, args);

		// The caller's 9090 wins over the default 8080. host is absent from the caller's nested
		// args, so it comes from the defaults.
		assertEquals("9090", ArgTools.getString(args, "signer.port", null));
		assertEquals("localhost", ArgTools.getString(args, "signer.host", null));
	}
}
