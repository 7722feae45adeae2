/*
 * A live wallpaper that cycles through images stored under a root folder named after the package.
 * It swaps to the next image on a timer and, when shake is enabled, also on a shake. The service
 * seeds that folder with default images when created, and each engine draws the current bitmap.
 * The engine draws with a horizontal pan that follows the launcher's scroll offset. Timing, shake
 * enabling and shake sensitivity come from shared preferences and are re-read whenever they
 * change. All redraws go through one Handler runnable so that only one timed switch is pending at
 * a time.
 */
package cng.software.realmadridgallery;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import cng.software.utility.ImageIO;

import java.util.List;

public class Wallpaper extends WallpaperService
{

	public String appname = null;
	public String root = null;
	public String SHARED_PREFS_NAME = null;
	public String TAG = null;

	/**
	 * Static, so every engine instance shares the image list and the size fields, and each engine
	 * overwrites them.
	 */
	public static List<String> mWallpaperList = null;
	public static int mMinimumHeight;
	public static int mMinimumWidth;

	@Override
	public void onCreate()
	{
		super.onCreate();
		getResources().getString(R.string.app_name);
		SHARED_PREFS_NAME = getPackageName();
		root = "/" + SHARED_PREFS_NAME + "/";
		
		// Without the default images there is nothing to show, so the whole process exits after
		// the toast.
		if ( !ImageIO.copyDefaultImages(root, Wallpaper.this) ) {
			Toast.makeText(getApplicationContext(), "Initialize image failed", Toast.LENGTH_SHORT).show();
			System.exit(0);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine()
	{
		return new CubeEngine();
	}

	/**
	 * Holds the current bitmap, its index in the folder listing, the scroll offset and the
	 * visibility flag. The handler runnable and the shake callback both read and change these.
	 */
	class CubeEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener
	{
		private static final int SAFE_INTERVAL = 3; // 3 seconds

		private final Handler mHandlerDraw = new Handler();
		private final Paint mPaint = new Paint();
		private float mOffset;
		private boolean mVisible;

		private float mTouchX = -1;
		private float mTouchY = -1;
		private long lastSwitchTime = 0;
		/**
		 * Replaced in the constructor by the preference value, which defaults to 30 seconds.
		 */
		private long mPeriod = 10 * 1000; // 10 seconds
		private int mCurrIdx = 0;
		private boolean mEnableShake = true;
		private int mShakeTh = 350;
		private ShakeListener mShakeListener = null;
		private Bitmap mBitmap = null;
		private final Runnable mRunnableDraw = new Runnable()
		{
			public void run()
			{
				drawFrame(true);
			}
		};
		private long mStartTime = SystemClock.elapsedRealtime();
		private SharedPreferences mPrefs = null;

		CubeEngine()
		{
			mPrefs = Wallpaper.this.getSharedPreferences(SHARED_PREFS_NAME, 0);
			mPrefs.registerOnSharedPreferenceChangeListener(CubeEngine.this);
			// Applies the current preferences once at creation, since the listener only fires on
			// later changes.
			onSharedPreferenceChanged(mPrefs, null);

			mMinimumHeight = getApplicationContext().getWallpaper().getMinimumHeight();
			mMinimumWidth = getApplicationContext().getWallpaper().getMinimumWidth();
		}

		
		/**
		 * Re-reads the folder listing each time, so added or removed files are picked up. It then
		 * advances the index with wrap-around; with 5 images, index 4 moves to 0. If the bitmap
		 * runs out of memory, the previous one stays on screen.
		 */
		private void switchWallpaper()
		{
			mWallpaperList = ImageIO.retrieveImageList(root);
			if(mWallpaperList!=null)
			{
				int wallpaperListLen = mWallpaperList.size();
				
				if(wallpaperListLen!=0)
				{
					mCurrIdx++;
					mCurrIdx = mCurrIdx % wallpaperListLen;
					String imageName = mWallpaperList.get(mCurrIdx);
					int dh = getApplicationContext().getWallpaper().getMinimumHeight();
					int dw = getApplicationContext().getWallpaper().getMinimumWidth();
					
					try {
						mBitmap = ImageIO.normalizeBitmap(ImageIO.getBitmap(root, imageName), dh, dw);
					} catch (OutOfMemoryError e) {
						
					}
				}
			}
			else
			{
				Log.i(TAG, "SDCard unavailable");
			}
		}
		

		/**
		 * Clears the canvas, then draws the bitmap centred vertically and panned horizontally by
		 * mOffset. For example, a 960-wide bitmap with dw 960 and offset 0.5 is drawn at x = -(960
		 * - 480) * 0.5 = -240. The canvas is posted in finally, so a failed draw still releases
		 * the surface.
		 */
		private void drawWallpaper(Bitmap bm)
		{
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;

			try
			{
				c = holder.lockCanvas();
				if (c != null)
				{
					int dh = getApplicationContext().getWallpaper().getMinimumHeight();
					int dw = getApplicationContext().getWallpaper().getMinimumWidth();

					if (bm != null)
					{
						c.drawRect(0, 0, dw, dh, mPaint); // clean canvas
						c.drawBitmap(bm,
								-(bm.getWidth() - (dw / 2)) * (mOffset),
								(dh - bm.getHeight()) / 2,
								mPaint);
					}
				}
			}
			finally
			{
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}
		}

		/**
		 * Optionally advances to the next image, draws it if visible, and then re-arms the timer.
		 * Removing the pending runnable first means repeated calls never stack several timers.
		 */
		void drawFrame(final boolean bSwitch)
		{
			if (bSwitch)
				switchWallpaper();

			if (mVisible)
			{
				drawWallpaper(mBitmap);
			}

			mHandlerDraw.removeCallbacks(mRunnableDraw);
			mHandlerDraw.postDelayed(mRunnableDraw, mPeriod);
		}

		public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
		{
			// "period" is in seconds and "shakeTh" a fraction; for example "30" gives 30000 ms and
			// "0.35" gives a threshold of 350.
			mPeriod = Integer.parseInt(prefs.getString("period", "30")) * 1000;
			mEnableShake = prefs.getBoolean("enableShake", false);
			mShakeTh = (int) (Float.parseFloat(prefs.getString("shakeTh", "0.35")) * 1000);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder)
		{
			super.onCreate(surfaceHolder);

			// By default we don't get touch events, so enable touch events
			setTouchEventsEnabled(true);

			// Shake settings are read only here, so changing them takes effect when the engine is
			// created again.
			if (mEnableShake)
			{
				mShakeListener = new ShakeListener(getApplicationContext(), mShakeTh);
				mShakeListener.registerOnShakeListener(new ShakeListener.OnShakeListener()
				{
					@Override
					public void onShake()
					{
						long currentTime = System.currentTimeMillis();
						// Whole seconds via integer division, so a gap of 3999 ms counts as 3 and
						// is ignored; a switch needs at least 4 seconds since the last one.
						long unlockDiffTime = Math.abs(currentTime - lastSwitchTime) / 1000;
						if (unlockDiffTime > SAFE_INTERVAL)
						{
							lastSwitchTime = currentTime;
							if (mVisible)
							{
								mHandlerDraw.removeCallbacks(mRunnableDraw);
								drawFrame(true);
							}
						}
					}
				});
				try
				{
					mShakeListener.start();
				}
				catch (Exception e)
				{
					Toast.makeText(getApplicationContext(), "ACCELEROMETER not found", Toast.LENGTH_SHORT).show();
					Log.d("mShakeTh", "ACCELEROMETER not found");
				}
			}
			else
			{
				if (mShakeListener != null)
					mShakeListener.stop();
			}

			// switch to the next wallpaper
			mHandlerDraw.removeCallbacks(mRunnableDraw);

			// Starts from index 0 or 1 at random. drawFrame advances it once more, so the first
			// image shown is index 1 or 2, modulo the list size.
			mCurrIdx = (int) Math.round(Math.random());
			drawFrame(true);
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();
			
			mHandlerDraw.removeCallbacks(mRunnableDraw);
			if (mShakeListener != null)
				mShakeListener.stop();
		}

		@Override
		public void onVisibilityChanged(boolean visible)
		{
			mVisible = visible;
			if (mVisible)
			{
				// Redraws the current image without switching, which also restarts the full period
				// before the next switch.
				drawFrame(false);
			}
			else
			{
				// Stopping the timer while hidden means no switches happen off screen.
				mHandlerDraw.removeCallbacks(mRunnableDraw);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder)
		{
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder)
		{
			super.onSurfaceDestroyed(holder);
			
			mVisible = false;
			mHandlerDraw.removeCallbacks(mRunnableDraw);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
		{
			// xOffset runs from 0 to 1 across the launcher's home pages and drives the horizontal
			// pan in drawWallpaper.
			mOffset = xOffset;
			if (mVisible)
			{
				drawWallpaper(mBitmap);
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				mTouchX = event.getX();
				mTouchY = event.getY();
			}
			else
			{
				// -1 marks that no drag is in progress.
				mTouchX = -1;
				mTouchY = -1;
			}
			super.onTouchEvent(event);
		}
	}

}
