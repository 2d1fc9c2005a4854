package com.dordator.peacock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import org.robolectric.shadows.ShadowToast;

import oaserver.OaServer;

/** The QR scanner (job 8): frames are handed to CaptureActivity as the camera preview would. */
public class ScanTest extends AppTestBase {

	private static Bitmap qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		return b;
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_scan_tv)).getText().toString();
	}

	/** Opens the scanner as the Me page does. */
	private static CaptureActivity openScanner() {
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.bt_scan).performClick();
		return follow(me, CaptureActivity.class);
	}

	@Test
	public void eachKindOfCodeLeadsToItsAction() throws Exception {
		loginAs("zhangsan");
		final CaptureActivity scan = openScanner();

		// a frame without a code, and a code of no known kind, leave the scanner waiting
		assertFalse(scan.decodeBitmap(Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)));
		assertTrue(scan.isWaiting());
		assertTrue(scan.decodeBitmap(qr("https://www.example.org/page")));
		assertEquals("无法识别该二维码", toast());
		assertTrue(scan.isWaiting());

		// sign-in: the code is the address the sign-in is posted to
		assertTrue(scan.decodeBitmap(qr(GlobalPamas.BASE_URL_MY + "hr/activity/sign?uuid=act42")));
		waitFor(scan::isFinishing);
		assertEquals("签到成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		assertTrue(OaServer.userData("zhangsan", "signins").contains("\"uuid\":\"act42\""));

		// login on another device: the scan-success call
		final CaptureActivity login = openScanner();
		login.decodeBitmap(qr("https://sso.app.example/qrlogin?code=9"));
		waitFor(login::isFinishing);
		assertEquals("扫码登录成功", toast());

		// approval: the page opens, and leaving it returns to the waiting scanner
		CaptureActivity approve = openScanner();
		String page = "https://oa.app.example/flow/view?id=7&mobile=1&approved=103";
		approve.decodeBitmap(qr(page));
		assertFalse(approve.isWaiting());
		HtmlViewActivity html = follow(approve, HtmlViewActivity.class);
		WebView web = html.findViewById(R.id.htmlview_wv_content);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		assertEquals(103, html.getIntent().getIntExtra("approved", 0));
		html.findViewById(R.id.htmlview_ll_back).performClick();
		assertTrue(html.isFinishing());
		shadowOf(approve).receiveResult(new Intent(approve, HtmlViewActivity.class), shadowOf(html).getResultCode(), null);
		assertTrue(approve.isWaiting());
	}

	@Test
	public void failedSignInKeepsScanning() throws Exception {
		loginAs("zhangsan");
		CaptureActivity scan = openScanner();
		server.reset(); // the session is gone
		scan.decodeBitmap(qr(GlobalPamas.BASE_URL_MY + "hr/activity/sign?uuid=act42"));
		waitFor(scan::isWaiting);
		assertFalse(scan.isFinishing());
	}
}
