// Stand-in for the LinkedIn Mobile SDK's LIApiError (not the real SDK).
package com.linkedin.platform.errors;

public class LIApiError extends Exception {
    private final ApiErrorResponse apiErrorResponse;

    public LIApiError(String message) {
        super(message);
        apiErrorResponse = new ApiErrorResponse(message);
    }

    public ApiErrorResponse getApiErrorResponse() {
        return apiErrorResponse;
    }
}
