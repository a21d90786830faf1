/*
 * Checks, against a local server started for the test, that volume changes and a real-time task's
 * play and stop show up in the device list read back afterwards. Each NbsNetworkManage call takes
 * a completion callback; await collects the result while spinning AppDriver.idle. speaker queries
 * the whole list again each time, so every assertion sees the server's current state.
 */
package app.device.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.jaltatia.vms.AppDriver;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.bean.response.ResponseForMap;
import com.jaltatia.vms.bean.response.ResponseForObj;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.GlobalScope;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/**
 * NbsNetworkManage's device list, volume and task calls through the app's own HTTP
 * client against the stand-in server, whose answers follow its state.
 */
@RunWith(RobolectricTestRunner.class)
public class NbsNetworkManageTest {

    /**
     * GlobalScope is passed as the coroutine scope, so the launched calls are not tied to the
     * test; only await's polling waits for them.
     */
    private static final GlobalScope SCOPE = GlobalScope.INSTANCE;
    private StandInServer server;

    @After
    public void close() throws Exception {
        server.close();
    }

    /** Makes the call with a callback, then runs the main looper until the answer came. */
    private static <T> T await(Consumer<Function1<T, Unit>> call) {
        AtomicReference<T> answer = new AtomicReference<>();
        call.accept(r -> {
            answer.set(r);
            return Unit.INSTANCE;
        });
        // Up to 30 idle rounds; if no answer has come by then, the test fails with "no answer"
        // instead of hanging.
        for (int i = 0; i < 30 && answer.get() == null; i++) {
            AppDriver.idle();
        }
        assertNotNull("no answer", answer.get());
        return answer.get();
    }

    /** A field of the speaker as the project's device list shows it. */
    private static int speaker(long devId, String field) {
        // Re-queries the list on each call, then scans its "list" entries for the matching devId.
        ResponseForMap list = await(done -> NbsNetworkManage.INSTANCE.queryDeviceList(SCOPE, "networkSpeaker", "1", "",
                0, 100, new HashMap<>(), new HashMap<>(), done));
        assertEquals("0", list.getError_code());
        for (Object o : (List<?>) list.getResult().get("list")) {
            // JSON numbers may arrive as Integer, Long or Double, so both values go through
            // Number.
            if (((Number) ((Map<?, ?>) o).get("devId")).longValue() == devId) {
                return ((Number) ((Map<?, ?>) o).get(field)).intValue();
            }
        }
        throw new AssertionError("speaker " + devId + " not listed");
    }

    private static ResponseForObj setVolume(int volume, Long... ids) {
        return await(done -> NbsNetworkManage.INSTANCE.setVolumeConfig(SCOPE, volume, Arrays.asList(ids), done));
    }

    @Test
    public void deviceListVolumeAndTaskFollowTheServerState() throws Exception {
        server = StandInServer.start(0, null);
        server.trustInThisJvm();
        // The app's server address is set to this server first and loadServerUrl is called after
        // it, so the calls below reach this server.
        VMSApplication.instance.getAppContext().appSetServerAddress(server.host(), String.valueOf(server.port()));
        NbsNetworkManage.INSTANCE.loadServerUrl();

        // Starting value for 5001, read before any change, so the later 25 can only come from
        // setVolume.
        assertEquals(60, speaker(5001, "volume"));
        assertEquals("0", setVolume(25, 5001L).getError_code());
        assertEquals(25, speaker(5001, "volume"));
        // out of range: refused, the volume stays; an offline speaker comes back in the fail list
        assertNotEquals("0", setVolume(150, 5001L).getError_code());
        assertEquals(25, speaker(5001, "volume"));
        ResponseForObj partly = setVolume(35, 5002L, 5005L);
        // Of 5002 and 5005 exactly one is reported as failed, while 5002 still takes the new
        // volume of 35.
        assertEquals(1, NbsNetworkManage.INSTANCE.parseFailedDevices(partly.getFailList(), partly.getError_code()).size());
        assertEquals(35, speaker(5002, "volume"));

        // a real-time task on 5001: idle until played, busy with it until stopped
        assertEquals(0, speaker(5001, "deviceStatus"));
        Map<String, Object> params = new HashMap<>();
        params.put("projectId", "1");
        params.put("deviceIdList", Collections.singletonList("5001"));
        params.put("volume", 40);
        ResponseForMap created = await(done -> NbsNetworkManage.INSTANCE.createRealtimeTask(SCOPE, params, "v2", done));
        assertEquals("0", created.getError_code());
        String taskId = String.valueOf(created.getResult().get("taskId"));
        // playRealtimeTasks is a suspend function, so it is driven with runBlocking and a
        // continuation instead of a callback.
        ResponseForMap played = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> NbsNetworkManage.INSTANCE.playRealtimeTasks(Collections.singletonList(taskId), cont));
        assertEquals("0", played.getError_code());
        assertEquals(2, speaker(5001, "deviceStatus"));
        ResponseForMap status = await(done -> NbsNetworkManage.INSTANCE.getTaskStatus(SCOPE, Long.parseLong(taskId), done));
        // The task reports the volume of 40 it was created with, read back by its id.
        assertEquals(40, ((Number) status.getResult().get("volume")).intValue());
        ResponseForMap stopped = await(done -> NbsNetworkManage.INSTANCE.stopRealtimeTasks(SCOPE,
                Collections.singletonList(taskId), done));
        assertEquals("0", stopped.getError_code());
        assertEquals(0, speaker(5001, "deviceStatus"));
    }
}
