package sg.com.brabera.wos.rests.v2.data.business;

/**
 * Pairs a Services set of consent values with one flag for consent to store and process data. Both
 * are given at construction and can be replaced later through setters.
 */
public final class PlexureConstents {

    private boolean consentToStoreAndProcess;
    private Services services;

    public PlexureConstents(Services services,boolean consentToStoreAndProcess){

        this.services = services;
        this.consentToStoreAndProcess = consentToStoreAndProcess;
    }

    public final boolean getConsentToStoreAndProcess() {
        return this.consentToStoreAndProcess;
    }

    public final Services getServices() {
        return this.services;
    }


    public final void setConsentToStoreAndProcess(boolean consentToStoreAndProcess) {
        this.consentToStoreAndProcess = consentToStoreAndProcess;
    }


    public final void setServices(Services services) {
        this.services = services;
    }
}
