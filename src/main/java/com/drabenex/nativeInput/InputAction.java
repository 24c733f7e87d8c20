/*
 * Callbacks to open with a string value and to close again.
 */
package com.drabenex.nativeInput;

public interface InputAction {
    void open(String value);

    void close();
}
