package sg.com.brabera.mcdonalds.activity.orderConfirmation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.math.BigDecimal;

import address.format.CartOrderManager;
import address.format.CustomerService;
import app.api.ApiException;
import app.config.CartManager;
import app.config.CustomerSession;
import app.navigation.AppActivity;
import app.navigation.TaskRunner;
import app.tasks.AuthenticationTask;
import app.tasks.CallbackTask;
import app.tasks.CheckoutOrderTask;
import app.tasks.ProgressDialogTask;
import res.StringIds;
import sg.com.brabera.mcdonalds.util.FormatUtils;
import sg.com.brabera.mcdonalds.util.LargeOrderHelper;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.wos.rests.v2.data.business.CheckoutOrder;
import sg.com.brabera.wos.rests.v2.data.response.order.AuthenticationDetailResponse;

/**
 * Checkout: the total the server computes for the cart, the payment choice and, for a guest, the
 * mobile number whose one-time code verifies the order (GuestOrderVerificationActivity). An order
 * past the large-order limit goes to LargeOrderConfirmationActivity; a placed one to
 * OrderConfirmationActivity.
 */
public class OrderPaymentVerificationActivity extends AppActivity {

    private static final int REQUEST_GUEST_VERIFICATION = 1;
    private static final String LARGE_ORDER_CONFIRMATION = ".activity.orderConfirmation.LargeOrderConfirmationActivity";

    private TextView totalText;
    private TextView errorText;
    private RadioGroup payment;
    private EditText mobile;
    private BigDecimal total;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(16, 16, 16, 16);
        totalText = new TextView(this);
        content.addView(totalText);
        payment = new RadioGroup(this);
        addPayment(MarketUtils.PaymentMethod.CASH, StringIds.payment_cash);
        addPayment(MarketUtils.PaymentMethod.CREDIT_CARD, StringIds.payment_card);
        payment.check(MarketUtils.PaymentMethod.CASH.getCode());
        content.addView(payment);
        if (!CustomerService.getInstance().isLoggedIn()) {
            mobile = new EditText(this);
            mobile.setHint(StringIds.payment_mobile_hint);
            if (CustomerSession.getInstance().getGuestAddress() != null) {
                mobile.setText(CustomerSession.getInstance().getGuestAddress().getPhoneNumber());
            }
            content.addView(mobile);
        }
        Button placeOrder = new Button(this);
        placeOrder.setText(StringIds.place_order);
        placeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeOrder();
            }
        });
        content.addView(placeOrder);
        errorText = new TextView(this);
        content.addView(errorText);
        setContentView(content);
        priceCart();
    }

    private void addPayment(MarketUtils.PaymentMethod method, int label) {
        RadioButton button = new RadioButton(this);
        button.setId(method.getCode());
        button.setText(label);
        payment.addView(button);
    }

    /**
     * Has the server price the cart.
     */
    private void priceCart() {
        TaskRunner.execute(new CallbackTask<Void, Void, BigDecimal>(new ProgressDialogTask<BigDecimal>(this) {
            @Override
            protected void onResult(Throwable error, BigDecimal result) {
                if (error != null) {
                    errorText.setText(StringIds.order_failed);
                    return;
                }
                total = result;
                totalText.setText(getString(StringIds.cart_total, FormatUtils.formatPriceDecimal(total)));
            }
        }) {
            @Override
            protected BigDecimal runTask(Void... params) throws Exception {
                return CartOrderManager.getInstance().priceCart();
            }
        });
    }

    private void placeOrder() {
        if (total == null) {
            return;
        }
        CartOrderManager.getInstance().setPaymentMethod(payment.getCheckedRadioButtonId() == MarketUtils.PaymentMethod.CREDIT_CARD.getCode()
                ? MarketUtils.PaymentMethod.CREDIT_CARD : MarketUtils.PaymentMethod.CASH);
        if (total.compareTo(BigDecimal.valueOf(LargeOrderHelper.getLargeOrderLimit(CartManager.getInstance().getOrder()))) > 0) {
            // Named by class name, as IntentLauncher names screens, so that it opens once it is part of the app.
            startActivity(new Intent().setClassName(this, getPackageName() + LARGE_ORDER_CONFIRMATION));
            finish();
            return;
        }
        if (mobile != null) {
            CartOrderManager.getInstance().setMobileNumber(mobile.getText().toString().trim());
            Intent intent = new Intent(this, GuestOrderVerificationActivity.class);
            intent.putExtra(MarketUtils.ParamKey.MOBILE_NUMBER.name(), mobile.getText().toString().trim());
            startActivityForResult(intent, REQUEST_GUEST_VERIFICATION);
        } else {
            checkout();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GUEST_VERIFICATION && resultCode == Activity.RESULT_OK) {
            checkout();
        }
    }

    /**
     * Places the order; a card payment is then authenticated before the confirmation.
     */
    private void checkout() {
        errorText.setText("");
        PreferenceStore.saveStringToAppPrefs(PreferenceStore.PrefKey.payType,
                CartOrderManager.getInstance().getPaymentMethod().name());
        TaskRunner.execute(new CheckoutOrderTask(new ProgressDialogTask<CheckoutOrder>(this) {
            @Override
            protected void onResult(Throwable error, CheckoutOrder order) {
                if (error != null) {
                    showError(error);
                } else if (CartOrderManager.getInstance().getPaymentMethod() == MarketUtils.PaymentMethod.CREDIT_CARD) {
                    PreferenceStore.setStringToAppPrefs(PreferenceStore.PrefKey.tempOrderID, order.getOrderNumber());
                    authenticate();
                } else {
                    confirmed();
                }
            }
        }));
    }

    private void authenticate() {
        TaskRunner.execute(new AuthenticationTask(new ProgressDialogTask<AuthenticationDetailResponse>(this) {
            @Override
            protected void onResult(Throwable error, AuthenticationDetailResponse result) {
                if (error != null) {
                    showError(error);
                } else {
                    confirmed();
                }
            }
        }));
    }

    private void showError(Throwable error) {
        boolean wrongCode = error instanceof ApiException
                && ((ApiException) error).getCode() == MarketUtils.ResultCode.OTP_AUTHENTICATION_FAIL.getCode();
        errorText.setText(wrongCode ? StringIds.order_code_wrong : StringIds.order_failed);
    }

    private void confirmed() {
        Intent intent = new Intent(this, OrderConfirmationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
