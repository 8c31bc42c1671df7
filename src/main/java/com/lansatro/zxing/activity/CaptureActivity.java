/*
 * Scans a QR code with the rear camera and passes its text to the add-device screen. The camera
 * opens once a preview surface and the camera permission both exist, whichever comes last, and
 * closes on onPause or surfaceDestroyed. Frames come one at a time through a one-shot preview
 * callback. Each frame is decoded on a HandlerThread, the result returns to the main thread, and
 * only a failed decode asks for the next frame. The done flag, set when a code is read or the
 * manual button is pressed, stops any further camera open or frame request.
 */
package com.lansatro.zxing.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lansatro.camera.R;
import com.lansatro.camera.activity.AddDeviceActivity;
import com.lansatro.camera.utils.Utils;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * QR scanner for adding a device: camera preview on a SurfaceView, preview frames decoded with the
 * zxing QR reader off the UI thread. The scanned text is handed to AddDeviceActivity as extra
 * "scanResult" (callers start this screen with startActivity, not for a result).
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "CaptureActivity";
	private static final int REQUEST_CAMERA = 1;
	private static final long FOCUS_INTERVAL = 2000;

	private SurfaceHolder holder;
	private boolean hasSurface = false;
	private boolean done = false;
	private boolean permissionRequested = false;
	private Camera camera;
	/**
	 * The frame size actually set on the camera, read back after setParameters; decode needs it to
	 * read the NV21 bytes.
	 */
	private int previewWidth, previewHeight;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * Main-thread handler for focus repeats and decode results, so the decode thread never touches
	 * camera.
	 */
	private final Handler handler = new Handler();
	private final QRCodeReader reader = new QRCodeReader();
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview);
		holder = preview.getHolder();
		holder.addCallback(this);
		findViewById(R.id.capture_manual).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty id lets the user type it on the add screen.
				toAddDevice("");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new decode thread on each resume, because onPause quits the previous one and a quit
		// HandlerThread cannot be restarted.
		decodeThread = new HandlerThread("qr-decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		if (hasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		// The camera closes before the decode thread quits, so a decode result that still reaches
		// the main thread finds camera null and requestFrame does nothing.
		closeCamera();
		decodeThread.quit();
		decodeThread = null;
		decodeHandler = null;
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
		closeCamera();
	}

	private boolean hasCameraPermission() {
		// Before API 23 the permission is granted at install time, so no runtime check is made.
		return Build.VERSION.SDK_INT < 23
				|| checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_CAMERA)
			return;
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (hasSurface)
				openCamera();
		} else {
			Toast.makeText(this, "No camera permission: enter the device ID by hand", Toast.LENGTH_LONG).show();
		}
	}

	private void openCamera() {
		// Opening is triggered from surfaceCreated, onResume and the permission result, and this
		// guard makes it happen only once; after done no camera opens while the scanner is
		// leaving.
		if (camera != null || done)
			return;
		if (!hasCameraPermission()) {
			// The permission is asked for at most once per activity instance, so a refusal does
			// not bring the dialog back on every resume; a grant reopens the camera from
			// onRequestPermissionsResult.
			if (!permissionRequested) {
				permissionRequested = true;
				requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
			}
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				Toast.makeText(this, "No camera found", Toast.LENGTH_LONG).show();
				return;
			}
			Camera.Parameters params = camera.getParameters();
			Camera.Size size = choosePreviewSize(params.getSupportedPreviewSizes());
			if (size != null)
				params.setPreviewSize(size.width, size.height);
			List<String> focusModes = params.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			camera.setParameters(params);
			// The size is read back rather than taken from choosePreviewSize, because that may
			// return null and the camera then keeps its default size.
			Camera.Size used = camera.getParameters().getPreviewSize();
			previewWidth = used.width;
			previewHeight = used.height;
			// The screen is portrait; the sensor delivers landscape frames (QR decoding does not
			// care about rotation).
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// Continuous-picture mode focuses by itself; only plain auto mode needs
			// focusRunnable's repeated autoFocus.
			if (Camera.Parameters.FOCUS_MODE_AUTO.equals(camera.getParameters().getFocusMode())) {
				handler.post(focusRunnable);
			}
			requestFrame();
		} catch (Exception e) {
			Utils.log(4, TAG, "open camera: " + e.toString());
			closeCamera();
			Toast.makeText(this, "Camera unavailable: enter the device ID by hand", Toast.LENGTH_LONG).show();
		}
	}

	/** The supported size closest to 1280x720, which is enough for a printed QR code. */
	private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
		if (sizes == null)
			return null;
		Camera.Size best = null;
		int bestDiff = Integer.MAX_VALUE;
		for (Camera.Size s : sizes) {
			// Compares pixel counts, not shapes. Against 921600, 1920x1080 is 1152000 away and
			// 640x480 only 614400, so 640x480 is chosen. The strict < keeps the first of equally
			// close sizes; an empty list gives null.
			int diff = Math.abs(s.width * s.height - 1280 * 720);
			if (diff < bestDiff) {
				bestDiff = diff;
				best = s;
			}
		}
		return best;
	}

	private final Runnable focusRunnable = new Runnable() {
		@Override
		public void run() {
			if (camera == null)
				return;
			try {
				camera.autoFocus(null);
			} catch (Exception e) {
				Utils.log(4, TAG, "autoFocus: " + e.getMessage());
			}
			// Repeats every FOCUS_INTERVAL ms until closeCamera removes it or camera is null.
			handler.postDelayed(this, FOCUS_INTERVAL);
		}
	};

	private void closeCamera() {
		handler.removeCallbacks(focusRunnable);
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void requestFrame() {
		// A one-shot callback delivers a single frame and is then dropped, so at most one frame is
		// being decoded at any time.
		if (camera != null && !done)
			camera.setOneShotPreviewCallback(this);
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// Copied to a local because onPause may null decodeHandler; a frame arriving after that is
		// dropped.
		final Handler decoder = decodeHandler;
		if (data == null || decoder == null || done)
			return;
		// Read here on the main thread so the decode thread never reads the fields while
		// openCamera may be rewriting them.
		final int width = previewWidth;
		final int height = previewHeight;
		decoder.post(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (text != null) {
							handleResult(text);
						} else {
							requestFrame();
						}
					}
				});
			}
		});
	}

	/** Decodes the centre square of an NV21 preview frame; null when no QR code is found. */
	private String decode(byte[] data, int width, int height) {
		// Crops a centred square three quarters of the shorter side: for 1280x720, side = 540,
		// left = 370, top = 90. The length check covers only the Y plane, which is all the
		// luminance source reads.
		int side = Math.min(width, height) * 3 / 4;
		if (side <= 0 || data.length < width * height)
			return null;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, left, top, side, side, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} catch (Exception e) {
			Utils.log(4, TAG, "decode: " + e.toString());
			return null;
		} finally {
			// One reader is shared by every frame, so it is reset after each attempt.
			reader.reset();
		}
	}

	@SuppressLint("MissingPermission")
	private void handleResult(String text) {
		if (done)
			return;
		done = true;
		Utils.log(1, TAG, "scanResult:" + text);
		closeCamera();
		try {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null)
				vibrator.vibrate(200);
		} catch (Exception e) {
			Utils.log(4, TAG, "vibrate: " + e.getMessage());
		}
		toAddDevice(text.trim());
	}

	private void toAddDevice(String scanResult) {
		done = true;
		Intent intent = new Intent(this, AddDeviceActivity.class);
		intent.putExtra("scanResult", scanResult);
		startActivity(intent);
		// finish takes the scanner off the back stack, so Back from the add screen does not return
		// to it.
		finish();
	}
}
