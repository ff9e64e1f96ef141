package loaders;

import com.selsavex.duress.v3.ActionTask;
import com.selsavex.duress.v3.Device;
import com.selsavex.duress.v3.DuressApiClient;
import com.selsavex.duress.v3.DuressV3Activity;
import com.selsavex.duress.v3.UnbindV3;
import com.selsavex.duress.v3.V3Config;

import java.util.ArrayList;

/**
 * Mode 3: off the UI thread, loads the bound PCs (null on failure) and their pending unbind
 * requests (empty on failure) with a config snapshot and hands both to the main screen.
 */
public final class ConfigTask implements Runnable {
    public final V3Config config;
    public final int mode;
    public final DuressV3Activity activity;

    public ConfigTask(V3Config config, int mode, DuressV3Activity activity) {
        this.config = config;
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        DuressApiClient api = new DuressApiClient(config.server, config.token);
        ArrayList<Device> devices = api.getDevices();
        ArrayList<UnbindV3> unbinds = api.getUnbinds();
        activity.runOnUiThread(new ActionTask(activity, config, devices, unbinds == null ? new ArrayList<>() : unbinds));
    }
}
