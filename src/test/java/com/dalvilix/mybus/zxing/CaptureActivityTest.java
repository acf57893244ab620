/*
 * Tests the QR scanner by feeding it camera preview frames built in memory. show() draws the text
 * as a QR code the size of the preview, hands it to the camera's preview callback and waits, and
 * the verdict is then read from the latest dialog. A code for a run the user has booked gives a
 * success dialog whose button closes the scanner. A code for another run is refused, and the
 * scanner still accepts the next frame.
 */
package com.dalvilix.mybus.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.Camera;
import android.widget.TextView;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.ServerTestCase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class CaptureActivityTest extends ServerTestCase {

	/** Hands the scanner a preview frame that shows the text as a QR code. */
	private static void show(CaptureActivity activity, String text) throws Exception {
		// Reads the activity's private camera field; setup must already have opened the camera, or
		// this is null.
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The matrix is rendered at exactly the preview size, so each cell maps to one pixel of
		// the frame.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// YUV 4:2:0 size: full luma plus half as much chroma, e.g. 640×480 gives 307200 + 153600 =
		// 460800 bytes; only the luma part is filled, with dark modules 0 and light ones 255.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		// Delivers the frame to the preview callback that the activity registered.
		shadowOf(camera).invokePreviewCallback(frame);
		settle();
	}

	private static String result() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips)).getText().toString();
	}

	@Test
	public void theCodeOfABookedRunIsAccepted() throws Exception {
		logIn("13800138000", "123456");
		CaptureActivity activity = Robolectric.setupActivity(CaptureActivity.class);
		show(activity, "501");
		assertTrue(result().startsWith("验证成功：回龙观—国贸"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anotherRunsCodeIsRefusedAndScanningGoesOn() throws Exception {
		logIn("13800138000", "123456");
		CaptureActivity activity = Robolectric.setupActivity(CaptureActivity.class);
		show(activity, "503");
		assertEquals("您没有该班次的订单", result());
		Dialog refused = ShadowDialog.getLatestDialog();
		refused.findViewById(R.id.btn_yes).performClick();
		// After the refusal is dismissed, a valid frame is still decoded and accepted.
		show(activity, "501");
		assertTrue(result().startsWith("验证成功"));
	}
}
