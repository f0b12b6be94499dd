/*
 * Scans a barcode or QR code from the back camera's preview and returns its text. The camera opens
 * only when the preview surface exists and camera permission is granted; surfaceCreated, onResume
 * or the permission callback can open it. It closes in onPause and in surfaceDestroyed. Each frame
 * is requested with a one-shot callback and decoded on a background HandlerThread, and the result
 * is posted back to the main thread. There, a miss requests the next frame and a hit finishes with
 * RESULT_OK; the reader is only used by decode, which runs on the decode thread.
 */
package com.lorvivia.zjh.property.activity.user;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;

import java.util.List;

/**
 * 扫描二维码/条码
 * <p>
 * 用相机预览帧解码，扫到后以 RESULT_OK 返回，结果在 String extra "result" 中
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

	private static final String EXTRA_RESULT = "result";
	private static final int REQUEST_CAMERA = 1;

	private SurfaceHolder mHolder;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume and the permission callback check
	 * it so the camera is not opened before the preview surface exists.
	 */
	private boolean mHasSurface;
	private Camera mCamera;
	/**
	 * The preview size is read after the parameters are set; each frame callback copies it so
	 * decode gets dimensions that match that frame's buffer.
	 */
	private int mPreviewWidth;
	private int mPreviewHeight;

	private HandlerThread mDecodeThread;
	private Handler mDecodeHandler;
	/**
	 * Decode results come back to the main thread through this handler, where the camera and the
	 * activity are handled.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final MultiFormatReader mReader = new MultiFormatReader();

	@Override
	protected int getContentRes() {
		return R.layout.activity_capture;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		mTitleBuilder.buildLeftBackTitle("扫一扫");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		mHolder = surfaceView.getHolder();
		mHolder.addCallback(this);

		mDecodeThread = new HandlerThread("decode");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper());

		// When permission is missing it is requested here, and the camera opens later in
		// onRequestPermissionsResult if the surface is ready by then.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA },
					REQUEST_CAMERA);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mHasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		// Releasing the camera on pause frees it while the screen is hidden; onResume reopens it
		// if the surface still exists.
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the decode thread's looper; the thread is started in onCreate, so it lives as long
		// as the activity.
		mDecodeThread.quit();
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA) {
			// A denial ends the screen, because scanning cannot work without the camera.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (mHasSurface) {
					openCamera();
				}
			} else {
				Toast.makeText(this, "没有相机权限，无法扫描", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
		closeCamera();
	}

	private void openCamera() {
		// Guards against opening twice, since three callers can reach this method, and against
		// opening without permission.
		if (mCamera != null
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		try {
			int cameraId = findBackCamera();
			mCamera = Camera.open(cameraId);
			mCamera.setDisplayOrientation(getDisplayOrientation(cameraId));
			Camera.Parameters parameters = mCamera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null
					&& focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				// Continuous focus is applied only when the camera supports it; otherwise the
				// default focus mode stays.
				mCamera.setParameters(parameters);
			}
			// Parameters are read again after setParameters, so the stored size is the camera's
			// current preview size.
			Camera.Size size = mCamera.getParameters().getPreviewSize();
			mPreviewWidth = size.width;
			mPreviewHeight = size.height;
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
			requestFrame();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure releases whatever was opened and closes the screen, so a half-opened
			// camera is not left behind.
			closeCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The pending one-shot callback is cleared before the preview stops, so no frame is
			// delivered after release.
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private static int findBackCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return i;
			}
		}
		// Falls back to camera 0 when no back-facing camera is reported.
		return 0;
	}

	/**
	 * 预览画面随屏幕方向旋转
	 */
	private int getDisplayOrientation(int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			break;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front cameras are mirrored, so the sum is inverted: sensor orientation 270 at
			// rotation 0 gives (360-270)%360=90.
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		// Back camera: sensor orientation 90 gives 90 at rotation 0, and (90-90+360)%360=0 at
		// rotation 90.
		return (info.orientation - degrees + 360) % 360;
	}

	/**
	 * 取下一帧预览画面解码
	 */
	private void requestFrame() {
		if (mCamera != null) {
			mCamera.setOneShotPreviewCallback(mPreviewCallback);
		}
	}

	private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(final byte[] data, Camera camera) {
			// Width and height are copied before the handoff, so the decode uses this frame's
			// dimensions even if the camera is reopened in the meantime.
			final int width = mPreviewWidth;
			final int height = mPreviewHeight;
			mDecodeHandler.post(new Runnable() {
				@Override
				public void run() {
					final String text = decode(data, width, height);
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							onDecoded(text);
						}
					});
				}
			});
		}
	};

	/**
	 * 解码一帧 NV21 预览数据
	 * 
	 * @return 码中的文字，未识别时为 null
	 */
	private String decode(byte[] data, int width, int height) {
		// Rejects buffers smaller than the luminance plane; NV21 stores width*height luma bytes
		// first, and that is all the source reads.
		if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
					width, height, false);
			Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// The reset in finally clears the reader's per-decode state whether or not a code was
			// found.
			mReader.reset();
		}
	}

	private void onDecoded(String text) {
		// Results posted after finish are dropped, so setResult and requestFrame do not run on a
		// closing screen.
		if (isFinishing()) {
			return;
		}
		if (text != null) {
			Intent intent = new Intent();
			intent.putExtra(EXTRA_RESULT, text);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// A miss asks for one more frame, which keeps the loop going until a code is read or
			// the camera closes.
			requestFrame();
		}
	}

}
