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
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.GlobalScope;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/**
 * Issue 12: NbsNetworkManage's device list, volume and task calls, through the app's own HTTP
 * client, against the stand-in server, whose answers follow its state.
 */
@RunWith(RobolectricTestRunner.class)
public class NbsNetworkManageTest {

    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0, null);
        server.trustInThisJvm();
        VMSApplication.instance.getAppContext().appSetServerAddress(server.host(), String.valueOf(server.port()));
        NbsNetworkManage.INSTANCE.loadServerUrl();
    }

    @After
    public void close() throws Exception {
        server.close();
    }

    /** Runs the call, then the main looper until its callback came. */
    private static <T> T await(Consumer<Consumer<T>> call) {
        AtomicReference<T> answer = new AtomicReference<>();
        call.accept(answer::set);
        for (int i = 0; i < 100 && answer.get() == null; i++) {
            AppDriver.idle();
        }
        assertNotNull("no answer", answer.get());
        return answer.get();
    }

    /** The speaker as the project's device list shows it. */
    private static Map<?, ?> speaker(long devId) {
        ResponseForMap list = await(done -> NbsNetworkManage.INSTANCE.queryDeviceList(GlobalScope.INSTANCE,
                "networkSpeaker", "1", "", 0, 100, new HashMap<>(), new HashMap<>(), r -> {
                    done.accept(r);
                    return Unit.INSTANCE;
                }));
        assertEquals("0", list.getError_code());
        for (Object o : (List<?>) list.getResult().get("list")) {
            Map<?, ?> device = (Map<?, ?>) o;
            if (((Number) device.get("devId")).longValue() == devId) {
                return device;
            }
        }
        throw new AssertionError("speaker " + devId + " not listed");
    }

    private static ResponseForObj setVolume(int volume, List<Long> ids) {
        return await(done -> NbsNetworkManage.INSTANCE.setVolumeConfig(GlobalScope.INSTANCE, volume, ids, r -> {
            done.accept(r);
            return Unit.INSTANCE;
        }));
    }

    @Test
    public void deviceListVolumeAndTaskFollowTheServerState() throws Exception {
        assertEquals(60, ((Number) speaker(5001).get("volume")).intValue());
        assertEquals("0", setVolume(25, Collections.singletonList(5001L)).getError_code());
        assertEquals(25, ((Number) speaker(5001).get("volume")).intValue());
        // out of range: refused, the volume stays; an offline speaker comes back in the fail list
        assertNotEquals("0", setVolume(150, Collections.singletonList(5001L)).getError_code());
        assertEquals(25, ((Number) speaker(5001).get("volume")).intValue());
        ResponseForObj partly = setVolume(35, Arrays.asList(5002L, 5005L));
        assertEquals(1, NbsNetworkManage.INSTANCE.parseFailedDevices(partly.getFailList(), partly.getError_code()).size());
        assertEquals(35, ((Number) speaker(5002).get("volume")).intValue());

        // a real-time task on 5001: idle until played, then busy with it until stopped
        assertEquals(0, ((Number) speaker(5001).get("deviceStatus")).intValue());
        Map<String, Object> params = new HashMap<>();
        params.put("projectId", "1");
        params.put("deviceIdList", Collections.singletonList("5001"));
        params.put("volume", 40);
        ResponseForMap created = await(done -> NbsNetworkManage.INSTANCE.createRealtimeTask(GlobalScope.INSTANCE,
                params, "v2", r -> {
                    done.accept(r);
                    return Unit.INSTANCE;
                }));
        assertEquals("0", created.getError_code());
        String taskId = String.valueOf(created.getResult().get("taskId"));
        ResponseForMap played = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> NbsNetworkManage.INSTANCE.playRealtimeTasks(Collections.singletonList(taskId), cont));
        assertEquals("0", played.getError_code());
        assertEquals(2, ((Number) speaker(5001).get("deviceStatus")).intValue());
        ResponseForMap status = await(done -> NbsNetworkManage.INSTANCE.getTaskStatus(GlobalScope.INSTANCE,
                Long.parseLong(taskId), r -> {
                    done.accept(r);
                    return Unit.INSTANCE;
                }));
        assertEquals(40, ((Number) status.getResult().get("volume")).intValue());
        ResponseForMap stopped = await(done -> NbsNetworkManage.INSTANCE.stopRealtimeTasks(GlobalScope.INSTANCE,
                Collections.singletonList(taskId), r -> {
                    done.accept(r);
                    return Unit.INSTANCE;
                }));
        assertEquals("0", stopped.getError_code());
        assertEquals(0, ((Number) speaker(5001).get("deviceStatus")).intValue());
    }
}
