/*
 * Keeps thirteen boolean chart-display settings in a SettingsStore, reads them into a positional
 * list, writes them back, and exports them as strings in a Bundle. loadFlags fills flags in a
 * fixed key order, and saveFlags writes flags.get(i) to the key at the same place in that order,
 * so the two key lists must change together. The toggle methods write straight to the store and
 * leave flags unchanged. getInstance shares one object built from the first context it receives.
 */
package app.bazi.calc;

import android.content.Context;
import android.os.Bundle;

import app.bazi.util.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class InteractionPrefs {
    /**
     * Created lazily by getInstance; the constructor is public, so other code can still build
     * separate objects over the same store.
     */
    private static InteractionPrefs instance;
    private SettingsStore store;
    /**
     * Index 0 holds show_longevity and index 12 holds toggle_harm_punish, in the order loadFlags
     * adds them; saveFlags needs all thirteen entries present.
     */
    private List<Boolean> flags;

    public InteractionPrefs(Context context) {
        store = SettingsStore.getInstance(context);
        flags = new ArrayList<>();
        loadFlags();
    }

    /**
     * Only the first call's context is used; later calls return the same object whatever context
     * they pass.
     */
    public static InteractionPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new InteractionPrefs(context);
        }
        return instance;
    }

    /**
     * Writes one value to the five period keys (luck, year, month, day, hour) and leaves
     * show_interaction and the other keys untouched.
     */
    private void setInteractionsEnabled(boolean enabled) {
        store.putBoolean("show_luck_interaction", enabled);
        store.putBoolean("show_year_interaction", enabled);
        store.putBoolean("show_month_interaction", enabled);
        store.putBoolean("show_day_interaction", enabled);
        store.putBoolean("show_hour_interaction", enabled);
    }

    /**
     * Every value is the text "true" or "false". A key missing from the store reads as false here,
     * even where loadFlags defaults it to true, as with show_interaction.
     */
    public Bundle toBundle() {
        Bundle prefs = new Bundle();
        prefs.putString("show_longevity", String.valueOf(store.getBoolean("show_longevity", false)));
        prefs.putString("show_interaction", String.valueOf(store.getBoolean("show_interaction", false)));
        prefs.putString("on_natal_interaction", String.valueOf(store.getBoolean("on_natal_interaction", false)));
        prefs.putString("on_current_interaction", String.valueOf(store.getBoolean("on_current_interaction", false)));
        prefs.putString("show_current", String.valueOf(store.getBoolean("show_current", false)));
        prefs.putString("show_luck_interaction", String.valueOf(store.getBoolean("show_luck_interaction", false)));
        prefs.putString("show_year_interaction", String.valueOf(store.getBoolean("show_year_interaction", false)));
        prefs.putString("show_month_interaction", String.valueOf(store.getBoolean("show_month_interaction", false)));
        prefs.putString("show_day_interaction", String.valueOf(store.getBoolean("show_day_interaction", false)));
        prefs.putString("show_hour_interaction", String.valueOf(store.getBoolean("show_hour_interaction", false)));
        prefs.putString("toggle_death_emptiness_character", String.valueOf(store.getBoolean("toggle_death_emptiness_character", false)));
        prefs.putString("toggle_synastry", String.valueOf(store.getBoolean("toggle_synastry", false)));
        prefs.putString("toggle_harm_punish", String.valueOf(store.getBoolean("toggle_harm_punish", false)));

        return prefs;
    }

    /**
     * show_interaction is read before setInteractionsEnabled(false) clears all five groups. groupId
     * ends on whenever show_interaction is on, and every other group ends off. flags is not
     * updated, so a later saveFlags without loadFlags writes the older values back.
     */
    public void toggleInteraction(String groupId) {
        boolean mainInteraction = store.getBoolean("show_interaction", false);
        // Every toggle forces show_current on, whatever its prior value.
        store.putBoolean("show_current", true);
        setInteractionsEnabled(false);
        store.putBoolean(groupId, mainInteraction);
    }

    /**
     * Reading and then writing back stores all thirteen keys explicitly, so a key never saved
     * before takes its loadFlags default; for example, show_current becomes true.
     */
    public void reload() {
        loadFlags();
        saveFlags();
    }

    public void saveFlags() {
        store.putBoolean("show_longevity", flags.get(0));
        store.putBoolean("show_interaction", flags.get(1));
        store.putBoolean("on_natal_interaction", flags.get(2));
        store.putBoolean("on_current_interaction", flags.get(3));
        store.putBoolean("show_current", flags.get(4));
        store.putBoolean("show_luck_interaction", flags.get(5));
        store.putBoolean("show_year_interaction", flags.get(6));
        store.putBoolean("show_month_interaction", flags.get(7));
        store.putBoolean("show_day_interaction", flags.get(8));
        store.putBoolean("show_hour_interaction", flags.get(9));
        store.putBoolean("toggle_death_emptiness_character", flags.get(10));
        store.putBoolean("toggle_synastry", flags.get(11));
        store.putBoolean("toggle_harm_punish", flags.get(12));

    }

    /**
     * Each of these five wrappers passes its own period key to toggleInteraction.
     */
    public void toggleDayInteraction() {
        toggleInteraction("show_day_interaction");
    }

    public void toggleHourInteraction() {
        toggleInteraction("show_hour_interaction");
    }

    public void toggleLuckInteraction() {
        toggleInteraction("show_luck_interaction");
    }

    public void toggleMonthInteraction() {
        toggleInteraction("show_month_interaction");
    }

    public void toggleYearInteraction() {
        toggleInteraction("show_year_interaction");
    }

    /**
     * Clearing first keeps the list at exactly thirteen entries when this runs again, as reload
     * does. Missing keys default to true for show_interaction, on_natal_interaction, show_current,
     * show_luck_interaction, show_year_interaction and toggle_death_emptiness_character, and to
     * false for the rest.
     */
    public void loadFlags() {
        flags.clear();
        flags.add(store.getBoolean("show_longevity", false));
        flags.add(store.getBoolean("show_interaction", true));
        flags.add(store.getBoolean("on_natal_interaction", true));
        flags.add(store.getBoolean("on_current_interaction", false));
        flags.add(store.getBoolean("show_current", true));
        flags.add(store.getBoolean("show_luck_interaction", true));
        flags.add(store.getBoolean("show_year_interaction", true));
        flags.add(store.getBoolean("show_month_interaction", false));
        flags.add(store.getBoolean("show_day_interaction", false));
        flags.add(store.getBoolean("show_hour_interaction", false));
        flags.add(store.getBoolean("toggle_death_emptiness_character", true));
        flags.add(store.getBoolean("toggle_synastry", false));
        flags.add(store.getBoolean("toggle_harm_punish", false));
    }
}
