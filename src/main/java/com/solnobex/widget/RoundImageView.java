/*
 * Draws the image as a circle centred in the padded content area, with up to two concentric border
 * rings outside it. init reads the thickness and ring colours from XML. Each onDraw shrinks the
 * circle to leave room for the rings, gets a bitmap through getBitmap and paints it through a
 * BitmapShader scaled to cover the circle. Non-bitmap drawables are rendered into a reused cache
 * bitmap, and the shader is rebuilt only when the bitmap object changes.
 */
package com.solnobex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solnobex.activity.R;

/**
 * 圆形 ImageView，可带内外两圈边框（roundedimageview 属性）
 */
public class RoundImageView extends ImageView {
    private int borderThickness = 0;
    private int insideColor = Color.TRANSPARENT;
    private int outsideColor = Color.TRANSPARENT;
    /**
     * A ring is drawn only if its colour attribute was set in XML, whatever colour it holds; with
     * no attributes both flags stay false and no border appears.
     */
    private boolean hasInside = false;
    private boolean hasOutside = false;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    // 非 BitmapDrawable 时画到这张图上
    private Bitmap drawBitmap;
    /**
     * Canvas bound to drawBitmap, recreated together with it.
     */
    private Canvas drawCanvas;
    private BitmapShader shader;
    /**
     * The bitmap the current shader wraps, compared by reference to decide whether shader can be
     * reused.
     */
    private Bitmap shaderBitmap;

    public RoundImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview, defStyle, 0);
            borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
            hasInside = a.hasValue(R.styleable.roundedimageview_border_inside_color);
            hasOutside = a.hasValue(R.styleable.roundedimageview_border_outside_color);
            insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, Color.TRANSPARENT);
            outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, Color.TRANSPARENT);
            a.recycle();
        }
        // Stroke style makes each border circle a ring of strokeWidth centred on its radius.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }

        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float half = Math.min(width, height) / 2f;

        // 边框圈数：内圈、外圈各一圈
        int rings = 0;
        if (borderThickness > 0) {
            rings = (hasInside ? 1 : 0) + (hasOutside ? 1 : 0);
        }
        // Example: with a 100×80 content area, thickness 5 and both rings, half is 40 and radius
        // is 30. If the rings would use up the whole circle, as with thickness 25 and two rings,
        // radius falls back to half and no borders are drawn.
        float radius = half - rings * borderThickness;
        if (radius <= 0) {
            radius = half;
            rings = 0;
        }

        Bitmap bitmap = getBitmap(drawable, width, height);
        if (bitmap != null) {
            // drawBitmap stays the same object across frames, so its shader survives and only its
            // pixels are redrawn.
            if (shader == null || shaderBitmap != bitmap) {
                shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                shaderBitmap = bitmap;
            }
            // 居中裁剪填满圆
            float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
            // Scale uses max so the shorter side spans the diameter: a 200×100 bitmap with radius
            // 30 scales by 0.6 to 120×60, and the translate centres it on (cx, cy), cropping the
            // sides.
            shaderMatrix.reset();
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            shader.setLocalMatrix(shaderMatrix);
            bitmapPaint.setShader(shader);
            canvas.drawCircle(cx, cy, radius, bitmapPaint);
        }

        if (rings > 0) {
            borderPaint.setStrokeWidth(borderThickness);
            // Each stroke is centred on r, so starting at radius + thickness/2 puts the inside
            // ring between radius and radius + thickness (30 to 35 in the example) and the outside
            // ring directly beyond it (35 to 40), ending at half.
            float r = radius + borderThickness / 2f;
            if (hasInside) {
                borderPaint.setColor(insideColor);
                canvas.drawCircle(cx, cy, r, borderPaint);
                r += borderThickness;
            }
            if (hasOutside) {
                borderPaint.setColor(outsideColor);
                canvas.drawCircle(cx, cy, r, borderPaint);
            }
        }
    }

    /**
     * 取 drawable 的位图；不是 BitmapDrawable 时画到一张缓存图上
     */
    private Bitmap getBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // A recycled or empty bitmap yields null, so only the borders are drawn.
            if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                return bitmap;
            }
            return null;
        }
        // Drawables with no intrinsic size, such as a ColorDrawable reporting -1, are rendered at
        // the content size.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        // The cache is reallocated only when the needed size changes; otherwise the same bitmap is
        // reused every frame.
        if (drawBitmap == null || drawBitmap.getWidth() != w || drawBitmap.getHeight() != h) {
            try {
                drawBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                drawBitmap = null;
                drawCanvas = null;
                return null;
            }
            drawCanvas = new Canvas(drawBitmap);
        }
        // Clears the previous frame's pixels, which would otherwise show through transparent areas
        // of the drawable.
        drawBitmap.eraseColor(Color.TRANSPARENT);
        // ImageView sets the drawable's bounds for normal drawing; saving and restoring them keeps
        // this off-screen render from changing them.
        Rect old = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(drawCanvas);
        drawable.setBounds(old);
        return drawBitmap;
    }
}
