/*
 * Passes a result of type T back through one call method.
 */
package com.renvivex.imsdk.common;

public interface IMCallback<T> {
  void call(T result);
}
