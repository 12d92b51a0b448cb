package app.tasks;

import address.format.CustomerService;
import sg.com.brabera.mcdonalds.util.PreferenceStore;

/**
 * Logs in again with the saved user name and password, which gives the session a new token.
 */
public class AuthTokenRefreshTask extends CallbackTask<Void, Void, Void> {

    public AuthTokenRefreshTask(ProgressDialogTask<Void> callback) {
        super(callback);
    }

    @Override
    protected Void work(Void... params) throws Exception {
        CustomerService.getInstance().login(PreferenceStore.getDecryptedString(PreferenceStore.PrefKey.username),
                PreferenceStore.getDecryptedString(PreferenceStore.PrefKey.password));
        return null;
    }
}
