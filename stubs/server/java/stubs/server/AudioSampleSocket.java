// Stand-in for the NBS audio server's real-time WebSocket (wss://<audioServerIp>:<audioServerPort>
// /ws/audioSample?token=<token>) that com.jaltatia.vms.util.NBSAudioSender streams a broadcast to:
// it takes the binary PCM frames (one 20 ms frame each, e.g. 1764 bytes at 44100 Hz mono 16-bit)
// for the playing task the token belongs to, counts them into that task's state, sends a text
// report {"taskId","frames","bytes","seconds"} after every 50 frames, and when the sender closes
// the socket it answers the close with the final count as the reason and the task's devices stop
// playing (the sender closes once it has sent everything).
package stubs.server;

import java.util.logging.Logger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

final class AudioSampleSocket extends WebSocketListener {

    private static final Logger LOG = Logger.getLogger("stubs.server");
    private static final int REPORT_EVERY_FRAMES = 50;

    private final NbsState state;
    private final NbsState.Task task;
    /** The play this socket serves; a later play of the same task has a new token. */
    private final String token;

    AudioSampleSocket(NbsState state, NbsState.Task task) {
        this.state = state;
        this.task = task;
        this.token = task.token;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        synchronized (state) {
            state.audioOpened(task);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        String report = null;
        synchronized (state) {
            state.audioFrame(task, bytes.size());
            if (task.receivedFrames % REPORT_EVERY_FRAMES == 0) {
                report = state.audioReport(task).toString();
            }
        }
        if (report != null) webSocket.send(report);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // the sender only sends audio; text is neither expected nor counted
        LOG.info("audio socket of task " + task.taskId + ": text message ignored");
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        String report;
        synchronized (state) {
            report = state.audioReport(task).toString();
            state.audioClosed(task, token);
        }
        LOG.info("audio socket of task " + task.taskId + " closed: " + report);
        // a close reason is at most 123 bytes; the report is well under that
        webSocket.close(1000, report.length() <= 123 ? report : null);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        synchronized (state) {
            state.audioClosed(task, token);
        }
        LOG.info("audio socket of task " + task.taskId + " failed: " + t);
    }
}
