/*
 * What a caller may ask of any managed resource: its name and its state.
 */
package com.torvevia.dsl.commons.resource;

/**
 * A resource with a name and a state.
 */
public interface ManagedResource {

    /**
     * @return the resource name
     */
    public abstract String getName();

    /**
     * @return <code>true</code> if the resource is closed
     */
    public abstract boolean isClosed();

    /**
     * @return the current state of the resource
     */
    public abstract ResourceState getState();
}
