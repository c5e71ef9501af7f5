/*
 * Stand-in for the native core's exception (io.anyline2.core), which ships with the native core
 * and is not served here. See README.md, "Stand-ins".
 */
package io.anyline2.core;

public class AnylineException extends Exception {

    public AnylineException(String message) {
        super(message);
    }
}
