/*
 * Drives CaptureActivity end to end under Robolectric. openScanner reaches it from the Me page,
 * feeds the fake preview surface and grants the camera permission. show builds a synthetic NV21
 * frame, hands it to the camera's preview callback, then drains the decode thread's looper and
 * after it the main looper, so decoding and the action it leads to both finish before any
 * assertion runs. The private fields camera and decodeThread are read by reflection, so renaming
 * either breaks every test here.
 */
package com.dordator.peacock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.TextView;

import com.dordator.peacock.activity.CaptureActivity;
import com.dordator.peacock.activity.HtmlViewActivity;
import com.dordator.peacock.activity.MeActivity;
import com.dordator.peacock.app.GlobalPamas;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import oaserver.OaServer;

/** The QR scanner: the camera's preview frames reach CaptureActivity as the host hands them in. */
public class ScanTest extends AppTestBase {

	/**
	 * getDeclaredField sees only fields declared on CaptureActivity itself, not inherited ones,
	 * and throws NoSuchFieldException when the name is absent.
	 */
	private static Object field(CaptureActivity scan, String name) throws Exception {
		Field f = CaptureActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(scan);
	}

	/**
	 * The camera hands the scanner a preview frame (NV21 of its preview size, white) that shows the
	 * code, or none; the frame's decoding and its result run to their end.
	 */
	private static void show(CaptureActivity scan, String code) throws Exception {
		Camera camera = (Camera) field(scan, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full-size luma plane followed by chroma at a quarter of that size twice over,
		// so a 640x480 preview needs 640*480*3/2 = 460800 bytes. The chroma is filled with 128 (no
		// colour) and the luma with 255, which gives a white frame.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		Arrays.fill(nv21, 0, size.width * size.height, (byte) 255);
		if (code != null) {
			// The 240x240 code is drawn with its top-left corner at (100,100) of the luma plane,
			// so the preview must be at least 340 pixels wide and high for every module to land in
			// its own row and inside the array.
			BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
			for (int y = 0; y < 240; y++) {
				for (int x = 0; x < 240; x++) {
					if (m.get(x, y)) {
						// The index is row times width plus column; only the dark modules are
						// written, as 0, over the white background.
						nv21[(y + 100) * size.width + x + 100] = 0;
					}
				}
			}
		}
		// The callback queues the decoding on the decode thread. That looper is idled first so the
		// decode can hand its outcome on, and the main looper is idled after it so the handling of
		// that outcome runs too.
		shadowOf(camera).invokePreviewCallback(nv21);
		shadowOf(((HandlerThread) field(scan, "decodeThread")).getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String hint(CaptureActivity scan) {
		return ((TextView) scan.findViewById(R.id.tv_camera_vc)).getText().toString();
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_scan_tv)).getText().toString();
	}

	/**
	 * Opens the scanner as the Me page does: its preview surface comes, and the camera permission,
	 * asked the first time, is granted.
	 */
	private static CaptureActivity openScanner() {
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		// The scanner is reached through the Me page's scan button, so it starts with the same
		// intent the app gives it.
		me.findViewById(R.id.bt_scan).performClick();
		CaptureActivity scan = follow(me, CaptureActivity.class);
		SurfaceView preview = scan.findViewById(R.id.preview_view);
		// Robolectric's fake surface holder never creates a surface by itself, so each registered
		// callback is told surfaceCreated by hand.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		// A request is recorded only when the app had to ask. When an earlier openScanner in the
		// same test already granted the permission, asked is null and the grant step is skipped.
		PermissionsRequest asked = shadowOf(scan).getLastRequestedPermission();
		if (asked != null) {
			assertEquals("请允许使用相机", hint(scan));
			// The grant goes to the shadow application as well as to the activity's result, so
			// later permission checks and later scanner instances see the permission as held.
			shadowOf(scan.getApplication()).grantPermissions(asked.requestedPermissions);
			scan.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
					new int[] { PackageManager.PERMISSION_GRANTED });
		}
		// Either path must end with the normal scanning hint in place of the permission hint.
		assertEquals("将二维码放入框内，即可自动扫描", hint(scan));
		return scan;
	}

	@Test
	public void eachKindOfCodeLeadsToItsAction() throws Exception {
		loginAs("zhangsan");
		final CaptureActivity scan = openScanner();

		// a frame without a code, and a code of no known kind, leave the scanner waiting
		show(scan, null);
		assertTrue(scan.isWaiting());
		assertNull(ShadowToast.getLatestToast());
		// A valid QR code of no known kind shows the unrecognised-code toast, and scanning
		// resumes.
		show(scan, "https://www.example.org/page");
		assertEquals("无法识别该二维码", toast());
		assertTrue(scan.isWaiting());

		// sign-in: the code is the address the sign-in is posted to
		show(scan, GlobalPamas.BASE_URL_MY + "hr/activity/sign?uuid=act42");
		// The sign-in is posted to the test server in the background, so the test waits for the
		// scanner to finish instead of asserting at once.
		waitFor(scan::isFinishing);
		assertEquals("签到成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		// OaServer keeps data per user; the stored sign-ins must include the uuid taken from the
		// code's query string.
		assertTrue(OaServer.userData("zhangsan", "signins").contains("\"uuid\":\"act42\""));

		// login on another device: the scan-success call
		final CaptureActivity login = openScanner();
		show(login, "https://sso.app.example/qrlogin?code=9");
		waitFor(login::isFinishing);
		assertEquals("扫码登录成功", toast());

		// approval: the page opens, and leaving it returns to the waiting scanner
		CaptureActivity approve = openScanner();
		String page = "https://oa.app.example/flow/view?id=7&mobile=1&approved=103";
		show(approve, page);
		assertFalse(approve.isWaiting());
		HtmlViewActivity html = follow(approve, HtmlViewActivity.class);
		WebView web = html.findViewById(R.id.htmlview_wv_content);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		assertEquals(103, html.getIntent().getIntExtra("approved", 0));
		html.findViewById(R.id.htmlview_ll_back).performClick();
		assertTrue(html.isFinishing());
		// Robolectric does not deliver the page's result by itself, so it is handed to the scanner
		// here; after it the scanner waits for the next frame again.
		shadowOf(approve).receiveResult(new Intent(approve, HtmlViewActivity.class), shadowOf(html).getResultCode(), null);
		assertTrue(approve.isWaiting());
	}

	@Test
	public void failedSignInKeepsScanning() throws Exception {
		loginAs("zhangsan");
		CaptureActivity scan = openScanner();
		// With the session gone the sign-in post fails, and the scanner must go back to waiting
		// instead of finishing.
		server.reset(); // the session is gone
		show(scan, GlobalPamas.BASE_URL_MY + "hr/activity/sign?uuid=act42");
		waitFor(scan::isWaiting);
		assertFalse(scan.isFinishing());
	}
}
