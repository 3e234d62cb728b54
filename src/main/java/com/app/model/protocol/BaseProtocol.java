/*
 * Base of every answer Gson builds from JSON; its fields take the JSON keys error and
 * error_reason.
 */
package com.app.model.protocol;

/**
 * Every server answer: an error code (ErrorNone when it succeeded) and a text for the user.
 */
public class BaseProtocol {

    public enum Error {
        /**
         * Zero, so an answer with no error key at all also counts as success.
         */
        ErrorNone(0);

        private final int value;

        Error(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private int error;
    private String error_reason;

    public int getError() {
        return error;
    }

    public String getError_reason() {
        return error_reason;
    }
}
