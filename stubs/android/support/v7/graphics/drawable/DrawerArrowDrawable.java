// Stand-in for the support library's DrawerArrowDrawable: a plain 24dp drawer icon, one white bar block.
package android.support.v7.graphics.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DrawerArrowDrawable extends Drawable {
    private final Paint paint = new Paint();
    private final int size;

    public DrawerArrowDrawable(Context context) {
        paint.setColor(0xFFFFFFFF);
        size = Math.round(24 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        // Draws one filled block, whereas the support library draws three bars that turn into an
        // arrow with its progress.
        canvas.drawRect(r.left + r.width() / 6f, r.top + r.height() / 4f, r.right - r.width() / 6f,
                r.bottom - r.height() / 4f, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
