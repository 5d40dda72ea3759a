// Backend stand-in (see Backend.java): its hook into the IM service.
package stubs.backend;

/**
 * The server's way into the IM service (its REST calls): the groups of rooms, activities and
 * whiteboards, and the custom data the app reads from them (RoomNotify ...). Connect it to the IM
 * stand-in with Backend.im(...).
 */
public interface ImPush {

    /** The sender of server pushes. */
    String ADMIN = "administrator";

    void sendGroupCustomMessage(String groupId, String senderUserId, byte[] data);

    void sendC2CCustomMessage(String userId, String senderUserId, byte[] data);

    void createGroup(String groupId, String ownerUserId, String name);

    void dismissGroup(String groupId);

    /** Goes nowhere, until Backend.im is called. */
    ImPush NONE = new ImPush() {
        public void sendGroupCustomMessage(String groupId, String senderUserId, byte[] data) {
        }

        public void sendC2CCustomMessage(String userId, String senderUserId, byte[] data) {
        }

        public void createGroup(String groupId, String ownerUserId, String name) {
        }

        public void dismissGroup(String groupId) {
        }
    };
}
