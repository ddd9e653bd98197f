package app.samples;

import android.app.Application;

/**
 * The Application that the manifest names. App cannot be one: its static getString(int) would
 * clash with Context's.
 */
public class SamplesApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        App.start(this);
    }
}
