/*
 * Supplies the user id sent with the tags, ad manager and metrics requests.
 */
package com.drabenex.builder;

public interface UserIdSupplier {
    String getUserId();
}
