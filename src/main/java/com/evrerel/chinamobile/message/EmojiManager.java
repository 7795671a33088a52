/*
 * Builds on the pattern and maps of NewEmojiParser and the code list of MiguEmojiParser.
 * addSmileySpans lays ImageSpans over codes found in a text, and addSmileyTipSpans replaces each
 * code with its tip text. initEmojiGrid fills a GridView with the codes of one panel type and
 * draws each cell through addSmileySpans or addMiguSpan. A click inserts the code as plain text
 * into the EditText; for type 2 it instead sends the code in a local broadcast.
 */
package com.evrerel.chinamobile.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.util.Constants;

import java.util.regex.Matcher;

/**
 * 表情：把文本里的表情码换成图片，通知里换成文字提示，并在表情面板里列出可选表情。
 * 面板类型 0 为 emoji 字符，1 为 NewEmojiParser 的表情码，2 为咪咕表情码（显示图片，点击后广播给聊天界面作为表情消息发出）。
 */
public class EmojiManager {

    /** 文本中的表情码换成图片，其余文字（包括 emoji 字符）不变 */
    public static CharSequence addSmileySpans(CharSequence text) {
        // A null text becomes an empty string and an empty text is returned as it is, so a caller
        // can put the result on a TextView without checking it.
        if (TextUtils.isEmpty(text)) {
            return text == null ? "" : text;
        }
        Context context = RCSApp.getInstance();
        // The spans are laid over a copy of the text, so the code characters remain underneath;
        // copying the result as plain text still yields the codes.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        NewEmojiParser parser = NewEmojiParser.getInstance(context);
        Matcher matcher = parser.mPattern.matcher(text);
        while (matcher.find()) {
            Integer resId = parser.mSmileyToRes.get(matcher.group());
            // A code that the pattern matches but that has no resource, or has a non-positive id,
            // stays as plain text.
            if (resId != null && resId > 0) {
                builder.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /** 通知栏用：表情码换成文字提示 */
    public static String addSmileyTipSpans(String text) {
        // Null or empty text is returned unchanged.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        NewEmojiParser parser = NewEmojiParser.getInstance(RCSApp.getInstance());
        Matcher matcher = parser.mPattern.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String tip = parser.mSmileyTipRes.get(matcher.group());
            // quoteReplacement makes any $ or backslash in a tip literal rather than a group
            // reference. A code with no tip is written back as it was, so in a text with two codes
            // where only one has a tip, the second code stays unchanged.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(tip != null ? tip : matcher.group()));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /** 在 container 中列出 type 类表情，点击后插入到 editText 的光标处；咪咕表情点击后即发出 */
    public static void initEmojiGrid(final Context context, View container, final EditText editText, final int type) {
        final String[] texts;
        // Types 1 and 2 take the code lists of the two parsers. Type 0, and any other value, falls
        // back to the emoji characters in the string array resource.
        switch (type) {
            case 1:
                texts = NewEmojiParser.getInstance(context).getSmilyTextArray();
                break;
            case 2:
                texts = MiguEmojiParser.getInstance(context).getSmilyTextArray();
                break;
            default:
                texts = context.getResources().getStringArray(R.array.emoji_unicode_texts);
                break;
        }
        GridView grid = (GridView) container.findViewById(R.id.emoji_grid);
        grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, texts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((android.widget.TextView) view).setText(type == 2 ? addMiguSpan(context, texts[position]) : addSmileySpans(texts[position]));
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For type 2 the code goes out in a local broadcast under diy_expression_code, and
                // nothing is inserted into the field.
                if (type == 2) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constants.BROADCAST_SEND_DIY_EXPRESSION)
                            .putExtra("diy_expression_code", texts[position]));
                    return;
                }
                // getSelectionStart returns -1 when the field has no selection; Math.max turns
                // that into 0, so the code is inserted at the start of the text.
                int start = Math.max(editText.getSelectionStart(), 0);
                editText.getText().insert(start, texts[position]);
            }
        });
    }

    /** 咪咕表情码显示为它的图片 */
    private static CharSequence addMiguSpan(Context context, String code) {
        SpannableStringBuilder builder = new SpannableStringBuilder(code);
        // The span covers the whole code, so the cell shows only the picture.
        builder.setSpan(new ImageSpan(context, MiguEmojiParser.getInstance(context).getSmileyDrawableId(code)), 0, code.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
