package com.velrorix.toolstream;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * loopj 1.4.4 reaches a request's response handler from the main looper only through a
 * WeakReference (its ResponderHandler), and once the request thread ends nothing else holds it. A
 * garbage collection before the paused main looper runs the reply then drops the reply without a
 * callback (loopj issue 453, fixed in its 1.4.5). While a test runs, this shadow keeps every
 * handler that posts to a loopj ResponderHandler, so replies always arrive.
 */
@Implements(Handler.class)
public class KeepLoopjReplies {

	private static final List<Object> kept = new ArrayList<>();

	@RealObject
	private Handler realHandler;

	@Implementation
	protected boolean sendMessageAtTime(Message msg, long uptimeMillis) {
		if (realHandler.getClass().getName().equals("com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler")) {
			try {
				Field responder = realHandler.getClass().getDeclaredField("mResponder");
				responder.setAccessible(true);
				synchronized (kept) {
					kept.add(((WeakReference<?>) responder.get(realHandler)).get());
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		return reflector(HandlerReflector.class, realHandler).sendMessageAtTime(msg, uptimeMillis);
	}

	/** Forgets the handlers kept for the previous test. */
	static void reset() {
		synchronized (kept) {
			kept.clear();
		}
	}

	@ForType(Handler.class)
	interface HandlerReflector {
		@Direct
		boolean sendMessageAtTime(Message msg, long uptimeMillis);
	}
}
