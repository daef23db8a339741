/*
 * Runs on an AsyncTask worker thread to read a parser's chapter file from the reflowable book's
 * base folder. It decrypts the file when the session's book is encrypted, puts the cached reader
 * script into its HTML and stores the result in the parser. The callback's onWebViewParsed then
 * runs on the main thread; on any failure it is not called.
 */
package com.rentalio.epubreader.reflowableViewPager;

import android.content.Context;
import android.os.AsyncTask;

import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.epubreader.Utility.ReaderDataHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads one chapter file (decrypted for an encrypted book) and gives it to its parser with the
 * reader script added, for the hidden WebView to measure.
 */
public class ChapterContentTask extends AsyncTask<ChapterParser, Void, ChapterParser> {

    /**
     * Read from assets once per process and shared by every task and every chapter page.
     */
    private static String readerScript;

    private final Context context;
    private final ChapterParseCallback callback;
    private final String isbn;

    public ChapterContentTask(Context context, ChapterParseCallback callback, String isbn) {
        this.context = context;
        this.callback = callback;
        this.isbn = isbn;
    }

    /**
     * The reader script asset's text.
     */
    static synchronized String readerScript(Context context) {
        if (readerScript == null) {
            try (InputStream in = context.getAssets().open("reader_script.js")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                readerScript = out.toString("UTF-8");
            } catch (IOException e) {
                // A missing or unreadable asset is rethrown unchecked, so the cache stays null and
                // the next call tries again.
                throw new IllegalStateException(e);
            }
        }
        return readerScript;
    }

    @Override
    protected ChapterParser doInBackground(ChapterParser... parsers) {
        // Only the first parser is used.
        ChapterParser parser = parsers[0];
        try {
            File file = new File(SDKManager.getInstance().getBaseUrlReflowableEpub(), parser.getChapterName());
            byte[] data = Files.readAllBytes(file.toPath());
            if (ReaderDataHolder.getInstance().getBookVO().isEncrypt()) {
                data = EncryptedResourceLoader.Companion.decrypt(data, isbn);
            }
            String html = new String(data, StandardCharsets.UTF_8);
            String script = "<script>" + readerScript(context) + "</script>";
            int bodyEnd = html.lastIndexOf("</body>");
            // The script goes in before the last </body>; for example "<body>x</body>" becomes
            // "<body>x<script>…</script></body>". A page without </body> gets the script appended
            // at the end.
            html = bodyEnd < 0 ? html + script : html.substring(0, bodyEnd) + script + html.substring(bodyEnd);
            parser.setPageData(html + "BASE_PATH" + file.getParent() + "/");
            return parser;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ChapterParser parser) {
        if (parser != null) {
            callback.onWebViewParsed(parser);
        }
    }
}
