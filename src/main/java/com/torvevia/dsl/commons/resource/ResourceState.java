/*
 * The states of a managed resource: READY when made, CLOSED for good once closed.
 */
package com.torvevia.dsl.commons.resource;

/**
 * States of a managed resource.
 */
public enum ResourceState {
    /** the resource can be used */
    READY,
    /** the resource is closed and cannot be used again */
    CLOSED
}
