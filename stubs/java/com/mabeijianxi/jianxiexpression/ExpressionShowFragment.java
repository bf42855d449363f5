// Stand-in for jianxiexpression's ExpressionShowFragment: the emoji panel, and input/delete of emoji codes in an EditText.
package com.mabeijianxi.jianxiexpression;

import android.text.Editable;
import android.widget.EditText;

import com.mabeijianxi.jianxiexpression.core.ExpressionTransformEngine;

public class ExpressionShowFragment extends ExpressionGridFragment {

    public static ExpressionShowFragment newInstance() {
        return new ExpressionShowFragment();
    }

    /** Puts code in place of the selection (at the end when there is none). */
    public static void input(EditText editText, String code) {
        if (editText == null || code == null) {
            return;
        }
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0 || end < 0) {
            start = end = text.length();
        }
        text.replace(Math.min(start, end), Math.max(start, end), code);
    }

    /** Removes the selection, else the emoji code or the character before the cursor. */
    public static void delete(EditText editText) {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0 || end < 0) {
            start = end = text.length();
        }
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
            return;
        }
        if (end == 0) {
            return;
        }
        String before = text.subSequence(0, end).toString();
        int open = before.lastIndexOf('[');
        if (before.endsWith("]") && open >= 0 && ExpressionTransformEngine.emojiOf(before.substring(open)) != null) {
            start = open;
        } else {
            start = end - Character.charCount(before.codePointBefore(end));
        }
        text.delete(start, end);
    }
}
