/*
 * Draws a candlestick chart from a KChartAdapter and turns touch gestures into scrolling, scaling
 * and selection. onSizeChanged splits the height into five bands, top to bottom. They are a legend
 * strip, the main price area, an 18 dp date row, a sub-chart legend strip and the sub chart. The
 * sub chart's band, with its legend, takes 30% of what the legend and date row leave. A candle's x
 * position depends only on its index, pointWidth (7 dp times the pinch scale) and scrollOffset,
 * and indexAt inverts xOf. onDraw finds the visible index range and scales each area to the
 * extremes of those candles. It then draws the candles, lines, axis labels and legends, plus a
 * crosshair during a long press. The adapter's observer, registered only while the view is
 * attached, clamps the selection and the scroll when the data changes.
 */
package com.brinevex.luncha_android.kchartlib.chart;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.kchartlib.chart.formatter.DateFormatter;
import com.brinevex.luncha_android.kchartlib.utils.DateUtil;
import com.brinevex.luncha_android.ui.fragment.second.datautil.KChartAdapter;
import com.brinevex.luncha_android.ui.fragment.second.datautil.KLineEntity;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * Candle chart drawn from a KChartAdapter: candles with MA5/10/20 on top, the time axis, and one
 * sub chart below (0 VOL, 1 MACD, 2 KDJ, 3 WR, 4 RSI, 5 OBV, 6 CCI, 7 ROC, 8 BOLL). A drag scrolls
 * back in time, a pinch scales, and a long press shows a crosshair on the candle under the finger.
 */
public class BaseKChartView extends FrameLayout {

    public interface OnSelectedChangedListener {
        void onSelectedChanged(BaseKChartView view, Object point, int index);

        void onSelectedFinish();
    }

    /**
     * Colors for the first, second and third line in both charts and in their legends.
     */
    private static final int[] LINE_COLORS = {0xFFF5A623, 0xFFB455E0, 0xFF3B8FE8};
    /**
     * Legend names for each childDraw. For VOL and MACD the first name labels the bar and the rest
     * match childValues. For the other charts the names match childValues one to one.
     */
    private static final String[][] CHILD_NAMES = {{"VOL", "MA5", "MA10"}, {"MACD", "DIF", "DEA"},
            {"K", "D", "J"}, {"WR(14)"}, {"RSI6", "RSI12", "RSI24"}, {"OBV"}, {"CCI(14)"},
            {"ROC(12)", "MAROC"}, {"UP", "MB", "DN"}};

    private KChartAdapter mAdapter;
    /**
     * Records whether dataObserver is registered. Attaching then does not register it a second
     * time, and detaching does not unregister one that is absent.
     */
    private boolean observerRegistered;
    private DateFormatter dateTimeFormatter = new DateFormatter();
    private OnSelectedChangedListener selectedListener;
    private int gridRows = 4;
    private int gridColumns = 4;
    /**
     * Selects the sub chart, kept within 0..8 by setChildDraw.
     */
    private int childDraw = 0;
    /**
     * 1 formats dates with DateUtil.DateFormat, and any other value uses dateTimeFormatter.
     */
    protected int date_type = 0;
    /**
     * Multiplier for the second price in the crosshair label.
     */
    protected float kline_pair = 6.1f;

    protected final float density;
    protected float mLegendHeight;
    protected float mSubLegendTop;
    private final RectF mainRect = new RectF();
    private final RectF subRect = new RectF();
    private float dateTop;
    private float mScale = 1;
    /** How far, in px, the view is moved back from the newest candle. */
    private float scrollOffset;
    /**
     * How far the current gesture has dragged past the newest candle. It is reset on down and on
     * release.
     */
    private float overScroll;
    /**
     * Set once onLeftSide has fired. It stays set until the drag moves more than a slot away from
     * the oldest edge, or until rearmLeftSide or scrollToNewest clears it.
     */
    private boolean leftSideNotified;
    private boolean longPress;
    /**
     * -1 when no candle is selected.
     */
    private int selectedIndex = -1;

    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("0.00");
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // After the data shrinks, clamp the selection and the scroll so they still point
            // inside the data.
            if (selectedIndex >= mAdapter.getCount()) {
                selectedIndex = mAdapter.getCount() - 1;
            }
            scrollOffset = Math.min(scrollOffset, maxScroll());
            invalidate();
        }
    };

    public BaseKChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default, so drawing must be turned on. A white background
        // is added only when the layout sets none.
        setWillNotDraw(false);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        density = getResources().getDisplayMetrics().density;
        gridPaint.setColor(0xFFE8E8E8);
        gridPaint.setStrokeWidth(1);
        textPaint.setColor(0xFF8C8C8C);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        linePaint.setStrokeWidth(density);
        mLegendHeight = 18 * density;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector see the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A mostly vertical move, a long press or a pinch is not treated as a scroll, so
                // the parent can still take vertical drags.
                if (longPress || scaleDetector.isInProgress() || Math.abs(distanceX) <= Math.abs(distanceY)) {
                    return false;
                }
                // A horizontal drag stops the parent from intercepting, so the chart keeps the
                // gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollBy(distanceX);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                longPress = true;
                // A long press also claims the touch stream. The following moves then slide the
                // selection in onTouchEvent.
                getParent().requestDisallowInterceptTouchEvent(true);
                select(e.getX());
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale stays within 0.5..3, so a candle slot is 3.5 dp to 21 dp wide. The
                // scroll is clamped again because its limit depends on the slot width.
                mScale = Math.max(0.5f, Math.min(3f, mScale * detector.getScaleFactor()));
                scrollOffset = Math.min(scrollOffset, maxScroll());
                invalidate();
                return true;
            }
        });
    }

    public void setAdapter(KChartAdapter adapter) {
        // The old adapter's observer is removed first, so it stops invalidating this view. The new
        // adapter must not be null.
        if (mAdapter != null && observerRegistered) {
            mAdapter.unregisterDataSetObserver(dataObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(dataObserver);
        observerRegistered = true;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again after a detach, so a view that comes back keeps following its adapter.
        if (mAdapter != null && !observerRegistered) {
            mAdapter.registerDataSetObserver(dataObserver);
            observerRegistered = true;
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAdapter != null && observerRegistered) {
            mAdapter.unregisterDataSetObserver(dataObserver);
            observerRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    public void setDateTimeFormatter(DateFormatter formatter) {
        dateTimeFormatter = formatter;
        invalidate();
    }

    public void setGridRows(int rows) {
        // At least one row, which keeps the divisions by gridRows in onDraw away from zero.
        gridRows = Math.max(1, rows);
        invalidate();
    }

    public void setGridColumns(int columns) {
        // At least one column, for the same reason as the rows.
        gridColumns = Math.max(1, columns);
        invalidate();
    }

    public void setChildDraw(int position) {
        // Clamped to the valid range: -1 gives VOL (0), and 20 gives BOLL (8).
        childDraw = Math.max(0, Math.min(CHILD_NAMES.length - 1, position));
        invalidate();
    }

    public boolean isLongPress() {
        return longPress;
    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener listener) {
        selectedListener = listener;
    }

    /** Called once when a drag reaches the oldest candle. */
    protected void onLeftSide() {
    }

    /** Called when a drag past the newest candle is released. */
    protected void onRightSide() {
    }

    /** Where the sub chart's value legend starts. */
    protected float subLegendStart() {
        return 4 * density;
    }

    protected void scrollToNewest() {
        // Going back to the newest candle also re-arms onLeftSide.
        scrollOffset = 0;
        leftSideNotified = false;
        invalidate();
    }

    protected void rearmLeftSide() {
        leftSideNotified = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float dateHeight = 18 * density;
        // Example: h 600 px at density 2 gives a 36 px legend, a 36 px date row and subHeight (600
        // - 72) * 0.3 = 158.4. The main area then spans 36..405.6 and the date row 405.6..441.6.
        // The sub legend spans 441.6..477.6, and the sub chart 477.6..596.
        float subHeight = (h - mLegendHeight - dateHeight) * 0.3f;
        mainRect.set(0, mLegendHeight, w, h - dateHeight - subHeight);
        dateTop = mainRect.bottom;
        mSubLegendTop = dateTop + dateHeight;
        subRect.set(0, mSubLegendTop + mLegendHeight, w, h - 2 * density);
    }

    private float pointWidth() {
        return 7 * density * mScale;
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    private float maxScroll() {
        // Scrolling can go back until the oldest slot reaches the left edge. Example: 200 candles
        // at 14 px in a 700 px view give 2800 - 700 = 2100 px.
        return Math.max(0, count() * pointWidth() - getWidth());
    }

    private float xOf(int index) {
        // At offset 0 the newest candle is centered half a slot from the right edge. Each older
        // index sits one slot further left, and scrolling moves them all right. Example: width
        // 700, slot 14 and 200 candles put index 199 at 693 and index 198 at 679.
        return getWidth() - pointWidth() / 2 - (count() - 1 - index) * pointWidth() + scrollOffset;
    }

    private int indexAt(float x) {
        // Inverts xOf, rounds to the nearest slot and clamps the result. In the same example, x
        // 690 gives round(3 / 14) = 0, which is index 199.
        int index = count() - 1 - Math.round((getWidth() - pointWidth() / 2 + scrollOffset - x) / pointWidth());
        return Math.max(0, Math.min(count() - 1, index));
    }

    private void scrollBy(float distanceX) {
        // distanceX is positive when the finger moves left. Dragging right therefore raises
        // scrollOffset and shows older candles.
        float target = scrollOffset - distanceX;
        float max = maxScroll();
        if (target >= max) {
            scrollOffset = max;
            // Only a rightward drag that reaches the limit fires onLeftSide, and only once until
            // it is re-armed.
            if (!leftSideNotified && distanceX < 0) {
                leftSideNotified = true;
                onLeftSide();
            }
        } else {
            // Moving more than one slot back from the limit re-arms it, so a small jitter at the
            // edge does not fire it again.
            if (target < max - pointWidth()) {
                leftSideNotified = false;
            }
            // A drag past the newest candle is not drawn. The excess builds up in overScroll for
            // the check on release.
            if (target < 0) {
                overScroll -= target;
                target = 0;
            }
            scrollOffset = target;
        }
        invalidate();
    }

    private void select(float x) {
        if (count() == 0) {
            return;
        }
        int index = indexAt(x);
        // The listener is told only when the candle changes, but the crosshair redraws on every
        // move.
        if (index != selectedIndex) {
            selectedIndex = index;
            if (selectedListener != null) {
                selectedListener.onSelectedChanged(this, mAdapter.getItem(index), index);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. The scale detector goes first, so onScroll reads an
        // up-to-date isInProgress.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                overScroll = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (longPress) {
                    select(event.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (longPress) {
                    longPress = false;
                    selectedIndex = -1;
                    if (selectedListener != null) {
                        selectedListener.onSelectedFinish();
                    }
                    invalidate();
                }
                // Releasing after more than 60 dp of drag past the newest candle calls
                // onRightSide.
                if (overScroll > 60 * density) {
                    onRightSide();
                }
                overScroll = 0;
                // Gives interception back to the parent after every gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Always consumes the event, so this view receives the whole gesture.
        return true;
    }

    private String formatDate(int index) {
        Date date = new Date(mAdapter.getItem(index).getLongDate());
        return date_type == 1 ? DateUtil.DateFormat.format(date) : dateTimeFormatter.format(date);
    }

    private float[] childValues(KLineEntity e) {
        switch (childDraw) {
            case 0:
                return new float[]{e.MA5Volume, e.MA10Volume};
            case 1:
                return new float[]{e.dif, e.dea};
            case 2:
                return new float[]{e.k, e.d, e.j};
            case 3:
                return new float[]{e.wr};
            case 4:
                return new float[]{e.rsi1, e.rsi2, e.rsi3};
            case 5:
                return new float[]{e.obv};
            case 6:
                return new float[]{e.cci};
            case 7:
                return new float[]{e.roc, e.maroc};
            default:
                return new float[]{e.up, e.mb, e.dn};
        }
    }

    /** The sub chart's bar: volume for VOL, the histogram for MACD, none for the others. */
    private boolean hasBar() {
        // True for VOL (0) and MACD (1).
        return childDraw <= 1;
    }

    private float barValue(KLineEntity e) {
        return childDraw == 0 ? e.getVolume() : e.macd;
    }

    private float yOf(float value, float max, float min, RectF rect) {
        // Linear map that puts max at rect.top and min at rect.bottom. Example: max 110, min 90
        // and a rect spanning 0..200 put 100 at y 100. max must exceed min, which onDraw ensures
        // before calling it.
        return rect.top + (max - value) / (max - min) * rect.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // The grid is drawn even when there is no data.
        for (int r = 0; r <= gridRows; r++) {
            float y = mainRect.top + mainRect.height() * r / gridRows;
            canvas.drawLine(0, y, width, y, gridPaint);
        }
        canvas.drawLine(0, subRect.top, width, subRect.top, gridPaint);
        canvas.drawLine(0, subRect.bottom, width, subRect.bottom, gridPaint);
        for (int c = 1; c < gridColumns; c++) {
            float x = width * c / (float) gridColumns;
            canvas.drawLine(x, mainRect.top, x, mainRect.bottom, gridPaint);
            canvas.drawLine(x, subRect.top, x, subRect.bottom, gridPaint);
        }
        int n = count();
        // Data drawing stops when there are no candles, or when the view is too short for either
        // area.
        if (n == 0 || mainRect.height() <= 0 || subRect.height() <= 0) {
            return;
        }
        float pw = pointWidth();
        // Visible index range, padded so that partly visible candles and the lines into them are
        // drawn. Example: 200 candles, a 14 px slot, width 700 and offset 0 give start 200 - 2 -
        // 50 = 148 and end 199.
        int start = Math.max(0, n - 2 - (int) ((scrollOffset + width) / pw));
        int end = Math.min(n - 1, n - (int) (scrollOffset / pw));
        int rise = WholeUtils.getNewStance().getKlineRiseColor(getContext());
        int fall = WholeUtils.getNewStance().getKlineFallColor(getContext());
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Offset that centers text vertically on a given y.
        float textOffset = (-fm.ascent - fm.descent) / 2;

        // main chart: range over prices and the MA lines
        float max = -Float.MAX_VALUE, min = Float.MAX_VALUE;
        for (int i = start; i <= end; i++) {
            KLineEntity e = mAdapter.getItem(i);
            max = Math.max(max, Math.max(e.getHighPrice(), Math.max(e.MA5Price, Math.max(e.MA10Price, e.MA20Price))));
            min = Math.min(min, Math.min(e.getLowPrice(), Math.min(e.MA5Price, Math.min(e.MA10Price, e.MA20Price))));
        }
        // A flat range, such as one candle with equal prices, is widened by 1 on each side so yOf
        // never divides by zero.
        if (max <= min) {
            max += 1;
            min -= 1;
        }
        // A 5% margin keeps the extremes off the edges. Example: the range 90..110 becomes
        // 89..111.
        float margin = (max - min) * 0.05f;
        max += margin;
        min -= margin;
        canvas.save();
        // The clip keeps edge candles and MA lines inside the main area.
        canvas.clipRect(mainRect);
        float candleWidth = pw * 0.7f;
        for (int i = start; i <= end; i++) {
            KLineEntity e = mAdapter.getItem(i);
            float x = xOf(i);
            // A close at or above the open uses the rise color, and that includes flat candles.
            fillPaint.setColor(e.getClosePrice() >= e.getOpenPrice() ? rise : fall);
            linePaint.setColor(fillPaint.getColor());
            canvas.drawLine(x, yOf(e.getHighPrice(), max, min, mainRect), x, yOf(e.getLowPrice(), max, min, mainRect), linePaint);
            float top = yOf(Math.max(e.getOpenPrice(), e.getClosePrice()), max, min, mainRect);
            float bottom = yOf(Math.min(e.getOpenPrice(), e.getClosePrice()), max, min, mainRect);
            // The body is at least 1 px tall, so a candle with equal open and close still shows.
            canvas.drawRect(x - candleWidth / 2, top, x + candleWidth / 2, Math.max(bottom, top + 1), fillPaint);
            // Each MA segment starts from the previous candle, so the first visible index draws no
            // segment.
            if (i > start) {
                KLineEntity p = mAdapter.getItem(i - 1);
                float px = xOf(i - 1);
                float[] prev = {p.MA5Price, p.MA10Price, p.MA20Price};
                float[] cur = {e.MA5Price, e.MA10Price, e.MA20Price};
                for (int s = 0; s < 3; s++) {
                    linePaint.setColor(LINE_COLORS[s]);
                    canvas.drawLine(px, yOf(prev[s], max, min, mainRect), x, yOf(cur[s], max, min, mainRect), linePaint);
                }
            }
        }
        canvas.restore();
        for (int r = 0; r <= gridRows; r++) {
            float y = mainRect.top + mainRect.height() * r / gridRows;
            float value = max - (max - min) * r / gridRows;
            // The top label is drawn below its grid line and the others just above theirs, so no
            // label leaves the area.
            canvas.drawText(valueFormat.format(value), 4 * density, r == 0 ? y - fm.ascent : y - 2 * density, textPaint);
        }
        for (int c = 1; c < gridColumns; c++) {
            float x = width * c / (float) gridColumns;
            // Each inner column line is labeled with the date of the candle under it.
            String date = formatDate(indexAt(x));
            canvas.drawText(date, x - textPaint.measureText(date) / 2, dateTop + 9 * density + textOffset, textPaint);
        }

        // sub chart
        float subMax = -Float.MAX_VALUE, subMin = Float.MAX_VALUE;
        for (int i = start; i <= end; i++) {
            KLineEntity e = mAdapter.getItem(i);
            for (float v : childValues(e)) {
                subMax = Math.max(subMax, v);
                subMin = Math.min(subMin, v);
            }
            if (hasBar()) {
                subMax = Math.max(subMax, barValue(e));
                subMin = Math.min(subMin, barValue(e));
            }
        }
        // Bars grow from zero, so zero always lies within the sub range.
        if (hasBar()) {
            subMax = Math.max(subMax, 0);
            subMin = Math.min(subMin, 0);
        }
        // Widened the same way as the main range, to keep yOf defined.
        if (subMax <= subMin) {
            subMax += 1;
            subMin -= 1;
        }
        canvas.save();
        canvas.clipRect(subRect);
        for (int i = start; i <= end; i++) {
            KLineEntity e = mAdapter.getItem(i);
            float x = xOf(i);
            if (hasBar()) {
                float v = barValue(e);
                // Volume bars take the candle's direction, and MACD bars take their own sign.
                boolean up = childDraw == 0 ? e.getClosePrice() >= e.getOpenPrice() : v >= 0;
                fillPaint.setColor(up ? rise : fall);
                float y0 = yOf(0, subMax, subMin, subRect);
                float y1 = yOf(v, subMax, subMin, subRect);
                canvas.drawRect(x - candleWidth / 2, Math.min(y0, y1), x + candleWidth / 2, Math.max(y0, y1), fillPaint);
            }
            if (i > start) {
                float[] prev = childValues(mAdapter.getItem(i - 1));
                float[] cur = childValues(e);
                float px = xOf(i - 1);
                for (int s = 0; s < cur.length; s++) {
                    linePaint.setColor(LINE_COLORS[s]);
                    canvas.drawLine(px, yOf(prev[s], subMax, subMin, subRect), x, yOf(cur[s], subMax, subMin, subRect), linePaint);
                }
            }
        }
        canvas.restore();
        // Only the sub chart's maximum gets a label, right-aligned at its top.
        String top = valueFormat.format(subMax);
        canvas.drawText(top, width - textPaint.measureText(top) - 4 * density, subRect.top - fm.ascent, textPaint);

        // legends of the selected candle, or of the newest one shown
        int shown = longPress && selectedIndex >= 0 ? selectedIndex : indexAt(width);
        KLineEntity e = mAdapter.getItem(shown);
        float legendY = mLegendHeight / 2 + textOffset;
        float x = 4 * density;
        String[] maNames = {"MA5", "MA10", "MA20"};
        float[] maValues = {e.MA5Price, e.MA10Price, e.MA20Price};
        for (int s = 0; s < 3; s++) {
            x = drawLegend(canvas, maNames[s] + ":" + valueFormat.format(maValues[s]), x, legendY, LINE_COLORS[s]);
        }
        String[] names = CHILD_NAMES[childDraw];
        float[] values = childValues(e);
        x = subLegendStart();
        legendY = mSubLegendTop + mLegendHeight / 2 + textOffset;
        int s = 0;
        // For VOL and MACD the bar value takes the first name in a neutral color. The line values
        // use the following names, which keeps names[s + v] in range.
        if (hasBar()) {
            x = drawLegend(canvas, names[0] + ":" + valueFormat.format(barValue(e)), x, legendY, 0xFF5A5A5A);
            s = 1;
        }
        for (int v = 0; v < values.length; v++) {
            x = drawLegend(canvas, names[s + v] + ":" + valueFormat.format(values[v]), x, legendY, LINE_COLORS[v]);
        }

        if (longPress && selectedIndex >= 0) {
            drawCrosshair(canvas, max, min, textOffset);
        }
    }

    private float drawLegend(Canvas canvas, String text, float x, float y, int color) {
        int old = textPaint.getColor();
        textPaint.setColor(color);
        canvas.drawText(text, x, y, textPaint);
        textPaint.setColor(old);
        // Returns the x where the next legend starts, 8 dp after this text.
        return x + textPaint.measureText(text) + 8 * density;
    }

    private void drawCrosshair(Canvas canvas, float max, float min, float textOffset) {
        KLineEntity e = mAdapter.getItem(selectedIndex);
        float x = xOf(selectedIndex);
        // The horizontal line sits at the close price on the main chart's scale, so max and min
        // must be the main chart's values.
        float y = yOf(e.getClosePrice(), max, min, mainRect);
        linePaint.setColor(0xFF5A5A5A);
        canvas.drawLine(x, mainRect.top, x, subRect.bottom, linePaint);
        canvas.drawLine(0, y, getWidth(), y, linePaint);
        fillPaint.setColor(0xE0333333);
        float pad = 3 * density;
        float half = 7 * density;
        // Example: a close of 10 with kline_pair 6.1 gives "$10.00 ¥61.00".
        String price = "$" + valueFormat.format(e.getClosePrice()) + " ¥" + valueFormat.format(e.getClosePrice() * kline_pair);
        float priceWidth = textPaint.measureText(price) + 2 * pad;
        // The price box goes to the side away from the candle. It is at the left edge when the
        // candle is in the right half, and at the right edge otherwise.
        float left = x > getWidth() / 2f ? 0 : getWidth() - priceWidth;
        canvas.drawRect(left, y - half, left + priceWidth, y + half, fillPaint);
        String date = formatDate(selectedIndex);
        float dateWidth = textPaint.measureText(date) + 2 * pad;
        // The date box is centered on the candle but clamped inside the view.
        float dateLeft = Math.max(0, Math.min(getWidth() - dateWidth, x - dateWidth / 2));
        float dateCenter = dateTop + 9 * density;
        canvas.drawRect(dateLeft, dateCenter - half, dateLeft + dateWidth, dateCenter + half, fillPaint);
        int old = textPaint.getColor();
        textPaint.setColor(Color.WHITE);
        canvas.drawText(price, left + pad, y + textOffset, textPaint);
        canvas.drawText(date, dateLeft + pad, dateCenter + textOffset, textPaint);
        textPaint.setColor(old);
    }
}
