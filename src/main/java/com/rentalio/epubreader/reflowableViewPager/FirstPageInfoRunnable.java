package com.rentalio.epubreader.reflowableViewPager;

import java.util.LinkedHashMap;

/**
 * Shows the book-wide numbers of the current chapter's first page in horizontal mode: the
 * chapter's start and the book's end in page widths, from the saved horizontal table.
 */
class FirstPageInfoRunnable implements Runnable {

    private final ReflowableReaderFragment reader;
    private final LinkedHashMap<String, ChapterOffset> offsets;
    private final int pageWidth;

    FirstPageInfoRunnable(ReflowableReaderFragment reader, LinkedHashMap<String, ChapterOffset> offsets, int pageWidth) {
        this.reader = reader;
        this.offsets = offsets;
        this.pageWidth = pageWidth;
    }

    @Override
    public void run() {
        ChapterOffset chapter = offsets.get(reader.currentChapter.getChapterName());
        ChapterOffset last = offsets.get(reader.toc.getSpines().get(reader.toc.getSpines().size() - 1));
        int firstPage = chapter == null ? 1 : (int) (chapter.getStart() / pageWidth) + 1;
        int totalPages = last == null ? 0 : (int) (last.getEnd() / pageWidth);
        reader.onPageInfoUpdated(firstPage, totalPages, reader.currentChapter, true, 1,
                Integer.parseInt(reader.totalPages), last != null);
    }
}
