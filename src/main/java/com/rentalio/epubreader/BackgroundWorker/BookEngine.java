/*
 * Does all its parsing in the constructor: it reads the package folder, the first identifier and
 * the spine hrefs, then passes the NCX, or else the nav document, to readToc, which appends
 * chapter entries. Any failure ends as NoReadableBookException; afterwards the getters only return
 * the stored results.
 */
package com.rentalio.epubreader.BackgroundWorker;

import android.content.Context;

import com.rentalio.epubreader.datamodel.TableOfContent;
import com.rentalio.epubreader.fixedepubreader.enums.BOOK_TYPE;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an extracted EPUB: META-INF/container.xml names the package document (OPF), whose folder
 * is the base URL; the OPF gives the identifier, the spine and the NCX or nav document.
 */
public class BookEngine {

    private final String baseUrl;
    private final String identifier;
    private final ArrayList<String> spines = new ArrayList<>();
    private final ArrayList<TableOfContent.ChapterEntry> chapterList = new ArrayList<>();

    public BookEngine(Context context, BOOK_TYPE bookType, String bookPath) throws NoReadableBookException {
        try {
            Document container = parse(new File(bookPath, "META-INF/container.xml"));
            // Only the first rootfile is used; its full-path is relative to the book folder, so
            // e.g. OEBPS/content.opf gives the base URL bookPath/OEBPS.
            File opf = new File(bookPath, ((Element) container.getElementsByTagNameNS("*", "rootfile").item(0)).getAttribute("full-path"));
            baseUrl = opf.getParent();
            Document pack = parse(opf);
            // Takes the first identifier element by local name, so dc:identifier matches; with
            // none, item(0) is null and the resulting exception is reported as no readable book.
            identifier = pack.getElementsByTagNameNS("*", "identifier").item(0).getTextContent().trim();
            Map<String, Element> manifest = new HashMap<>();
            Element ncx = null;
            Element nav = null;
            NodeList items = pack.getElementsByTagNameNS("*", "item");
            // Each item is indexed by id; for the table of contents the NCX media type is checked
            // first, and a later matching item replaces an earlier one.
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                manifest.put(item.getAttribute("id"), item);
                if ("application/x-dtbncx+xml".equals(item.getAttribute("media-type"))) {
                    ncx = item;
                } else if (item.getAttribute("properties").contains("nav")) {
                    nav = item;
                }
            }
            NodeList itemrefs = pack.getElementsByTagNameNS("*", "itemref");
            for (int i = 0; i < itemrefs.getLength(); i++) {
                // Itemrefs are read in document order; an idref absent from the manifest makes get
                // return null and fails the whole load.
                spines.add(manifest.get(((Element) itemrefs.item(i)).getAttribute("idref")).getAttribute("href"));
            }
            // The NCX wins when both exist; with neither, the chapter list stays empty.
            if (ncx != null) {
                readToc(new File(baseUrl, ncx.getAttribute("href")), "navPoint");
            } else if (nav != null) {
                readToc(new File(baseUrl, nav.getAttribute("href")), "a");
            }
        } catch (NoReadableBookException e) {
            throw e;
        } catch (Exception e) {
            throw new NoReadableBookException("no readable book in " + bookPath + ": " + e);
        }
    }

    /**
     * Adds one entry per NCX navPoint (its label and content src) or nav link (its text and href),
     * the href made relative to the base URL and cut at '#'.
     */
    private void readToc(File tocFile, String entryTag) throws Exception {
        NodeList entries = parse(tocFile).getElementsByTagNameNS("*", entryTag);
        for (int i = 0; i < entries.getLength(); i++) {
            Element entry = (Element) entries.item(i);
            String href;
            String title;
            if (entryTag.equals("a")) {
                href = entry.getAttribute("href");
                title = entry.getTextContent();
            } else {
                href = ((Element) entry.getElementsByTagNameNS("*", "content").item(0)).getAttribute("src");
                title = entry.getElementsByTagNameNS("*", "text").item(0).getTextContent();
            }
            // Hrefs are relative to the TOC file, so they are resolved there and any fragment is
            // dropped: a nav at OEBPS/toc/nav.xhtml with ../text/ch1.xhtml#s2 gives
            // OEBPS/text/ch1.xhtml.
            File target = new File(tocFile.getParentFile(), href.split("#")[0]);
            // Both paths are canonicalised so that .. segments collapse before relativize; the
            // example above yields text/ch1.xhtml.
            String relative = new File(baseUrl).getCanonicalFile().toPath().relativize(target.getCanonicalFile().toPath()).toString();
            chapterList.add(new TableOfContent.ChapterEntry(relative, title.trim()));
        }
    }

    private static Document parse(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Needed for the getElementsByTagNameNS lookups: without namespace awareness, elements
        // carry no local name and those lookups match nothing.
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // no DTD is fetched: a book is read offline
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        return builder.parse(file);
    }

    /**
     * The folder of the package document, e.g. "/books/1/OEBPS".
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * The spine's hrefs, relative to the base URL, in reading order.
     */
    public ArrayList<String> getSpines() {
        return spines;
    }

    public ArrayList<TableOfContent.ChapterEntry> getChapterList() {
        return chapterList;
    }
}
