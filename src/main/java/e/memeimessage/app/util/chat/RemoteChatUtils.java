/*
 * Joins two member ids as "first_second" to form a direct-chat key; swapping the arguments gives a
 * different key.
 */
package e.memeimessage.app.util.chat;

public class RemoteChatUtils {

    /**
     * -- CONVERSATION AND MESSAGE INFO --
     */

    public static String generateDirectChatIndex(String firstMemberId, String secondMemberId) {
        return String.format("%s_%s", firstMemberId, secondMemberId);
    }
}
