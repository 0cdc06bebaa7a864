/*
 * Uploads a message attachment to Firebase Storage under the conversation's folder. It then either
 * posts a new attachment message or rewrites an existing one to point at the upload.
 * StorageController does the upload and reports through StorageUploadCallBack. On success, the
 * image size and stored path are packed into a JSON string that becomes the message content. A
 * failure at either stage calls failed and shows a message on the given Activity. complete is
 * called only after the message write succeeds.
 */
package e.memeimessage.app.util.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import e.memeimessage.app.constants.Firebase;
import e.memeimessage.app.controller.ConversationController;
import e.memeimessage.app.controller.MessageController;
import e.memeimessage.app.controller.StorageController;
import e.memeimessage.app.model.MemeiAttachment;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.util.Notifier;

import org.json.JSONException;
import org.json.JSONObject;

public class MemeiUploadTask extends AsyncTask
{
    private ConversationController conversationController;
    private MessageController messageController;
    private MemeiAttachment memeiAttachment;
    private String conversationUserId;
    private String senderId;
    private MemeiMessage oldMessage;
    private Activity activity;
    private MemeiUploadTaskEvents events;

    public MemeiUploadTask(ConversationController conversationController, MessageController messageController,
                           String conversationUserId, String senderId, MemeiAttachment memeiAttachment,
                           Activity activity, MemeiMessage oldMessage, MemeiUploadTaskEvents events)
    {
        this.conversationController = conversationController;
        this.messageController = messageController;
        this.memeiAttachment = memeiAttachment;
        this.conversationUserId = conversationUserId;
        this.senderId = senderId;
        this.activity = activity;
        this.events = events;
        this.oldMessage = oldMessage;
    }

    @Override
    protected Object doInBackground(Object[] paramArr)
    {
        // The upload is stored under the conversations root, keyed by conversationUserId, and
        // reads the file from the attachment's URI.
        StorageController.getInstance().uploadToStorageById(activity.getApplicationContext(),
                Firebase.STORAGE_CONVERSATIONS_REFERENCE, conversationUserId, memeiAttachment.getFileURI(),
                new StorageController.StorageUploadCallBack() {

                    // Progress is ignored, so callers hear only complete or failed.
                    @Override
                    public void onProgress(int progressInPercent) {
                    }

                    @Override
                    public void onSuccess(String filePath) {
                        // Index 0 is read as height and index 1 as width, so the metrics array
                        // needs at least two entries. Example: metrics {1080, 720} with path p
                        // give content holding height 1080, width 720 and path p.
                        int[] imageMetrics = memeiAttachment.getImageMetrics();
                        JSONObject imageMessageObject = new JSONObject();

                        // A JSONException is only printed, so the message is still written with
                        // whatever fields were added before it.
                        try
                        {
                            imageMessageObject.put("height", imageMetrics[0]);
                            imageMessageObject.put("width", imageMetrics[1]);
                            imageMessageObject.put("path", filePath);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // oldMessage decides between creating and updating. When it is null, a
                        // fresh message of type attachment is posted. Otherwise the existing
                        // message gets the new content and sender and is written back through
                        // updateMessageById.
                        if(oldMessage == null)
                        {
                            MemeiMessage mMessage = new MemeiMessage(imageMessageObject.toString(),
                                    senderId, "attachment");
                            messageController.addNewMessage(mMessage, new MessageController.MessageWriteCallBack() {
                                @Override
                                public void success() {
                                    events.complete();
                                }

                                @Override
                                public void onFailed() {
                                    events.failed();
                                    Notifier.showMessage("Unable to send message", false, activity);
                                }
                            });
                        }
                        else
                        {
                            oldMessage.setContent(imageMessageObject.toString());
                            oldMessage.setSenderId(senderId);
                            messageController.updateMessageById(oldMessage, new MessageController.MessageWriteCallBack() {
                                @Override
                                public void success() {
                                    events.complete();
                                }

                                @Override
                                public void onFailed() {
                                    events.failed();
                                    Notifier.showMessage("Failed to update message", false, activity);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(String errMsg)
                    {
                        // An upload failure stops here, so no message is written.
                        events.failed();
                        Notifier.showMessage("Failed to upload image", false, activity);
                    }
                });

        return null;
    }

    /**
     * Each path through the callbacks above calls exactly one of these once.
     */
    public interface MemeiUploadTaskEvents
    {
        void complete();
        void failed();
    }
}
