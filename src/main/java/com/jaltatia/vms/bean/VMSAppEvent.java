/*
 * Generic event record with an ID, two int parameters, a long parameter and an optional byte
 * buffer, plus four subclasses and matching handler interfaces. The subclasses add nothing, and
 * their separate types let each handler interface accept only one kind of event. Success and the
 * error message are both read from the int parameters.
 */
package com.jaltatia.vms.bean;

import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.core.VMSAppContext;

import java.util.Arrays;

public class VMSAppEvent {
    public int id;
    public int param0;
    public int param1;
    public long lparam;
    public byte[] buffer;

    public VMSAppEvent() {
        // -1 marks an event built without an ID; the other fields keep Java defaults of zero and
        // null.
        this.id = -1;
    }

    public VMSAppEvent(int id, int param0, int param1, long lparam, byte[] buffer) {
        this.id = id;
        this.param0 = param0;
        this.param1 = param1;
        this.lparam = lparam;
        this.buffer = buffer;
    }

    public String getErrorMsg() {
        // Treats param1 as an error code and looks its text up in the application's context;
        // returns null while that context is unavailable.
        VMSAppContext ctx = VMSApplication.instance.getAppContext();
        if (ctx != null) {
            return ctx.getErrorMessage(param1);
        }
        return null;
    }

    public boolean isSuccess() {
        // Zero and positive param0 count as success, negative values as failure.
        return param0 >= 0;
    }

    @Override
    public String toString() {
        // Prints the buffer byte by byte, or null when no buffer was given.
        return "VMSAppEvent{" +
                "id=" + id +
                ", param0=" + param0 +
                ", param1=" + param1 +
                ", lparam=" + lparam +
                ", buffer=" + Arrays.toString(buffer) +
                '}';
    }

    public interface AppEventHandler {
        public void onEventMainThread(AppEvent event);
    }

    public interface CommEventHandler {
        public void onEventMainThread(CommEvent event);
    }

    public interface AppBroadcastEventHandler {
        void onEventMainThread(AppBroadcastEvent event);
    }

    public static final class AppEvent extends VMSAppEvent {
        public AppEvent() {
            super();
        }

        public AppEvent(int id, int param0, int param1, long lparam, byte[] buffer) {
            super(id, param0, param1, lparam, buffer);
        }
    }

    public static final class CommEvent extends VMSAppEvent {
        public CommEvent() {
            super();
        }

        public CommEvent(int id, int param0, int param1, long lparam, byte[] buffer) {
            super(id, param0, param1, lparam, buffer);
        }
    }


    public static final class AppBroadcastEvent extends VMSAppEvent {
        public AppBroadcastEvent() {
            super();
        }

        public AppBroadcastEvent(int id, int param0, int param1, long lparam, byte[] buffer) {
            super(id, param0, param1, lparam, buffer);
        }
    }

    public interface AlbumEventHandler {
        public void onEventMainThread(AlbumEvent event);
    }

    public static final class AlbumEvent extends VMSAppEvent {
        public AlbumEvent() {
            super();
        }

        public AlbumEvent(int id, int param0, int param1, long lparam, byte[] buffer) {
            super(id, param0, param1, lparam, buffer);
        }
    }
}
