/*
 * Empty marker interface; JsonBean and the LoginState enum both implement it.
 */
package com.renvivex.library.mc.common.json;

public interface JsonModel {
}
