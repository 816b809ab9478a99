/*
 * Subclasses print as JSON, falling back to Object's default string if serialization throws.
 */
package com.renvivex.library.mc.common.json;

public abstract class JsonBean implements JsonModel {

    @Override
    public String toString() {
        try {
            return JsonParser.toJson(this);
        } catch (Throwable t) {
            return super.toString();
        }
    }
}
