/*
 * Detects shakes from the accelerometer and calls every registered listener. start subscribes at
 * the fastest sensor rate. onSensorChanged keeps at most one sample per 50 ms in a 20-slot sliding
 * window per axis. At most every 500 ms it averages the size of the change between consecutive
 * samples, divided by the time since the last calculation, and compares it with shakeThreshold.
 * stop unsubscribes.
 */
package cng.software.realmadridgallery;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.FloatMath;
import android.util.Log;

import java.util.ArrayList;

public class ShakeListener implements SensorEventListener
{
    static final int CALC_INTERVAL = 500;
    static final int UPDATE_INTERVAL = 50;
    private static final int LEN = 20;
    long mLastUpdateTime;
    long mLastCalcTime;

    public int shakeThreshold;
    Context mContext;
    SensorManager mSensorManager;
    ArrayList<OnShakeListener> mListeners;

    float[] mX;
    float[] mY;
    float[] mZ;
    float mLastX;
    float mLastY;
    float mLastZ;

    public interface OnShakeListener
    {
        public void onShake();
    }

    public ShakeListener(Context context, int th)
    {
        mContext = context;
        mLastUpdateTime = 0;
        mLastCalcTime = 0;
        // Overwritten by th three lines later, so the constructor argument always wins.
        shakeThreshold = 800;

        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shakeThreshold = th;
        mListeners = new ArrayList<OnShakeListener>();

        mX = new float[LEN];
        mY = new float[LEN];
        mZ = new float[LEN];

        for(int i=0; i<LEN; i++)
            mX[i] = mY[i] = mZ[i] = 0;
    }

    public void registerOnShakeListener(OnShakeListener listener)
    {
        // A listener added twice is still called only once per shake.
        if(!mListeners.contains(listener))
            mListeners.add(listener);
    }

    public void unregisterOnShakeListener(OnShakeListener listener)
    {
        mListeners.remove(listener);
    }

    /**
     * Throws UnsupportedOperationException if the device has no sensor service or accelerometer,
     * or if registration fails.
     */
    public void start()
    {
        if(mSensorManager == null)
            throw new UnsupportedOperationException();

        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if(sensor == null)
            throw new UnsupportedOperationException();

        boolean success = mSensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_FASTEST);

        if(!success)
            throw new UnsupportedOperationException();
    }

    public void stop()
    {
        if(mSensorManager != null)
            mSensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1)
    {
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        long stamp = System.currentTimeMillis();
        long interval = stamp-mLastUpdateTime;

        // Events arriving within 50 ms of the last kept one are dropped, which caps the window at
        // about 20 samples per second.
        if(interval < UPDATE_INTERVAL)
            return;

        mLastUpdateTime = stamp;

        // keep the last LEN samples, newest at the end
        for(int i=0; i<LEN-1; i++) {
            mX[i] = mX[i+1];
            mY[i] = mY[i+1];
            mZ[i] = mZ[i+1];
        }
        mX[LEN-1] = event.values[0];
        mY[LEN-1] = event.values[1];
        mZ[LEN-1] = event.values[2];

        // The divisor is the time since the last calculation, not the gap between samples. The
        // first calculation divides by the full timestamp, so its score is near zero. Until 20
        // samples arrive, the zero-filled slots count, so the jump from zero to the first reading
        // adds to the sum.
        interval = stamp-mLastCalcTime;
        if(interval >= CALC_INTERVAL) {
            mLastCalcTime = stamp;     
            // average magnitude of change between consecutive samples
            float s = 0;
            for(int i=0; i<LEN-1; i++) {
                float x = mX[i+1] - mX[i];
                float y = mY[i+1] - mY[i];
                float z = mZ[i+1] - mZ[i];
                // For example, if each of the 19 steps has magnitude 2 and interval is 500, each
                // term is 2 / 500 * 10000 = 40, and the average is 40.
                s += FloatMath.sqrt(x*x + y*y + z*z) / interval * 10000;
            }
            s = s / (LEN-1);
            if(s > shakeThreshold){
                Log.e("onSensorChanged", "hit");    
                notifyListeners();
            }
        }
    }

    private void notifyListeners()
    {
        for(OnShakeListener listener : mListeners){
            listener.onShake();
        }
    }
}
