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
 * Reads cfi-index.json next to the book content and stores every CFI entry for bookId.
 */
internal class CfiIndexImportTask constructor(
    private val mContext: Context,
    private val bookId: Long,
    private val bookPath: String
) : BackgroundTask<Void?, Void?, Void?>() {


    /**
     * The vararg params are ignored; all inputs come from the constructor.
     */
    override fun doInBackground(vararg params: Void?): Void? {

        resolveCfiIndex()

        return null
    }


    private fun resolveCfiIndex() {

        try {
            val bookWorker = BookEngine(mContext, BOOK_TYPE.EPUB, bookPath)

            val url = File(bookWorker.baseUrl).toString()

            // Needs at least one "/" in baseUrl so both trailing segments below exist.
            val arr = bookWorker.baseUrl.split("/")

            val lastString = arr[arr.size - 1]
            val lastString1 = arr[arr.size - 2]
            // inside an OEBPS folder the index file lies one level up
            if (lastString.equals("OEBPS", ignoreCase = true)||lastString1.equals("OEBPS", ignoreCase = true)) {
                // For example "/b/OEBPS" gives "/b/cfi-index.json", and "/b/OEBPS/Text" gives
                // "/b/OEBPS/cfi-index.json".
                importCfiIndex(File(url).parent.toString()+ "/cfi-index.json")
            } else {
                importCfiIndex(url+ "/cfi-index.json")
            }

        } catch (error: NoReadableBookException) {
            error.printStackTrace()
        }


    }

    private fun importCfiIndex(filePath: String) {

        var fileInputStream:FileInputStream?=null
        try {
            var numberOfCFI = 0
            val file = File(filePath)
            // A missing index returns quietly, leaving the stored count and totalNumberOfCFI
            // untouched.
            if (!file.exists()) {
                return
            }

            fileInputStream = FileInputStream(file)
            // A missing key or a wrong type raises JSONException, which the catch below only logs.
            val rsp = JSONArray(readStream(fileInputStream))
            var finalVar = 0
            for (i in 0 until rsp.length()) {
                val jsonObject = rsp[i] as JSONObject
                val cfiItemVO = CFIItemVO()
                cfiItemVO.setIdref(jsonObject["idref"].toString())
                cfiItemVO.setHref(jsonObject["href"].toString())
                cfiItemVO.setContent(jsonObject["content"] as JSONArray)
                for (j in 0 until cfiItemVO.getContent().length()) {
                    val jsonObject1: JSONObject = cfiItemVO.getContent().get(j) as JSONObject
                    val cfiContentVO = CFIContentVO()
                    cfiContentVO.setCFI(jsonObject1["cfi"].toString())
                    // numberOfCFI runs across all items and is never reset, so items of 3 and 2
                    // entries get 1 to 5.
                    numberOfCFI++
                    DatabaseManager.getInstance(mContext).insertCFIJson(
                        bookId,
                        KitabooSDKModel.getInstance().getUserID(),
                        cfiItemVO,
                        cfiContentVO,
                        numberOfCFI
                    )
                }
                // finalVar always ends equal to numberOfCFI, here 5.
                finalVar += cfiItemVO.getContent().length()
            }
            // The count is saved only after every entry has been inserted; any earlier failure
            // skips it.
            Utils.insertSharedPrefernceStringValues(
                mContext,
                "kitabooSDKPreference",
                Constants.NUMBER_OF_CFI,
                finalVar.toString() + ""
            )
            SDKManager.getInstance().totalNumberOfCFI = finalVar
            Log.e("TAG", "totalNumberOfCFI :$finalVar")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        finally {

            // Null when the file was missing, so nothing was opened.
            fileInputStream?.close()



        }
    }

    @Throws(Exception::class)
    fun readStream(stream: InputStream): String {
        val reader = BufferedReader(InputStreamReader(stream))
        val builder = StringBuilder()
        var str: String?
        while (reader.readLine().also { str = it } != null) {
            // Every line, the last included, gets a trailing newline, and decoding uses the
            // default charset.
            builder.append(str).append("\n")
        }
        reader.close()
        return builder.toString()
    }

}
