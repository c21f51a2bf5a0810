/*
 * Static helpers that throw null-argument exceptions whose stack traces begin at the calling code
 * instead of inside this class, plus a null-tolerant equality check.
 */
package nullcheck;

import runtime.NullParamException;

import java.util.Arrays;

public class ParamChecks {

	public static void throwNpe() {
		throw trimStackTrace(new NullParamException());
	}

	public static void checkNotNull(Object arg, String message) {
		if (arg == null) {
			throw trimStackTrace(new IllegalStateException(message + " must not be null"));
		}
	}

	public static void throwParamNull(String parameterName) {
		// Frame 3 assumes a fixed call depth, so wrapping this call in another helper changes
		// which method the message names.
		StackTraceElement stackEl = Thread.currentThread().getStackTrace()[3];
		String className = stackEl.getClassName();
		String methodName = stackEl.getMethodName();
		throw trimStackTrace(
				new IllegalArgumentException("Parameter specified as non-null is null: method " + className + "." + methodName + ", parameter " + parameterName)
		);
	}

	public static boolean areEqual(Object a, Object b) {
		if (a == null) {
			return b == null;
		}
		return a.equals(b);
	}

	/**
	 * Finds the last frame from this class and keeps only the frames after it. For example,
	 * [trimStackTrace, checkNotNull, Caller.run] gives last index 1, so the trace starts at
	 * Caller.run. With no match, start becomes 0 and the trace is unchanged.
	 */
	public static <T extends Throwable> T trimStackTrace(T throwable) {
		String className = ParamChecks.class.getName();
		StackTraceElement[] stack = throwable.getStackTrace();
		int start = -1;
		int length = stack.length;
		for (int i = 0; i < length; i++) {
			if (className.equals(stack[i].getClassName())) {
				start = i;
			}
		}
		start++;
		StackTraceElement[] newStack = Arrays.copyOfRange(stack, start, length);
		throwable.setStackTrace(newStack);
		return throwable;
	}

}
