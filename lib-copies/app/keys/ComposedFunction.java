/*
 * Pairs two IOFunction instances behind one IOFunction: apply passes both of them, plus its input,
 * to one of two static IOFunction helpers, kind 0 choosing one and any other kind the other, and
 * any IOException propagates to the caller.
 */
package app.keys;

import java.io.IOException;

import org.apache.sshd.common.util.io.functors.IOFunction;

public final class ComposedFunction implements IOFunction {
	// Selects which of the two compositions is applied
	public final int kind;
	public final IOFunction first;
	public final IOFunction second;

	public ComposedFunction(IOFunction firstFunction, IOFunction secondFunction, int i) {
		this.kind = i;
		this.first = firstFunction;
		this.second = secondFunction;
	}

	@Override  // org.apache.sshd.common.util.io.functors.IOFunction
	public final Object apply(Object obj) throws IOException {
		switch (this.kind) {
			case 0:
				return IOFunction.d(this.first, this.second, obj);
			default:
				return IOFunction.e(this.first, this.second, obj);
		}
	}
}
