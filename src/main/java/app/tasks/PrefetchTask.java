/*
 * Fills three app-wide caches (follow-us links, store locations and mobile applications), each
 * only while it is still missing, so repeat runs skip data that is already loaded.
 */
package app.tasks;

import app.api.InfoApi;
import app.api.MaintenanceCache;
import app.config.AppData;
import app.config.SessionCleaner;

public class PrefetchTask extends CallbackTask<Void, Void, Void> {

    private boolean force;

    public PrefetchTask(ProgressDialogTask<Void> callback, boolean force) {
        super(callback);
        this.force = force;
    }

    @Override
    protected Void work(Void... params) throws Exception {

        AppData appData = AppData.getInstance();

        // An empty list also counts as missing here; the force flag reaches only the follow-us
        // fetch.
        if (appData.getFollowUsLinks() == null || appData.getFollowUsLinks().isEmpty()) {
            appData.setFollowUsLinks(MaintenanceCache.getFollowUsLinks(force));
        }
        if (SessionCleaner.getInstance().getStoreList() == null) {
            SessionCleaner.getInstance().setStoreList(InfoApi.getStoreLocations());
        }
        if (appData.getMobileApplications() == null) {
            appData.setMobileApplications(InfoApi.getMobileApplications());
        }

        return null;
    }
}
