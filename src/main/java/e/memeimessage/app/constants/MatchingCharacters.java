package e.memeimessage.app.constants;

import android.content.Context;

import e.memeimessage.app.R;
import e.memeimessage.app.model.MemeiLanguage;

import java.util.ArrayList;

public class MatchingCharacters {
    /**
     * Stored in the cloud as ordinals (activities and match reactions): append only.
     */
    public enum ACTIVITY_TYPE {
        LIKED,
        DISLIKED,
        CONNECTED,
        REPORTED
    }

    /**
     * Ordinals 0, 1, 2 are the gender codes stored on characters and preferences.
     */
    public enum GENDER {
        MALE,
        FEMALE,
        OTHERS
    }

    /**
     * The ordinal is the language code stored on characters; it is one digit of the character
     * index, so there are at most ten.
     */
    public enum LANGUAGE {
        EN,
        FIL,
        RU,
        PT,
        ID,
        AR,
        DE,
        ES,
        FR,
        IT
    }

    public enum SECTIONS {
        GENDER
    }

    public enum REPORT_REASON {
        HATE_SPEECH,
        NUDITY,
        SPAM,
        FAKE_PROFILE
    }

    public static final int MATCHING_CHARACTER_NEXT_PAGE_THRESHOLD = 3;

    /**
     * One entry per LANGUAGE, in ordinal order, so a stored code indexes this list.
     */
    public static ArrayList<MemeiLanguage> getLanguages(Context context) {
        ArrayList<MemeiLanguage> languages = new ArrayList<>();
        languages.add(new MemeiLanguage("English", context.getDrawable(R.drawable.ic_flag_us), LANGUAGE.EN));
        languages.add(new MemeiLanguage("Filipino", context.getDrawable(R.drawable.ic_flag_ph), LANGUAGE.FIL));
        languages.add(new MemeiLanguage("Russian", context.getDrawable(R.drawable.ic_flag_ru), LANGUAGE.RU));
        languages.add(new MemeiLanguage("Portuguese", context.getDrawable(R.drawable.ic_flag_br), LANGUAGE.PT));
        languages.add(new MemeiLanguage("Indonesian", context.getDrawable(R.drawable.ic_flag_id), LANGUAGE.ID));
        languages.add(new MemeiLanguage("Arabic", context.getDrawable(R.drawable.ic_flag_sa), LANGUAGE.AR));
        languages.add(new MemeiLanguage("German", context.getDrawable(R.drawable.ic_flag_de), LANGUAGE.DE));
        languages.add(new MemeiLanguage("Spanish", context.getDrawable(R.drawable.ic_flag_es), LANGUAGE.ES));
        languages.add(new MemeiLanguage("French", context.getDrawable(R.drawable.ic_flag_fr), LANGUAGE.FR));
        languages.add(new MemeiLanguage("Italian", context.getDrawable(R.drawable.ic_flag_it), LANGUAGE.IT));
        return languages;
    }
}
