package testing;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import app.api.RestClient;
import app.config.AppData;
import app.config.CustomerSession;
import app.navigation.App;

import sg.com.brabera.mcdonalds.util.ConfigManager;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;

import standin.ProfileOps;

/**
 * A customer logged in to the stand-in server: its account, the app's token and session.
 */
final class LoggedInCustomer {

    private LoggedInCustomer() {
    }

    static ObjectNode logIn() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode account = (ObjectNode) mapper.readTree("{\"userName\":\"ann@example.com\",\"firstName\":\"Ann\","
                + "\"lastName\":\"Lee\",\"emailAddress\":\"ann@example.com\",\"defaultPhoneNumber\":\"91234567\","
                + "\"preferredNotification\":1,\"isEmailAddressVerified\":true,\"receivePromotions\":false,"
                + "\"preferredLanguage\":\"en-SG\"}");
        String token = "token-" + System.nanoTime();
        ProfileOps.customerOfToken = t -> token.equals(t) ? account : null;
        RestClient.setAuthToken(token);
        CustomerSession.getInstance().setCustomerInfo(mapper.convertValue(account, CustomerInfo.class));
        App.setForeground(true);
        ConfigManager.load();
        AppData.refresh();
        return account;
    }
}
