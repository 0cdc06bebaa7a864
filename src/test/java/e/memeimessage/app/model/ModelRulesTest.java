package e.memeimessage.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

import e.memeimessage.app.constants.MatchingCharacters;

/** The rules the profile rows, invitations and matching pages read from the models. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void userNameFallsBackFromUsernameToEmailToUid() {
        MemeiUser user = new MemeiUser();
        user.setUid("uid1");
        assertEquals("uid1", user.getNotNullName());
        user.setEmail("ann@example.com");
        assertEquals("ann", user.getGeneratedUserName());
        user.setUsername("annie");
        assertEquals("annie", user.getNotNullName());
        user.setName(" ");
        assertEquals("annie", user.getNotNullName());
        user.setName("Ann");
        assertEquals("Ann", user.getNotNullName());
        assertEquals("annie", user.getGeneratedUserName());
    }

    @Test
    public void conversationUserIsRemoteWithAUidAndAValidContactWithIdNameAndNumber() {
        MemeiConvUser contact = new MemeiConvUser("7", "Bob");
        assertFalse(contact.isRemote());
        assertFalse(contact.isValid());
        contact.setPhoneNumber("5550100");
        assertTrue(contact.isValid());
        contact.setUId("uid2");
        assertTrue(contact.isRemote());
    }

    @Test
    public void languagesAreListedInTheOrderTheirStoredOrdinalsName() {
        List<MemeiLanguage> languages = MatchingCharacters.getLanguages(RuntimeEnvironment.getApplication());
        assertEquals(MatchingCharacters.LANGUAGE.values().length, languages.size());
        for (int i = 0; i < languages.size(); i++) {
            assertEquals(i, languages.get(i).getLanguage().ordinal());
        }
    }

    @Test
    public void onlyMessagesOfTodayAndYesterdayAreLabelledSo() {
        Calendar moment = Calendar.getInstance();
        MemeiMessage message = new MemeiMessage();
        message.setMoment(String.valueOf(moment.getTimeInMillis()));
        assertTrue(message.getFormattedMoment(false).startsWith("Today "));
        moment.add(Calendar.DAY_OF_YEAR, -1);
        message.setMoment(String.valueOf(moment.getTimeInMillis()));
        assertTrue(message.getFormattedMoment(false).startsWith("Yesterday "));
        moment.add(Calendar.DAY_OF_YEAR, 1);
        moment.add(Calendar.MONTH, -1); // the same day of an earlier month
        message.setMoment(String.valueOf(moment.getTimeInMillis()));
        assertFalse(message.getFormattedMoment(false).startsWith("Today"));
    }
}
