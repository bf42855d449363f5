// Stand-in for jianxiexpression's ExpressionTransformEngine: shows emoji codes such as [微笑] as emoji characters.
package com.mabeijianxi.jianxiexpression.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.style.ReplacementSpan;

public class ExpressionTransformEngine {

    /**
     * This stub knows only these codes, each paired by index with a Unicode emoji that EmojiSpan
     * draws as text, whereas the library maps its codes to expression images.
     */
    public static final String[] CODES = {"[微笑]", "[大笑]", "[笑哭]", "[眨眼]", "[色]", "[亲亲]", "[得意]", "[思考]",
            "[无语]", "[尴尬]", "[流汗]", "[难过]", "[大哭]", "[生气]", "[发怒]", "[惊讶]", "[吃惊]", "[害怕]", "[困]",
            "[睡觉]", "[口罩]", "[调皮]", "[吐舌]", "[可怜]", "[晕]", "[呆]", "[坏笑]", "[天使]", "[恶魔]", "[点赞]",
            "[踩]", "[鼓掌]", "[抱拳]", "[OK]", "[胜利]", "[强壮]", "[爱心]", "[心碎]", "[玫瑰]", "[茶]", "[咖啡]",
            "[蛋糕]", "[礼物]", "[太阳]", "[月亮]", "[星星]", "[火]", "[炸弹]", "[便便]", "[钱]", "[庆祝]"};
    public static final String[] EMOJI = {"😊", "😄", "😂", "😉", "😍", "😘", "😎", "🤔",
            "😑", "😅", "😓", "😞", "😭", "😠", "😡", "😮", "😲", "😱", "😪",
            "😴", "😷", "😜", "😛", "😢", "😵", "😐", "😏", "😇", "😈", "👍",
            "👎", "👏", "🙏", "👌", "✌", "💪", "❤", "💔", "🌹", "🍵", "☕",
            "🎂", "🎁", "☀", "🌙", "⭐", "🔥", "💣", "💩", "💰", "🎉"};

    /** The emoji of a code, or null when the code is unknown. */
    public static String emojiOf(String code) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(code)) {
                return EMOJI[i];
            }
        }
        return null;
    }

    /**
     * Covers every known code in text with a span that draws its emoji; the text itself is kept.
     * size is the emoji's text size in dp (0: the view's), left and right its side spacing in dp.
     */
    public static void transformExoression(Context context, Spannable text, int size, int left, int right) {
        for (EmojiSpan old : text.getSpans(0, text.length(), EmojiSpan.class)) {
            text.removeSpan(old);
        }
        float density = context.getResources().getDisplayMetrics().density;
        String s = text.toString();
        int open = s.indexOf('[');
        while (open >= 0) {
            int close = s.indexOf(']', open);
            if (close < 0) {
                break;
            }
            String emoji = emojiOf(s.substring(open, close + 1));
            if (emoji != null) {
                text.setSpan(new EmojiSpan(emoji, size * density, (int) (left * density), (int) (right * density)),
                        open, close + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                open = s.indexOf('[', close);
            } else {
                open = s.indexOf('[', open + 1);
            }
        }
    }

    static class EmojiSpan extends ReplacementSpan {
        private final String emoji;
        private final float size;
        private final int left, right;

        EmojiSpan(String emoji, float size, int left, int right) {
            this.emoji = emoji;
            this.size = size;
            this.left = left;
            this.right = right;
        }

        private Paint paint(Paint base) {
            Paint p = new Paint(base);
            if (size > 0) {
                p.setTextSize(size);
            }
            return p;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Paint p = paint(paint);
            if (fm != null) {
                Paint.FontMetricsInt m = p.getFontMetricsInt();
                fm.ascent = m.ascent;
                fm.descent = m.descent;
                fm.top = m.top;
                fm.bottom = m.bottom;
                fm.leading = m.leading;
            }
            return left + Math.round(p.measureText(emoji)) + right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.drawText(emoji, x + left, y, paint(paint));
        }
    }
}
