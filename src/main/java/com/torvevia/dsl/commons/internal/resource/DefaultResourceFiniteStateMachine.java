/*
 * The default state machine of a resource: a new resource is READY, it may move to CLOSED, and it
 * never leaves CLOSED. The resource is only asked for its name when an exception is built, since
 * AbstractResource passes itself in before its subclass is constructed.
 */
package com.torvevia.dsl.commons.internal.resource;

import com.torvevia.dsl.commons.resource.AbstractResource;
import com.torvevia.dsl.commons.resource.ResourceFiniteStateMachine;
import com.torvevia.dsl.commons.resource.ResourceState;
import com.torvevia.dsl.commons.resource.ResourceStateException;

/**
 * Default finite state machine of a resource.
 */
public final class DefaultResourceFiniteStateMachine implements ResourceFiniteStateMachine {

    /** the resource whose state is tracked */
    private final AbstractResource resource;

    /** the current state, READY when the resource is made */
    private volatile ResourceState state = ResourceState.READY;

    /**
     * @param resource
     *            the resource whose state is tracked
     */
    public DefaultResourceFiniteStateMachine(final AbstractResource resource) {
        this.resource = resource;
    }

    /**
     * @see com.torvevia.dsl.commons.resource.ResourceFiniteStateMachine#getState()
     */
    public ResourceState getState() {
        return state;
    }

    /**
     * @see com.torvevia.dsl.commons.resource.ResourceFiniteStateMachine#assertState(ResourceState)
     */
    public void assertState(final ResourceState expected) throws ResourceStateException {
        final ResourceState current = state;
        if (current != expected) {
            throw new ResourceStateException(Messages.INVALID_RESOURCE_STATE, "resource \""
                    + resource.getName() + "\" is " + current + ", expected " + expected);
        }
    }

    /**
     * @see com.torvevia.dsl.commons.resource.ResourceFiniteStateMachine#setState(ResourceState)
     */
    public void setState(final ResourceState newState) throws ResourceStateException {
        if (state == ResourceState.CLOSED && newState != ResourceState.CLOSED) {
            throw new ResourceStateException(Messages.INVALID_RESOURCE_STATE, "resource \""
                    + resource.getName() + "\" is CLOSED, cannot move to " + newState);
        }
        state = newState;
    }
}
