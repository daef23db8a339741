package com.rentalio.epubreader.reflowableViewPager

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import android.webkit.WebResourceResponse
import com.rentalio.commons.sdkDatamodel.SDKManager
import java.io.ByteArrayInputStream
import java.io.File
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Serves the files of an encrypted book decrypted. The cipher is the book's encryption type (a
 * javax.crypto transformation such as "AES"); its key is the first 16 bytes of the SHA-256 of the
 * book's ISBN.
 */
internal class EncryptedResourceLoader {

    companion object {

        /**
         * The book file at url, decrypted, with its MIME type; null when there is no such file.
         */
        fun loadResource(url: String, context: Context): WebResourceResponse? {
            val file = File(Uri.parse(url).path ?: return null)
            if (!file.isFile) {
                return null
            }
            val data = decrypt(file.readBytes(), SDKManager.getInstance().currentBookISBN)
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "application/octet-stream"
            return WebResourceResponse(mimeType, "UTF-8", ByteArrayInputStream(data))
        }

        fun decrypt(data: ByteArray, isbn: String): ByteArray {
            val type = SDKManager.getInstance().epubEncryptionType
            val key = MessageDigest.getInstance("SHA-256").digest(isbn.toByteArray(Charsets.UTF_8)).copyOf(16)
            val cipher = Cipher.getInstance(type)
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, type.substringBefore('/')))
            return cipher.doFinal(data)
        }
    }
}
