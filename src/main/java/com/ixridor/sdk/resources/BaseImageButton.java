package com.ixridor.sdk.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageButton;

/**
 * Image button whose icon is drawn in code at the screen density: a placeholder of one solid shape
 * with a word on it, given by the subclass. The bitmap is made once and cached.
 */
public abstract class BaseImageButton extends ImageButton {
    private static final int ICON_DP = 32;

    private Bitmap bitmap;

    public BaseImageButton(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }

    protected abstract String getWord();

    protected abstract int getShapeColor();

    public Bitmap getBitmapByDensity(Context context) {
        if (bitmap == null) {
            float density = context.getResources().getDisplayMetrics().density;
            int size = (int) (ICON_DP * density);
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(getShapeColor());
            canvas.drawRoundRect(new RectF(0, 0, size, size), size / 6f, size / 6f, paint);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(size / (getWord().length() > 4 ? 4.5f : 3.5f));
            canvas.drawText(getWord(), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
        return bitmap;
    }
}
