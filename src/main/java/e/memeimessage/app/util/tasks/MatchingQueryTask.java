/*
 * Fetches, page by page, other users' matching characters whose characterIndex starts with the
 * index built from the given character, and returns at most a quota of them through complete.
 * Premium users get a fixed cap of 10 and may resume from a passed key. Other users first fetch
 * their remaining daily quota, and get a message and an empty list when it is zero. queryProfiles
 * reads the first page, and queryProfilesRecursively keeps reading further pages until the quota
 * is met, a page has one child, or no data comes back. profiles, results and mLastKey are shared
 * across all of these callbacks.
 */
package e.memeimessage.app.util.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.controller.AuthController;
import e.memeimessage.app.controller.UserController;
import e.memeimessage.app.model.MemeiMatchingCharacter;
import e.memeimessage.app.util.MatchingUtils;
import e.memeimessage.app.util.Notifier;

import java.util.ArrayList;
import java.util.HashMap;

public class MatchingQueryTask extends AsyncTask<String ,Void,Object>
{
    private MatchingQueryTaskEvents events;
    private ArrayList<MemeiMatchingCharacter> profiles;
    /**
     * Keys already collected, plus the resume key if one was passed. Used to skip duplicates when
     * pages overlap.
     */
    private HashMap<String, Boolean> results;
    /**
     * Key of the last child examined while under quota. Each follow-up query starts from the index
     * prefix plus this key.
     */
    private String mLastKey = "";
    /**
     * Upper bound on profiles.size(). It is set before any query starts.
     */
    private int dailyQuota = 0;
    private UserController userController;
    private Activity activity;
    private MemeiMatchingCharacter matchingCharacter;
    private AuthController authController;

    public MatchingQueryTask(MemeiMatchingCharacter matchingCharacter, Activity activity, MatchingQueryTaskEvents events)
    {
        userController = UserController.getInstance();
        authController = AuthController.getInstance();
        this.events = events;
        this.profiles = new ArrayList<>();
        this.results = new HashMap<>();
        this.activity = activity;
        this.matchingCharacter = matchingCharacter;
    }

    @Override
    protected Object doInBackground(String ... lastKey)
    {
        if(MemeiApplication.getInstance().isPremiumUserState())
        {
            // Callers must pass at least one non-null argument. An empty string means start from
            // the first page.
            String receivedKey = lastKey[0];
            dailyQuota = 10; //cap on profiles fetched for premium users

            if(receivedKey.equals(""))
            {
                queryProfiles();
            }
            else
            {
                // Marking the resume key as seen keeps that profile out of the results when the
                // next page begins at it.
                this.results.put(receivedKey, true);
                this.mLastKey = receivedKey;
                queryProfilesRecursively();
            }
        }
        else
        {
            // The quota arrives through a callback, so the first query is started from inside it
            // rather than directly from doInBackground.
            userController.getRemainingMatchingQuota((remainingQuota) ->
            {
                this.dailyQuota = remainingQuota;
                if(remainingQuota == 0)
                {
                    Notifier.showMessage("Daily quota for discovering profiles exceeded",
                            false, activity);
                    // complete still fires, with an empty list, so the caller always gets a result
                    // on this path.
                    events.complete(new ArrayList<>());
                }
                else
                {
                    queryProfiles();
                }
            });
        }
        return null;
    }

    public void queryProfiles()
    {
        userController.getMatchingCharacterRef()
                .orderByChild("characterIndex")
                .startAt(MatchingUtils.generateQueryIndex(matchingCharacter))
                .endAt(MatchingUtils.generateQueryIndex(matchingCharacter) + "\uf8ff")
                .limitToFirst(10)
                .addListenerForSingleValueEvent(new ValueEventListener()
                {
                    @Override
                    public void onDataChange(DataSnapshot data)
                    {
                        if(data.exists())
                        {
                            int dataCount = (int) data.getChildrenCount();
                            for (DataSnapshot ds: data.getChildren())
                            {
                                // Once the quota is met, the remaining children on the page are
                                // skipped and mLastKey stops moving.
                                if(!isLimitReached())
                                {
                                    String key = ds.getKey();
                                    mLastKey = key;
                                    // A child is kept only if it is another user's profile, has no
                                    // activity from this user, and was not collected already.
                                    if (isCandidateCharacter(ds) &&
                                            !results.containsKey(key))
                                    {
                                        MemeiMatchingCharacter memeiMatchingCharacter =
                                                ds.getValue(MemeiMatchingCharacter.class);
                                        memeiMatchingCharacter.setUid(key);
                                        profiles.add(memeiMatchingCharacter);
                                        results.put(key, true);
                                    }
                                }
                            }
                            // A one-child page, a met quota or an empty result ends the search
                            // with the profiles gathered so far. Example: with a quota of 3, a
                            // first page of 10 children holding 2 candidates leaves 2 profiles, so
                            // another page is read. If that page adds one more, the size of 3
                            // equals the quota and complete fires.
                            if (dataCount == 1 || isLimitReached())
                            {
                               events.complete(profiles);
                            }
                            else
                            {
                                queryProfilesRecursively();
                            }
                        }
                        else
                        {
                            events.complete(profiles);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError)
                    {
                        events.failed();
                    }
                });
    }

    public void queryProfilesRecursively()
    {
        // Same as queryProfiles, except the lower bound is the index prefix followed by mLastKey
        // instead of the bare prefix.
        userController.getMatchingCharacterRef()
                .orderByChild("characterIndex")
                .startAt(MatchingUtils.generateQueryIndex(matchingCharacter) + mLastKey)
                .endAt(MatchingUtils.generateQueryIndex(matchingCharacter) + "\uf8ff")
                .limitToFirst(10)
                .addListenerForSingleValueEvent(new ValueEventListener()
                {
                    @Override
                    public void onDataChange(DataSnapshot data)
                    {
                        if (data.exists())
                        {
                            int dataCount = (int) data.getChildrenCount();
                            for (DataSnapshot ds: data.getChildren())
                            {
                                if(!isLimitReached())
                                {
                                    String key = ds.getKey();
                                    mLastKey = key;
                                    if (isCandidateCharacter(ds) &&
                                            !results.containsKey(key))
                                    {
                                        MemeiMatchingCharacter memeiMatchingCharacter =
                                                ds.getValue(MemeiMatchingCharacter.class);
                                        memeiMatchingCharacter.setUid(key);
                                        profiles.add(memeiMatchingCharacter);
                                        results.put(key, true);
                                    }
                                }
                            }
                            // There is no depth counter. Paging stops only on a one-child page, a
                            // met quota, an empty result or a cancelled query.
                            if (dataCount == 1 || isLimitReached())
                            {
                                events.complete(profiles);                            }
                            else
                            {
                                queryProfilesRecursively();
                            }
                        }
                        else
                        {
                            events.complete(profiles);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError)
                    {
                        events.failed();
                    }
                });
    }

    /**
     * Looks only at the returned snapshot, so each profile's activities node must be part of the
     * data the query returns.
     */
    private boolean isCandidateCharacter(DataSnapshot dataSnapshot)
    {
        //ignore own profile
        if(dataSnapshot.getKey().equals(authController.getUID()))
        {
            return false;
        }

        //ignore profiles that already have an activity from this user
        if(dataSnapshot.child("activities")
                .child(authController.getUID()).exists())
        {
            return false;
        }
        return true;
    }

    private boolean isLimitReached()
    {
        // Equality is enough because each add is guarded by this check, so profiles never grows
        // past dailyQuota. A quota of 0 never reaches a query: premium users get 10, and other
        // users stop before querying.
        return dailyQuota == profiles.size();
    }

    /**
     * complete receives the task's own profiles list, not a copy.
     */
    public interface MatchingQueryTaskEvents
    {
        void complete(ArrayList<MemeiMatchingCharacter> matchingCharactersList);
        void failed();
    }
}
