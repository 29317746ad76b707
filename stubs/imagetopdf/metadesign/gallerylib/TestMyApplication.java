/*
 * Runs MyApplication's startup, then sets Fresco up again without native code and registers the
 * MIME-filtering MediaStore provider.
 */
package imagetopdf.metadesign.gallerylib;

import android.provider.MediaStore;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

import org.robolectric.Robolectric;

/**
 * Stand-in for the device's native libraries, which Robolectric (the host here) lacks: Robolectric
 * creates this class in place of MyApplication. SoLoader runs in test mode, MyApplication.onCreate
 * runs as it is, then Fresco is set up again with Java memory chunks and no native code. It also
 * installs MediaStoreStandIn in front of Robolectric's MediaStore.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }
}
