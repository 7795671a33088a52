/*
 * Loads two parallel string arrays of smiley texts and tip texts from resources, then builds two
 * lookup maps and a regex from them and from fixed tokens. mSmileyToRes maps each smiley text to a
 * drawable ID, mSmileyTipRes maps it to its tip text, and mPattern matches any of the fixed
 * "/:word@" tokens. One instance is created on the first getInstance call and reused after that.
 * The constructor must load the arrays before building the maps, because both builders read them.
 * The icon for each text is chosen by its position in the array, so reordering the resource array
 * changes which drawable a text gets.
 */
package com.evrerel.chinamobile.message;

import android.content.Context;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.util.MyLogger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.regex.Pattern;

public class NewEmojiParser {

    /**
     * Set by the first getInstance call and then returned to every caller.
     */
    private static NewEmojiParser sInstance;

    /**
     * Holds -1 for a text whose numbered drawable field could not be found or read.
     */
    public final HashMap<String, Integer> mSmileyToRes;
    public final HashMap<String, String> mSmileyTipRes;
    /**
     * Null if compiling the pattern threw.
     */
    public final Pattern mPattern;
    public String[] mSmileyTexts;
    public String[] mSmileyTipTexts;

    private final Context mContext;

    /**
     * Only the first caller's context is used; later calls get the same instance whatever context
     * they pass.
     */
    public static NewEmojiParser getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NewEmojiParser(context);
        }

        return sInstance;
    }

    /**
     * Get the resource ID for the given smiley text.
     */
    public int getSmileyDrawableId(String smileyText) {
        // The text must be a key; for an unknown text get returns null, and unboxing that to int
        // throws NullPointerException.
        return mSmileyToRes.get(smileyText);
    }

    /**
     * Get the array of smiley texts.
     */
    public String[] getSmilyTextArray() {
        return mSmileyTexts;
    }

    private NewEmojiParser(Context ctx) {
        mContext = ctx;
        mSmileyTexts = mContext.getResources().getStringArray(
                R.array.emoji_smiley_another_texts);
        mSmileyTipTexts = mContext.getResources().getStringArray(
                R.array.emoji_smiley_another_tip_texts);
        // These run after both arrays are assigned, because each builder indexes into them.
        mSmileyToRes = buildSmileyToRes();
        mSmileyTipRes = buildSmileyTipRes();
        mPattern = buildPattern();
    }

    /**
     * Builds the hashtable we use for mapping the string version of a smiley
     * to its tip text.
     */
    private HashMap<String, String> buildSmileyTipRes() {
        HashMap<String, String> smileyToRes = new HashMap<String, String>(
                mSmileyTipTexts.length);
        // Entries pair up by index, so the two arrays must line up; the loop bounds come from the
        // tip array, so mSmileyTexts must be at least as long.
        for (int i = 0; i < mSmileyTipTexts.length; i++) {
            smileyToRes.put(mSmileyTexts[i], mSmileyTipTexts[i]);
        }
        return smileyToRes;
    }

    /**
     * Builds the hashtable we use for mapping the string version of a smiley
     * (e.g. ":-)") to a resource ID for the icon version.
     */
    private HashMap<String, Integer> buildSmileyToRes() {
        HashMap<String, Integer> smileyToRes = new HashMap<String, Integer>(
                mSmileyTexts.length);
        for (int i = 0; i < mSmileyTexts.length; i++) {
            // The text at index i gets the field named for i + 1, so index 0 looks up
            // "expression_1".
            smileyToRes.put(mSmileyTexts[i],
                    getSmileyResources(String.valueOf(i + 1)));
        }
        return smileyToRes;
    }

    private int getSmileyResources(String drawableName) {
        // Stays -1 when the field is absent or unreadable; the exception is logged and not
        // rethrown.
        int resid = -1;
        String name = "expression_" + drawableName;
        Field field;
        try {
            // getDeclaredField throws NoSuchFieldException for an absent name rather than
            // returning null, so the catch handles the missing case; getInt(null) reads the static
            // field's value.
            field = R.drawable.class.getDeclaredField(name);
            if (field != null) {
                resid = field.getInt(null);
            }
        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
        }
        return resid;
    }

    private Pattern buildPattern() {
        Pattern pattern = null;
        try {
            StringBuilder patternString = new StringBuilder();
            // Tokens joined by "|" form one alternation, and none contain regex metacharacters.
            // Each ends in "@", so "/:sleep@" cannot match inside "/:sleepy@".
            patternString
                    .append("/:risus@|/:naughty@|/:sweat@|/:titter@|/:goodbye@|/:beat@|/:wipe@|/:pig@|/:rose@|/:tears@|/:cry@|/:hush@|/:cruel@|/:crazy@|/:grievance@|/:stool@|/:bomb@|/:kitchenknife@|/:loveliness@|/:eroticism@|/:shy@|/:complacent@|/:vomit@|/:smile@|/:angry@|/:awkward@|/:terrified@|"
                            + "/:coldsweat@|/:lovingheart@|/:courtship@|/:supercilious@|/:arrogance@|/:sad@|/:surprise@|/:question@|/:sleep@|/:kiss@|/:rustic@|/:decay@|/:twitchmouth@|/:cattiness@|"
                            + "/:struggle@|/:asleep@|/:rightprecedence@|/:hug@|/:awfully@|/:contempt@|/:dizzy@|/:soldier@|/:poor@|/:strong@|/:week@|/:handshake@|/:victory@|/:fist@|"
                            + "/:fade@|/:rice@|/:cake@|/:watermelon@|/:beer@|/:ladybird@|/:seduce@|/:ok@|/:loveyou@|/:coffee@|/:moon@|/:knife@|/:disappointing@|/:mauler@|/:heartbroken@|"
                            + "/:sun@|/:gift@|/:soccer@|/:skeleton@|/:lightning@|/:hungry@|/:sleepy@|/:curse@|/:torment@|/:digout@|/:applause@|/:solidfood@|/:leftprecedence@|/:yawn@|"
                            + "/:weeping@|/:threaten@|/:basketball@|/:tabletennis@|/:no@|/:shutup@|/:fortunecat@|/:doublehappiness@|/:firecracker@|/:lantern@|/:makefortune@|"
                            + "/:singsong@|/:shopping@|/:email@|/:graceful@|/:acclaim@|/:pray@|/:burst@|/:lollipop@|/:milk@|/:noodle@|/:banana@|/:aircraft@|/:car@|/:lheadstock@|"
                            + "/:carriage@|/:rheadstock@|/:cloudy@|/:rain@|/:money@|/:panda@|/:bulb@|/:windmill@|/:alarm@|/:umbrella@|/:colorball@|/:diamondring@|/:sofa@|/:tissue@|"
                            + "/:pill@|/:gun@|/:frog@");
            pattern = Pattern.compile(patternString.toString());
        } catch (Exception e) {

        }
        return pattern;
    }

}
