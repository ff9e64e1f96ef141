package api;

/** Play-services GoogleApi.Settings; DEFAULT is the default settings. */
public final class ApiSettings {
    public static final ApiSettings DEFAULT = new ApiSettings();
}
