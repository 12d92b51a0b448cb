package payment;

/**
 * The payment gateway settings of a Google Pay request.
 */
public class GatewayConfig {
}
