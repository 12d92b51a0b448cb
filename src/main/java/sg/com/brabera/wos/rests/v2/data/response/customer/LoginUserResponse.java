/*
 * All four token strings start null and are set independently. The class does not enforce the
 * either-or split its description gives, so a reader tests which fields are non-null rather than
 * assuming that one set token implies the others.
 */
package sg.com.brabera.wos.rests.v2.data.response.customer;

import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;

/**
 * The tokens a log-in gives: an MFA token to verify, or the auth, access and refresh tokens.
 */
public class LoginUserResponse extends GenericResponse {
    private String accessToken;
    private String authToken;
    private String mfaToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getMfaToken() {
        return mfaToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setMfaToken(String mfaToken) {
        this.mfaToken = mfaToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
