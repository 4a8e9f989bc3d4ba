package com.ralretra.vaultstream.cast

import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.ralretra.vaultstream.TestApp
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.robolectric.RobolectricTestRunner

/**
 * loadOnCastSession against the stub. CastSession needs Google Play services even to be built, so
 * the session and its remote media client are Mockito stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class CastHelperTest {
    @get:Rule
    val testApp = TestApp()

    @Test
    fun loadsTheStubsCastStreamAndReturnsItsTitle() {
        testApp.activate()
        val client = mock(RemoteMediaClient::class.java)
        val session = mock(CastSession::class.java)
        `when`(session.remoteMediaClient).thenReturn(client)

        val title = runBlocking { loadOnCastSession(testApp.app, session, 101, null) }

        assertEquals("The Silent Harbor", title)
        val load = ArgumentCaptor.forClass(MediaLoadRequestData::class.java)
        verify(client).load(load.capture())
        val url = load.value.mediaInfo!!.contentId
        assertTrue(url, url.startsWith("${testApp.stub.url}/hls/101/index.m3u8?cast_token="))
        // The receiver has no bearer token: the cast token in the URL alone must open the stream.
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { assertEquals(200, it.code) }
    }
}
