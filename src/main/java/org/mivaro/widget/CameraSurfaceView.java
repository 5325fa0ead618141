package org.mivaro.widget;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import org.mivaro.utils.Logger;

/**
 * Shows the live preview of an open camera. The preview starts once the surface exists and
 * restarts when the surface changes. Stopping and releasing the camera is left to its owner
 * (TakePhotoFragment.releaseCamera), which does so before removing this view.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = CameraSurfaceView.class.getSimpleName();

	private final Camera camera;

	public CameraSurfaceView(Context context, Camera camera) {
		super(context);
		this.camera = camera;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Logger.getInstance().logException(TAG, "Unable to start the camera preview", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (holder.getSurface() == null) {
			return;
		}
		camera.stopPreview();
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Logger.getInstance().logException(TAG, "Unable to restart the camera preview", e);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The owner stops the preview and releases the camera before this view goes away.
	}
}
