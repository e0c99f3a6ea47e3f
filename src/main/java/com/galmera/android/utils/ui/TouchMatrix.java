/*
 * Draws a 3×3 grid of touch points and records the path a finger drags across them, in the manner
 * of a pattern lock. initial loads the three point bitmaps, creates nine points with ids "0" to
 * "8" in row-major order and hooks layoutPoints to every global layout pass, so cell positions
 * follow the view size. During a gesture onTouchMove appends each newly entered point to
 * pointList; onTouchUp reports the ids joined into one string, keeps the path in oldPointList and
 * resets. showPasswordErrorMark switches onDraw to redraw that last path with the error bitmap
 * until the next touch down.
 */
package com.galmera.android.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.galmera.android.utils.ResourceHelper;

import java.util.ArrayList;

public class TouchMatrix extends View {
    /**
     * Both are 3: layoutPoints divides the width by MATRIX_ROW and the height by MATRIX_COLUMN,
     * and initial creates nine points to fill 3 × 3 cells.
     */
    final int MATRIX_ROW = 3;
    final int MATRIX_COLUMN = 3;

    boolean showPasswordErrorMark = false;

    Bitmap imageTouchPoint;
    Bitmap imageTouchPointSelected;
    Bitmap imageTouchPointErrorMark;

    TouchPoint[] touchPoints;
    /**
     * oldPointList keeps the previous gesture's path for the error display and pointList the
     * gesture in progress, both in touch order.
     */
    ArrayList<TouchPoint> oldPointList = new ArrayList<TouchPoint>();
    ArrayList<TouchPoint> pointList = new ArrayList<TouchPoint>();

    TouchMatrixEventListener touchMatrixEventListener;

    Paint paintLine;

    public TouchMatrix(Context context) {
        super(context);
        initial();
    }

    public TouchMatrix(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial();
    }

    public TouchMatrix(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initial();
    }


    public TouchMatrixEventListener getTouchMatrixEventListener() {
        return touchMatrixEventListener;
    }

    public void setTouchMatrixEventListener(TouchMatrixEventListener touchMatrixEventListener) {
        this.touchMatrixEventListener = touchMatrixEventListener;
    }

    public void showPasswordErrorMark() {
        showPasswordErrorMark = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isInEditMode()) {
            return;
        }

        // Created once on the first draw and reused; the stroke width is in pixels.
        if (paintLine == null) {
            paintLine = new Paint();
            paintLine.setColor(0xFFC9E2F1);
            paintLine.setStrokeWidth(20);
        }

        // Error mode draws the previous gesture: lines between consecutive points of oldPointList
        // and the error bitmap on each point that was part of it.
        if (showPasswordErrorMark) {
            for (int i = 0; i < oldPointList.size() - 1; i++) {
                Point pointA = oldPointList.get(i).getCenterPos();
                Point pointB = oldPointList.get(i + 1).getCenterPos();
                canvas.drawLine(pointA.x, pointA.y, pointB.x, pointB.y, paintLine);
            }

            for (TouchPoint p : touchPoints) {
                Bitmap bitmap = oldPointList.contains(p) ?
                        imageTouchPointErrorMark : imageTouchPoint;

                canvas.drawBitmap(bitmap, null,
                        p.getDrawRect(bitmap.getWidth(), bitmap.getHeight()), null);
            }

            return;
        }

        // Lines go down before the bitmaps, so the point images cover the line ends; a path of n
        // points gives n−1 segments, none for zero or one point.
        for (int i = 0; i < pointList.size() - 1; i++) {
            Point p1 = pointList.get(i).getCenterPos();
            Point p2 = pointList.get(i + 1).getCenterPos();
            canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paintLine);
        }

        for (TouchPoint p : touchPoints) {
            Bitmap bitmap = p.isSelected() ?
                    imageTouchPointSelected : imageTouchPoint;

            canvas.drawBitmap(bitmap, null,
                    p.getDrawRect(bitmap.getWidth(), bitmap.getHeight()), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN always returns true, which keeps the rest of the gesture coming to this view.
        // CANCEL ends the gesture the same way UP does, so a partial path is still reported.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (onTouchDown(event)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (onTouchMove(event)) {
                    return true;
                } else {
                    return false;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onTouchUp(event)) {
                    return true;
                }
        }

        return false;
    }

    void initial() {
        imageTouchPoint = BitmapFactory.decodeResource(
                getResources(), ResourceHelper.getId(getContext(), "R.drawable.youyun_point"));
        imageTouchPointSelected = BitmapFactory.decodeResource(
                getResources(), ResourceHelper.getId(getContext(), "R.drawable.youyun_point_selected"));
        imageTouchPointErrorMark = BitmapFactory.decodeResource(
                getResources(), ResourceHelper.getId(getContext(), "R.drawable.youyun_point_error_mark"));

        touchPoints = new TouchPoint[9];

        for (int i = 0; i < touchPoints.length; i++) {
            touchPoints[i] = new TouchPoint(i + "");
        }

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutPoints();
            }
        });
    }

    void layoutPoints() {
        int w = this.getWidth();
        int h = this.getHeight();

        // Before the first real layout the size is zero; returning leaves the points with zero
        // size, and hitTest then finds none.
        if (w == 0 || h == 0) {
            return;
        }

        // Example: a 900×600 view gives 300×200 cells; integer division drops any remainder, so a
        // 1000-pixel width gives 333-pixel cells and one unused pixel.
        int cellWidth = w / MATRIX_ROW;
        int cellHeight = h / MATRIX_COLUMN;

        int x = 0;
        int y = 0;

        for (TouchPoint p : touchPoints) {
            p.setX(x);
            p.setY(y);
            p.setWidth(cellWidth);
            p.setHeight(cellHeight);

            x += cellWidth;
            // Wraps to the next row after three cells, placing points at (0,0), (300,0), (600,0),
            // then (0,200) and so on in the 900×600 example.
            if (x >= cellWidth * MATRIX_ROW) {
                x = 0;
                y += cellHeight;
            }
        }
    }

    /**
     * Returns the first point whose inset touch rectangle holds the position, or null in the gaps
     * between rectangles and outside the grid.
     */
    TouchPoint hitTest(int x, int y) {
        for (TouchPoint p : touchPoints) {
            if (p.contains(x, y)) {
                return p;
            }
        }

        return null;
    }

    boolean onTouchDown(MotionEvent event) {
        // A new gesture clears the error display left by the previous one.
        if (showPasswordErrorMark) {
            showPasswordErrorMark = false;
            this.invalidate();
        }
        return true;
    }

    boolean onTouchMove(MotionEvent event) {
        TouchPoint p = hitTest((int) event.getX(), (int) event.getY());

        // Only points not yet selected are added, so each point appears at most once in a path and
        // lingering inside one point adds nothing more.
        if (p != null && !p.isSelected()) {
            p.setSelected(true);

            pointList.add(p);

            invalidate();
            return true;
        }

        return false;
    }

    boolean onTouchUp(MotionEvent event) {
        for (TouchPoint p : touchPoints) {
            p.setSelected(false);
        }

        if (touchMatrixEventListener != null) {
            // The ids are concatenated in touch order: dragging across the top row and then down
            // to the centre gives "0124"; a gesture that touches no point reports an empty string.
            StringBuilder sb = new StringBuilder();
            for (TouchPoint p : pointList) {
                sb.append(p.getId());
            }

            touchMatrixEventListener.onTouchFinished(TouchMatrixEventListener.ACTION_TOUCH_FINISH, sb.toString());
        }

        // The finished path is copied into oldPointList before pointList is cleared, so
        // showPasswordErrorMark can still draw it afterwards.
        oldPointList.clear();
        oldPointList.addAll(pointList);
        pointList.clear();

        this.invalidate();

        return true;
    }

    /**
     * Callbacks for users of the view; this class itself calls only onTouchFinished, each time
     * with ACTION_TOUCH_FINISH.
     */
    public interface TouchMatrixEventListener {
        public static final int ACTION_TOUCH_FINISH = 0;
        public static final int ACTION_USER_CANCEL = 1;

        public void onTouchFinished(int action, String pass);

        public void onLinkClick(String linkUrl);

        public void onTouchMatrixWillShown();
    }


    /**
     * One grid cell: x, y, width and height are the cell bounds set by layoutPoints, margin and
     * touchMargin shrink the hit area, and isSelected marks membership in the current path.
     */
    class TouchPoint {
        int x;
        int y;
        int width;
        int height;
        int margin = 10;
        int touchMargin = 10;

        boolean isSelected;

        String id;

        public TouchPoint(String id) {
            this.id = id;
        }

        public TouchPoint(String id, int margin, int touchMargin) {
            this.id = id;
            this.margin = margin;
            this.touchMargin = touchMargin;
        }

        public String getId() {
            return id;
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public int getTouchMargin() {
            return touchMargin;
        }

        public void setTouchMargin(int touchMargin) {
            this.touchMargin = touchMargin;
        }

        /**
         * Insets the cell by margin plus touchMargin on each side: with the defaults, a 300×200
         * cell at (0,0) gets the hit area (20,20)–(280,180).
         */
        public Rect getTouchRect() {
            int _margin = touchMargin + margin;
            return new Rect(x + _margin, y + _margin,
                    x + width - _margin, y + height - _margin);
        }

        /**
         * Centres a bitmap at its own size on the cell centre, whatever the cell size: a 120×120
         * bitmap in that cell spans (90,40)–(210,160).
         */
        public Rect getDrawRect(int outerWidth, int outerHeight) {
            Point p = getCenterPos();

            int left = p.x - (outerWidth / 2);
            int top = p.y - (outerHeight / 2);

            return new Rect(left, top, outerWidth + left, outerHeight + top);
        }

        public boolean contains(int x, int y) {
            return getTouchRect().contains(x, y);
        }

        public Point getCenterPos() {
            return new Point(x + width / 2, y + height / 2);
        }
    }
}
