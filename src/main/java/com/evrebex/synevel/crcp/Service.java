/*
 * Native-backed service base; subclasses supply an id and the native create and release hooks.
 */
package com.evrebex.synevel.crcp;

import com.evrebex.synevel.common.NativeObject;

public abstract class Service extends NativeObject {
    public Service(Object...args) {
        super(args);
    }

    abstract public String getId();
}
