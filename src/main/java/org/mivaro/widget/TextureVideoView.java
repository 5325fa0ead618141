/*
 * Links a MediaPlayer's lifecycle to two inputs: the URI from setVideoURI and a Surface built from
 * the view's SurfaceTexture. Whichever of the two arrives last calls openVideo. openVideo builds
 * the player and hooks listeners that write the size, buffering, readiness and errors back into
 * this view's fields, then starts asynchronous preparation. The prepared flag gates every
 * MediaPlayerControl call, so a controller wired in through setMediaController stays disabled and
 * inert until onPrepared. Size reports go through requestLayout to onMeasure.
 */
package org.mivaro.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.MediaController;

import java.io.IOException;

/**
 * Plays a video URI through a MediaPlayer onto a TextureView, so the picture can be moved and
 * resized like any other view. The player is created once both the URI and the view's surface
 * exist, and prepares asynchronously; start, pause and seekTo act only once it is prepared. The
 * owner releases mediaPlayer when it is done; losing the surface only detaches the picture.
 */
public class TextureVideoView extends TextureView
		implements TextureView.SurfaceTextureListener, MediaController.MediaPlayerControl {

	/**
	 * Null until a URI and a surface are both present. Whoever releases it must null it.
	 */
	public MediaPlayer mediaPlayer;

	/**
	 * Kept so that openVideo can run later, when a surface arrives after the URI.
	 */
	private Uri uri;
	/**
	 * Wraps the current SurfaceTexture; it is null between onSurfaceTextureDestroyed and the next
	 * onSurfaceTextureAvailable.
	 */
	private Surface surface;
	/**
	 * Set by onPrepared; cleared for every new player and on any error.
	 */
	private boolean prepared;
	/**
	 * The last percent from the buffering listener, 0 to 100; reset to 0 for each new player.
	 */
	private int bufferPercentage;
	/**
	 * The video size in pixels as the player reports it; 0 until then, which makes onMeasure keep
	 * the size the parent offers.
	 */
	private int videoWidth;
	private int videoHeight;
	private MediaController mediaController;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnErrorListener onErrorListener;

	public TextureVideoView(Context context) {
		super(context);
		setSurfaceTextureListener(this);
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSurfaceTextureListener(this);
	}

	/**
	 * Keeps the video's aspect ratio inside the space the parent offers.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize takes the spec's size for AT_MOST and EXACTLY, and the video's own size
		// only when the spec is UNSPECIFIED.
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		if (videoWidth > 0 && videoHeight > 0) {
			// Cross-multiplying compares aspect ratios without dividing; e.g. a 1920x1080 video
			// offered 1000x1000: 1920*1000 > 1000*1080, so the height becomes 1000*1080/1920 =
			// 562.
			if (videoWidth * height > width * videoHeight) {
				height = width * videoHeight / videoWidth;
			} else if (videoWidth * height < width * videoHeight) {
				// The opposite case narrows the width instead; e.g. a 1080x1920 video in 1000x1000
				// gets width 1000*1080/1920 = 562.
				width = height * videoWidth / videoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	public void setVideoURI(Uri uri) {
		this.uri = uri;
		// Does nothing yet when no surface exists; onSurfaceTextureAvailable opens the video
		// later.
		openVideo();
		requestLayout();
		invalidate();
	}

	public void setMediaController(MediaController controller) {
		mediaController = controller;
		if (mediaController != null) {
			mediaController.setMediaPlayer(this);
			// A controller set before preparation starts out disabled, and onPrepared enables it.
			mediaController.setEnabled(prepared);
		}
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		onErrorListener = listener;
	}

	/**
	 * Replaces any earlier player with a new one for the current URI. Waits for the surface.
	 */
	private void openVideo() {
		if (uri == null || surface == null) {
			return;
		}
		if (mediaPlayer != null) {
			// The old player is released before the reference is replaced, so a new URI never
			// leaves two players on the surface.
			mediaPlayer.release();
		}
		// Clears the old player's state, so the controls stay inert until the new player prepares.
		prepared = false;
		bufferPercentage = 0;
		if (mediaController != null) {
			mediaController.setEnabled(false);
		}

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Readiness is recorded before the owner is told, so a start() called from the
				// owner's onPrepared goes through.
				prepared = true;
				if (mediaController != null) {
					mediaController.setEnabled(true);
				}
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(mp);
				}
			}
		});
		mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				videoWidth = width;
				videoHeight = height;
				// Makes onMeasure run again with the new aspect ratio.
				requestLayout();
			}
		});
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				bufferPercentage = percent;
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// After an error isReady is false, so the control calls do nothing and getDuration
				// returns -1.
				prepared = false;
				if (mediaController != null) {
					mediaController.hide();
				}
				// The owner's listener decides whether the error counts as handled; with no
				// listener set, false is returned.
				return onErrorListener != null && onErrorListener.onError(mp, what, extra);
			}
		});

		try {
			mediaPlayer.setDataSource(getContext(), uri);
			// The guard at the top ensures the surface exists at this point.
			mediaPlayer.setSurface(surface);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Returns at once; the outcome arrives later through the onPrepared or onError
			// listener set above.
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			if (onErrorListener != null) {
				onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		} catch (IllegalArgumentException e) {
			if (onErrorListener != null) {
				onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		// A new Surface is made for each SurfaceTexture the view receives.
		surface = new Surface(surfaceTexture);
		// With no player yet, this is where a URI set earlier gets opened; a player kept across a
		// surface loss is only pointed at the new surface.
		if (mediaPlayer == null) {
			openVideo();
		} else {
			mediaPlayer.setSurface(surface);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		if (mediaPlayer != null) {
			// Detaching first keeps the player from drawing into a released surface, while its
			// playback state is kept.
			mediaPlayer.setSurface(null);
		}
		surface.release();
		surface = null;
		// True tells the TextureView it may release the SurfaceTexture, since nothing here still
		// uses it.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}

	/**
	 * A tap on the picture shows or hides the controller.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Acts only on the down event and returns false, so the rest of the gesture never comes
		// here and parents can still handle the touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN && isReady() && mediaController != null) {
			if (mediaController.isShowing()) {
				mediaController.hide();
			} else {
				mediaController.show();
			}
		}
		return false;
	}

	/**
	 * False until the player has prepared, and again once the owner has released it.
	 */
	private boolean isReady() {
		return mediaPlayer != null && prepared;
	}

	@Override
	public void start() {
		if (isReady()) {
			mediaPlayer.start();
		}
	}

	@Override
	public void pause() {
		if (isReady() && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	@Override
	public int getDuration() {
		return isReady() ? mediaPlayer.getDuration() : -1;
	}

	@Override
	public int getCurrentPosition() {
		return isReady() ? mediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(int pos) {
		if (isReady()) {
			mediaPlayer.seekTo(pos);
		}
	}

	@Override
	public boolean isPlaying() {
		return isReady() && mediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		// Not gated on readiness; it keeps the last value the player reported, even after an
		// error.
		return bufferPercentage;
	}

	@Override
	public boolean canPause() {
		// All three capabilities are reported true for every stream, so a controller offers pause
		// and both seek directions regardless of the source.
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		// Returns 0 while no player exists.
		return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
	}
}
