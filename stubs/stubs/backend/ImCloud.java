// Backend stand-in (see Backend.java): its IM hook on the in-process IM stand-in (V2TIMCloud).
package stubs.backend;

import com.tencent.imsdk.v2.V2TIMCloud;

/** The server's REST calls into the IM service, made on the IM stand-in of the same JVM. */
public class ImCloud implements ImPush {

    @Override
    public void sendGroupCustomMessage(String groupId, String senderUserId, byte[] data) {
        V2TIMCloud.sendGroupCustomMessage(groupId, senderUserId, data);
    }

    @Override
    public void sendC2CCustomMessage(String userId, String senderUserId, byte[] data) {
        V2TIMCloud.sendC2CCustomMessage(userId, senderUserId, data);
    }

    @Override
    public void createGroup(String groupId, String ownerUserId, String name) {
        // The group type is always Public here; Tencent IM's REST create_group takes it per
        // request.
        V2TIMCloud.createGroup("Public", groupId, name, ownerUserId);
    }

    @Override
    public void dismissGroup(String groupId) {
        V2TIMCloud.dismissGroup(groupId);
    }
}
