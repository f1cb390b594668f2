/*
 * Lays out a trimmed string into pages of wrapped lines that fit a rectangle, and draws one page
 * at a time through a TextMeasurer. The constructors configure everything once. layoutLines then
 * recomputes the current page's line offsets, its vertical placement and the start of the
 * following page each time the page index changes. nextLine and prevLine move between pages,
 * measure scans every page for the tallest, and draw renders the text between consecutive offsets.
 * In bounded mode a character limit holds back lines until nextLine or prevLine reveals the page
 * up to its end.
 */
package app.board;

public final class WrappedTextCursor {
    private String text;
    private boolean bounded;
    private TextMeasurer painter;
    private boolean boundedCopy;
    /**
     * Lines whose start offset exceeds this are not drawn; it begins at 0 when bounded and at the
     * text length otherwise, and only nextLine or prevLine raise it, to lineEnd.
     */
    private int charLimit;
    private int alignment;
    private int wrapFlags;
    /**
     * Start offset of each line on the current page, with entry i+1 ending line i; unused entries
     * hold -1 once the text has run out and -2 after a '^' page break.
     */
    private int[] lineOffsets;
    /**
     * How many lines fit the area: its height divided by the line height, so a 50-pixel area with
     * 12-pixel lines holds 4.
     */
    private int lineCount;
    /**
     * Lines actually laid out on the current page, counted as consecutive pairs of non-negative
     * offsets.
     */
    private int visibleLineCount;
    private Animation scrollBar;
    private int scrollLimit;
    private int scrollPos;
    private int scrollX;
    private int scrollEnd;

    private int lineIndex;
    /**
     * Start offset of each page, indexed by lineIndex; entry lineIndex+1 is filled when that page
     * is laid out. Sized in config to the text's length plus 2, as each page starts at least one
     * character after the one before.
     */
    private int pageStarts[];
    /**
     * Offset where the current page's text ends; bounded mode compares it with charLimit to decide
     * whether the page is fully shown.
     */
    private int lineEnd;
    /**
     * Empty line slots at the bottom of a page that ended early, used to shift the page down for
     * vertical alignment.
     */
    private int trailingLines;
    /**
     * When set for unbounded text, a full page's last line is repeated as the first line of the
     * next page.
     */
    private boolean keepWords;
    private int pendingIndex = -1;
    /**
     * Set when the first page already reaches the end of the text; draw then ignores the scroll
     * bar width when aligning.
     */
    private boolean singlePage;

    private Rect sourceArea = new Rect();
    private Rect targetArea = new Rect();
    private Rect scratchArea = new Rect();

    public WrappedTextCursor(TextMeasurer painter, String text, Rect area, int flags) {
        this.config(painter, text, area, flags);
        this.layoutLines();
    }

    public WrappedTextCursor(TextMeasurer painter, String text, Rect area, Animation scrollBar, int scrollPos, int scrollLimit, int flags) {
        this.config(painter, text, area, flags);
        this.scrollX = 0;
        // The scroll bar is kept only with a non-negative position and limit; otherwise scrollBar
        // stays null, which disables the page arrows and the width reduction.
        if (scrollBar != null && scrollPos >= 0 && scrollLimit >= 0) {
            this.scrollBar = scrollBar;
            this.scrollPos = scrollPos;
            this.scrollLimit = scrollLimit;
            this.scrollBar.setAnimation(this.scrollPos);
            this.scrollEnd = this.sourceArea.x + this.sourceArea.width - this.scrollBar.getWidth();
        }
        this.layoutLines();
    }

    // flags: bits 0-1 horizontal alignment, bits 2-3 vertical alignment
    private void config(TextMeasurer painter, String text, Rect area, int flags) {
        this.painter = painter;
        this.text = text;
        this.alignment = flags & 3;
        this.wrapFlags = flags & 12;
        // Bit 4 (value 16) turns on bounded mode and bit 5 (value 32) keepWords.
        this.bounded = (flags & 16) != 0;
        this.boundedCopy = this.bounded;
        // Trimming comes before pageStarts and charLimit are sized, so every offset refers to the
        // trimmed text.
        this.text = this.text.trim();
        this.pageStarts = new int[this.text.length() + 2];
        this.charLimit = 0;
        if (!this.bounded) {
            this.charLimit = this.text.length();
        }

        this.keepWords = (flags & 32) != 0;
        if (this.text.indexOf("^") != -1) {
            this.keepWords = false;
        }

        this.sourceArea.copyFrom(area);
        this.lineCount = area.height / this.painter.lineHeight;
        // One entry more than lineCount, so the last line's end offset has a slot.
        this.lineOffsets = new int[this.lineCount + 1];
    }

    /**
     * Unbounded text is always in range; bounded text is in range once charLimit has reached the
     * end of the current page.
     */
    private boolean isInRange() {
        return !this.bounded || this.charLimit >= this.lineEnd;
    }

    // Splits the current page into line offsets; '|' starts a new line, '^' ends the page.
    private void layoutLines() {
        // Four pixels of padding are kept clear, and with a scroll bar its width plus four more; a
        // 200-wide area with a 10-wide bar leaves 182.
        int maxWidth = this.sourceArea.width - 4;
        if (this.scrollBar != null && this.scrollPos >= 0) {
            this.scrollBar.setAnimation(this.scrollPos);
            maxWidth -= this.scrollBar.getWidth() + 4;
        }

        try {
            int start = this.pageStarts[this.lineIndex];

            // Leading '|' and '^' markers are skipped so the first line starts on text.
            while (this.text.charAt(start) == '|' || this.text.charAt(start) == '^') {
                ++start;
            }

            this.lineOffsets[0] = start;
            int lineStart = start;
            int atEnd = 0;
            int width = 0;
            int pos = start;
            int slot = 1;

            // start begins the span being measured (after the first word it includes the preceding
            // space), lineStart begins the current line, width is the line's running width and
            // slot is the next lineOffsets entry to fill.
            while (true) {
                boolean lineBreak;
                boolean pageBreak;
                // A space, like the end of the text, ends a word.
                if (pos >= this.text.length() || this.text.charAt(pos) == ' ') {
                    lineBreak = false;
                    pageBreak = false;
                } else if (this.text.charAt(pos) == '|') {
                    lineBreak = true;
                    pageBreak = false;
                } else {
                    if (this.text.charAt(pos) != '^') {
                        ++pos;
                        continue;
                    }

                    lineBreak = false;
                    pageBreak = true;
                }

                int wordWidth = this.painter.measureWidth(this.text, start, pos - start);
                // Each word after the first on a line adds one pixel besides its measured span.
                if (width != 0) {
                    ++wordWidth;
                }

                // Reaching the end of the text pulls pos back to the last character and marks the
                // page as finishing after this word.
                if (pos == this.text.length()) {
                    --pos;
                    atEnd = 1;
                }

                width += wordWidth;
                // Ordinary word ends, and overflowing words that are not first on their line, take
                // the first branch; a marker that fits, or a first word that alone overflows, goes
                // to the else branch, which ends the line right after pos.
                if ((!lineBreak && !pageBreak || width > maxWidth) && (start != lineStart || width <= maxWidth)) {
                    // On overflow the line is closed at start, so the current word opens the next
                    // line, and width restarts at that word's width less the painter's spacing.
                    if (width >= maxWidth) {
                        atEnd = 0;
                        if (start == lineStart) {
                            width = 0;
                            start = pos;
                        } else {
                            width = wordWidth - this.painter.spacing;
                        }

                        while (this.text.charAt(start) == '|' || this.text.charAt(start) == '^') {
                            ++start;
                        }

                        this.lineOffsets[slot] = (short) start;
                        // A '|' after a wrapped word also closes the carried word's line, so two
                        // entries are written.
                        if (lineBreak) {
                            start = pos + 1;
                            ++slot;
                            if (slot == this.lineOffsets.length) {
                                break;
                            }

                            this.lineOffsets[slot] = start;
                            ++slot;
                            lineStart = start;
                            pos = start;
                            width = 0;
                        } else if (pageBreak) {
                            ++pos;
                            ++slot;
                            if (slot == this.lineOffsets.length) {
                                break;
                            }

                            this.lineOffsets[slot] = pos;
                            ++slot;

                            while (slot < this.lineOffsets.length) {
                                this.lineOffsets[slot] = -2;
                                ++slot;
                            }

                            slot = this.lineOffsets.length;
                        } else {
                            ++slot;
                            lineStart = start;
                            start = pos;
                            ++pos;
                        }
                    } else if (atEnd != 0) {
                        int next = pos + 1;
                        this.lineOffsets[slot] = (short) next;
                        ++slot;
                        start = pos;
                        pos = next;
                    } else {
                        start = pos;
                        pos = pos + 1;
                    }
                } else {
                    // The line ends after the marker or the overlong word; a '^' also pads the
                    // page with -2 so that no further lines are laid out.
                    start = pos + 1;
                    this.lineOffsets[slot] = start;
                    ++slot;
                    if (pageBreak) {
                        while (slot < this.lineOffsets.length) {
                            this.lineOffsets[slot] = -2;
                            ++slot;
                        }

                        slot = this.lineOffsets.length;
                    }

                    lineStart = start;
                    pos = start;
                    width = 0;
                }

                if (slot >= this.lineOffsets.length || atEnd != 0) {
                    break;
                }
            }

            while (slot < this.lineOffsets.length) {
                this.lineOffsets[slot] = -1;
                ++slot;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A negative last entry means the page ended before the area filled; the last non-negative
        // offset becomes both the page end and the next page's start. For example, with lineCount
        // 4 and offsets [0,10,20,-1,-1], trailingLines is 2, the next page starts at 20 and
        // visibleLineCount is 2.
        if (this.lineOffsets[this.lineCount] < 0) {
            // Only a -1 ending counts as a single page; a -2 means a '^' break left more text.
            if (this.lineIndex == 0 && this.lineOffsets[this.lineCount] == -1) {
                this.singlePage = true;
            }

            this.trailingLines = 0;

            for (int last = this.lineCount; last >= 0; --last) {
                if (this.lineOffsets[last] >= 0) {
                    this.pageStarts[this.lineIndex + 1] = this.lineOffsets[last];
                    this.lineEnd = this.lineOffsets[last];
                    break;
                }

                ++this.trailingLines;
            }
        } else {
            if (this.lineOffsets[this.lineCount] >= this.text.length() && this.lineIndex == 0) {
                this.singlePage = true;
            }

            // With keepWords on unbounded text, the next page starts at this page's last line, so
            // that line appears on both pages.
            if (!this.boundedCopy && this.keepWords && this.lineOffsets[this.lineCount] < this.text.length()) {
                this.pageStarts[this.lineIndex + 1] = this.lineOffsets[this.lineCount - 1];
            } else {
                this.pageStarts[this.lineIndex + 1] = this.lineOffsets[this.lineCount];
            }

            this.lineEnd = this.lineOffsets[this.lineCount];
            this.trailingLines = 0;
        }

        int top = this.sourceArea.y;
        // wrapFlags 4 shifts the page down by half the empty lines' height, and 8 or 12 by all of
        // it; with 2 trailing 12-pixel lines that is 12 or 24.
        if (this.wrapFlags != 0) {
            int offset = this.trailingLines * this.painter.lineHeight;
            if (this.wrapFlags == 4) {
                top += offset >> 1;
            } else {
                top += offset;
            }
        }

        this.visibleLineCount = 0;
        // Counting stops at the first line whose start or end is negative.
        for (int line = 0; line < this.lineCount && this.lineOffsets[line] >= 0 && this.lineOffsets[line + 1] >= 0; ++line) {
            ++this.visibleLineCount;
        }

        this.targetArea.set(this.sourceArea.x, top, this.sourceArea.width, this.painter.lineHeight * this.visibleLineCount);
    }

    /**
     * Lays out every page from the first until a page's successor starts at the text end, and
     * keeps a copy of the tallest target area in scratchArea. It then restores the current page
     * and lays it out again; the returned rectangle is shared and overwritten by the next call.
     */
    private Rect measureAll() {
        Rect largest = this.scratchArea;
        int savedIndex = this.lineIndex;

        this.lineIndex = 0;
        this.layoutLines();
        largest.copyFrom(this.targetArea);

        while (this.pageStarts[this.lineIndex + 1] < this.text.length()) {
            ++this.lineIndex;
            this.layoutLines();
            if (largest.height < this.targetArea.height) {
                largest.copyFrom(this.targetArea);
            }
        }

        this.lineIndex = savedIndex;
        this.layoutLines();
        return largest;
    }

    /**
     * In bounded mode the first call on a page only reveals it up to lineEnd; later calls advance
     * one page while text remains.
     */
    public final void nextLine() {
        if (!this.isInRange()) {
            this.charLimit = this.lineEnd;
        } else if (this.pageStarts[this.lineIndex + 1] < this.text.length()) {
            ++this.lineIndex;
            this.layoutLines();
        }
    }

    /**
     * Each line is the text between its offset and the next; drawing stops at visibleLineCount or
     * at the first line starting past charLimit.
     */
    public final void draw(ClipPainter canvas) {
        int y = this.targetArea.y;

        for (int line = 0; line < this.visibleLineCount && this.lineOffsets[line] <= this.charLimit; ++line) {
            int x;
            if (!TaxiGame.menuOpen) {
                x = this.sourceArea.x;
            } else {
                x = this.sourceArea.x + 320;
            }

            if (this.alignment != 0) {
                int lineWidth = this.painter.measureWidth(this.text, this.lineOffsets[line], this.lineOffsets[line + 1] - this.lineOffsets[line]);
                if (this.singlePage || this.scrollBar == null || this.scrollPos < 0) {
                    if (this.alignment == 1) {
                        x += this.sourceArea.width - lineWidth >> 1;
                    } else {
                        x += this.sourceArea.width - lineWidth;
                    }
                } else {
                    this.scrollBar.setAnimation(this.scrollPos);
                    if (this.alignment == 1) {
                        x += this.sourceArea.width - this.scrollBar.getWidth() - 4 - lineWidth >> 1;
                    } else {
                        x += this.sourceArea.width - this.scrollBar.getWidth() - 4 - lineWidth;
                    }
                }
            }

            String rest = this.text.substring(this.lineOffsets[line], this.lineOffsets[line + 1]);

            String segment;
            // '|' characters inside the span are not drawn; the pieces around them are drawn
            // separately.
            while (rest.indexOf("|") != -1) {
                int index = rest.indexOf("|");
                if (index == 0) {
                    rest = rest.substring(1);
                    segment = "";
                } else {
                    segment = rest.substring(0, index);
                    rest = rest.substring(index + 1);
                }

                TextMeasurer.drawStringFlipped(canvas, segment, segment.length(), x, y - 6);
            }

            TextMeasurer.drawStringFlipped(canvas, rest, rest.length(), x, y - 6);
            y += this.painter.lineHeight;
        }

    }

    /**
     * Mirrors nextLine: it reveals an unfinished bounded page first, and otherwise steps back one
     * page unless already on the first.
     */
    public final void prevLine() {
        if (!this.isInRange()) {
            this.charLimit = this.lineEnd;
        } else if (this.lineIndex > 0) {
            --this.lineIndex;
            this.layoutLines();
        }
    }

    public final boolean isLastLine() {
        // A bounded text ends only once its page is all shown.
        if (!this.isInRange()) {
            return false;
        } else {
            return this.pageStarts[this.lineIndex + 1] == this.text.length();
        }
    }

    /**
     * Replaces the layout area with the tallest page's target area, so later layouts use that
     * rectangle's position and size.
     */
    public final void measure() {
        Rect largest = this.measureAll();
        this.sourceArea.copyFrom(largest);
    }

    public final Rect getTargetArea() {
        return this.targetArea;
    }

    /**
     * Page arrows are offered only with a scroll bar: left when not on the first page, and right
     * while more text follows.
     */
    public final boolean canScrollLeft() {
        return this.lineIndex != 0 && this.scrollBar != null && this.scrollPos >= 0;
    }

    public final boolean canScrollRight() {
        return this.pageStarts[this.lineIndex + 1] < this.text.length() && this.scrollBar != null && this.scrollLimit >= 0;
    }
}
