/*
 * Immutable: isFailure is the negation of isSuccess, and toString prefixes the message for logs.
 */
package com.dalvevex.arbbilling;

/**
 * The outcome of a billing operation: the store's response code (0 is success) and a message that
 * ends with that code.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // Example: (0, "Setup") gives "Setup (response: 0)"; a null or blank message gives
        // "Response 0".
        if (message == null || message.trim().length() == 0) {
            mMessage = "Response " + response;
        } else {
            mMessage = message + " (response: " + response + ")";
        }
    }

    public String getMessage() { return mMessage; }

    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }

    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "IabResult: " + getMessage(); }
}
