// Test-only replacement of the app's server: the account's time-based one-time codes (RFC 6238).
package com.ralretra.vaultstream.stub

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** HMAC-SHA1, 30-second steps, six digits, from a base32 secret. */
object Totp {
    private const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

    fun code(secret: String, epochSeconds: Long): String {
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(base32(secret), "HmacSHA1")) }
        val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(epochSeconds / 30).array())
        val offset = hash.last().toInt() and 0x0f
        val binary = ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff
        return "%06d".format(binary % 1_000_000)
    }

    /** The code of this step or of the one before, so a code typed at a step's end still counts. */
    fun accepts(secret: String, code: String?, epochSeconds: Long): Boolean =
        code != null && (code == code(secret, epochSeconds) || code == code(secret, epochSeconds - 30))

    private fun base32(secret: String): ByteArray {
        val out = ByteArrayOutputStream()
        var buffer = 0
        var bits = 0
        for (c in secret.uppercase().filter { it != '=' && it != ' ' }) {
            val value = ALPHABET.indexOf(c)
            require(value >= 0) { "Not base32: $c" }
            buffer = (buffer shl 5) or value
            bits += 5
            if (bits >= 8) {
                bits -= 8
                out.write((buffer shr bits) and 0xff)
            }
        }
        return out.toByteArray()
    }
}
