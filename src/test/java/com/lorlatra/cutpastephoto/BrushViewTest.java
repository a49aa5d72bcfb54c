/*
 * Draws a BrushView into a 400×400 bitmap for each cursor mode, with the centre at (200, 300) and
 * a path along y = 390, then samples pixels.
 */
package com.lorlatra.cutpastephoto;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushViewTest {

	/**
	 * The translucent red expected for the cursor.
	 */
	private static final int RED = Color.argb(200, 255, 0, 0);

	private static Bitmap draw(int mode) {
		BrushView view = new BrushView(RuntimeEnvironment.getApplication(), null);
		view.centerX = 200;
		view.centerY = 300;
		view.path.moveTo(10, 390);
		view.path.lineTo(100, 390);
		view.setMode(mode);
		Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The pixel on the ring of radius r around (200, y), at 45 degrees up and right. */
	private static int ring(Bitmap bitmap, BrushView view, float y) {
		// A point at 45 degrees lies r/√2 from the centre on both axes; for r = 40, d ≈ 28.3,
		// giving the pixel (228, y − 28).
		double d = view.radius / Math.sqrt(2);
		return bitmap.getPixel((int) Math.round(200 + d), (int) Math.round(y - d));
	}

	@Test
	public void drawsEachCursorMode() {
		BrushView view = new BrushView(RuntimeEnvironment.getApplication(), null);
		// The filled circle sits offsetY above the centre, and the cross ring sits crossOffset
		// above it.
		float filled = 300 - view.offsetY;
		float cross = 300 - view.crossOffset;

		Bitmap bitmap = draw(view.modeFilled);
		assertEquals(Color.RED, bitmap.getPixel(200, 300));
		assertEquals(RED, bitmap.getPixel(200, (int) filled));
		// Sampling 2 px inside and outside filledRadius keeps clear of the antialiased edge.
		assertEquals(RED, bitmap.getPixel((int) (200 + view.filledRadius - 2), (int) filled));
		assertEquals(0, bitmap.getPixel((int) (200 + view.filledRadius + 2), (int) filled));

		bitmap = draw(view.modeCross);
		assertEquals(RED, ring(bitmap, view, cross));
		assertEquals(0, ring(bitmap, view, filled));

		bitmap = draw(view.modePath);
		// The path's midpoint, drawn in translucent green.
		assertEquals(Color.argb(200, 0, 255, 0), bitmap.getPixel(50, 390));
		assertEquals(RED, ring(bitmap, view, filled));
		assertEquals(0, ring(bitmap, view, cross));

		bitmap = draw(0);
		// Mode 0 draws nothing, so the result equals a fresh transparent bitmap.
		assertEquals(true, bitmap.sameAs(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
	}
}
