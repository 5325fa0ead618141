/*
 * Fragment that shows a live camera preview, captures a photo and lets the user review, retake or
 * accept it for a BasePhotoActivity host. onCreateView reads the arguments and binds the views.
 * onResume registers the sensors and opens the camera unless a photo is under review, and onPause
 * unregisters the sensors and releases the camera. The numbered listener classes do the layout,
 * capture and review work, reading and writing this fragment's package-visible fields such as
 * camera, photoBitmap and photoTaken. Accelerometer and magnetometer events feed onSensorChanged,
 * which keeps a coarse device orientation.
 */
package org.mivaro.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.table.pillarbiblefellowship.R;
import org.mivaro.activity.util.Alert;
import org.mivaro.utils.CameraUtils;
import org.mivaro.utils.Logger;
import org.mivaro.widget.CameraSurfaceView;
import org.mivaro.widget.RoundMaskView;

/**
 * Allow user to pick from their gallery or take a
 * photo.
 */
public class TakePhotoFragment extends Fragment
		implements SensorEventListener {
	public static final String TAG = TakePhotoFragment.class.getSimpleName();

	FrameLayout previewContainer;
	Camera camera;
	CameraSurfaceView surfaceView;
	/**
	 * Camera index passed to Camera.open; -1 means no camera, which shows an alert in onCreateView
	 * and skips the view setup.
	 */
	int cameraId;
	View rootView;
	RoundMaskView maskView;

	/**
	 * Set from SHOW_TARGET; when true, the round mask is shown over the preview and later over the
	 * captured photo.
	 */
	boolean showTarget;
	private boolean showButton;
	private boolean showSkip = false;

	private TextView headerText;
	private View skipButton;

    /* camera orientation */
	private float[] accelerometerValues;
	private float[] magneticValues;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private Sensor magnetometer;
	/**
	 * Last computed orientation in degrees: -90, 0 or 90.
	 */
	private int deviceOrientation = 0;

	/* review controls*/
	private View takePhotoButton;
	private View galleryButton;
	View usePhotoButton;
	View tryAgainButton;
	private ImageView photoView;

	Bitmap photoBitmap;
	/**
	 * True while a captured photo is under review; onResume then skips openCamera, so the review
	 * is not replaced by a live preview.
	 */
	boolean photoTaken = false;


	/**
	 * Opens the camera, turns the preview 90 degrees, adds a new surface to the container, and
	 * installs the layout listener and the capture handler. Any exception is caught and logged,
	 * and the steps after it are skipped.
	 */
	final void openCamera() {
		try {
			if (this.cameraId != -1) {
				this.camera = Camera.open(cameraId);
				this.camera.setDisplayOrientation(90);
				this.surfaceView =
						new CameraSurfaceView(this.rootView.getContext(), camera);

				previewContainer.addView(surfaceView);

				if (previewContainer.getViewTreeObserver() != null) {
					previewContainer.getViewTreeObserver().addOnGlobalLayoutListener(
							new TakePhotoFragment$3(this));
				}

				Button button = (Button)this.rootView.findViewById(R.id.take_photo_button);
				// When SHOW_BUTTON is false the capture button is hidden, but its click handler is
				// still attached.
				if(!showButton) {
					button.setVisibility(View.GONE);
				}
				button.setOnClickListener(new TakePhotoFragment$4(this));
			}
		}
		catch (Exception ex) {
			Logger.getInstance().logError(TAG, "onResume exception: " + ex.getMessage());
		}
	}

	/**
	 * true shows the camera controls, plus the skip button when SHOW_SKIP was set; false shows the
	 * review controls and always hides skip.
	 */
	final void setReviewMode(boolean inCamera) {
		if(inCamera) {
			this.takePhotoButton.setVisibility(View.VISIBLE);
			this.galleryButton.setVisibility(View.VISIBLE);

			this.usePhotoButton.setVisibility(View.GONE);
			this.tryAgainButton.setVisibility(View.GONE);

			this.photoView.setVisibility(View.GONE);
			if(this.showSkip)
				this.skipButton.setVisibility(View.VISIBLE);
		}
		else {
			this.takePhotoButton.setVisibility(View.GONE);
			this.galleryButton.setVisibility(View.GONE);

			this.usePhotoButton.setVisibility(View.VISIBLE);
			this.tryAgainButton.setVisibility(View.VISIBLE);

			this.photoView.setVisibility(View.VISIBLE);
			this.skipButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing when no camera is open, so onPause, the gallery handler and the capture
	 * callback can each call it. Clearing the container drops the surface, and the next openCamera
	 * adds a fresh one.
	 */
	final void releaseCamera() {
		try {
			if (this.camera != null) {
				this.camera.stopPreview();
				this.camera.release();
				this.camera = null;
				previewContainer.removeAllViews();
				this.surfaceView = null;
			}
		}
		catch (Exception ex) {
			Logger.getInstance().logError(TAG, "onPause() exception: " + ex.getMessage());
		}
	}

	/**
	 * Returns the device orientation derived from the sensors:
	 * 0 = Portrait mode
	 * 90 = Landscape with left edge on the bottom
	 * -90 = Landscape with right edge on the bottom
	 */
	private int getDeviceOrientation() {
		return this.deviceOrientation;
	}

	private void setDeviceOrientation(int deviceOrientation) {
		this.deviceOrientation = deviceOrientation;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		this.rootView = inflater.inflate(R.layout.fragment_take_photo, container, false);

		previewContainer = (FrameLayout) rootView.findViewById(R.id.camera_preview);

		// Default when there are no arguments; otherwise SHOW_BUTTON replaces it, and an absent
		// key reads as false.
		this.showButton = true;
		headerText = (TextView) this.rootView.findViewById(R.id.header_text);
		skipButton = this.rootView.findViewById(R.id.skip);

		if(this.getArguments() != null) {
			try {
				// getInt returns 0 for a missing key, so arguments without CAMERA_ID select camera
				// 0; with no arguments at all, cameraId keeps its field default of 0.
				this.cameraId = this.getArguments().getInt("CAMERA_ID");
				this.showTarget = this.getArguments().getBoolean("SHOW_TARGET");
				this.showButton = this.getArguments().getBoolean("SHOW_BUTTON");
				if(this.getArguments().containsKey("HEADER_TEXT")) {
					headerText.setText(this.getArguments().getString("HEADER_TEXT"));
					headerText.setVisibility(View.VISIBLE);
				}
				if(this.getArguments().getBoolean("SHOW_SKIP", false)) {
					this.showSkip = true;
					skipButton.setVisibility(View.VISIBLE);
					skipButton.setOnClickListener(new TakePhotoFragment$1(this));
				}
			}
			catch(Exception ex) {
				// If reading the arguments fails, the fragment falls back to a visible capture
				// button and the front camera.
				showButton = true;
				this.cameraId = CameraUtils.getFrontCameraId();
			}
		}

		// On -1 only the alert is shown, and the capture, review and gallery views are not bound.
		if(cameraId == -1) {
			Alert.showAlert(this.rootView.getContext(), "specified camera not available", "");
		}
		else {
			// Without an activity, sensorManager stays null, and onResume and onPause then skip
			// sensor registration.
			if(getActivity() != null) {
				this.sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
				this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				this.magnetometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			}
			this.takePhotoButton = rootView.findViewById(R.id.take_photo_button);
			this.usePhotoButton = rootView.findViewById(R.id.use_photo_button);
			this.tryAgainButton = rootView.findViewById(R.id.try_again);
			this.photoView = (ImageView) rootView.findViewById(R.id.photo);
			this.galleryButton = rootView.findViewById(R.id.gallery);
			this.galleryButton.setOnClickListener(new TakePhotoFragment$2(this));
			setReviewMode(true);
		}

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Sensors are unregistered and the camera released on each pause, so neither is held while
		// the fragment is not in the foreground.
		if(this.sensorManager != null) {
			this.sensorManager.unregisterListener(this);
		}

		releaseCamera();
	}

	@Override
	public void onResume() {
		super.onResume();

		if(this.sensorManager != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
		// Launch the camera
		if(!this.photoTaken) {
			openCamera();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The event's values array is stored as is, not copied.
			accelerometerValues = event.values;
		}
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			magneticValues = event.values;
		}

		// Orientation is computed only after both sensors have reported at least once, and only
		// when getRotationMatrix succeeds.
		if (accelerometerValues != null && magneticValues  != null) {
			float[] r = new float[9];
			float[] values = new float[9];
			if (SensorManager.getRotationMatrix(r, values, accelerometerValues, magneticValues)) {
				float[] v = new float[3];
				SensorManager.getOrientation(r, v);
				// getOrientation fills azimuth, pitch and roll in radians; index 2 is the roll.
				float phoneForward = v[2];
				int degrees = 0; // Portrait
				// Roll is split at plus and minus 1 radian (about 57 degrees): a roll of -1.2
				// gives -90, 0.4 gives 0 and 1.3 gives 90.
				if(phoneForward <= -1) {
					degrees = -90; // Landscape with right edge on the bottom
				}
				else if(phoneForward > -1 && phoneForward < 1) {
					degrees = 0; // Portrait
				}
				else {
					degrees = 90; // Landscape with left edge on the bottom
				}

				setDeviceOrientation(degrees);
			}
		}
	}
}
