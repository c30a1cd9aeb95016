package com.dortanix.smsthemes

import android.app.Application

import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.core.MemoryChunkType

/** Initializes the Fresco pipeline that NotificationService fetches images with. */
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
    }
}
