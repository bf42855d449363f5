/*
 * Displays text that, when collapsed, is cut to MAX_LINES lines ending in an ellipsis and a
 * clickable label, and when expanded shows the whole text followed by another label. setDesc
 * resets to collapsed and calls show. show either sets the full text and flags it for trimming, or
 * appends the collapse span. Trimming runs in onMeasure, once a layout of the full text exists. A
 * label click flips mExpanded, re-runs show and sets a flag that makes performClick consume that
 * same click.
 */
package com.brinevex.luncha_android.ui.fragment.first;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brinevex.luncha_android.R;

/**
 * 首页快讯正文：超过MAX_LINES行时折叠，末尾显示“全文”，展开后显示“收起”。
 * 点“全文/收起”只切换折叠状态，不触发整个控件的点击事件。
 */
public class CollapsibleHomeTextView extends TextView {

    private static final int MAX_LINES = 4;
    private static final String ELLIPSIS = "…";
    private static final String EXPAND = "全文";
    private static final String COLLAPSE = "收起";

    /**
     * Text from setDesc, never null; the trim always cuts from this, not from the text currently
     * shown.
     */
    private CharSequence mDesc;
    private BufferType mType = BufferType.NORMAL;
    private boolean mExpanded;
    private boolean mNeedCollapse;
    /**
     * Set by a label click and cleared by the next performClick or by setDesc; it is the only link
     * between span clicks and view clicks.
     */
    private boolean mToggleClicked;

    public CollapsibleHomeTextView(Context context) {
        this(context, null);
    }

    public CollapsibleHomeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without LinkMovementMethod the ClickableSpan gets no touches; the transparent highlight
        // hides the tint of a pressed span.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
    }

    public void setDesc(CharSequence desc, BufferType type) {
        mDesc = desc == null ? "" : desc;
        mType = type;
        // New text always starts collapsed, and a leftover click flag is dropped so the first real
        // click on the view isn't consumed.
        mExpanded = false;
        mToggleClicked = false;
        show();
    }

    private void show() {
        if (mExpanded) {
            // Expanded mode needs no trim: it shows the full text, a space, then the label.
            setText(new SpannableStringBuilder(mDesc).append(' ').append(toggle(COLLAPSE)), mType);
        } else {
            // The full text is set first so onMeasure can count its real lines; text of MAX_LINES
            // lines or fewer is left as is.
            mNeedCollapse = true;
            setText(mDesc, mType);
        }
    }

    private CharSequence toggle(String label) {
        SpannableStringBuilder sb = new SpannableStringBuilder(label);
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mToggleClicked = true;
                mExpanded = !mExpanded;
                show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Labels use the orange colour resource and drop the underline that ClickableSpan
                // draws by default.
                ds.setColor(ContextCompat.getColor(getContext(), R.color.orange));
                ds.setUnderlineText(false);
            }
        }, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Trims once per show call. The flag is cleared first, so the setText below, which asks
        // for a new layout, doesn't trim again.
        if (mNeedCollapse && getLayout() != null) {
            mNeedCollapse = false;
            if (getLineCount() > MAX_LINES) {
                // Leaves room for the ellipsis, the two-character label and one more character.
                // Example: if the fourth line ends at offset 120, end is 120 - 1 - 2 - 1 = 116.
                // Math.max keeps end from going negative.
                int end = getLayout().getLineEnd(MAX_LINES - 1) - ELLIPSIS.length() - EXPAND.length() - 1;
                CharSequence head = mDesc.subSequence(0, Math.max(0, end));
                // Trailing whitespace is dropped so the ellipsis follows the last visible
                // character.
                while (head.length() > 0 && Character.isWhitespace(head.charAt(head.length() - 1))) {
                    head = head.subSequence(0, head.length() - 1);
                }
                setText(new SpannableStringBuilder(head).append(ELLIPSIS).append(toggle(EXPAND)), mType);
                // Measures again so the view's size matches the shortened text, not the full text
                // measured above.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    public boolean performClick() {
        // A label click just ran, so this click is consumed here and the view's own listener isn't
        // called.
        if (mToggleClicked) {
            mToggleClicked = false;
            return true;
        }
        return super.performClick();
    }
}
