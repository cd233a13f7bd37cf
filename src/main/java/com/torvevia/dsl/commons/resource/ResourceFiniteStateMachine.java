/*
 * Tracks the state of one resource, checks it against the state an operation expects, and moves
 * it to another state when the move is allowed.
 */
package com.torvevia.dsl.commons.resource;

/**
 * Finite state machine of a resource.
 */
public interface ResourceFiniteStateMachine {

    /**
     * @return the current state
     */
    public abstract ResourceState getState();

    /**
     * @param expected
     *            the state an operation needs
     * @throws ResourceStateException
     *             if the current state is another
     */
    public abstract void assertState(ResourceState expected) throws ResourceStateException;

    /**
     * Moves the machine to another state.
     * 
     * @param newState
     *            the state to move to
     * @throws ResourceStateException
     *             if the machine cannot move from its current state to this one
     */
    public abstract void setState(ResourceState newState) throws ResourceStateException;
}
