package app.card;

/**
 * Tells a card's brand from its number, as the payment gateway's card type code: 001 Visa,
 * 002 Mastercard, 003 American Express, 005 Diners Club, 007 JCB; "" when the number is none of these.
 */
public class CardTypeDetector {

    private static final CardTypeDetector instance = new CardTypeDetector();

    public static CardTypeDetector getInstance() {
        return instance;
    }

    public String getCardType(String cardNumber) {
        String number = cardNumber == null ? "" : cardNumber.replaceAll("[ -]", "");
        if (!number.matches("\\d{6,19}")) {
            return "";
        }
        int two = Integer.parseInt(number.substring(0, 2));
        int four = Integer.parseInt(number.substring(0, 4));
        if (number.startsWith("4")) {
            return "001";
        } else if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return "002";
        } else if (two == 34 || two == 37) {
            return "003";
        } else if (two == 36 || two == 38 || (four >= 3000 && four <= 3059)) {
            return "005";
        } else if (four >= 3528 && four <= 3589) {
            return "007";
        }
        return "";
    }
}
