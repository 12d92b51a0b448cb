package sg.com.brabera.mcdonalds.activity.orderConfirmation;

import app.navigation.AppActivity;

/**
 * The confirmation of a placed order.
 */
public class OrderConfirmationActivity extends AppActivity {
}
