package sg.com.brabera.mcdonalds.activity.customer;

import app.navigation.AppActivity;

public class ForgetPasswordActivity extends AppActivity {
}
