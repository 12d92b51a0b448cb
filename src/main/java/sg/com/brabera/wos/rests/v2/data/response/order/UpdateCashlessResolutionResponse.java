package sg.com.brabera.wos.rests.v2.data.response.order;

import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;

/**
 * The result of updating the cashless payment resolution.
 */
public class UpdateCashlessResolutionResponse extends GenericResponse {
}
