/*
 * Lets a stored collection serve as an Invoker: invoke passes that collection and its argument to
 * one of two static Invoker helpers, with kind 0 choosing one and any other kind the other.
 */
package app.keys;

import java.util.Collection;

import org.apache.sshd.common.util.io.functors.Invoker;

public final class CollectionInvoker implements Invoker {
	// Selects which of the two invocation strategies is used
	public final int kind;
	public final Collection collection;

	public CollectionInvoker(int i, Collection collection) {
		this.kind = i;
		this.collection = collection;
	}

	@Override  // org.apache.sshd.common.util.io.functors.Invoker
	public final Object invoke(Object obj) {
		switch (this.kind) {
			case 0:
				return Invoker.b(this.collection, obj);
			default:
				return Invoker.a(this.collection, obj);
		}
	}
}
