/*
 * Checks that a book whose xhtml files are AES-encrypted is decrypted on request for both the
 * visible chapter's WebView and the reader's hidden dummyWebView. The parsed chapter text then
 * reads as plain text. An unencrypted book's requests are left for the WebView to load itself. The
 * encrypted copy is built in a temporary folder from the sample book before the harness opens it.
 */
package com.rentalio.epubreader.reflowableViewPager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.example.ExampleHostActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class EncryptedBookTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        ReaderHarness.reset();
    }

    /**
     * Drains the stream fully so whole file contents can be compared byte for byte.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    @Test
    public void anEncryptedBookIsServedDecryptedToEveryWebView() throws Exception {
        Path sample = Paths.get(ReaderHarness.SAMPLE_BOOK);
        Path book = temp.newFolder("encrypted").toPath();
        Cipher cipher = Cipher.getInstance("AES");
        // The key is the first 16 bytes of a SHA-256 digest of a fixed string, giving a 128-bit
        // AES key; the byte comparisons below hold only if the reader decrypts with this same key.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest("9780000000002".getBytes(StandardCharsets.UTF_8)), 16);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = book.resolve(sample.relativize(file).toString());
                // Only chapter files are encrypted, each in a single doFinal call. Other files and
                // folders are copied as they are, and the exists check skips the walk's root,
                // which the temporary folder already provides.
                if (file.toString().endsWith(".xhtml")) {
                    Files.write(target, cipher.doFinal(Files.readAllBytes(file)));
                } else if (!Files.exists(target)) {
                    Files.copy(file, target);
                }
            }
        }
        ExampleHostActivity host = ReaderHarness.open(book.toString(), "AES");

        String url = "file://" + book + "/OEBPS/ch1.xhtml";
        byte[] plain = Files.readAllBytes(sample.resolve("OEBPS/ch1.xhtml"));
        WebView chapterView = ReaderHarness.visibleChapter().getReaderView();
        WebResourceResponse served = shadowOf(chapterView).getWebViewClient().shouldInterceptRequest(chapterView, url);
        assertEquals("application/xhtml+xml", served.getMimeType());
        assertArrayEquals(plain, read(served.getData()));
        WebView hidden = host.reader.dummyWebView;
        assertArrayEquals(plain, read(shadowOf(hidden).getWebViewClient().shouldInterceptRequest(hidden, url).getData()));
        // Parsing runs after opening, so the test idles until all three chapters are in the parse
        // map before reading ch1's text.
        ReaderHarness.idleUntil(() -> SDKManager.getInstance().getParseWebview().size() == 3);
        assertTrue(((ChapterParser) SDKManager.getInstance().getParseWebview().get("ch1.xhtml")).getPageData().contains("The Harbour"));
    }

    @Test
    public void aPlainBookIsLoadedAsItIs() {
        ReaderHarness.open(ReaderHarness.SAMPLE_BOOK, null);
        WebView chapterView = ReaderHarness.visibleChapter().getReaderView();
        // Null from shouldInterceptRequest means the WebView fetches the file itself, so no
        // decryption step is inserted for a book opened with no cipher name.
        assertNull(shadowOf(chapterView).getWebViewClient().shouldInterceptRequest(chapterView,
                "file://" + ReaderHarness.SAMPLE_BOOK + "/OEBPS/ch1.xhtml"));
    }
}
