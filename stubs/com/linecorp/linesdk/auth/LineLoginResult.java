/* Stand-in for the LINE SDK's LineLoginResult, with its response codes, credential, profile and error data. */
package com.linecorp.linesdk.auth;

public class LineLoginResult {

    public enum ResponseCode {
        SUCCESS, CANCEL, INTERNAL_ERROR
    }

    private final ResponseCode responseCode;
    private final String accessToken;
    private final String userId;
    private final String error;

    LineLoginResult(ResponseCode responseCode, String accessToken, String userId, String error) {
        this.responseCode = responseCode;
        this.accessToken = accessToken;
        this.userId = userId;
        this.error = error;
    }

    public ResponseCode getResponseCode() {
        return responseCode;
    }

    /**
     * Always gives an object whose token is null on failure, whereas the LINE SDK returns a null
     * credential and profile when login fails.
     */
    public Credential getLineCredential() {
        return new Credential();
    }

    public Profile getLineProfile() {
        return new Profile();
    }

    public ErrorData getErrorData() {
        return new ErrorData();
    }

    public class Credential {
        public AccessToken getAccessToken() {
            return new AccessToken();
        }
    }

    public class AccessToken {
        public String getTokenString() {
            return accessToken;
        }
    }

    public class Profile {
        public String getUserId() {
            return userId;
        }
    }

    public class ErrorData {
        @Override
        public String toString() {
            return "LineApiError{" + responseCode + ", message='" + error + "'}";
        }
    }
}
