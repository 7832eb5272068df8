/*
 * Lets the user drag and pinch-zoom a bitmap under a fixed square frame, then saves the framed
 * part as a PNG. setBitmap resets the layout, and the first draw or clipAvatar call then runs fit
 * to place the frame and the starting matrix. Touch handling only changes the matrix, which both
 * onDraw and clipAvatar use, so the saved image matches what the frame showed.
 */
package cn.drasato.woxue.student.view.cutview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import cn.drasato.woxue.student.WoXueApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪区：图片可拖动、双指缩放，中间正方形框里的部分就是裁剪出的头像
 */
public class ClipImageLayout extends View {
	private Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect frame = new Rect();
	/**
	 * False until fit runs for the current bitmap; fit needs the view's size, so it waits for a
	 * draw or a clip after layout.
	 */
	private boolean fitted;
	private float lastX, lastY;
	private final ScaleGestureDetector scaleDetector;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scaling about the focus point keeps the spot between the fingers fixed while
				// zooming.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				invalidate();
				return true;
			}
		});
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		fitted = false;
		invalidate();
	}

	/** 框居中，边长为宽高中较小的减去两边各 20dp；图片缩放到刚好盖住框并居中 */
	private void fit() {
		int margin = (int) (20 * getResources().getDisplayMetrics().density);
		int side = Math.min(getWidth(), getHeight()) - 2 * margin;
		frame.set((getWidth() - side) / 2, (getHeight() - side) / 2, (getWidth() + side) / 2, (getHeight() + side) / 2);
		float scale = Math.max((float) side / bitmap.getWidth(), (float) side / bitmap.getHeight());
		matrix.setScale(scale, scale);
		// Example: a 1080 x 1920 view at density 3 gives margin 60, side 960 and frame (60, 480,
		// 1020, 1440). A 2000 x 1000 bitmap then gets scale 0.96, becomes 1920 x 960 and moves by
		// (-420, 480), which covers the frame exactly.
		matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
		fitted = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null || getWidth() == 0) {
			return;
		}
		if (!fitted) {
			fit();
		}
		canvas.drawBitmap(bitmap, matrix, paint);
		Paint mask = new Paint();
		mask.setColor(0xaa000000);
		// Four bands darken everything outside the frame: above, below, then left and right
		// between the frame's top and bottom.
		canvas.drawRect(0, 0, getWidth(), frame.top, mask);
		canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mask);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, mask);
		canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mask);
		Paint border = new Paint();
		border.setColor(Color.WHITE);
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeWidth(2);
		canvas.drawRect(frame, border);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Drags only with one finger and no pinch in progress, so zooming does not also
				// pan.
				if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					invalidate();
				}
				// The last point updates on every move, so the first one-finger move after a pinch
				// does not jump.
				lastX = event.getX();
				lastY = event.getY();
				break;
		}
		return true;
	}

	/**
	 * 把框里的部分存成 PNG，返回文件路径；没有图片或保存失败时返回 ""
	 */
	public String clipAvatar() {
		if (bitmap == null || getWidth() == 0) {
			return "";
		}
		if (!fitted) {
			fit();
		}
		Bitmap clip = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(clip);
		// Shifting the canvas by the frame's corner puts the frame's top-left at the clip's
		// origin.
		canvas.translate(-frame.left, -frame.top);
		canvas.drawBitmap(bitmap, matrix, paint);
		// The same file path is reused and overwritten on every clip.
		File file = new File(WoXueApplication.ROOT_DIR + "avatar/clip_avatar.png");
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			clip.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			clip.recycle();
		}
	}
}
