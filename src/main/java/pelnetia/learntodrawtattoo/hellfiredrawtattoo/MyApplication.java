/*
 * Keeps the running Application in a static field set during onCreate, so getInstance returns null
 * before that has run.
 */
package pelnetia.learntodrawtattoo.hellfiredrawtattoo;

import android.app.Application;

public class MyApplication extends Application {
    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static MyApplication getInstance() {
        return mInstance;
    }
}
