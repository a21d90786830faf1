/*
 * Turns touches into direction events and draws the pad from the same state. onTouchEvent maps
 * each point to a quarter through directionAt. press and release keep pressed and longPressed
 * current and call the listener. press also posts longPressTask on a main-looper Handler, and
 * release removes it. onDraw reads pressed and the last touch point to shade the held quarter and
 * place the knob, so every touch event ends with invalidate. Detaching the view releases any held
 * direction as cancelled.
 */
package com.jaltatia.vms.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Round pad with four arrows for steering a camera motor. A finger in one of the four quarters
 * (outside a small middle area) presses that direction:
 * pressing a direction: onDirectionDown (first press only), onDirectionMove and onShortPress;
 * holding it past the long-press time: onLongPress;
 * lifting the finger: onDirectionUp, then onLongPressUp after a long press or onShortPressUp;
 * a cancelled touch: onDirectionCancel, then the same up call.
 * Sliding to another quarter ends the old direction (its up call) and presses the new one.
 */
public class JoyStick extends View {

    public enum JoyStickDirection {
        UP, DOWN, LEFT, RIGHT
    }

    /** Told of presses on the pad; implement the events you need. */
    public interface DirectionEventListener {
        default void onDirectionDown(JoyStickDirection direction) {
        }

        default void onDirectionMove(JoyStickDirection direction) {
        }

        default void onDirectionUp(JoyStickDirection direction) {
        }

        default void onDirectionCancel(JoyStickDirection direction) {
        }

        default void onShortPress(JoyStickDirection direction) {
        }

        default void onShortPressUp(JoyStickDirection direction) {
        }

        default void onLongPress(JoyStickDirection direction) {
        }

        default void onLongPressUp(JoyStickDirection direction) {
        }
    }

    /**
     * ARGB colours: the pad, the pressed shade and the arrows are black at rising opacity, and the
     * knob is opaque white.
     */
    private static final int BASE_COLOR = 0x14000000;
    private static final int PRESSED_COLOR = 0x33000000;
    private static final int ARROW_COLOR = 0x8A000000;
    private static final int KNOB_COLOR = 0xFFFFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    /**
     * Posting on the main looper runs longPressTask on the same thread as the touch events, so
     * pressed and longPressed are only touched from one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DirectionEventListener listener;

    /**
     * The held direction, or null when none is held; onDraw uses it for the shaded quarter and the
     * knob position.
     */
    private JoyStickDirection pressed;
    /**
     * Set only by longPressTask; it decides whether release sends onLongPressUp or onShortPressUp.
     */
    private boolean longPressed;
    /**
     * The last touch point, updated on every event, including moves that keep the same quarter, so
     * the knob can follow the finger.
     */
    private float touchX;
    private float touchY;

    /**
     * Fires once per press, after the long-press timeout, unless release removed it first; a
     * change of quarter always goes through release, so only the newest press has a pending run.
     */
    private final Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            if (pressed != null) {
                longPressed = true;
                if (listener != null) {
                    listener.onLongPress(pressed);
                }
            }
        }
    };

    public JoyStick(Context context) {
        this(context, null);
    }

    public JoyStick(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JoyStick(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIDirectionEventListener(DirectionEventListener listener) {
        this.listener = listener;
    }

    /**
     * Half the shorter side, so the pad stays a circle centred in a view that is not square; it is
     * 0 before layout.
     */
    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    /** The quarter under the point, or null in the middle area or outside the pad. */
    private JoyStickDirection directionAt(float x, float y) {
        // Example: a 200 x 200 view, point (170, 120): dx = 70, dy = 20, distance about 72.8. That
        // is not below the 25 px middle area (a quarter of the 100 px radius), and |dx| > |dy|, so
        // the result is RIGHT.
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        double distance = Math.hypot(dx, dy);
        if (distance < radius() * 0.25f) {
            return null;
        }
        // The quarters meet on the diagonals; an exact tie (|dx| == |dy|) goes to UP or DOWN.
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx > 0 ? JoyStickDirection.RIGHT : JoyStickDirection.LEFT;
        }
        return dy > 0 ? JoyStickDirection.DOWN : JoyStickDirection.UP;
    }

    /**
     * Callbacks come in the order onDirectionDown (only when first), onDirectionMove,
     * onShortPress; longPressed is reset so that an earlier long press does not carry over.
     */
    private void press(JoyStickDirection direction, boolean first) {
        pressed = direction;
        longPressed = false;
        if (listener != null) {
            if (first) {
                listener.onDirectionDown(direction);
            }
            listener.onDirectionMove(direction);
            listener.onShortPress(direction);
        }
        handler.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
    }

    /**
     * Takes the direction and wasLong before clearing the state, so the up calls report the press
     * that just ended. Removing the timer first stops a long press from firing after the finger
     * lifts. With nothing held, no callback is made.
     */
    private void release(boolean cancelled) {
        handler.removeCallbacks(longPressTask);
        JoyStickDirection direction = pressed;
        boolean wasLong = longPressed;
        pressed = null;
        longPressed = false;
        if (direction == null || listener == null) {
            return;
        }
        if (cancelled) {
            listener.onDirectionCancel(direction);
        } else {
            listener.onDirectionUp(direction);
        }
        if (wasLong) {
            listener.onLongPressUp(direction);
        } else {
            listener.onShortPressUp(direction);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled pad takes no touches and changes no state.
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        JoyStickDirection direction = directionAt(touchX, touchY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture while the finger steers.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A touch in the middle area presses nothing; sliding out of it later presses a
                // direction with first set to true.
                if (direction != null) {
                    press(direction, true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within the same quarter do nothing. Example: from UP to RIGHT, first is
                // false, so the listener gets onDirectionUp(UP) and onShortPressUp(UP), then
                // onDirectionMove(RIGHT) and onShortPress(RIGHT), with no onDirectionDown. Sliding
                // into the middle only releases.
                if (direction != pressed) {
                    boolean first = pressed == null;
                    release(false);
                    if (direction != null) {
                        press(direction, first);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                release(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                release(true);
                break;
            default:
                break;
        }
        // Redraws after every event, since the knob follows touchX and touchY even when the
        // quarter is unchanged.
        invalidate();
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Counts as a cancelled touch: the timer is removed, and the listener gets
        // onDirectionCancel plus the matching up call.
        release(true);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = radius();
        // Nothing is drawn before the view has a size.
        if (r <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(BASE_COLOR);
        canvas.drawCircle(cx, cy, r, paint);
        if (pressed != null) {
            paint.setColor(PRESSED_COLOR);
            float start;
            // Arc angles are degrees clockwise from the positive x axis, with y pointing down.
            // RIGHT spans -45 to 45, DOWN 45 to 135, LEFT 135 to 225 and UP 225 to 315, the same
            // diagonal borders that directionAt uses.
            switch (pressed) {
                case RIGHT:
                    start = -45;
                    break;
                case DOWN:
                    start = 45;
                    break;
                case LEFT:
                    start = 135;
                    break;
                default:
                    start = 225;
                    break;
            }
            canvas.drawArc(cx - r, cy - r, cx + r, cy + r, start, 90, true, paint);
        }
        paint.setColor(ARROW_COLOR);
        // Each arrow is 12% of the radius in size and sits 75% of the way out along its axis.
        float size = r * 0.12f;
        float offset = r * 0.75f;
        drawArrow(canvas, cx, cy - offset, 0, -1, size);
        drawArrow(canvas, cx, cy + offset, 0, 1, size);
        drawArrow(canvas, cx - offset, cy, -1, 0, size);
        drawArrow(canvas, cx + offset, cy, 1, 0, size);
        // The knob follows the finger while a direction is held, and rests in the middle otherwise.
        float kx = cx;
        float ky = cy;
        if (pressed != null) {
            float dx = touchX - cx;
            float dy = touchY - cy;
            double distance = Math.hypot(dx, dy);
            // Example: r = 100 gives a limit of 60. A touch 120 px right of the centre scales dx
            // to 60, so the 30 px knob stays inside the pad.
            double max = r * 0.6f;
            if (distance > max) {
                dx = (float) (dx * max / distance);
                dy = (float) (dy * max / distance);
            }
            kx = cx + dx;
            ky = cy + dy;
        }
        paint.setColor(KNOB_COLOR);
        canvas.drawCircle(kx, ky, r * 0.3f, paint);
    }

    private void drawArrow(Canvas canvas, float x, float y, int dirX, int dirY, float size) {
        // The one Path is reused for every arrow, so it must be reset first.
        arrow.reset();
        // Tip of the arrow points away from the centre.
        arrow.moveTo(x + dirX * size, y + dirY * size);
        // The two base corners sit behind the tip, one size either side of the axis. For an up
        // arrow (dirX 0, dirY -1) the tip is at (x, y - size) and the corners are at (x - size, y
        // + size) and (x + size, y + size).
        arrow.lineTo(x - dirX * size + dirY * size, y - dirY * size + dirX * size);
        arrow.lineTo(x - dirX * size - dirY * size, y - dirY * size - dirX * size);
        arrow.close();
        canvas.drawPath(arrow, paint);
    }
}
