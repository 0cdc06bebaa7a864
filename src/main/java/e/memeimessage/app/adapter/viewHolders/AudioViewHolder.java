/*
 * Binds one audio message row in a chat list and plays its audio. The audio comes from one of two
 * places: an MMS attachment, whose content URI is copied into a temporary cache file, or the
 * message content, read as JSON holding a path and a duration. bindAudio fills the waveform,
 * duration label, bubble tint, timestamps and reaction, and bindAvatar fills the group-chat
 * avatar. playAudio and stopAudio create and tear down this holder's MediaPlayer, with a Timer
 * refreshing the waveform and label once a second. bindAudio must run first, because it sets the
 * file, the duration, the file-exists flag and the event callback that playback uses.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.masoudss.lib.WaveformSeekBar;
import com.masoudss.lib.exception.AmplitudaNotFoundException;
import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MMSAttachment;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiMMSAttachment;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.util.AudioUtils;
import e.memeimessage.app.util.ConversationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioViewHolder extends RecyclerView.ViewHolder {

    private final ImageView playBtn;
    private final TextView audioDuration;
    private final View messageReactionPadding;
    private final WaveformSeekBar waveformSeekBar;
    private final LinearLayout messageLayout;
    /**
     * Stays null until the first playAudio. Each later play releases the old player before
     * replacing it.
     */
    private MediaPlayer mediaPlayer;
    private Timer playerTimer;
    /**
     * Gates playAudio and stopAudio so that neither does anything for a row without a readable
     * file. It is reset on every bind.
     */
    private boolean isFileExist = false;
    private File audioFile;
    /**
     * Shown as the resting label through the same formatter that playback uses for player
     * positions.
     */
    private long duration;
    private AudioViewHolderEvents viewHolderEvents;
    private final View itemView;
    private final ImageView messageSelect;
    private final TextView messageTime;
    private final ImageView messageReaction;

    /**
     * Lets the host track the active player. onPlay receives the player once it has started, and
     * onStop fires only when stopAudio is called with didPause false.
     */
    public interface AudioViewHolderEvents {
        void onPlay(MediaPlayer mediaPlayer);
        void onStop();
    }

    public AudioViewHolder(@NonNull View itemView) {
        super(itemView);
        this.itemView = itemView;
        playBtn = itemView.findViewById(R.id.message_item_audio_play);
        waveformSeekBar = itemView.findViewById(R.id.message_item_audio);
        messageSelect = itemView.findViewById(R.id.message_item_select);
        messageTime = itemView.findViewById(R.id.message_item_time);
        messageReaction = itemView.findViewById(R.id.message_item_reaction);
        audioDuration = itemView.findViewById(R.id.message_item_audio_duration);
        messageReactionPadding = itemView.findViewById(R.id.message_reaction_padding_top);
        messageLayout = itemView.findViewById(R.id.message_item_layout);

    }

    public void bindAudio(MemeiMessage m, boolean isSelected, boolean isOutgoing, HashMap<String, Integer> bubblesColors, AudioViewHolderEvents viewHolderEvents) {

        Context c = itemView.getContext();
        this.viewHolderEvents = viewHolderEvents;

        // These views exist only in some bubble layouts, so the null checks let one holder serve
        // layouts with or without them.
        TextView waTime = itemView.findViewById(R.id.whatsapp_message_time);
        LinearLayout twitterTimeCont =  itemView.findViewById(R.id.twitter_message_time_layout);

        if(waTime != null){
            waTime.setText(m.getWhatsAppTimeFormat());
        }

        if(twitterTimeCont != null){
            TextView twitterTime = twitterTimeCont.findViewById(R.id.twitter_message_time);
            twitterTime.setText(m.getTwitterTimeFormat());
        }

        // Holders are recycled, so the file state of the previous message is cleared here. Without
        // this, a message with no readable audio could still play the last row's file.
        isFileExist = false;
        audioFile = null;
        duration = 0;
        if(m.hasAttachments()) {
            MemeiMMSAttachment mmsAttachment = m.getMMSAttachment();
            initMMSAudio(c, mmsAttachment);
        } else {
            initLocalAudio(m.getContent());

        }

        // The map must hold both the OUTGOING and INCOMING keys, because a missing entry unboxes
        // null into the int.
        int colorRes;
        if(Prefs.getBoolean(SharedPreferences.DARK_MODE, false)) {
            colorRes = bubblesColors.get(isOutgoing ? "OUTGOING" : "INCOMING");
        } else {
            colorRes = bubblesColors.get(isOutgoing ? "OUTGOING" : "INCOMING");
        }

        // Zero means no theme tint. A missing colour resource is ignored, so the tint already on
        // the recycled layout stays.
        if(colorRes != 0){
            try {
                ColorStateList colors = c.getResources().getColorStateList(colorRes);
                messageLayout.setBackgroundTintList(colors);
            }
            catch (Resources.NotFoundException ignored){}
        }

        // Applied after the theme tint, so a per-message bubble colour wins whenever it is
        // non-zero.
        if(m.getBubbleColor() != 0){
            try {
                ColorStateList colors = c.getResources().getColorStateList(m.getBubbleColor());
                messageLayout.setBackgroundTintList(colors);
            }
            catch (Resources.NotFoundException ignored){}
        }

        // For MMS audio, initMMSAudio already set the samples and the listener, and this repeats
        // both. If loading the samples throws, the label and listener are skipped.
        if(isFileExist) {
            try {
                waveformSeekBar.setSampleFrom(audioFile);
                audioDuration.setText(ConversationUtils.getAudioDurationAsReadable(duration));
                attachPlayBtnListener();
            } catch (Exception ignored){}
        } else {
            audioDuration.setText("0:00");
        }


        // The flag tells the formatter whether this is the WhatsApp-style layout.
        messageTime.setText(m.getFormattedMoment(waTime != null));
        messageSelect.setImageResource(isSelected ? R.drawable.ic_success : R.drawable.circle_border);


        if (m.getReaction().equals(Conversation.MESSAGE_REACTIONS.NONE)) {
            messageReaction.setVisibility(View.GONE);
            messageReactionPadding.setVisibility(View.GONE);
        } else {

            // Reaction values not matched in the switch below keep this love drawable.
            int reaction = R.drawable.message_reaction_love;
            switch (m.getReaction()) {
                case LAUGH:
                    reaction = R.drawable.message_reaction_laugh;
                    break;
                case LIKE:
                    reaction = R.drawable.message_reaction_like;
                    break;
                case DISLIKE:
                    reaction = R.drawable.message_reaction_dislike;
                    break;
                case EXCLAMATION:
                    reaction = R.drawable.message_reaction_exclamation;
                    break;
                case QUESTION:
                    reaction = R.drawable.message_reaction_question;
                    break;
            }

            messageReaction.setVisibility(View.VISIBLE);
            messageReactionPadding.setVisibility(View.VISIBLE);
            messageReaction.setImageDrawable(c.getDrawable(reaction));
        }
    }

    /**
     * Copies every attachment whose mimetype starts with "audio/" into its own new temporary file.
     * Each copy overwrites audioFile, duration and the flag, so with several audio parts the last
     * one that succeeds is the one bound. A failed copy leaves the flag as the previous part set
     * it.
     */
    private void initMMSAudio(Context c, MemeiMMSAttachment mmsAttachment) {
        for(MMSAttachment a : mmsAttachment.attachments){

            String type = a.getMimetype();
            String uri = a.getUriString();

            if(type.startsWith("audio/")){

                try {

                    Uri myAudioFile = Uri.parse(uri);
                    // The temporary file gets a ".wav" suffix whatever the attachment's actual
                    // audio type. It is created in the app cache directory on every bind.
                    audioFile = File.createTempFile("memi_mms_audio_", ".wav", c.getCacheDir());

                    try (InputStream is = c.getContentResolver().openInputStream(myAudioFile);
                         OutputStream os = new FileOutputStream(audioFile)) {

                        byte[] buffer = new byte[1024];
                        int length;
                        // Copies in 1024-byte chunks until read returns -1 at end of stream.
                        // try-with-resources closes both streams before the flag is set.
                        while ((length = is.read(buffer)) > 0) {
                            os.write(buffer, 0, length);
                        }
                    }

                    // Set only after the full copy, so a partial copy from an IOException never
                    // counts as playable.
                    isFileExist = true;
                    waveformSeekBar.setSampleFrom(audioFile);
                    duration = AudioUtils.getAudioFileDuration(audioFile);
                    attachPlayBtnListener();

                } catch (AmplitudaNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Expects content such as {"path":"/x/a.m4a","duration":5000}. The flag is true only for a
     * non-empty path that exists on disk. If the JSON is invalid or a key is missing, the flag
     * stays false from the reset in bindAudio.
     */
    private void initLocalAudio(String content) {

        try {
            JSONObject json = new JSONObject(content);
            String path = json.getString("path");
            duration = json.getLong("duration");
            audioFile = new File(path);
            isFileExist = (!path.equals("") && audioFile.exists());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void attachPlayBtnListener() {
        // The tap toggles playback: a playing player is stopped as a user stop, and anything else
        // starts a fresh player.
        playBtn.setOnClickListener(e -> {

            boolean isPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
            if(isPlaying){
                stopAudio(false);
            } else {
                playAudio();
            }

        });
    }

    /**
     * Builds a new player on the bound file and prepares it synchronously. Starting, the progress
     * timer, seeking and the completion handling are all wired inside the prepared listener.
     */
    public void playAudio() {

        if(!isFileExist) return;

        Context c = itemView.getContext();

        if(mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        try {

            mediaPlayer.setDataSource(audioFile.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener((mP) -> {
                mP.start();
                // viewHolderEvents comes from bindAudio, so playing before a bind would fail here.
                viewHolderEvents.onPlay(mP);
                playerTimer = new Timer();
                playBtn.setImageDrawable(c.getDrawable(R.drawable.ic_pause_circle));
                // The Timer runs on a background thread, so view updates are posted through
                // runOnUiThread. This requires the item view's context to be an Activity. The
                // delay of 0 and period of 1000 give one update at once, then one each second.
                playerTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        ((Activity) c).runOnUiThread(() -> {
                            waveformSeekBar.setMaxProgress(mP.getDuration());
                            waveformSeekBar.setProgress(mP.getCurrentPosition());
                            audioDuration.setText(ConversationUtils.getAudioDurationAsReadable(mP.getCurrentPosition()));
                        });
                    }
                }, 0, 1000);

                // Only drags by the user seek the player. Progress set by the timer reports
                // fromUser false and is ignored.
                waveformSeekBar.setOnProgressChanged((waveformSeekBar, progress, fromUser) -> {
                    if(fromUser) mP.seekTo((int) waveformSeekBar.getProgress());
                });

                // On natural end, the play icon returns, the timer stops and the player rewinds to
                // 0.
                mP.setOnCompletionListener(completionListener -> {
                    playBtn.setImageDrawable(c.getDrawable(R.drawable.ic_play_circle));
                    playerTimer.cancel();
                    completionListener.seekTo(0);
                });
            });
        } catch (IOException e) {
            e.printStackTrace();
            // The failed player is released and cleared, so the next tap sees no player and tries
            // again from scratch.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * didPause true is for stops the host starts itself, and it suppresses onStop. In both cases
     * the icon is reset and the label goes back to the full duration.
     */
    public void stopAudio(boolean didPause) {

        if(!isFileExist) return;


        if(mediaPlayer != null){
            mediaPlayer.stop();

            if(!didPause){
                viewHolderEvents.onStop();
            }
        }

        // Only the latest Timer is held here, and cancelling one that is already cancelled has no
        // effect.
        if(playerTimer != null){
            try {
                playerTimer.cancel();
            } catch (Exception ignored){}
        }

        Context c = itemView.getContext();

        playBtn.setImageDrawable(c.getDrawable(R.drawable.ic_play_circle));
        audioDuration.setText(ConversationUtils.getAudioDurationAsReadable(duration));
    }

    /**
     * Group-chat avatar. Layouts without an avatar frame are left alone, and a hidden avatar stays
     * INVISIBLE so bubbles keep their alignment. A profile URL gives the stored image, a non-empty
     * name gives a generic icon with its first letter upper-cased (for example "anna" gives "A"),
     * and otherwise a plain user icon with no initial is shown.
     */
    public void bindAvatar(MemeiConvUser memeiConvUser, boolean isVisibilityVisible) {

        TextView initial = itemView.findViewById(R.id.item_group_message_initial);
        RoundedImageView avatar = itemView.findViewById(R.id.item_group_message_avatar);
        FrameLayout avatarFrame = itemView.findViewById(R.id.item_group_message_avatar_frame);

        if(avatarFrame == null){
            return;
        }

        if(!isVisibilityVisible){
            avatarFrame.setVisibility(View.INVISIBLE);
            return;
        }

        avatarFrame.setVisibility(View.VISIBLE);
        ConversationUtils.attachAvatarPopup(avatar, memeiConvUser);

        if (memeiConvUser.getProfileURL() != null && !memeiConvUser.getProfileURL().isEmpty()) {

            ConversationUtils.setLocalProfileAvatar(avatar, memeiConvUser.getProfileURL(), avatar.getContext());

            initial.setVisibility(View.GONE);
        } else {
            if (memeiConvUser.getName() != null && !memeiConvUser.getName().isEmpty()) {
                Glide.with(avatar.getContext()).load(R.drawable.ic_user2_21).into(avatar);

                initial.setVisibility(View.VISIBLE);
                String initialString = memeiConvUser.getName().charAt(0) + "";
                initialString = initialString.toUpperCase();
                initial.setText(initialString);
            } else {
                Glide.with(avatar.getContext()).load(R.drawable.ic_user).into(avatar);
                initial.setVisibility(View.GONE);
            }
        }
    }
}
