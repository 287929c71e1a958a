/*
 * Records finger strokes and repaints them over an offscreen bitmap. An ACTION_DOWN starts a Path
 * with a Paint of its own, ACTION_MOVE extends it, and ACTION_UP files it in strokes. Each onDraw
 * wipes the bitmap and replays every stroke in order, plus the one in progress, so undo and redo
 * only move pairs between two lists and invalidate. Erase strokes use CLEAR, which wipes the
 * pixels of earlier strokes in that bitmap and leaves them transparent. onSizeChanged has to run
 * before onDraw, because onDraw draws into the bitmap it makes.
 */
package pelnetia.learntodrawtattoo.hellfiredrawtattoo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

// The transparent canvas over the step image: each finished stroke is kept for undo and redo.
public class DrawinggView extends View {
    /**
     * When false, onTouchEvent returns false at once, so the touch is not consumed and no stroke
     * starts.
     */
    public boolean ifDraw = true;
    private final ArrayList<Pair<Path, Paint>> strokes = new ArrayList<Pair<Path, Paint>>();
    private final ArrayList<Pair<Path, Paint>> undone = new ArrayList<Pair<Path, Paint>>();
    /**
     * The stroke being drawn from ACTION_DOWN to ACTION_UP, and null otherwise.
     */
    private Pair<Path, Paint> stroke;
    /**
     * Colour, width and erase are copied into a new Paint only at ACTION_DOWN, so a change applies
     * from the next stroke and earlier strokes keep their own look.
     */
    private int paintColor = Color.BLACK;
    private float brushSize;
    private boolean erase = false;
    private Bitmap canvasBitmap;
    private Canvas drawCanvas;

    public DrawinggView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default width is 5 dp, which is 10 px on a screen of density 2.
        setBrushSize(5);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Replaced on every size change, but nothing is lost because onDraw rebuilds the bitmap
        // from the stroke lists.
        canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(canvasBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is wiped on every frame, so a stroke removed by undo disappears, and the list
        // order makes each erase stroke clear only the strokes before it.
        canvasBitmap.eraseColor(Color.TRANSPARENT);
        for (Pair<Path, Paint> s : strokes) {
            drawCanvas.drawPath(s.first, s.second);
        }
        if (stroke != null) {
            drawCanvas.drawPath(stroke.first, stroke.second);
        }
        canvas.drawBitmap(canvasBitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!ifDraw) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(paintColor);
                paint.setStrokeWidth(brushSize);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                if (erase) {
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                }
                stroke = Pair.create(new Path(), paint);
                stroke.first.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                stroke.first.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                stroke.first.lineTo(x, y);
                strokes.add(stroke);
                // A new stroke empties the redo list, so strokes undone before it can no longer be
                // redone.
                undone.clear();
                stroke = null;
                break;
            default:
                // Other actions, such as a second pointer or a cancel, return false and trigger no
                // redraw.
                return false;
        }
        invalidate();
        return true;
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    // size in dp
    public void setBrushSize(int size) {
        // Converts dp to pixels by the display density.
        brushSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
    }

    public void onErase(boolean isErase) {
        erase = isErase;
    }

    public void onUndo() {
        if (strokes.size() > 0) {
            // Undo and redo move the latest pair between the two lists in last-in, first-out
            // order, and an empty list makes the call do nothing.
            undone.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void onRedo() {
        if (undone.size() > 0) {
            strokes.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    public void startNew() {
        // Clearing both lists means neither undo nor redo can bring the old strokes back.
        strokes.clear();
        undone.clear();
        invalidate();
    }
}
