package wear;

import android.content.Context;

import api.ApiClient;
import api.ApiSettings;

/** The Wearable MessageClient as a GoogleApi. */
public final class WearMessageClient extends ApiClient {
    public WearMessageClient(Context context, ApiSettings settings) {
        super(context, settings);
    }
}
