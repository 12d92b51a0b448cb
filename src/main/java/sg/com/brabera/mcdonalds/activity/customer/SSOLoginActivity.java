package sg.com.brabera.mcdonalds.activity.customer;

import app.navigation.AppActivity;

public class SSOLoginActivity extends AppActivity {
}
