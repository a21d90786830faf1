// Stand-in, under Robolectric, for the native methods of com.jaltatia.vms.core.VMSAlertPushContext,
// which the maker's SDK library implements: the push notices of alarm messages (a notice's push id
// is its message's id), read by the push service, and their deletion.
package stubs.nativesdk;

import com.jaltatia.vms.bean.PushMsgBean;
import com.jaltatia.vms.core.VMSAlertPushContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(VMSAlertPushContext.class)
public class ShadowVMSAlertPushContext {

    @Implementation
    protected PushMsgBean getPushMsgByIdNative(long p, long messageId) {
        return NativeSdk.of(p).alerts.push(messageId);
    }

    /** Deletes the notices, and with them their messages; 0. */
    @Implementation
    protected int deletePushMessagesNative(long p, ArrayList<Long> messageIdList) {
        NativeSdk sdk = NativeSdk.of(p);
        if (messageIdList == null) return -1;
        sdk.data.messages.removeIf(m -> messageIdList.contains(m.id));
        return 0;
    }
}
