/*
 * Initializes the Fresco image library once, when the app process starts.
 */
package imagetopdf.metadesign.gallerylib;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}
