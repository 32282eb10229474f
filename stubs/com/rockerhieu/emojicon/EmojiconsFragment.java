// Stand-in for the emoji library (com.rockerhieu.emojicon): a support Fragment showing a grid of emoji and
// a backspace key, with the helpers that put an emoji into an EditText at the cursor and delete before it.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

public class EmojiconsFragment extends Fragment {

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    private EmojiconGridFragment.OnEmojiconClickedListener mOnEmojiconClickedListener;
    private OnEmojiconBackspaceClickedListener mOnEmojiconBackspaceClickedListener;

    /** The faces block U+1F600 to U+1F64F. */
    private static List<Emojicon> data() {
        List<Emojicon> list = new ArrayList<Emojicon>();
        for (int codePoint = 0x1F600; codePoint <= 0x1F64F; codePoint++) {
            list.add(Emojicon.fromCodePoint(codePoint));
        }
        return list;
    }

    public void setOnEmojiconClickedListener(EmojiconGridFragment.OnEmojiconClickedListener listener) {
        mOnEmojiconClickedListener = listener;
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        mOnEmojiconBackspaceClickedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        // There is a single grid of the faces block, drawn by the system font; the real fragment
        // pages through several emoji categories and a recents tab, drawn with images bundled in
        // the library.
        final List<Emojicon> emojicons = data();
        GridView grid = new GridView(context);
        grid.setNumColumns(7);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new ArrayAdapter<Emojicon>(context, 0, emojicons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) convertView;
                if (textView == null) {
                    textView = new TextView(parent.getContext());
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                    int padding = (int) (6 * parent.getResources().getDisplayMetrics().density);
                    textView.setPadding(0, padding, 0, padding);
                }
                textView.setText(getItem(position).getEmoji());
                return textView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnEmojiconClickedListener != null) {
                    mOnEmojiconClickedListener.onEmojiconClicked(emojicons.get(position));
                }
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button backspace = new Button(context);
        backspace.setText("\u232B");
        backspace.setTextColor(Color.DKGRAY);
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEmojiconBackspaceClickedListener != null) {
                    mOnEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
                }
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (72 * density),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT;
        root.addView(backspace, lp);
        return root;
    }

    /** Puts the emoji at the cursor, in place of any selected text. */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            text.append(emojicon.getEmoji());
        } else {
            text.replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
        }
    }

    /** Deletes the selected text, or else the character (a whole emoji) before the cursor. */
    public static void backspace(EditText editText) {
        // The text is edited directly, one code point at a time, so key listeners on the EditText
        // hear nothing; the real library sends a KEYCODE_DEL key event to the EditText instead.
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            start = end = text.length();
        }
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            text.delete(Character.offsetByCodePoints(text, start, -1), start);
        }
    }
}
