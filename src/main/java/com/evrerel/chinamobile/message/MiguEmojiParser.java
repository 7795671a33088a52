/*
 * Maps the Migu smiley codes to drawables, text tips and a matching regex. Two resource string
 * arrays (codes and tips) are paired by index. Each code's drawable id comes from reflecting on
 * R.drawable, using a fixed name list indexed the same way. All three structures are built once in
 * a lazily created singleton that keeps the context of its first caller.
 */
package com.evrerel.chinamobile.message;

import android.content.Context;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.util.MyLogger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.regex.Pattern;

public class MiguEmojiParser {
    private static MiguEmojiParser sInstance;
    
    public final HashMap<String, Integer> mSmileyToRes;
    public final HashMap<String, String> mSmileyTipRes; // 表情对应的文字提示
    public final Pattern mPattern;
    private final Context mContext;
    public String[] mSmileyTexts;
    public String[] mSmileyTipTexts;
    
    /**
     * The context of the first call is kept and later contexts are ignored; MessageSender passes
     * the application instance.
     */
    public static MiguEmojiParser getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MiguEmojiParser(context);
        }
        return sInstance;
    }
    
    public int getSmileyDrawableId(String text) {
        return mSmileyToRes.get(text);
    }
    
    public String[] getSmilyTextArray() {
        return mSmileyTexts;
    }
    
    private MiguEmojiParser(Context context) {
        // Both arrays must be loaded before the builders run, since every builder indexes into
        // them.
        mContext = context;
        mSmileyTexts = mContext.getResources()
                .getStringArray(R.array.emoji_smiley_migu_texts);
        mSmileyTipTexts = mContext.getResources()
                .getStringArray(R.array.emoji_smiley_migu_tip_texts);
        mSmileyToRes = buildSmileyToRes();
        mSmileyTipRes = buildSmileyTipRes();
        mPattern = buildPattern(mSmileyTexts);
    }
    
    /**
     * 生成表情和文字提示的对应关系
     */
    private HashMap<String, String> buildSmileyTipRes() {
        HashMap<String, String> smileyTipRes = new HashMap<String, String>(
                mSmileyTipTexts.length);
        // Tips are paired with codes by index, so the two resource arrays must stay in the same
        // order and the tip array must not be longer than the code array.
        for (int i = 0; i < mSmileyTipTexts.length; i++) {
            smileyTipRes.put(mSmileyTexts[i], mSmileyTipTexts[i]);
        }
        return smileyTipRes;
    }
    
    private HashMap<String, Integer> buildSmileyToRes() {
        HashMap<String, Integer> smileyToRes = new HashMap<String, Integer>(
                mSmileyTexts.length);
        // The code at index i gets the drawable named smileyName[i], e.g. the first code maps to
        // migu_bye, so the code array must follow that order and hold at most 18 entries.
        for (int i = 0; i < mSmileyTexts.length; i++) {
            smileyToRes.put(mSmileyTexts[i], getSmileyResources(i));
        }
        return smileyToRes;
    }
    
    // 必须按照这种维护方式对应，不然会有bug
    private int getSmileyResources(int codeName) {
        String[] smileyName = { "migu_bye", "migu_daku", "migu_daxiao",
                "migu_fighting", "migu_jianxiao", "migu_ku", "migu_kun",
                "migu_laichuang", "migu_meme", "migu_no", "migu_piannidi",
                "migu_quzhengren", "migu_shengqi", "migu_shiai",
                "migu_xiexie", "migu_yun", "migu_yurenjie", "migu_zan" };
        int id = -1;
        String name = smileyName[codeName];
        try {
            Field field = R.drawable.class.getDeclaredField(name);
            if (field != null) {
                // Drawable ids are static fields, so no receiver is needed; a missing name is
                // logged and yields -1.
                id = field.getInt(null);
            }
        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
        }
        return id;
    }
    
    /**
     * 注意：
     * 创建正则表达式规则的顺序，决定后面匹配多个表情时的顺序。
     */
    private Pattern buildPattern(String[] smileyTexts) {
        // Codes are joined with '|' in array order, so earlier codes win when several match at the
        // same position. Codes are used unescaped, so regex metacharacters in them act as regex,
        // and a compile failure leaves the pattern null.
        String str = "";
        for (int i = 0; i < smileyTexts.length - 1; i++) {
            str += smileyTexts[i] + "|";
        }
		str += smileyTexts[smileyTexts.length - 1];
        Pattern pattern = null;
        try {
            pattern = Pattern.compile(str);
        } catch (Exception e) {
        }
        return pattern;
    }
}
