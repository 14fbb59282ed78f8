/*
 * Lets native code pick an image from the camera or the gallery and receive its raw pixels.
 * showCameraView starts a capture that writes to a file Uri kept in static state, and
 * showLibraryView starts a gallery pick. Both results come back through onActivityResultListener.
 * There the gallery Uri goes on through doCrop, and its pixels return later under the crop request
 * code. Results end in onSuccess, with pixel bytes and size, or in onCancel, and both are
 * forwarded to the native bridge.
 */
package com.belrelix.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.ImageView;

import com.belrelix.cocos2dx.Cocos2dxActivityExt;
import com.belrelix.video.VideoActivity;
import com.belrelix.video.VideoSplashActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class CameraManager implements ICameraEventHandlerBridge, IActivityResultHandler {
	private static CameraManager instance = null;

	private static Cocos2dxActivityExt mActivity = null;
	private static Handler onActivityResultHandler = null;

	/**
	 * _imageUri and _imageHeight are set by showCameraView and read back when the capture result
	 * arrives; each new showCameraView call overwrites both.
	 */
	private static Uri _imageUri = null;
	// Default image height when taking from camera is 768
	private static int _imageHeight = 768;
	/**
	 * These request codes must stay distinct from each other and from 0, 1 and 256, which
	 * onActivityResultListener passes over.
	 */
	private static final int CODE_GET_CONTENT_CAMERA = 32;
	private static final int CODE_GET_CONTENT_GALLERY = 48;
	private static final int CROP_FROM_CAMERA = 16;
	public static final int REQ_CAMERA_CALLBACK = 64;

	// Reference to the native callback handler
	private CameraEventHandlerBridge handler = null;

	public static void initialize(final Cocos2dxActivityExt pActivity, Handler onActivityResultHandler) {
		CameraManager.mActivity = pActivity;
		CameraManager.onActivityResultHandler = onActivityResultHandler;
	}

	private CameraManager() {
	}

	//----------------------------------------------------------------------------------------------
	public static CameraManager getInstance() {
		// The bridge captures mActivity once, here, so initialize must have run before the first
		// call, and a later initialize does not reach the bridge.
		if (instance == null) {
			instance = new CameraManager();
			instance.handler = new CameraEventHandlerBridge(mActivity);
		}

		return instance;
	}

	//----------------------------------------------------------------------------------------------
	public void showLibraryView() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		mActivity.getActivity().startActivityForResult(intent, CODE_GET_CONTENT_GALLERY);
	}

	// ---------------------------------------------------------------------------------------------
	/* Call from native to show camera UI */
	public void showCameraView(String providerName, int imageHeight) {
		// The photo lives in a photos folder in the app's internal files dir. The camera app is
		// given the FileProvider content Uri built below rather than this path.
		File folder = new File(mActivity.getActivity().getApplicationContext().getFilesDir() + File.separator + "photos");
		if (!folder.exists()) {
			folder.mkdirs();
		}

		File image = new File(mActivity.getActivity().getApplicationContext().getFilesDir() + File.separator + "photos" + File.separator + "newPhoto.jpg");
		try {
			// createNewFile returns false when newPhoto.jpg already exists, and that file is
			// reused, so every capture targets the same path. An IOException is only logged, and
			// the capture intent still starts.
			image.createNewFile();
		} catch (IOException e) {
			Log.e("cocos2d", e.getMessage());
		}
		_imageHeight = imageHeight;
		// providerName must match a FileProvider authority declared for this app, or getUriForFile
		// throws IllegalArgumentException.
		_imageUri = FileProvider.getUriForFile(mActivity.getActivity().getApplicationContext(), providerName, image);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, _imageUri);
		mActivity.getActivity().startActivityForResult(intent, CODE_GET_CONTENT_CAMERA);
	}

	//----------------------------------------------------------------------------------------------
	private void sendMessage(){
		Message msg = new Message();
		// REQ_CAMERA_CALLBACK is 64, and the manager itself rides along as obj.
		msg.what = REQ_CAMERA_CALLBACK;
		msg.obj = this;
		onActivityResultHandler.sendMessage(msg);
	}

	//----------------------------------------------------------------------------------------------
	private void doCrop(Uri mImageCaptureUri) {
		// A null Uri returns without launching anything and without calling onSuccess or onCancel.
		if (mImageCaptureUri != null) {
			final Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setType("image/*");

			List<ResolveInfo> list = mActivity.getActivity().getPackageManager().queryIntentActivities(intent, 0);

			int size = list.size();

			// With no activity answering the crop action installed, the pick is reported as a
			// cancel.
			if (size == 0) {
				onCancel();
			} else {
				intent.setData(mImageCaptureUri);

				// Asks the first matching crop activity for a square 256 by 256 image, returned
				// inline as the data extra that the CROP_FROM_CAMERA branch reads.
				intent.putExtra("outputX", 256);
				intent.putExtra("outputY", 256);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("scale", true);
				intent.putExtra("return-data", true);

				if (size >= 1) {
					Intent i = new Intent(intent);
					ResolveInfo res = list.get(0);

					i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

					mActivity.getActivity().startActivityForResult(i, CROP_FROM_CAMERA);
				}
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	public void onSuccess(byte data[], int width, int height) {
		if (handler != null) handler.onSuccess(data, width, height);
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	public void onCancel() {
		if (handler != null) handler.onCancel();
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public boolean onActivityResultListener(int requestCode, int resultCode, Intent data) {
		Log.d("cocos2d", "data: " + data + ", res: " + resultCode + ", req: " + requestCode);
		Bitmap bitmap = null;

		// Request codes 0, 1 and 256 are not handled here
		if (requestCode == 0 || requestCode == VideoSplashActivity.REQUEST_VIDEO_SPLASH_FINISHED || requestCode == VideoActivity.REQUEST_VIDEO_FINISHED) {
			return false;
		}
		try {
			// For a capture, the full image is read from _imageUri and scaled to _imageHeight,
			// keeping its aspect ratio. For example, 4000x3000 at height 768 gives a width of
			// 4000/3000*768 = 1024.
			if (requestCode == CODE_GET_CONTENT_CAMERA && resultCode == Activity.RESULT_OK) {
				Log.d("cocos2d", "image Uri: " + _imageUri);
				bitmap = MediaStore.Images.Media.getBitmap(mActivity.getActivity().getContentResolver(), _imageUri);
				Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap,
						(int)((float)bitmap.getWidth()/bitmap.getHeight()*_imageHeight),
						_imageHeight,
						true);
				onSuccess(getPixelsInByte(bitmapScaled), bitmapScaled.getWidth(), bitmapScaled.getHeight());
				return true;
			} else if (requestCode == CODE_GET_CONTENT_GALLERY && data != null) {
				Uri selectedImageUri = data.getData();
				doCrop(selectedImageUri);
				return true;
			} else {
				// Any other request code, a cancelled capture, or missing data, leaves bitmap null
				// and ends in onCancel.
				if (requestCode == CROP_FROM_CAMERA && data != null) {
					// getExtras() returns null when the crop activity sent no extras. The
					// NullPointerException that follows lands in the catch and becomes onCancel.
					bitmap = (Bitmap) data.getExtras().get("data");
				}

				if (bitmap == null) {
					Log.d("cocos2d", "photo bitmap null");
					onCancel();
					return false;
				}

				onSuccess(getPixelsInByte(bitmap), bitmap.getWidth(), bitmap.getHeight());
				return true;
			}

		} catch (Exception ex) {
			// A failure while decoding or scaling, such as an unreadable Uri, is reported as a
			// cancel, and the method returns false.
			onCancel();
			Log.e("cocos2d", ex.getMessage());
		}
		return false;
	}

	/**
	 * Redraws srcBitmap with filtering into a new RGB_565 bitmap of the same size, then recycles
	 * srcBitmap, so the caller must not use the source afterwards.
	 */
	private Bitmap convertToRGB565(Bitmap srcBitmap) {
		Bitmap maskBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.RGB_565);
		Canvas c = new Canvas();
		c.setBitmap(maskBitmap);
		Paint p = new Paint();
		p.setFilterBitmap(true);
		c.drawBitmap(srcBitmap, 0, 0, p);
		srcBitmap.recycle();
		return maskBitmap;
	}

	private void showDialogWithBitmap(Bitmap bm) {
		AlertDialog.Builder b = new AlertDialog.Builder(mActivity.getActivity());
		b.setTitle("testImageView");
		// Instantiate a new ImageView. Will use this as the dialog view.
		ImageView i = new ImageView(mActivity.getActivity());
		i.setImageBitmap(bm);
		b.setView(i);
		b.show();

	}
	//----------------------------------------------------------------------------------------------
	public static byte[] getPixelsInByte(Bitmap bmp){
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		// The size is row bytes times height, so row padding is included, and the bytes keep the
		// bitmap's own pixel config. For example, ARGB_8888 at 1024x768 with 4096 row bytes gives
		// 3,145,728 bytes.
		int size = bmp.getRowBytes()*bmp.getHeight();
		ByteBuffer byteBuffer = ByteBuffer.allocate(size);
		bmp.copyPixelsToBuffer(byteBuffer);
		byte[] byteArray = byteBuffer.array();
		return byteArray;
	}

	//----------------------------------------------------------------------------------------------
	public static int[] getPixels(Bitmap pBitmap) {
		int[] pixels = null;
		if (pBitmap != null) {
			// Row y is written starting at index y*width*4, and only width ints of each stride are
			// filled. For example, a 10x2 bitmap fills indices 0-9 and 40-49 of an 80-int array.
			pixels = new int[pBitmap.getWidth() * pBitmap.getHeight() * 4];
			pBitmap.getPixels(pixels, 0, pBitmap.getWidth() * 4, 0, 0,
					pBitmap.getWidth(), pBitmap.getHeight());
		}
		return pixels;
	}

	// -------------------------------------------------------------------------
	private byte[] getByte(Bitmap bitmap) {
		ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect; the result is encoded PNG
		// bytes, not raw pixels.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100,
				mByteArrayOutputStream);
		byte[] mByteArray = mByteArrayOutputStream.toByteArray();
		return mByteArray;
	}

	// -------------------------------------------------------------------------
	public boolean hasCamera() {
		// This reports only whether the device declares FEATURE_CAMERA, the back-facing camera.
		if (mActivity.getActivity().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {
			return false;
		}
	}
}
