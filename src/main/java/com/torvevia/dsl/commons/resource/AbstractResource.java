/*
 * Base for managed resources: each instance holds a name, a state machine built around itself and
 * a read/write lock. Subclasses read the state through getState, isClosed and assertReady, and
 * bracket their work with the protected lock and unlock calls, which they must pair themselves.
 * The name, state machine and lock are transient, so serialization does not write them out.
 */
package com.torvevia.dsl.commons.resource;

import com.torvevia.dsl.commons.concurrent.LockHelper;
import com.torvevia.dsl.commons.internal.resource.DefaultResourceFiniteStateMachine;
import com.torvevia.dsl.commons.internal.resource.Messages;
import com.torvevia.dsl.commons.logging.GenericLogger;

import java.io.Serializable;

/**
 * This class is the base class for all resources. It is meant to keep track of
 * the resource's state through a finite-state-machine and authorize resource
 * operations with regard to the resource's state. It also encapsulates a lock
 * to avoid/prevent multithreaded access to the resource.
 * It also implement the resource interface to provide access to its name.
 *
 */
public abstract class AbstractResource implements
        ManagedResource, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Created in the constructor with this instance passed in, so each resource owns its own
     * machine.
     */
    private final transient ResourceFiniteStateMachine resourceFiniteStateMachine;

    /**
     * Obtained from LockHelper, and used by subclasses only through the four protected lock and
     * unlock methods below.
     */
    private transient final LockHelper.ReadWrite resourceLock;

    private transient String name;

    /**
     * Constructor with name specification.
     * 
     * @param name
     *            the resource name
     */
    protected AbstractResource(final String name) {
        super();
        // A null name is stored as an empty string, so getName never returns null here, while
        // setName rejects empty names outright.
        this.name = (name == null) ? "" : name;
        // Creates a state machine for this resource.
        // Supposing that any resource deriving from this class
        // would have to follow the default state machine.
        resourceFiniteStateMachine = new DefaultResourceFiniteStateMachine(this);
        // Lock
        resourceLock = LockHelper.getReentrantWriterPreferenceReadWriteLock();
    }

    /**
     * @see com.torvevia.dsl.commons.resource.ManagedResource#getName()
     */
    public final String getName() {
        return name;
    }

    /**
     * @param name resource name to set.
     */
    protected final void setName(final String name) throws ResourceStateException {
        // Null and empty names throw RESOURCE_NAME_MISSING and leave the current name unchanged.
        if (name == null || name.length() == 0) {
            throw new ResourceStateException(Messages.RESOURCE_NAME_MISSING);
        }
        this.name = name;
    }

    /**
     * @see com.torvevia.dsl.commons.resource.ManagedResource#isClosed()
     */
    public final boolean isClosed() {
        // Uses the constant as the receiver, so a null state from the machine yields false rather
        // than an exception.
        return ResourceState.CLOSED
                .equals(resourceFiniteStateMachine.getState());
    }

    /**
     * @return the finite state machine tracking this resource's state.
     */
	public final ResourceFiniteStateMachine getResourceFiniteStateMachine() {
		return resourceFiniteStateMachine;
	}

    /**
     * @see com.torvevia.dsl.commons.resource.ManagedResource#getState()
     */
    public final ResourceState getState() {
        return resourceFiniteStateMachine.getState();
    }

    /**
     * @return the logger of this resource.
     */
    abstract public GenericLogger getLogger();

    /**
     * Acquires the resource write lock.
     */
    protected final void writeLock() {
        // Each writeLock call must be matched by writeUnlock, usually in a finally block, or other
        // threads stay blocked on this resource.
        resourceLock.writeLock();
    }

    /**
     * Releases the resource write lock.
     */
    protected final void writeUnlock() {
        resourceLock.writeUnlock();
    }
    
    /**
     * Acquires the resource read lock.
     */
    protected final void readLock() {
        // Pair every readLock with readUnlock in the same way; a held read lock keeps writers from
        // entering.
        resourceLock.readLock();
    }

    /**
     * Releases the resource read lock.
     */
    protected final void readUnlock() {
        resourceLock.readUnlock();
    }

    /**
     * Check this resource state against the READY state.
     * 
     * @throws ResourceStateException on mismatch
     */
    protected final void assertReady() throws ResourceStateException {
        // The state machine throws when its current state is anything other than READY, so callers
        // can guard an operation with one line.
        resourceFiniteStateMachine.assertState(ResourceState.READY);
    }
}
