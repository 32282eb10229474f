/*
 * A search bar pairing a text input with a search button. Callers read the trimmed keyword, attach
 * their own click handlers to either part, and can set the input hint and the button text.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleto.qihong.R;

public class SearchView extends LinearLayout {
    private EditText etInput;
    private TextView tvSearch;

    public SearchView(Context context) {
        super(context);
        initView();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
                getContext().LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_search, this);
        etInput = (EditText) view.findViewById(R.id.etSearchInput);
        tvSearch = (TextView) view.findViewById(R.id.tvSearch);
    }

    /**
     * The text is trimmed, so input of only spaces yields an empty string.
     */
    public String getKeyWord() {
        return etInput.getText().toString().trim();
    }

    public void clickSearchListener(OnClickListener listener) {
        tvSearch.setOnClickListener(listener);
    }

    /**
     * This listener runs on taps of the input field itself, separately from the search button's
     * listener.
     */
    public void clickInputTextListener(OnClickListener listener) {
        etInput.setOnClickListener(listener);
    }

    public void setSearchTxt(String searchHint, String searchTxt) {
        etInput.setHint(searchHint);
        tvSearch.setText(searchTxt);
    }
}
