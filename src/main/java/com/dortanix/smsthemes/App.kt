package com.dortanix.smsthemes

import android.app.Application

import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.core.MemoryChunkType
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration

/**
 * Initializes the Fresco pipeline that NotificationService fetches images with, and the image
 * loader that ThemeSaveTask fetches with.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // No Fresco native module ships with the app: Java buffers and decoders only.
        ImagePipelineFactory.initialize(
            ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build()
        )
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this))
    }
}
