package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The stand-in server's accounts: customers with hashed passwords (rules from the settings), one-time
 * codes for registration and log-in (sent = recorded in the account's mailbox, which tests read through
 * {@link #lastMail}), activation, a lock after the number of failed log-ins that the setting
 * {@code login.max.failures} gives, tokens, consents, password reset with a temporary password,
 * password change, captchas and push tokens; the sign-in service's profile and deregistration pages.
 * The customer's details answer SHOW_GDPR until the customer has answered the privacy opt-ins.
 * Seeded from accounts.json.
 */
public final class AccountOps {

    // Result codes of the app (MarketUtils.ResultCode).
    static final int USERNAME_EXISTS = -1032;
    static final int USER_AUTH_FAILED = -1004;
    static final int PASSWORD_INVALID = -1006;
    static final int CUSTOMER_UNKNOWN = -1011;
    static final int NOT_ACTIVATED = -1091;
    static final int ALREADY_ACTIVATED = -1094;
    static final int BLOCKED = -1049;
    static final int OTP_FAILED = -5002;
    static final int CAPTCHA_FAILED = -10000;
    static final int PASSWORD_CHANGE_REQUIRED = 1012;
    static final int SHOW_GDPR = -1640;

    private static AccountOps current;

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    /** Accounts by lower-case user name. */
    private final Map<String, ObjectNode> accounts = new HashMap<>();
    /** Session tokens to user names. */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();

    private AccountOps(StandInServer server) {
        this.server = server;
        for (JsonNode seed : server.load("accounts.json")) {
            ObjectNode account = (ObjectNode) seed.deepCopy();
            setPassword(account, account.remove("password").asText());
            accounts.put(key(account.path("customer").path("userName").asText()), account);
        }
    }

    static void register(StandInServer server) {
        AccountOps ops = current = new AccountOps(server);
        ProfileOps.customerOfToken = token -> ops.tokens.containsKey(token) ? ops.accounts.get(ops.tokens.get(token)).with("customer") : null;
        server.register("registerCustomer", ops::registerCustomer);
        server.register("activateAccount", call -> {
            ObjectNode account = ops.account(call.param("userName"));
            if (account.path("activated").asBoolean()) {
                throw new StandInServer.Failure(ALREADY_ACTIVATED, "Already activated");
            }
            ops.checkCode(account, call.param("activationCode"));
            account.put("activated", true);
            return null;
        });
        server.register("resendActivationCode", call -> {
            ObjectNode account = ops.account(call.param("userName"));
            if (account.path("activated").asBoolean()) {
                throw new StandInServer.Failure(ALREADY_ACTIVATED, "Already activated");
            }
            ops.sendCode(account, "activation");
            return null;
        });
        server.register("loginUser", call -> {
            ObjectNode account = ops.checkPassword(call.param("userName"), call.param("password"));
            ObjectNode result = server.mapper.createObjectNode();
            result.put("returnCode", account.path("temporaryPassword").asBoolean() ? PASSWORD_CHANGE_REQUIRED : 1);
            result.put("mfaToken", ops.sendCode(account, "login"));
            return result;
        });
        server.register("resendMfaCode", call -> {
            ObjectNode account = ops.byMfaToken(call.param("mfaToken"));
            ObjectNode result = server.mapper.createObjectNode();
            result.put("mfaToken", ops.sendCode(account, "login"));
            return result;
        });
        server.register("loginMfa", call -> {
            ObjectNode account = ops.byMfaToken(call.param("mfaToken"));
            ops.checkCode(account, call.param("code"));
            account.remove("mfaToken");
            account.put("activated", true);
            return ops.tokensFor(account, 1);
        });
        server.register("login", call -> {
            ObjectNode account = ops.checkPassword(call.param("userName"), call.param("password"));
            if (!account.path("activated").asBoolean()) {
                throw new StandInServer.Failure(NOT_ACTIVATED, "The account is not activated");
            }
            return ops.tokensFor(account, account.path("temporaryPassword").asBoolean() ? PASSWORD_CHANGE_REQUIRED : 1);
        });
        server.register("logout", call -> {
            ops.loggedIn(call);
            ops.tokens.remove(call.token);
            server.data.with("tokens").remove(call.token);
            return ops.ok();
        });
        server.register("getCustomerInfo", call -> {
            ObjectNode account = ops.loggedIn(call);
            // Kept on the account, so that its channel list (ProfileOps) shows the e-mail address as verified too.
            account.with("customer").put("isEmailAddressVerified", account.path("activated").asBoolean());
            ObjectNode customer = account.with("customer").deepCopy();
            // A customer yet to answer the privacy opt-ins is asked for them.
            if (!ops.answeredOptins(customer)) {
                call.returnCode = SHOW_GDPR;
            }
            return customer;
        });
        server.register("getAddresses", call -> {
            ops.loggedIn(call);
            return server.addresses(call.token);
        });
        server.register("getConsents", call -> {
            ObjectNode result = server.mapper.createObjectNode();
            result.set("consentInfo", ops.loggedIn(call).with("consents"));
            return result;
        });
        server.register("updateConsents", call -> {
            ObjectNode consents = ops.loggedIn(call).with("consents");
            for (JsonNode key : call.json("consents")) {
                if ("profiling".equals(key.asText()) || "loyalty".equals(key.asText())) {
                    consents.put(key.asText(), "true");
                } else {
                    consents.put("terms_consent", true);
                }
            }
            return ops.ok();
        });
        server.register("resetPassword", call -> {
            ObjectNode account = ops.account(call.param("userName"));
            String temporary = ops.temporaryPassword();
            setPassword(account, temporary);
            account.put("temporaryPassword", true);
            String[] parts = account.path("customer").path("userName").asText().split("@", 2);
            ops.mail(account, "reset", temporary).put("link", "/resetpwd/u1=" + rot13(parts[0]) + "&u2="
                    + rot13(parts.length > 1 ? parts[1] : "") + "&u3=" + temporary);
            return ops.ok();
        });
        server.register("changePassword", call -> {
            ObjectNode account = call.token != null && ops.tokens.containsKey(call.token) ? ops.loggedIn(call)
                    : ops.checkPassword(call.param("userName"), call.param("password"));
            String password = call.param("password");
            if (password != null && !password.isEmpty() && !hash(account.path("salt").asText(), password)
                    .equals(account.path("passwordHash").asText())) {
                throw new StandInServer.Failure(USER_AUTH_FAILED, "The current password is wrong");
            }
            ops.checkRules(call.param("newPassword"));
            setPassword(account, call.param("newPassword"));
            account.remove("temporaryPassword");
            return null;
        });
        server.register("getCaptcha", call -> ops.captcha());
        server.register("registerPushToken", call -> {
            ops.loggedIn(call).put("pushToken", call.param("token"));
            return null;
        });
    }

    /**
     * The outside sign-in service's pages, served here (the settings of the single sign-on profile
     * page and of deregistration point at them): /account/profile, whose form changes the account's
     * names, and /account/deregistration, whose form deletes the account. Each form asks for the
     * user name and password.
     */
    static void servePage(HttpExchange exchange) throws IOException {
        AccountOps ops = current;
        boolean deregistration = exchange.getRequestURI().getPath().endsWith("/deregistration");
        String message = "";
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = PaymentGateway.form(exchange);
            synchronized (ops.server) {
                try {
                    ObjectNode account = ops.checkPassword(form.get("userName"), form.get("password"));
                    String userName = key(account.path("customer").path("userName").asText());
                    if (deregistration) {
                        ops.accounts.remove(userName);
                        ops.tokens.values().removeIf(userName::equals);
                        message = "Your account has been deleted.";
                    } else {
                        for (String field : new String[]{"firstName", "lastName"}) {
                            if (!form.getOrDefault(field, "").isBlank()) {
                                account.with("customer").put(field, form.get(field).trim());
                            }
                        }
                        message = "Your profile has been saved.";
                    }
                } catch (StandInServer.Failure failure) {
                    message = failure.getMessage();
                }
            }
        }
        PaymentGateway.answer(exchange, 200, "text/html", "<html><body><h1>" + (deregistration ? "Deregister" : "My profile")
                + "</h1><p>" + message + "</p><form method=\"post\">"
                + "<p>E-mail <input name=\"userName\"></p><p>Password <input name=\"password\" type=\"password\"></p>"
                + (deregistration ? "" : "<p>First name <input name=\"firstName\"></p><p>Last name <input name=\"lastName\"></p>")
                + "<button type=\"submit\">" + (deregistration ? "Delete my account" : "Save") + "</button></form></body></html>");
    }

    // ----- operations -----

    private Object registerCustomer(StandInServer.Call call) throws StandInServer.Failure {
        String captchaHash = call.param("captchaHash");
        if (captchaHash != null && !captchaHash.isEmpty() && !captchaMatches(call.param("captchaCode"), captchaHash)) {
            throw new StandInServer.Failure(CAPTCHA_FAILED, "The captcha is wrong");
        }
        ObjectNode customer = (ObjectNode) call.json("customer");
        String userName = customer == null ? "" : customer.path("userName").asText();
        if (userName.isEmpty() || !userName.contains("@")) {
            throw new StandInServer.Failure(USER_AUTH_FAILED, "A user name (e-mail address) is needed");
        }
        if (accounts.containsKey(key(userName))) {
            throw new StandInServer.Failure(USERNAME_EXISTS, "The e-mail address is already registered");
        }
        String password = customer.path("password").asText();
        checkRules(password);
        customer.remove("password");
        ObjectNode account = server.mapper.createObjectNode();
        account.set("customer", customer);
        setPassword(account, password);
        ObjectNode consents = account.putObject("consents");
        JsonNode plexure = customer.path("plexureConsents");
        if (plexure.path("consentToStoreAndProcess").asBoolean()) {
            consents.put("terms_consent", true);
        }
        JsonNode services = plexure.path("services");
        consents.put("email_consent", services.path("email_consent").asBoolean(customer.path("receivePromotions").asBoolean()));
        consents.put("sms_consent", services.path("sms_consent").asBoolean());
        for (String kind : new String[]{"profiling", "loyalty"}) {
            if (services.path(kind).asBoolean()) {
                consents.put(kind, "true");
            }
        }
        accounts.put(key(userName), account);
        ObjectNode result = server.mapper.createObjectNode();
        result.put("mfaToken", sendCode(account, "registration"));
        return result;
    }

    private ObjectNode captcha() throws StandInServer.Failure {
        String answer = Integer.toString(10000 + random.nextInt(90000));
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        g.drawString(answer, 18, 28);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new StandInServer.Failure(-1, "No captcha image");
        }
        String hash = sha256("captcha:" + answer);
        captchas.put(hash, answer);
        server.data.with("captchas").put(hash, answer);
        ObjectNode result = server.mapper.createObjectNode();
        result.put("hash", hash);
        result.put("image", Base64.getEncoder().encodeToString(png.toByteArray()));
        return result;
    }

    /** The answer of an operation that gives a generic response. */
    private ObjectNode ok() {
        return server.mapper.createObjectNode().put("returnCode", StandInServer.SUCCESS);
    }

    /** Whether a captcha answer matches the hash of the captcha it answers (for the forms a captcha guards). */
    static boolean captchaMatches(String code, String hash) {
        return hash != null && hash.equals(sha256("captcha:" + code));
    }

    // ----- accounts -----

    private ObjectNode account(String userName) throws StandInServer.Failure {
        ObjectNode account = userName == null ? null : accounts.get(key(userName));
        if (account == null) {
            throw new StandInServer.Failure(CUSTOMER_UNKNOWN, "No such customer");
        }
        return account;
    }

    /** Whether the customer's opt-ins answer each one that a setting gdpr.optin.* names. */
    private boolean answeredOptins(JsonNode customer) {
        Iterator<Map.Entry<String, JsonNode>> settings = server.data.with("settings").fields();
        while (settings.hasNext()) {
            Map.Entry<String, JsonNode> setting = settings.next();
            boolean answered = !setting.getKey().startsWith("gdpr.optin.");
            for (JsonNode optin : customer.path("customerOptin")) {
                answered |= optin.path("optinId").asText().equals(setting.getValue().asText());
            }
            if (!answered) {
                return false;
            }
        }
        return true;
    }

    private ObjectNode loggedIn(StandInServer.Call call) throws StandInServer.Failure {
        String userName = call.token == null ? null : tokens.get(call.token);
        if (userName == null) {
            throw new StandInServer.Failure(USER_AUTH_FAILED, "Not logged in");
        }
        return accounts.get(userName);
    }

    private ObjectNode byMfaToken(String mfaToken) throws StandInServer.Failure {
        for (ObjectNode account : accounts.values()) {
            if (mfaToken != null && mfaToken.equals(account.path("mfaToken").asText(null))) {
                return account;
            }
        }
        throw new StandInServer.Failure(OTP_FAILED, "No code was sent");
    }

    /** The account whose password this is; each failure counts, and the last allowed one blocks it. */
    private ObjectNode checkPassword(String userName, String password) throws StandInServer.Failure {
        ObjectNode account = userName == null ? null : accounts.get(key(userName));
        if (account == null) {
            throw new StandInServer.Failure(USER_AUTH_FAILED, "Wrong user name or password");
        }
        if (account.path("blocked").asBoolean()) {
            throw new StandInServer.Failure(BLOCKED, "The account is locked");
        }
        if (password == null || !hash(account.path("salt").asText(), password).equals(account.path("passwordHash").asText())) {
            fail(account);
            throw new StandInServer.Failure(USER_AUTH_FAILED, "Wrong user name or password");
        }
        account.put("failures", 0);
        return account;
    }

    private void checkCode(ObjectNode account, String code) throws StandInServer.Failure {
        if (account.path("blocked").asBoolean()) {
            throw new StandInServer.Failure(BLOCKED, "The account is locked");
        }
        if (code == null || !code.equals(account.path("code").asText(null))) {
            fail(account);
            throw new StandInServer.Failure(OTP_FAILED, "Wrong code");
        }
        account.remove("code");
        account.put("failures", 0);
    }

    private void fail(ObjectNode account) throws StandInServer.Failure {
        int failures = account.path("failures").asInt() + 1;
        account.put("failures", failures);
        if (failures >= Integer.parseInt(setting("login.max.failures", "5"))) {
            account.put("blocked", true);
            throw new StandInServer.Failure(BLOCKED, "The account is locked");
        }
    }

    /** A new one-time code for the account, sent by mail; gives the MFA token that names it. */
    private String sendCode(ObjectNode account, String purpose) {
        int length = Integer.parseInt(setting("activation.code.length", "6"));
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(random.nextInt(10));
        }
        account.put("code", code.toString());
        mail(account, purpose, code.toString());
        String mfaToken = newToken();
        account.put("mfaToken", mfaToken);
        return mfaToken;
    }

    private ObjectNode mail(ObjectNode account, String purpose, String code) {
        ObjectNode mail = account.withArray("mailbox").addObject();
        mail.put("purpose", purpose);
        mail.put("code", code);
        return mail;
    }

    private ObjectNode tokensFor(ObjectNode account, int returnCode) {
        String userName = key(account.path("customer").path("userName").asText());
        String token = newToken();
        String refresh = newToken();
        tokens.put(token, userName);
        // The other areas' operations find the customer of a token here.
        server.data.with("tokens").put(token, userName);
        ObjectNode result = server.mapper.createObjectNode();
        result.put("returnCode", returnCode);
        result.put("authToken", token);
        result.put("accessToken", token);
        result.put("refreshToken", refresh);
        return result;
    }

    private void checkRules(String password) throws StandInServer.Failure {
        if (password == null
                || password.length() < Integer.parseInt(setting("password.length.min", "0"))
                || (Integer.parseInt(setting("password.length.max", "0")) > 0
                        && password.length() > Integer.parseInt(setting("password.length.max", "0")))
                || count(password, Character::isUpperCase) < Integer.parseInt(setting("password.uppercase.min", "0"))
                || count(password, Character::isLowerCase) < Integer.parseInt(setting("password.lowercase.min", "0"))
                || count(password, Character::isDigit) < Integer.parseInt(setting("password.digit.min", "0"))) {
            throw new StandInServer.Failure(PASSWORD_INVALID, "The password does not follow the rules");
        }
    }

    /** A temporary password that follows the rules. */
    private String temporaryPassword() {
        StringBuilder password = new StringBuilder("Tmp");
        int length = Math.max(8, Integer.parseInt(setting("password.length.min", "8")));
        while (password.length() < length) {
            password.append(random.nextInt(10));
        }
        return password.toString();
    }

    private String setting(String name, String defaultValue) {
        JsonNode value = server.data.path("settings").get(name);
        return value == null || value.asText().isEmpty() ? defaultValue : value.asText();
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static void setPassword(ObjectNode account, String password) {
        byte[] salt = new byte[8];
        new SecureRandom().nextBytes(salt);
        String saltText = Base64.getEncoder().encodeToString(salt);
        account.put("salt", saltText);
        account.put("passwordHash", hash(saltText, password));
    }

    private static String hash(String salt, String password) {
        return sha256(salt + ":" + password);
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int count(String text, java.util.function.IntPredicate kind) {
        return (int) text.chars().filter(kind).count();
    }

    private static String key(String userName) {
        return userName.trim().toLowerCase(Locale.ROOT);
    }

    private static String rot13(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                c = (char) ('a' + (c - 'a' + 13) % 26);
            } else if (c >= 'A' && c <= 'Z') {
                c = (char) ('A' + (c - 'A' + 13) % 26);
            }
            out.append(c);
        }
        return out.toString();
    }

    // ----- read back by tests -----

    /** The last mail sent to a customer: purpose (registration, login, activation, reset), code, link. */
    public static JsonNode lastMail(String userName) {
        ObjectNode account = current.accounts.get(key(userName));
        ArrayNode mailbox = account == null ? null : (ArrayNode) account.get("mailbox");
        return mailbox == null || mailbox.size() == 0 ? null : mailbox.get(mailbox.size() - 1);
    }

    /** The answer to the captcha with this hash. */
    public static String captchaAnswer(String hash) {
        return current.captchas.get(hash);
    }

    /** A customer's stored account: customer, consents, activated, blocked, failures. */
    public static JsonNode stored(String userName) {
        return current.accounts.get(key(userName));
    }
}
