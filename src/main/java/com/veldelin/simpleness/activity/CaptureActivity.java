/*
 * Scans QR codes from the camera preview. The camera is opened only when the surface exists and
 * the activity is resumed, and it is closed on pause or when the surface goes away. Frames are
 * requested one at a time with a one-shot callback and decoded by a reader limited to QR codes. A
 * new frame is requested only while decoding fails. Decoded http or https text opens in
 * BrowerActivity and closes this screen; any other text is shown in txt_result.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.huishijiaoyu.R;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫一扫：从相机预览帧中识别二维码，网址用内置浏览器打开，其它内容显示在页面下方
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set and cleared by the surface callbacks; onResume reopens the camera only when it is true,
	 * because the preview is drawn on that surface.
	 */
	private boolean hasSurface = false;
	private TextView txt_result;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_capture);
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		txt_result = (TextView) findViewById(R.id.txt_result);
		SurfaceView preview_view = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = preview_view.getHolder();
		surfaceHolder.addCallback(this);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Limiting POSSIBLE_FORMATS to QR_CODE keeps the reader from trying other barcode formats
		// on every frame.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the surface does not exist yet, surfaceCreated opens the camera later instead.
		if (hasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		closeCamera();
	}

	/** 打开相机并开始预览，每次只取一帧识别 */
	private void openCamera() {
		// Prevents a second open when both onResume and surfaceCreated call this method.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			// Continuous-picture focus is set only when the device lists it; otherwise the default
			// focus mode stays.
			if (parameters.getSupportedFocusModes() != null
					&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// Rotates only the displayed preview by 90 degrees; the bytes passed to onPreviewFrame
			// are not rotated by this.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			// Releases a camera that opened but failed in a later step, so the field is null again
			// and the next openCamera can retry.
			closeCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// Clears the pending callback before stopping, so no frame is delivered to
			// onPreviewFrame for a released camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// 没识别出来就再取下一帧
		if (!handleFrame(data, size.width, size.height) && this.camera != null) {
			this.camera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * 识别一帧预览画面(YUV，前width*height个字节为亮度)，识别出二维码时处理结果
	 * @return 是否识别出二维码
	 */
	public boolean handleFrame(byte[] data, int width, int height) {
		// The crop is the whole frame, so only the first width*height luminance bytes are read; a
		// 640x480 preview uses 307200 bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Result result;
		try {
			result = reader.decodeWithState(bitmap);
		} catch (ReaderException e) {
			return false;
		} finally {
			// Runs on both success and failure, so state kept by decodeWithState does not carry
			// over into the next frame.
			reader.reset();
		}
		handleResult(result.getText());
		return true;
	}

	/** 网址在内置浏览器中打开，其它内容直接显示 */
	private void handleResult(String text) {
		if (text.startsWith("http://") || text.startsWith("https://")) {
			Intent intent = new Intent(this, BrowerActivity.class);
			intent.putExtra("URL", text);
			startActivity(intent);
			// Finishing here means that leaving the browser does not bring the user back to this
			// scanner.
			finish();
		} else {
			txt_result.setText(text);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}
}
