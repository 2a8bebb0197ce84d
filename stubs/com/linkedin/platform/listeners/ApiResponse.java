// Stand-in for the LinkedIn Mobile SDK's ApiResponse (not the real SDK): the JSON body of a stand-in API answer.
package com.linkedin.platform.listeners;

public class ApiResponse {
    private final String responseData;

    public ApiResponse(String responseData) {
        this.responseData = responseData;
    }

    public String getResponseDataAsString() {
        return responseData;
    }
}
