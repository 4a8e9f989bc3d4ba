package com.ralretra.vaultstream

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaCrypto
import android.media.MediaFormat
import android.view.Surface
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.nio.ByteBuffer

/**
 * Stands in for the device's H.264 and AAC decoders with Robolectric's shadows, so that ExoPlayer
 * can play the stub's HLS stream: the video decoder hands its input on unchanged, the audio decoder
 * turns each AAC frame into 1024 samples of silent 16-bit PCM. Call it before the player is built,
 * in every test (Robolectric resets the shadows between tests).
 */
fun installMediaCodecStandIns() {
    val avcProfiles = intArrayOf(
        CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCProfileConstrainedBaseline,
        CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCProfileHigh,
    ).map { CodecProfileLevel().apply { profile = it; level = CodecProfileLevel.AVCLevel52 } }.toTypedArray()
    val video = CodecCapabilitiesBuilder.newBuilder().setProfileLevels(avcProfiles)
        .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
    val videoCodec = ShadowMediaCodec.CodecConfig.Codec { input, output -> output.put(input) }
    val audioCodec = object : ShadowMediaCodec.CodecConfig.Codec {
        var frameBytes = 2
        override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
            frameBytes = 2 * format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        }
        override fun process(input: ByteBuffer, output: ByteBuffer) {
            if (!input.hasRemaining()) return
            input.position(input.limit())
            output.put(ByteArray(1024 * frameBytes))
        }
    }
    val audio = CodecCapabilitiesBuilder.newBuilder()
    for ((mime, builder, codec) in listOf(Triple("video/avc", video, videoCodec), Triple("audio/mp4a-latm", audio, audioCodec))) {
        val name = "stand-in.$mime"
        val capabilities = builder.setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, mime) }).build()
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(capabilities).build())
        ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(100_000, 100_000, codec))
    }
}
