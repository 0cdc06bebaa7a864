/*
 * Chat header for the Twitter-style layout: a name, an unread counter, an avatar strip and the
 * same normal and bulk-selection switch as the story header. After construction, initComponents
 * wires the buttons to TopBarEvents. setConversation fills in the name and makes the avatar area
 * start navigation, and setAvatar rebuilds the avatar views from a user list. toggleMode uses the
 * options icon's visibility as its mode flag and keeps the counter's visibility in
 * notificationVisibility across the switch. setViewAlpha fades the avatars and the toolbar
 * background.
 */
package e.memeimessage.app.view.chatHeader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pixplicity.easyprefs.library.Prefs;
import com.squareup.picasso.Picasso;
import com.vanniktech.emoji.EmojiTextView;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiConversation;
import e.memeimessage.app.model.ViewMode;
import e.memeimessage.app.util.ConversationUtils;

import java.util.ArrayList;

public class TwitterTopBar extends FrameLayout {
         @BindView(R.id.component_chat_header_select_all)
         TextView chatSelectAll;

         @BindView(R.id.component_chat_header_options)
         ImageView info;

         @BindView(R.id.component_chat_header_back)
         ImageView back;


         @BindView(R.id.component_chat_header_notification)
         TextView notification;

         @BindView(R.id.component_chat_header_name)
         EmojiTextView convName;

         @BindView(R.id.component_chat_header_cancel)
         TextView exitBulkMode;

         @BindView(R.id.chat_header_layout)
         Toolbar toolbarLayout;

         @BindView(R.id.component_chat_header_avatar_layout)
         FrameLayout profileImages;

         /**
          * Counter visibility saved on entering bulk mode and reapplied on leaving it. It stays
          * VISIBLE until the first save, so a restore before any save (for example after
          * setHelpMode) shows the counter.
          */
         private int notificationVisibility = View.VISIBLE;

         public TwitterTopBar(Context context,
                                        AttributeSet attrs) {
                  super(context, attrs);
                  init(context,attrs);
         }

         /**
          * Inflate must come before bind, since ButterKnife looks up the bound views among the
          * inflated children.
          */
         private void init(Context context, AttributeSet attrs) {
                  inflate(context, R.layout.component_chat_header_twitter, this);
                  ButterKnife.bind(this);
         }

         /**
          * The cancel button reports onCancel and then leaves bulk mode itself through toggleMode.
          * The other buttons only forward to events, and the options click passes along the
          * clicked view.
          */
         public void initComponents(AppleTopBar.TopBarEvents events){
                  back.setOnClickListener(view -> {
                           events.onGoBack();
                  });
                  info.setOnClickListener(view -> {
                           events.onActionMenu(view);
                  });
                  exitBulkMode.setOnClickListener(view -> {
                           events.onCancel();
                           toggleMode();
                  });
                  chatSelectAll.setOnClickListener(view -> {
                           events.onSelectAll();
                  });
         }


         /**
          * Naming follows the same rules as the story header: conv's name first, replaced by a
          * generated name for an unnamed group, or by the first user's name or phone number for a
          * single chat. The avatar listener captures conv, partialUsers and events by reference,
          * so changes to that list after this call are seen on tap. Each call replaces the
          * previous listener.
          */
         public void setConversation(MemeiConversation conv, ArrayList<MemeiConvUser> partialUsers, ConversationUtils.TopBarAvatarNavEvents events) {
                  convName.setText(conv.getName());
                  setNotification(null);
                  if (conv.isGrouped()) {
                           // Grouped
                           if (TextUtils.isEmpty(conv.getName())) {
                                    convName.setText(ConversationUtils.generateConversationName(partialUsers));
                           } else {
                                    convName.setText(conv.getName());
                           }
                   } else {
                           // Single
                           if (partialUsers.size() > 0) {
                                    MemeiConvUser user = partialUsers.get(0);
                                    convName.setText((TextUtils.isEmpty(user.getName()) ? user.getPhoneNumber() : user.getName()));
                           }
                   }
                  profileImages.setOnClickListener(view -> {
                           ConversationUtils.navigateToFromTopBarAvatar(getContext(), conv, partialUsers, events);
                  });
         }

         /**
          * Null reads the stored count and hides the badge at zero; a given count is shown as is,
          * even 0 or a negative number.
          */
         public void setNotification(Integer count) {
                  if (count == null) {
                           int counter = Prefs.getInt(SharedPreferences.CONVERSATION_NOTIFICATIONS, 0);
                           notification.setVisibility(counter > 0 ? View.VISIBLE : View.GONE);
                           notification.setText("" + counter);
                  } else {
                           notification.setVisibility(View.VISIBLE);
                           notification.setText("" + count);
                  }
         }

         public View getNotificationCountView() {
                  return this.notification;
         }

         /**
          * Hides only the options icon; toggleMode reads that as bulk mode, so its next call shows
          * the icon again.
          */
         public void setHelpMode(){
                  info.setVisibility(View.GONE);
         }



         /**
          * Replaces whatever is in profileImages with a new RelativeLayout holding one or two
          * avatar views. For users with a profile URL, isLocal chooses
          * ConversationUtils.setLocalProfileAvatar over a Picasso network load.
          */
         public void setAvatar(ArrayList<MemeiConvUser> users, Context context, boolean isLocal) {
                  RelativeLayout topBar = new RelativeLayout(context);
                  View view_edit;
                  RoundedImageView profile;
                  TextView textView;
                  int first_view_padding = 0;
                  int second_view_padding = 0;
                  // The container gets the fixed id 5000 on every call; removeAllViews below keeps
                  // at most one such container inside profileImages.
                  int checkId = 5000;
                  topBar.setId(checkId);
                  ArrayList<ViewMode> list = new ArrayList<>();

                  profileImages.removeAllViews();
                  // An empty list gets a placeholder user so the single-avatar branch below has
                  // something to draw. This adds to the caller's list, so that list is no longer
                  // empty afterwards.
                  if (users.size() == 0) {
                           users.add(new MemeiConvUser(" "));
                  }
                  LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                  // With two or more users only the first two are drawn, because the loop breaks
                  // after i == 1; for example, five group members still give two overlapping
                  // avatars.
                  if (users.size() > 1) {
                           int id = 0;
                           for (int i = 0; i < users.size(); i++) {

                                    MemeiConvUser user = users.get(i);
                                    // id runs 1 and then 2 and is stored as text in the ViewMode
                                    // entries.
                                    id = id + 1;
                                    switch (i) {
                                             case 0:
                                                      // The left margin is half of 20 dp for the first
                                                      // avatar and zero for the second. For example, if 20
                                                      // dp is 40 px, i = 0 gives 40 * 1 / 2 = 20 and i = 1
                                                      // gives 40 * 0 / 2 = 0. The first avatar sits
                                                      // shifted right, and the second, added later, is
                                                      // drawn over it.
                                                      first_view_padding = ((int) ConversationUtils.dpToPx(context, 20)) * (2 - i - 1) / 2;
                                                      second_view_padding = ((int) ConversationUtils.dpToPx(context, 20)) * i / 2;
                                                      view_edit = inflater.inflate(R.layout.profile_layout_group, null, false);

                                                      profile = (RoundedImageView) view_edit.findViewById(R.id.user_pic);
                                                      // 60 by 60 is raw pixels, not dp, so the avatar's
                                                      // size on screen changes with display density.
                                                      profile.setLayoutParams(new FrameLayout.LayoutParams(60, 60));
                                                      textView = view_edit.findViewById(R.id.initial);
                                                      textView.setTextSize(11);
                                                      ViewMode viewMode = new ViewMode();
                                                      viewMode.setImageid(String.valueOf(id));
                                                      viewMode.setTextid(String.valueOf(id));
                                                      RelativeLayout.LayoutParams layoutParams00 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                                      layoutParams00.setMargins(first_view_padding, 0, 0, 0);
                                                      view_edit.setLayoutParams(layoutParams00);
                                                      // The picture is chosen in this order: the profile
                                                      // image if a URL exists; otherwise the default
                                                      // picture when name and phone are both empty;
                                                      // otherwise the default picture with an initial.
                                                      if (!TextUtils.isEmpty(user.getProfileURL())) {
                                                               if (isLocal) {
                                                                        ConversationUtils.setLocalProfileAvatar(profile, user.getProfileURL(), context.getApplicationContext());
                                                               } else {
                                                                        Picasso.get().load(user.getProfileURL()).placeholder(R.drawable.ic_user2_21).into(profile);
                                                               }
                                                               textView.setVisibility(View.GONE);
                                                      } else {
                                                               if (TextUtils.isEmpty(user.getName()) && TextUtils.isEmpty(user.getPhoneNumber())) {
                                                                        Picasso.get().load(R.drawable.ic_user2_21).placeholder(R.drawable.ic_user2_21).into(profile);
                                                                        textView.setVisibility(View.GONE);
                                                               } else {
                                                                        // The initial comes from the name, or from the phone
                                                                        // number when the name is empty. The case where both
                                                                        // are empty was handled above, so charAt(0) always
                                                                        // has a character to read here.
                                                                        char ch = TextUtils.isEmpty(user.getName()) ? user.getPhoneNumber().charAt(0) : user.getName().charAt(0);
                                                                        // Only letters are shown as an initial; for example,
                                                                        // a phone number starting with "+" or a digit gets
                                                                        // the generic user icon and no text.
                                                                        if (Character.isLetter(ch)) {
                                                                                 Picasso.get().load(R.drawable.ic_user2_21).placeholder(R.drawable.ic_user2_21).into(profile);
                                                                                 textView.setVisibility(View.VISIBLE);
                                                                                 textView.setText(String.valueOf(ch));
                                                                        } else {
                                                                                 textView.setVisibility(View.GONE);
                                                                                 Drawable drawable = profile.getContext().getDrawable(R.drawable.ic_user_21);
                                                                                 profile.setImageDrawable(drawable);
                                                                        }
                                                               }
                                                      }
                                                      list.add(viewMode);
                                                      topBar.addView(view_edit);
                                                      break;

                                             // Same steps as case 0 except the margin, which works
                                             // out to zero here.
                                             case 1:
                                                      first_view_padding = ((int) ConversationUtils.dpToPx(context, 20)) * (2 - i - 1) / 2;
                                                      second_view_padding = ((int) ConversationUtils.dpToPx(context, 20)) * i / 2;
                                                      view_edit = inflater.inflate(R.layout.profile_layout_group, null, false);
                                                      ViewMode viewMode1 = new ViewMode();
                                                      profile = (RoundedImageView) view_edit.findViewById(R.id.user_pic);
                                                      textView = view_edit.findViewById(R.id.initial);
                                                      profile.setLayoutParams(new FrameLayout.LayoutParams(60, 60));
                                                      textView.setTextSize(11);
                                                      viewMode1.setImageid(String.valueOf(id));
                                                      viewMode1.setTextid(String.valueOf(id));
                                                      RelativeLayout.LayoutParams layoutParams11 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                                      layoutParams11.setMargins(first_view_padding, 0, 0, 0);
                                                      view_edit.setLayoutParams(layoutParams11);
                                                      if (!TextUtils.isEmpty(user.getProfileURL())) {
                                                               if (isLocal) {
                                                                        ConversationUtils.setLocalProfileAvatar(profile, user.getProfileURL(), context.getApplicationContext());
                                                               } else {
                                                                        Picasso.get().load(user.getProfileURL()).placeholder(R.drawable.ic_user2_21).into(profile);
                                                               }
                                                               textView.setVisibility(View.GONE);
                                                      } else {
                                                               if (TextUtils.isEmpty(user.getName()) && TextUtils.isEmpty(user.getPhoneNumber())) {
                                                                        Picasso.get().load(R.drawable.ic_user2_21).placeholder(R.drawable.ic_user2_21).into(profile);
                                                                        textView.setVisibility(View.GONE);
                                                               } else {
                                                                        char ch = TextUtils.isEmpty(user.getName()) ? user.getPhoneNumber().charAt(0) : user.getName().charAt(0);
                                                                        if (Character.isLetter(ch)) {
                                                                                 Picasso.get().load(R.drawable.ic_user2_21).placeholder(R.drawable.ic_user2_21).into(profile);
                                                                                 textView.setVisibility(View.VISIBLE);
                                                                                 textView.setText(String.valueOf(ch));
                                                                        } else {
                                                                                 textView.setVisibility(View.GONE);
                                                                                 Drawable drawable = profile.getContext().getDrawable(R.drawable.ic_user_21);
                                                                                 profile.setImageDrawable(drawable);
                                                                        }
                                                               }
                                                      }

                                                      list.add(viewMode1);
                                                      topBar.addView(view_edit);
                                    }
                                    // Ends the loop after the second user, so further members add
                                    // no avatar views.
                                    if (i == 1) {
                                             break;
                                    }
                           }
                   } else {
                           // Reached for exactly one user, including the placeholder added above.
                           MemeiConvUser user = users.get(0);
                           // Uses the messenger avatar layout at 55 by 55 pixels with a black
                           // border, where the group branch uses 60 by 60 with no border settings.
                           view_edit = inflater.inflate(R.layout.profile_layout_messenger, null, false);
                           ViewMode viewMode1 = new ViewMode();
                           profile = (RoundedImageView) view_edit.findViewById(R.id.user_pic);
                           profile.setBackground(context.getDrawable(R.drawable.ic_user2));
                           profile.setLayoutParams(new FrameLayout.LayoutParams(55, 55));
                           profile.setBorderColor(Color.parseColor("#000000"));
                           profile.setBorderWidth(R.dimen.dimens_zero);

                           textView = view_edit.findViewById(R.id.initial);
                           textView.setTextSize(11);
                           viewMode1.setImageid(String.valueOf(0));
                           viewMode1.setTextid(String.valueOf(0));
                           RelativeLayout.LayoutParams layoutParams11 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                           view_edit.setLayoutParams(layoutParams11);

                           if (!TextUtils.isEmpty(user.getProfileURL())) {
                                    if (isLocal) {
                                             ConversationUtils.setLocalProfileAvatar(profile, user.getProfileURL(), context.getApplicationContext());
                                    } else {
                                             Picasso.get().load(user.getProfileURL()).placeholder(R.drawable.ic_user2_21).into(profile);
                                    }
                                    textView.setVisibility(View.GONE);
                           } else {
                                    // Unlike the group branch, only the name supplies an initial
                                    // here. A user with an empty name but a phone number gets the
                                    // default picture and no initial.
                                    if (!TextUtils.isEmpty(user.getName())) {
                                             char ch = user.getName().charAt(0);
                                             if (Character.isLetter(ch)) {
                                                      Picasso.get().load(R.drawable.ic_user2_21).placeholder(R.drawable.ic_user2_21).into(profile);
                                                      textView.setVisibility(View.VISIBLE);
                                                      textView.setText(String.valueOf(ch));
                                             } else {
                                                      textView.setVisibility(View.GONE);
                                                      Drawable drawable = profile.getContext().getDrawable(R.drawable.ic_user_21);
                                                      profile.setImageDrawable(drawable);
                                             }
                                    } else {
                                             Picasso.get().load(R.drawable.ic_user2_21).placeholder(R.drawable.ic_user2_21).into(profile);
                                             textView.setVisibility(View.GONE);
                                    }
                           }
                           list.add(viewMode1);
                           topBar.addView(view_edit);
                  }
                  // The container is attached only after all of its avatar views have been added.
                  profileImages.addView(topBar);
         }

         // View Switcher TO/FROM
         public void toggleMode() {
                  // A gone options icon means bulk mode is on; this branch restores the normal
                  // controls and the counter's saved visibility.
                  if (info.getVisibility() == View.GONE) {
                           info.setVisibility(View.VISIBLE);
                           back.setVisibility(View.VISIBLE);
                           notification.setVisibility(notificationVisibility);
                           convName.setVisibility(View.VISIBLE);
                           profileImages.setVisibility(View.VISIBLE);
                           chatSelectAll.setVisibility(View.GONE);
                           exitBulkMode.setVisibility(View.GONE);
                  } else {
                           info.setVisibility(View.GONE);
                           back.setVisibility(View.GONE);
                           // Saved before hiding, so leaving bulk mode restores whatever
                           // visibility setNotification last chose rather than forcing the counter
                           // on.
                           notificationVisibility = notification.getVisibility();
                           notification.setVisibility(View.GONE);
                           convName.setVisibility(View.GONE);
                           profileImages.setVisibility(View.GONE);
                           chatSelectAll.setVisibility(View.VISIBLE);
                           exitBulkMode.setVisibility(View.VISIBLE);
                  }
         }

         /**
          * The avatar container and left avatar use generateAlpha, while the toolbar background
          * uses getBackgroundAlpha, so icons and background can fade by different amounts for the
          * same input.
          */
         public void setViewAlpha(int alpha){
                  findViewById(R.id.component_chat_header_avatar_container).setAlpha(ConversationUtils.generateAlpha(alpha));
                  findViewById(R.id.component_chat_header_avatar_left).setAlpha(ConversationUtils.generateAlpha(alpha));
                  toolbarLayout.getBackground().setAlpha(ConversationUtils.getBackgroundAlpha(alpha));
         }


}
