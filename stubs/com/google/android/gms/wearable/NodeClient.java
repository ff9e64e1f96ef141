/*
 * Stand-in for the Play-services Wearable API: the watches connected to this phone. Nothing pairs
 * here, so a test puts the node ids it wants connected into CONNECTED.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NodeClient {
    public static final List<String> CONNECTED = Collections.synchronizedList(new ArrayList<>());

    public Task<List<Node>> getConnectedNodes() {
        List<Node> nodes = new ArrayList<>();
        synchronized (CONNECTED) {
            for (String id : CONNECTED) nodes.add(() -> id);
        }
        return Tasks.forResult(nodes);
    }
}
