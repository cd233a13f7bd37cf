/*
 * The callbacks that TypeCutter runs around each call on a cut object: entryCut before the call,
 * then returnCut after a normal return or errorCut when the target throws. The value that
 * returnCut or errorCut returns is the result of the call.
 */
package com.torvevia.dsl.commons.lang;

import java.lang.reflect.Method;

/**
 * Code executed on method entry, return and error of a cut object. See {@link TypeCutter}.
 */
public interface TypeCuts {

    /**
     * Called before the method runs.
     * 
     * @param realObject
     *            the cut object
     * @param method
     *            the called method
     * @param arguments
     *            the call arguments, <code>null</code> for none
     */
    public abstract void entryCut(Object realObject, Method method, Object[] arguments);

    /**
     * Called after the method returned.
     * 
     * @param realObject
     *            the cut object
     * @param method
     *            the called method
     * @param arguments
     *            the call arguments, <code>null</code> for none
     * @param returnValue
     *            the value the method returned
     * @return the result of the call
     */
    public abstract Object returnCut(Object realObject, Method method, Object[] arguments, Object returnValue);

    /**
     * Called when the method threw.
     * 
     * @param realObject
     *            the cut object
     * @param method
     *            the called method
     * @param arguments
     *            the call arguments, <code>null</code> for none
     * @param exception
     *            the exception the method threw
     * @return the result of the call
     * @throws Throwable
     *             to end the call with this exception instead of a result
     */
    public abstract Object errorCut(Object realObject, Method method, Object[] arguments, Throwable exception)
            throws Throwable;
}
