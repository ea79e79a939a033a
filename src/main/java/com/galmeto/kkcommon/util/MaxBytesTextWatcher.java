package com.galmeto.kkcommon.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

/**
 * EditText输入限制byte长度,不能用来限制字数
 * @see EditText
 *
 */

public class MaxBytesTextWatcher implements TextWatcher{

    private EditText editText;
    private int maxBytes;
    private TextWatcher delegate;

    public MaxBytesTextWatcher(EditText editText, TextWatcher watcher, int maxBytes) {
        this.editText = editText;
        this.delegate = watcher;
        // A non-positive limit becomes 0, which disables the check.
        this.maxBytes = maxBytes <= 0 ? 0 : maxBytes;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (delegate != null)
            delegate.afterTextChanged(editable);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (delegate != null)
            delegate.beforeTextChanged(charSequence, i, i1, i2);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (charSequence != null) {
            String beforeText = charSequence.toString();
            // Deletions (count 0) are never trimmed.
            if (count > 0) {
                try {
                    if (maxBytes > 0) {
                        String tmp;
                        // Removes inserted characters from the end of the insertion one at a time.
                        // Example: maxBytes 10, "abcdefgh" (8 bytes) plus "ab" gives 10 bytes,
                        // which does not exceed 10, so both are kept (10 bytes). If nothing fits,
                        // every inserted character is dropped.
                        for (int i = count; ; i--) {
                            tmp = charSequence.toString().substring(0, start + i) + charSequence.toString().substring(start + count);
                            int bytes = tmp.getBytes("utf-8").length;
                            if (bytes <= maxBytes || i <= 0) break;
                        }
                        if (!tmp.equals(charSequence.toString())) {
                            // setText triggers this method again. The text is now within the limit,
                            // so that nested call changes nothing.
                            editText.setText(tmp);
                            editText.setSelection(editText.length());
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (delegate != null)
            delegate.onTextChanged(charSequence, start, before, count);
    }
}
