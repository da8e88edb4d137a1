/*
 * Text box laid over the slides that reports to one listener through maps. Each edit sends the old
 * and new text, and the end of editing sends "end". Editing ends either from the keyboard's Done
 * action or from the done button. Both paths hide the keyboard, send "end", and then empty the
 * field. The isClearing flag keeps that emptying from being reported as an edit.
 */
package com.brarinor.bjy_live.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.brarinor.bjy_live.R;

import java.util.HashMap;

/**
 * PPT 上的文字编辑框。每次修改回调 "beforeText"/"afterText"，编辑结束回调 "end" = "true"
 */
public class TextEditFrameLayout extends FrameLayout {

    private EditText editText;
    private IOnTextChangeListener onTextChangeListener;
    /**
     * True only while endEdit empties the field. All callbacks run on the UI thread, so a plain
     * boolean is enough.
     */
    private boolean isClearing = false;

    public TextEditFrameLayout(Context context, IOnTextChangeListener onTextChangeListener) {
        super(context);
        this.onTextChangeListener = onTextChangeListener;
        LayoutInflater.from(context).inflate(R.layout.layout_text_edit, this, true);
        editText = findViewById(R.id.text_edit_et);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.addTextChangedListener(new TextWatcher() {
            private String beforeText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps the whole text before the change. For example, typing "c" after "ab"
                // reports beforeText "ab" and afterText "abc".
                beforeText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isClearing) {
                    return;
                }
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("beforeText", beforeText);
                hashMap.put("afterText", s.toString());
                // onTextChangeListener must not be null. It is called here and in endEdit without
                // a check.
                onTextChangeListener.OnTextChange(hashMap);
            }
        });
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                endEdit();
                // Returning true consumes the Done action, so the keyboard's default handling does
                // not also run.
                return true;
            }
            return false;
        });
        findViewById(R.id.text_edit_done).setOnClickListener(v -> endEdit());
    }

    public View getView() {
        return this;
    }

    private void endEdit() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        // The end event carries no text, because the final text was already sent by the last
        // afterText report.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("end", "true");
        onTextChangeListener.OnTextChange(hashMap);
        // 下次编辑从空白开始，清空不算一次修改
        isClearing = true;
        // Without the flag, this setText would send one more edit from the last text to "".
        editText.setText("");
        isClearing = false;
    }

    public interface IOnTextChangeListener {
        void OnTextChange(HashMap<String, String> hashMap);
    }
}
