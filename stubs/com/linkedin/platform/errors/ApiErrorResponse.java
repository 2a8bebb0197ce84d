// Stand-in for the LinkedIn Mobile SDK's ApiErrorResponse (not the real SDK): only the message.
package com.linkedin.platform.errors;

public class ApiErrorResponse {
    public final String message;

    ApiErrorResponse(String message) {
        this.message = message;
    }
}
