package app.tasks;

import app.api.RestClient;
import app.config.AppData;
import sg.com.brabera.wos.rests.v2.data.StaticPage;

/**
 * Loads the static pages (terms, privacy, FAQ, about) in the current language.
 */
public class LocaleSetupTask extends CallbackTask<Void, Void, Void> {

    public LocaleSetupTask(ProgressDialogTask<Void> callback) {
        super(callback);
    }

    @Override
    protected Void work(Void... params) throws Exception {
        AppData.getInstance().setStaticPages(RestClient.callForList("getStaticPages", StaticPage.class));
        return null;
    }
}
