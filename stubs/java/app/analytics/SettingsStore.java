package app.analytics;

/**
 * Stand-in for the gms-measurement config store; there is no remote config to refresh.
 */
public class SettingsStore {

    public void refresh() {
    }
}
