/*
 * Recomputes a centred square from the view's current size on every draw, dims the area around it
 * and outlines it. The square is only drawn; CaptureHelper decodes the whole preview frame.
 */
package com.ixvivik.flashpaint.vender.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The frame drawn over the camera preview: a square in the middle, the rest dimmed.
 */
public final class ViewfinderView extends View {

  private static final int MASK_COLOR = 0x60000000;
  private static final int FRAME_COLOR = Color.WHITE;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Rect frame = new Rect();

  public ViewfinderView(Context context) {
    this(context, null);
  }

  public ViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int width = getWidth();
    int height = getHeight();
    // The side is five eighths of the shorter edge: a 1080 by 1920 view gives a 675 square at left
    // 202, top 622.
    int size = Math.min(width, height) * 5 / 8;
    int left = (width - size) / 2;
    int top = (height - size) / 2;
    frame.set(left, top, left + size, top + size);

    paint.setStyle(Paint.Style.FILL);
    paint.setColor(MASK_COLOR);
    // Four bands around the square, so its inside stays undimmed.
    canvas.drawRect(0, 0, width, frame.top, paint);
    canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
    canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
    canvas.drawRect(0, frame.bottom, width, height, paint);

    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(4f);
    paint.setColor(FRAME_COLOR);
    canvas.drawRect(frame, paint);
  }
}
