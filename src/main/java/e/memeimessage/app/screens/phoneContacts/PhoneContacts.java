/*
 * Lists the phone's contacts in a three-column grid so the user can pick one. A search box narrows
 * the list, and more pages load as the user scrolls down. Each refresh, whether on a change to the
 * search text or on resume, runs through the contacts-permission check. It recounts the matching
 * contacts with SMSUtils, reloads the adapter for the current query and resets the page counter.
 * The scroll listener then compares that count with the adapter's item count to decide whether
 * another page exists. Picking a contact returns its details to the caller and closes the screen,
 * and a one-time tour highlights the add button.
 */
package e.memeimessage.app.screens.phoneContacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.ContactsAdapter;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.IntentData;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.util.PermissionUtils;
import e.memeimessage.app.util.SMSUtils;
import e.memeimessage.app.view.MemeiStatusBar;

public class PhoneContacts extends AppCompatActivity implements ContactsAdapter.ContactEvents {

    @BindView(R.id.contactRecycler) RecyclerView contactsRecycler;

    @BindView(R.id.contacts_add) TextView addContact;
    @BindView(R.id.contacts_cancel) TextView cancel;
    @BindView(R.id.contacts_statusBar) MemeiStatusBar memeiStatusBar;
    @BindView(R.id.contacts_Search) EditText searchText;

    /**
     * Number of contacts matching currentQuery, as last counted; the scroll listener stops asking
     * for pages once the adapter holds at least this many items.
     */
    private int totalContacts = 0;
    /**
     * Index of the last page requested; each refresh resets it to 0 and each fetch pre-increments
     * it, so the first scroll fetch after a refresh asks for page 1.
     */
    private int threadPage = 0;
    /**
     * Starts empty, so the load in the first onResume uses an empty query.
     */
    private String currentQuery = "";
    private ContactsAdapter contactsAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views
        // take the dark or default styles.
        setTheme((Prefs.getBoolean(SharedPreferences.DARK_MODE, false)) ? R.style.darktMemeiTheme : R.style.defaultMemeiTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_contacts);
        ButterKnife.bind(this);
        contactsAdapter = new ContactsAdapter(this, Conversation.CONVERSATION_TYPE_SMS, this);
        // When the intent carries no view-mode extra, the adapter gets false.
        contactsAdapter.setViewMode(getIntent().getBooleanExtra(IntentData.EXTRA_VIEW_MODE, false));
        final StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, RecyclerView.VERTICAL);
        contactsRecycler.setLayoutManager(staggeredGridLayoutManager);
        contactsRecycler.setAdapter(contactsAdapter);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Kept in a field so that onResume and the scroll listener page through the same
                // query the user last typed.
                currentQuery = editable.toString();
                PermissionUtils.checkContactsPermission(PhoneContacts.this, () -> {
                    totalContacts = SMSUtils.getPhoneContactsCount(PhoneContacts.this, currentQuery);
                    contactsAdapter.refreshData(editable.toString());
                    threadPage = 0;

                });
            }
        });

        cancel.setOnClickListener(view -> finish());
        addContact.setOnClickListener(view -> startActivity(new Intent(PhoneContacts.this, NewPhoneContact.class)
                .putExtra(IntentData.EXTRA_NEW_CONTACT_TYPE, Conversation.CONVERSATION_TYPE_SMS)));

        contactsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll can reach the end of the list, so upward scrolls skip the
                // check.
                if (dy > 0){ //check for scroll down

                    int visibleItemCount = staggeredGridLayoutManager.getChildCount();
                    int totalItemCount = staggeredGridLayoutManager.getItemCount();
                    // A staggered grid reports one first-visible position per span; the first
                    // span's position is used as the scroll offset, and it stays 0 when no
                    // positions come back.
                    int[] firstVisibleElements = staggeredGridLayoutManager.findFirstVisibleItemPositions(null); // get first visible elements
                    int pastVisibleItems = 0;
                    if (firstVisibleElements != null && firstVisibleElements.length > 0) //not null check
                        pastVisibleItems = firstVisibleElements[0];

                    // Fetches when within nine items of the end. For example, with 30 items
                    // loaded, 12 on screen and the first visible at 10, 30 - 12 = 18 is at most 10
                    // + 9 = 19, so a page is requested if totalContacts exceeds 30.
                    if (totalItemCount - visibleItemCount <= (pastVisibleItems + 9)){
                        if (totalContacts > totalItemCount)
                            contactsAdapter.fetchNextPage(currentQuery, ++threadPage);
                    }
                }
            }
        });
        // Only onSequenceFinish stores this flag, so the tour runs on each creation until it has
        // been completed once.
        if (!Prefs.getBoolean(SharedPreferences.ADD_CONTACT_TOUR, false))
            screenTour();
    }

    private void screenTour(){
        TapTargetSequence sequence = new TapTargetSequence(this)
                .targets(
                        TapTarget.forView(
                            addContact,
                            "Create a Contact",
                            "Click on Add\n" +
                            "You can create more contacts from here."
                        )
                        .dimColor(R.color.transparent)
                        .outerCircleColor(R.color.bubble_blue)
                        .targetCircleColor(R.color.transparent)
                        .descriptionTextColor(R.color.black)
                        .titleTextColor(android.R.color.white)
                        .cancelable(false)
                        .id(1)

                );

        sequence.listener(new TapTargetSequence.Listener() {
            // This listener will tell us when interesting(tm) events happen in regards
            // to the sequence
            @Override
            public void onSequenceFinish() {
                // Marks the tour as seen so later launches skip it.
                Prefs.putBoolean(SharedPreferences.ADD_CONTACT_TOUR, true);
            }

            @Override
            public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
            }

            @Override
            public void onSequenceCanceled(TapTarget lastTarget) {
                // A cancel does not store the flag, so the tour shows again the next time the
                // screen is created. The dialog's OK button is highlighted, and tapping that
                // target closes the dialog.
                final AlertDialog dialog = new AlertDialog.Builder(PhoneContacts.this)
                        .setTitle("Uh oh")
                        .setMessage("You canceled the sequence")
                        .setPositiveButton("OK", null).show();
                TapTargetView.showFor(dialog,
                        TapTarget.forView(dialog.getButton(DialogInterface.BUTTON_POSITIVE), "Uh oh!", "You canceled the sequence at step " + lastTarget.id())
                                .cancelable(false)
                                .tintTarget(false), new TapTargetView.Listener() {
                            @Override
                            public void onTargetClick(TapTargetView view) {
                                super.onTargetClick(view);
                                dialog.dismiss();
                            }
                        });
            }
        });
        sequence.start();
    }
    @Override
    protected void onResume() {
        super.onResume();

        memeiStatusBar.init(this, false);
        // Runs on every resume, so a contact just created in NewPhoneContact appears, and paging
        // restarts from page 0 for the current query.
        PermissionUtils.checkContactsPermission(this, () -> {
            totalContacts = SMSUtils.getPhoneContactsCount(PhoneContacts.this, currentQuery);
            contactsAdapter.refreshData(currentQuery);
            threadPage = 0;
        });

    }


    @Override
    public void onSelect(MemeiContact contact) {
        // These four string keys must match what the caller reads from the RESULT_OK intent.
        Intent result = new Intent();
        result.putExtra("name", contact.getName());
        result.putExtra("phone", contact.getPhone());
        result.putExtra("image", contact.getImage());
        result.putExtra("id", contact.getId());
        setResult(RESULT_OK, result);
        finish();
    }
}
