/*
 * Stand-in for the Facebook SDK's callback manager (a sign-in service): only its factory is called.
 */
package com.facebook;

public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
