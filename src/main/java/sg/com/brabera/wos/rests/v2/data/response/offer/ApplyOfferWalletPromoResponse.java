package sg.com.brabera.wos.rests.v2.data.response.offer;

import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;

/**
 * The result of applying a wallet offer.
 */
public class ApplyOfferWalletPromoResponse extends GenericResponse {
}
