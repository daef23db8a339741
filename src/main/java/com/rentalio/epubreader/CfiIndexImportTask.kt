/*
 * Imports a book's cfi-index.json into the database as a background task. doInBackground calls
 * resolveCfiIndex, which opens the book with BookEngine, picks the JSON file's folder from its
 * baseUrl and hands the path to importCfiIndex. That method reads the whole file through
 * readStream and walks a top-level array of items. Each item has idref, href and a content array
 * of objects holding a cfi, and one row is inserted per content entry with a running number. The
 * total is written to shared preferences and to SDKManager.totalNumberOfCFI, and failures are
 * printed and swallowed.
 */
package com.rentalio.epubreader

import android.content.Context
import com.rentalio.bookreader.utils.BackgroundTask
import com.rentalio.commons.Constants.Constants
import com.rentalio.commons.KitabooSDKModel
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.commons.utils.Utils
import com.rentalio.customui.datamodel.CFIContentVO
import com.rentalio.customui.datamodel.CFIItemVO
import com.rentalio.epubreader.BackgroundWorker.BookEngine
import com.rentalio.epubreader.BackgroundWorker.NoReadableBookException
import com.rentalio.epubreader.database.DatabaseManager
import com.rentalio.epubreader.fixedepubreader.enums.BOOK_TYPE
import com.rentalio.exoplayer3.util.Log
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader

/**
 * The three Void? type arguments mean the task takes no inputs, reports no progress and yields no
 * result; bookId and bookPath fix which book is imported.
 */
internal class CfiIndexImportTask(
    private val mContext: Context,
    private val bookId: Long,
    private val bookPath: String
) : BackgroundTask<Void?, Void?, Void?>() {


    /**
     * Always returns null; the work is done only for its database and preference side effects.
     */
    override fun doInBackground(vararg params: Void?): Void? {

        resolveCfiIndex()

        return null
    }


    private fun resolveCfiIndex() {

        try {
            val bookWorker = BookEngine(mContext, BOOK_TYPE.EPUB, bookPath)

            val url = File(bookWorker.baseUrl).toString()

            // Splitting needs at least one slash in baseUrl, since index size - 2 would otherwise
            // be -1 and throw an exception the catch below does not handle.
            val segments = bookWorker.baseUrl.split("/")

            val lastSegment = segments[segments.size - 1]
            val parentSegment = segments[segments.size - 2]
            // inside an OEBPS folder the index file lies one level up
            if (lastSegment.equals("OEBPS", ignoreCase = true)||parentSegment.equals("OEBPS", ignoreCase = true)) {
                // Example: baseUrl /data/book/OEBPS makes lastSegment OEBPS, giving
                // /data/book/cfi-index.json; /data/book/OEBPS/Text makes parentSegment OEBPS,
                // giving /data/book/OEBPS/cfi-index.json.
                importCfiIndex(File(url).parent.toString()+ "/cfi-index.json")
            } else {
                // Otherwise the index file is expected directly inside the baseUrl folder.
                importCfiIndex(url+ "/cfi-index.json")
            }

        } catch (error: NoReadableBookException) {
            // Only an unreadable book is caught here; other exceptions thrown in this block are
            // not caught at this level.
            error.printStackTrace()
        }


    }

    private fun importCfiIndex(filePath: String) {

        // Declared outside the try so the finally block can reach it, and nullable because the
        // early return leaves it unopened.
        var fileInputStream:FileInputStream?=null
        try {
            var numberOfCFI = 0
            val file = File(filePath)
            // A missing file ends the import before anything is written, so the stored CFI count
            // keeps its previous value.
            if (!file.exists()) {
                return
            }

            fileInputStream = FileInputStream(file)
            // The file is read fully into memory and must parse as a JSON array; anything else
            // throws into the catch below.
            val cfiItems = JSONArray(readStream(fileInputStream))
            var cfiCount = 0
            for (i in 0 until cfiItems.length()) {
                // A missing key or wrong type here throws. The catch below then stops the import,
                // so rows already inserted stay but the count is never stored.
                val jsonObject = cfiItems[i] as JSONObject
                val cfiItemVO = CFIItemVO()
                cfiItemVO.setIdref(jsonObject["idref"].toString())
                cfiItemVO.setHref(jsonObject["href"].toString())
                cfiItemVO.setContent(jsonObject["content"] as JSONArray)
                for (j in 0 until cfiItemVO.getContent().length()) {
                    val contentObject: JSONObject = cfiItemVO.getContent().get(j) as JSONObject
                    val cfiContentVO = CFIContentVO()
                    cfiContentVO.setCFI(contentObject["cfi"].toString())
                    // The counter runs across all items and is raised before the insert, so items
                    // holding 2 and 3 cfi entries produce rows numbered 1 to 5.
                    numberOfCFI++
                    DatabaseManager.getInstance(mContext).insertCFIJson(
                        bookId,
                        KitabooSDKModel.getInstance().getUserID(),
                        cfiItemVO,
                        cfiContentVO,
                        numberOfCFI
                    )
                }
                // cfiCount always ends equal to numberOfCFI, here 5.
                cfiCount += cfiItemVO.getContent().length()
            }
            // Stored as a string, while SDKManager below receives the same count as an Int.
            Utils.insertSharedPrefernceStringValues(
                mContext,
                "kitabooSDKPreference",
                Constants.NUMBER_OF_CFI,
                cfiCount.toString()
            )
            SDKManager.getInstance().totalNumberOfCFI = cfiCount
            Log.e("TAG", "totalNumberOfCFI :$cfiCount")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        finally {

            // Also runs after the early return, where the stream is still null and the ?. call
            // skips closing.
            fileInputStream?.close()



        }
    }

    /**
     * Appends a newline after every line, the last one included, and closing the reader also
     * closes the passed stream.
     */
    @Throws(Exception::class)
    fun readStream(stream: InputStream): String {
        val reader = BufferedReader(InputStreamReader(stream))
        val builder = StringBuilder()
        // Filled by the also block in the loop condition before each null test, so the loop stops
        // at end of stream.
        var line: String?
        while (reader.readLine().also { line = it } != null) {
            builder.append(line).append("\n")
        }
        reader.close()
        return builder.toString()
    }

}
