package runtime;

/**
 * Thrown by ParamChecks.throwNpe when a value that must not be null is null.
 */
public class NullParamException extends NullPointerException {
}
