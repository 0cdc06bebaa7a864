/*
 * Turns a character's discovery preferences into a query key and works out daily match quota from
 * stored usage records. generateQueryIndex uses getDefaultDiscoveryPreferences when the character
 * has no preferences. getRemainingQuota ignores usage recorded on any day other than today's GMT
 * date. getMatchRemainingMillis counts down to one day after a given reaction time.
 */
package e.memeimessage.app.util;

import com.google.firebase.database.DataSnapshot;

import e.memeimessage.app.constants.MatchingCharacters;
import e.memeimessage.app.constants.Subscriptions;
import e.memeimessage.app.model.MemeiMatchingCharacter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class MatchingUtils {
    /**
     * Puts the gender and language codes between a leading 1 and a trailing underscore, so codes 0
     * and 0 give "100_". Both keys are unboxed to long, so the map must hold both.
     */
    public static String generateQueryIndex(MemeiMatchingCharacter character) {
        Map<String, Long> preferences = character.getMatchingPreferences();
        if (preferences == null) {
            preferences = getDefaultDiscoveryPreferences();
        }
        long genderInt = preferences.get("gender");
        long languageInt = preferences.get("language");
        return String.format("1%s%s_", genderInt, languageInt);
    }

    public static Map<String, Long> getDefaultDiscoveryPreferences() {
        Map<String, Long> defaultPreferences = new HashMap<>();
        defaultPreferences.put("gender", (long)MatchingCharacters.GENDER.MALE.ordinal());
        defaultPreferences.put("language", (long)MatchingCharacters.LANGUAGE.EN.ordinal());
        return defaultPreferences;
    }

    public static int getRemainingQuota(DataSnapshot target) {
        int usage = 0;
        if (target.exists()) {
            java.lang.String lastReactionOn = target.child("lastReactionOn").getValue(String.class);
            usage = target.child("usage").getValue(Integer.class);
            Date today = TimeUtils.getCurrentTrueTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            TimeZone timeZone = TimeZone.getTimeZone("GMT");
            sdf.setTimeZone(timeZone);
            String todayStr = sdf.format(today);

            // Usage counts only on the GMT day it was stored for, compared as yyyy-MM-dd text. A
            // record from any other day counts as zero usage, so the full limit comes back.
            if (!lastReactionOn.equals(todayStr)) {
                usage = 0;
            }
        }


        // A missing snapshot leaves usage at 0 and gives the full limit. Usage above the limit
        // gives 0, not a negative count.
        int remaining = Subscriptions.MATCH_QUERYING_DAILY_LIMIT - usage;
        if (remaining < 0) remaining = 0;
        return remaining;
    }

    public static long getMatchRemainingMillis(Long lastReactionOn) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastReactionOn);
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        calendar.setTimeZone(timeZone);

        // Add one day
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        // Get the time of the valid time of the quota
        Date validAt = calendar.getTime();
        Date currentTime = Calendar.getInstance().getTime();

        // In GMT there are no daylight shifts, so adding one day always adds 86,400,000 ms. A
        // reaction 10 hours ago leaves 50,400,000 ms, and one more than a day ago gives a negative
        // result.
        return validAt.getTime() - currentTime.getTime();

    }
}
