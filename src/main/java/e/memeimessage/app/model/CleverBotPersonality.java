/*
 * Immutable holder for three integer settings, set once by the constructor and only read back by
 * getters; nothing here checks or interprets their values.
 */
package e.memeimessage.app.model;

public class CleverBotPersonality {
    private int cb_settings_tweak1, cb_settings_tweak2, cb_settings_tweak3;

    public CleverBotPersonality(int cb_settings_tweak1, int cb_settings_tweak2, int cb_settings_tweak3) {
        this.cb_settings_tweak1 = cb_settings_tweak1;
        this.cb_settings_tweak2 = cb_settings_tweak2;
        this.cb_settings_tweak3 = cb_settings_tweak3;
    }

    public int getCb_settings_tweak1() {
        return cb_settings_tweak1;
    }

    public int getCb_settings_tweak2() {
        return cb_settings_tweak2;
    }

    public int getCb_settings_tweak3() {
        return cb_settings_tweak3;
    }
}
