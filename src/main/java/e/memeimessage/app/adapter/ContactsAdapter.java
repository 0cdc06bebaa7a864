/*
 * Lists contacts in a RecyclerView. For the SMS conversation type they come from the phone's
 * contacts, and for any other type they are MemeiDB characters. The constructor loads the list
 * once with an empty query. refreshData, deleteContact and fetchNextPage then reload or extend it,
 * and the last non-null search query is remembered so that a null refresh repeats it.
 * ProfileViewHolder binds each row, and a tap either opens the contact or reports it through
 * ContactEvents, depending on the view-mode flag.
 */
package e.memeimessage.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.viewHolders.ProfileViewHolder;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.screens.chat.local.LocalChatProfileEdit;
import e.memeimessage.app.util.PermissionUtils;
import e.memeimessage.app.util.SMSUtils;
import e.memeimessage.app.util.db.MemeiDB;

import java.util.ArrayList;

public class ContactsAdapter extends RecyclerView.Adapter<ProfileViewHolder> {

    /**
     * Backing list of rows. For SMS it is filled in place, while for other types loadContacts
     * swaps in the list MemeiDB returns.
     */
    private ArrayList<MemeiContact> memeiContacts;
    private final Context context;
    /**
     * Query reused when refreshData gets null; it starts empty, matching the constructor's initial
     * load.
     */
    private String lastSearchQuery ="";
    private MemeiDB memeiDB;
    private String conversationType;
    private ContactEvents contactEvents;
    /**
     * When true a tap opens the contact; when false the tap goes to contactEvents.onSelect
     * instead.
     */
    private Boolean isViewMode;

    public ContactsAdapter(Context c, String conversationType, ContactEvents contactEvents) {
        this.context = c;
        this.memeiContacts = new ArrayList<>();
        this.memeiDB = MemeiDB.getInstance();
        this.contactEvents = contactEvents;
        this.isViewMode = false;
        this.conversationType = conversationType;
        loadContacts("");
    }

    /**
     * Clears the list first, so a reload never appends to old rows. For SMS the contacts are added
     * and the adapter notified inside the PermissionUtils.checkContactsPermission callback. For
     * other types the list is replaced by a MemeiDB query with the fixed arguments 0 and 100 and
     * notified at once.
     */
    private void loadContacts(String searchQuery) {
        this.memeiContacts.clear();
        if (this.conversationType.equals(Conversation.CONVERSATION_TYPE_SMS)) {
            PermissionUtils.checkContactsPermission(context, ()->{
                memeiContacts.addAll(SMSUtils.getPhoneContacts(this.context,searchQuery,0));
                notifyDataSetChanged();
            });
        } else {
            this.memeiContacts = memeiDB.getCharacterByName(searchQuery,Conversation.CHARACTER_TYPE_GENERAL,0,100);
            notifyDataSetChanged();
        }
    }

    /**
     * Deletes from the same source loadContacts reads, then reloads with the remembered query;
     * e.g. after refreshData("an"), a delete reloads the "an" results.
     */
    public void deleteContact(String contactId) {
        if (this.conversationType.equals(Conversation.CONVERSATION_TYPE_SMS)) {
            SMSUtils.deletePhoneContacts(this.context,contactId);
        } else {
            memeiDB.deleteCharacter(contactId);
        }
        refreshData(null);
    }

    /**
     * Appends contacts fetched from offset start to the current list, for the SMS type only; for
     * other types it does nothing.
     */
    public void fetchNextPage(String searchQuery,int start) {
        if (this.conversationType.equals(Conversation.CONVERSATION_TYPE_SMS)) {
            PermissionUtils.checkContactsPermission(context, ()->{
                ArrayList<MemeiContact> phoneContacts = SMSUtils.getPhoneContacts(this.context,searchQuery,start);
                this.memeiContacts.addAll(phoneContacts);
                notifyDataSetChanged();
            });
        }
    }

    /**
     * A null s reuses lastSearchQuery unchanged; a non-null s is stored as the new remembered
     * query before loading.
     */
    public void refreshData(String s) {
        String searchQuery = s == null ? this.lastSearchQuery : s;
        if (s != null) {
            this.lastSearchQuery = s;
        }
        loadContacts(searchQuery);
    }

    public void setViewMode(Boolean viewMode) {
        this.isViewMode = viewMode;
    }

    @NonNull
    @Override
    public ProfileViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        View layoutView = layoutInflater.inflate(R.layout.item_profile_gallery, viewGroup, false);
        return new ProfileViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileViewHolder profileViewHolder, int i) {
        MemeiContact contact = this.memeiContacts.get(i);
        profileViewHolder.bindPhoneContact(contact);

        // The listener captures this row's contact but reads isViewMode at tap time, so
        // setViewMode takes effect without a rebind.
        profileViewHolder.profileCard.setOnClickListener(view -> {
            if (this.isViewMode) {
                if (!this.conversationType.equals(Conversation.CONVERSATION_TYPE_SMS)) {
                    Intent intent = new Intent(context, LocalChatProfileEdit.class);
                    intent.putExtra(IntentData.EXTRA_CHARACTER_ID, contact.getId());
                    this.context.startActivity(intent);
                } else {
                    // SMS rows open the system contact view by appending the contact id to
                    // ContactsContract.Contacts.CONTENT_URI.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                            String.valueOf(contact.getId()));
                    intent.setData(uri);
                    this.context.startActivity(intent);
                }

            } else {
                this.contactEvents.onSelect(contact);
            }
        });
    }

    public interface ContactEvents {
        void onSelect(MemeiContact contact);
    }

    @Override
    public int getItemCount() {
        return this.memeiContacts.size();
    }
}
