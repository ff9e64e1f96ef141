package com.selsavex.duress.v3;

import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Issue 11: the events screen after a signal and the PC's receipt, with no history, and with the server gone. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EventHistoryActivityTest extends StandInScreens {
    @Test
    public void listsThePcsLatestEventAndTheLocalSignalWithItsReceipts() throws Exception {
        EventHistoryActivity a = open(EventHistoryActivity.class);
        until(() -> shows(a, "Событий пока нет"));

        NetwatchArmStore.INSTANCE.selectionStore(ctx).setTarget(config(), pc, true);
        JSONObject event = newEvent(() -> DuressTrigger.dispatchSignal(ctx, "button", config(), null, 0));
        server.postReceipt(event.getString("id"), "done", null);
        until(() -> HistoryStore.load(ctx).size() == 1);
        click(a, "Обновить");
        until(() -> shows(a, "ПО УСТРОЙСТВАМ · ПОСЛЕДНИЕ"));
        assertTrue(shows(a, "Office · Duress (") && shows(a, "СИГНАЛ · ") && shows(a, "Office · Duress: "));
        click(a, "Квитанции и этапы");
        assertTrue(dialog(), dialog().startsWith("Квитанции и этапы|Duress: "));

        NetwatchArmStore.INSTANCE.bindAddress(ctx, config(), "https://localhost:1");
        click(a, "Обновить");
        until(() -> shows(a, "История недоступна. Проверьте связь."));
    }
}
