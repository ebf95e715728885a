/*
 * Continuation for a suspending call in PreferencesDelegate: on resumption it stores the result,
 * sets the sign bit of flags and re-enters delegate.invoke with itself as the continuation.
 */
package app.settings;

import v7.ContinuationImpl;

public final class PreferencesContinuation extends ContinuationImpl {
    public int flags;
    public Object result;
    public final PreferencesDelegate delegate;

    public PreferencesContinuation(PreferencesDelegate delegate, ContinuationImpl continuation) {
        super(continuation);
        this.delegate = delegate;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.flags |= Integer.MIN_VALUE;
        return this.delegate.invoke(null, this);
    }
}
