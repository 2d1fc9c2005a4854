/*
 * Scans QR codes from the camera preview one frame at a time. requestPreviewFrame asks for a
 * single frame, onPreviewFrame hands its bytes to a background decode thread, and the result comes
 * back to the main-thread handler. That handler either dispatches the text or asks for the next
 * frame. The waiting flag gates this loop: handleDecode clears it while a result is handled, and
 * restartPreviewAndDecode sets it again and resumes. The camera opens once both the permission and
 * the surface exist, and it is released in onPause.
 */
package com.dordator.peacock.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.peacock.Logic.ScanLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.Constants;
import com.dordator.peacock.utility.Log;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;

/**
 * 二维码扫描
 * 相机预览帧交给decode线程解码, 解出的内容按种类处理:
 * 扫码登录(GlobalPamas.SCAN_URL) 调用扫描成功接口; 扫码签到(SCAN_SIGN_URL) 向二维码中的地址提交签到;
 * 扫码审批(SCAN_BASE 且带 SCAN_APPROVE) 打开页面. 解不出或不认识的二维码继续等待下一帧.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	public static final String TAG = "CaptureActivity";
	private static final int REQUEST_CAMERA_PERMISSION = 1;
	private static final int REQUEST_APPROVED = 2;

	private SurfaceView previewView;
	private TextView tvHint;
	private boolean hasSurface = false;
	private Camera camera;
	/** 是否在等待新的一帧(处理结果期间为false) */
	private boolean waiting = true;

	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private SoundPool soundPool;
	private int beepId;

	/** 主线程: 解码结果 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// A failed decode just asks for another frame, so scanning continues until some code
			// is read.
			if (msg.what == R.id.decode_succeeded) {
				handleDecode((String) msg.obj);
			} else if (msg.what == R.id.decode_failed) {
				requestPreviewFrame();
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		setHeadTitle("扫一扫");
		setHeadBackBtn();
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		tvHint = (TextView) findViewById(R.id.tv_camera_vc);

		// One stream at a time is enough for the single beep.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		beepId = soundPool.load(this, R.raw.beep, 1);

		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		// Decoding runs on its own looper so the main thread stays free. Because frames are
		// requested one at a time, this normally handles one frame at a time.
		decodeHandler = new Handler(decodeThread.getLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					// The whole frame is decoded with no crop. Width and height arrive in arg1 and
					// arg2, the crop starts at 0,0 and covers the full size, and the image is not
					// mirrored.
					String text = decode(new PlanarYUVLuminanceSource((byte[]) msg.obj, msg.arg1, msg.arg2,
							0, 0, msg.arg1, msg.arg2, false));
					if (text != null) {
						handler.obtainMessage(R.id.decode_succeeded, text).sendToTarget();
					} else {
						handler.sendEmptyMessage(R.id.decode_failed);
					}
				}
				return true;
			}
		});

		// Without the permission, the request dialog is shown. Meanwhile initCamera shows a hint,
		// and a grant is picked up in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = previewView.getHolder();
		// If hasSurface is still true, the surface already exists and no surfaceCreated call is
		// expected, so the camera opens here directly.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		decodeThread.quit();
		soundPool.release();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The camera opens here only if the surface is ready; otherwise surfaceCreated opens it
		// later.
		if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED && hasSurface) {
			initCamera(previewView.getHolder());
		}
	}

	private void initCamera(SurfaceHolder holder) {
		// This guards against opening the camera twice when onResume, surfaceCreated and the
		// permission result all arrive.
		if (camera != null) {
			return;
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			tvHint.setText("请允许使用相机");
			return;
		}
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// This rotates only the on-screen preview for portrait; frame bytes still arrive in
			// sensor orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			tvHint.setText("将二维码放入框内，即可自动扫描");
			// The first frame request starts the decode loop.
			requestPreviewFrame();
		} catch (Exception e) {
			// 没有相机或相机被占用
			Log.log(TAG, e);
			closeCamera();
			tvHint.setText("无法打开相机");
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping, so no frame is delivered for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 等待预览的下一帧 */
	private void requestPreviewFrame() {
		// A one-shot callback delivers a single frame, so each frame is decoded before the next is
		// requested. This does nothing while a result is being handled or while the camera is
		// closed.
		if (camera != null && waiting) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// A frame that arrives after handleDecode has started is dropped.
		if (!waiting) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
	}

	/** 处理结果后回到等待扫描 */
	private void restartPreviewAndDecode() {
		waiting = true;
		requestPreviewFrame();
	}

	public boolean isWaiting() {
		return waiting;
	}

	/** 二维码内容, 解不出时为null */
	private String decode(LuminanceSource source) {
		try {
			// Any ReaderException, such as no code found or a bad checksum, becomes null, which
			// the decode thread reports as a failure.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	/**
	 * 处理扫描结果
	 * @param resultText 二维码内容
	 */
	public void handleDecode(String resultText) {
		// This stops the loop before any slow work, so frames are ignored until a branch calls
		// restartPreviewAndDecode or the activity finishes.
		waiting = false;
		Log.log(TAG, "扫描结果:" + resultText);
		playBeepSoundAndVibrate();
		// Each test matches a substring anywhere in the text, and the login test comes first, so
		// text containing both URLs is treated as a login.
		if (resultText.contains(GlobalPamas.SCAN_URL)) {
			// 扫码登录
			findViewById(R.id.scan_login_success).setVisibility(View.VISIBLE);
			scanLogin();
		} else if (resultText.contains(GlobalPamas.SCAN_SIGN_URL)) {
			// 扫码签到
			findViewById(R.id.scan_signin_success).setVisibility(View.VISIBLE);
			scanSign(resultText);
		} else if (isApproveUrl(resultText)) {
			// 扫码审批
			findViewById(R.id.scan_approved_success).setVisibility(View.VISIBLE);
			openApproved(resultText);
		} else {
			showScanToast("无法识别该二维码");
			restartPreviewAndDecode();
		}
	}

	/** 审批二维码的主机须为SCAN_BASE所指的主机或其子域名 */
	private static boolean isApproveUrl(String text) {
		// The host is wrapped as ".host/" so only a whole-label boundary matches. With SCAN_BASE
		// set to B/, host a.B gives .a.B/ and matches, while host xB gives .xB/ and does not. The
		// text must also contain SCAN_APPROVE.
		return ("." + Uri.parse(text).getHost() + "/").endsWith("." + GlobalPamas.SCAN_BASE) && text.contains(GlobalPamas.SCAN_APPROVE);
	}

	private void scanLogin() {
		// The success banner stays visible during the request. An error hides it again and resumes
		// scanning.
		showWaitDialog("");
		new ScanLogic(this) {
			@Override
			public void requestOk() {
				dismissDialog();
				showScanToast("扫码登录成功");
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void requestError(RequestBaseResult result) {
				dismissDialog();
				findViewById(R.id.scan_login_success).setVisibility(View.GONE);
				dealErrorMsg("扫码登录失败", result, false);
				restartPreviewAndDecode();
			}
		}.getScan();
	}

	/**
	 * 签到: 二维码内容即签到地址. 应用不取定位, 坐标与地点为空
	 */
	private void scanSign(String signUrl) {
		showWaitDialog("");
		new ScanLogic(this) {
			@Override
			public void requestOk() {
				dismissDialog();
				showScanToast("签到成功");
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void requestError(RequestBaseResult result) {
				dismissDialog();
				findViewById(R.id.scan_signin_success).setVisibility(View.GONE);
				dealErrorMsg("签到失败", result, false);
				restartPreviewAndDecode();
			}
		}.getSign(signUrl, 0, 0, "");
	}

	/**
	 * 打开审批页面; 页面退出一级分栏时直接返回扫描处(见HtmlViewActivity)
	 */
	private void openApproved(String url) {
		// This is reset first so an earlier scan's value does not carry over. Only an all-digit
		// query value replaces SORT_OFF, so a missing or non-numeric value keeps SORT_OFF.
		Constants.SCAN_APPROVED = Constants.SORT_OFF;
		String approved = Uri.parse(url).getQueryParameter(Constants.PASS_SCAN_APPROVED);
		if (approved != null && approved.matches("\\d+")) {
			Constants.SCAN_APPROVED = Integer.parseInt(approved);
		}
		// This is set while the approval page is open and cleared again in onActivityResult.
		GlobalPamas.scan_approved_position = GlobalPamas.scan_approved;
		Intent intent = new Intent(this, HtmlViewActivity.class);
		intent.putExtra("gotoURL", url);
		intent.putExtra("moduleName", "扫码审批");
		intent.putExtra(Constants.PASS_SCAN_APPROVED, Constants.SCAN_APPROVED);
		startActivityForResult(intent, REQUEST_APPROVED);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Scanning resumes however the approval page ended, whatever its result code.
		if (requestCode == REQUEST_APPROVED) {
			GlobalPamas.scan_approved_position = "";
			findViewById(R.id.scan_approved_success).setVisibility(View.GONE);
			restartPreviewAndDecode();
		}
	}

	private void playBeepSoundAndVibrate() {
		// The beep plays at full volume on both channels, with no loop and at normal rate.
		soundPool.play(beepId, 1f, 1f, 0, 0, 1f);
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(200L);
	}

	private void showScanToast(String text) {
		View view = LayoutInflater.from(this).inflate(R.layout.toast_scan, null);
		((TextView) view.findViewById(R.id.toast_scan_tv)).setText(text);
		Toast toast = new Toast(getApplicationContext());
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
