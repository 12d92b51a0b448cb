package sg.com.brabera.wos.rests.v2.data.response.order;

import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;

/**
 * The status of a temporary order.
 */
public class TemporaryOrderStatusResponse extends GenericResponse {
}
