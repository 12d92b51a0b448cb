package sg.com.brabera.wos.rests.v2.data.response.order;

import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;

/**
 * The result of submitting an authenticated order.
 */
public class AuthenticationDetailResponse extends GenericResponse {
}
