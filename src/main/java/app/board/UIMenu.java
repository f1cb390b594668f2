/*
 * A fixed-capacity menu that keeps its items in flat int arrays, lays them out either as a stacked
 * list (modes 0 and 1) or as a single-item carousel (mode 2), draws them with optional icons,
 * arrows and slide or clip animations, and turns input commands into listener callbacks. A typical
 * order is allocate, then the font, icon, mode and size setters, then addItem for each entry, then
 * layoutItems, and after that advanceAnimation, draw and handleInput each frame. layoutItems fills
 * the geometry array from the item array and the measured icon sizes, and sets layoutValid.
 * handleInput and getSelectedId do nothing useful until that flag is set. Setters that change
 * fonts, icons, listener or mode clear layoutValid so that the next layoutItems call measures
 * again. The static interpolate helper supplies the eased slide-in offsets used while drawing the
 * list.
 */
package app.board;

import java.io.IOException;

public final class UIMenu implements SoundPaths
{
    private int leftIconWidth;
    private int rightIconWidth;
    private int leftArrowWidth;
    private int rightArrowWidth;
    private int leftIconHeight;
    private int rightIconHeight;
    private int leftArrowHeight;
    private int rightArrowHeight;
    /**
     * Command passed to the most recent handleInput call; a confirm that is redirected to a value
     * step records the redirected code.
     */
    private int lastCommand;
    /**
     * Animation style; only the value 5 is tested, and it enables the list slide-in in layoutItems
     * and the carousel clip transition in handleInput.
     */
    private int scrollMode;
    private boolean scrollActive;
    private boolean animating;
    private int animDuration;
    /**
     * Countdown of animation time: 750 for the list slide-in, 250 for a carousel change.
     * advanceAnimation lowers it by the frame time.
     */
    private int animFrames;
    private int animRestFrames;
    /**
     * Item id reported by command 5; a negative value means command 5 is ignored.
     */
    private int pendingItemId;
    private int itemCount;
    private int maxItems;
    private int previousIndex;
    private int selectedIndex;
    /**
     * Geometry, five ints per item: x offset, y offset, x of the value column (-1 when the item
     * has none), width and height.
     */
    private int[] layoutInts;
    /**
     * Item records, seven ints per item: type, id, label string index, base string index for
     * values, option count, current option, and a slot that addItem sets to zero.
     */
    private int[] itemData;
    private TextMeasurer selectedFont;
    private TextMeasurer font;
    private Animation iconSet;
    /**
     * Horizontal alignment of label-only items in list modes: 0 centers, 1 left-aligns, 2
     * right-aligns against the view width.
     */
    private int alignMode;
    /**
     * True once layoutItems has measured the current items, fonts and icons; cleared by any change
     * that would alter those measurements.
     */
    private boolean layoutValid;
    /**
     * Gate for draw: set together with layoutValid by layoutItems and cleared by reset and
     * enableAnimatedScroll, so nothing is drawn before the first layout.
     */
    private boolean layoutReady;
    private int layoutMode;
    /**
     * When set, moving past either end of the list jumps to the other end instead of stopping.
     */
    private boolean wrapAround;
    private boolean locked;
    /**
     * When set, stepping a value past its last option returns to option 0 (and the reverse);
     * otherwise the value stops at the ends.
     */
    private boolean cycleValues;
    /**
     * Set by layoutItems when a list is taller than its view; this enables scroll offsets and the
     * scroll icons.
     */
    private boolean needsScroll;
    private int textPaddingX;
    private int itemSpacing;
    private int padding;
    /**
     * Index of the first row drawn in list modes; ensureSelectedVisible moves it only when the
     * view scrolls up.
     */
    private int firstVisibleIndex;
    private int maxScrollOffset;
    /**
     * Pixels the list has been scrolled down, kept within 0..maxScrollOffset.
     */
    private int scrollOffset;
    private int viewHeight;
    private int viewWidth;
    private int positionY;
    private int positionX;
    private int minHeight;
    private int minWidth;
    private int maxHeight;
    private int maxWidth;
    private int columnWidth;
    private int rightArrowId;
    private int leftArrowId;
    private int scrollDownIconId;
    private int scrollUpIconId;
    private int altIconId;
    private int rightIconId;
    private int leftIconId;
    private Rect bounds;
    /**
     * Total time passed to advanceAnimation; it drives the frame of the animated selection icons
     * whether or not a menu animation is running.
     */
    private int elapsedTime;
    private TaxiGame listener;

    /**
     * Sets defaults and calls reset. maxItems stays 0 and both arrays stay null, so addItem stores
     * nothing until allocate has run.
     */
    public UIMenu() {
        scrollActive = false;
        animating = false;
        animFrames = 0;
        itemCount = 0;
        maxItems = 0;
        previousIndex = 0;
        selectedIndex = 0;
        layoutInts = null;
        itemData = null;
        selectedFont = null;
        font = null;
        iconSet = null;
        alignMode = 0;
        layoutValid = false;
        layoutReady = false;
        layoutMode = 2;
        wrapAround = false;
        locked = false;
        cycleValues = true;
        needsScroll = false;
        textPaddingX = 0;
        itemSpacing = 5;
        padding = 5;
        firstVisibleIndex = 0;
        maxScrollOffset = 0;
        scrollOffset = 0;
        viewHeight = 0;
        viewWidth = 0;
        positionY = 0;
        positionX = 0;
        minHeight = 0;
        minWidth = 0;
        maxHeight = 0;
        maxWidth = 0;
        columnWidth = 0;
        rightArrowId = -1;
        leftArrowId = -1;
        scrollDownIconId = -1;
        scrollUpIconId = -1;
        altIconId = -1;
        rightIconId = -1;
        leftIconId = -1;
        bounds = new Rect();
        elapsedTime = 0;
        animFrames = 0;
        listener = null;
        bounds.set(0, 0, 0, 0);
        reset();
    }

    public static int interpolate(int start, int end, int time, int duration, int mode) {
        // Modes 2 and 3 rewrite start, end, time and duration for one half of the curve, switch
        // mode to 0 or 1, and loop once more. Modes 0 and 1 remap time and then leave the switch.
        // Any other mode falls straight through to the linear blend. duration must be nonzero
        // because it is a divisor.
        while (true) {
            switch (mode) {
                // Example with duration 100: time 0 maps to 0, time 50 maps to 100-25000/300=17,
                // and time 100 maps to 100, so progress starts slowly.
                case 0:
                    // Ease-out curve
                    time = duration - (duration - time) * duration * 5 /
                           (duration - time + (duration >> 2) << 2);
                    break;

                // Example with duration 100: time 50 gives 25000/((50+25)<<2)=83 and time 100
                // gives 100, so most of the movement happens early.
                case 1:
                    // Ease-in curve
                    time = duration * time * 5 /
                           (time + (duration >> 2) << 2);
                    break;

                // Example with start 0, end 100, duration 1000, time 700: past 600, so start
                // becomes 110, time 100, duration 400, mode 1. Time then maps to 250, and the
                // result is (250*100+150*110)/400=103, coming back from 110 toward 100.
                case 2:
                    // Split at 3/5 of the duration with a 10% overshoot: ease-out, then ease-in
                    if (time >= (duration * 3) / 5) {
                        start = (end - start) * 10 / 100 + end;
                        time -= (duration * 3) / 5;
                        duration = (2 * duration) / 5;
                        mode = 1;
                    } else {
                        end = (end - start) * 10 / 100 + end;
                        duration = (duration * 3) / 5;
                        mode = 0;
                    }
                    continue;

                // Same split with the curves swapped. Example with 0 to 100, duration 1000, time
                // 700: start becomes 110, time 100, duration 400, mode 0. Time maps to 25, and the
                // result is (25*100+375*110)/400=109.
                case 3:
                    // Split at 3/5 of the duration with a 10% overshoot: ease-in, then ease-out
                    if (time >= (duration * 3) / 5) {
                        start = (end - start) * 10 / 100 + end;
                        time -= (duration * 3) / 5;
                        duration = (2 * duration) / 5;
                        mode = 0;
                    } else {
                        end = (end - start) * 10 / 100 + end;
                        duration = (duration * 3) / 5;
                        mode = 1;
                    }
                    continue;
            }

            // Linear interpolation using calculated time and duration
            return (time * end + (duration - time) * start) / duration;
        }
    }



    // ═════════════════════════════════════════════════════════════════════
    // RENDERING
    // ═════════════════════════════════════════════════════════════════════

    private void draw(ClipPainter gameCanvas, int drawX, int drawY)
    {
        int submenuLeftOffset;
        int submenuRightOffset;
        // Draws only after a successful layout with at least one item. The whole pass runs inside
        // one pushed clip that is limited to a screen-wide band of viewHeight starting at drawY,
        // and it is popped at the end.
        if (layoutReady && layoutValid && itemCount > 0 )
        {
            bounds.set(0, drawY, gameCanvas.getScreenWidth(), viewHeight);
            gameCanvas.pushClip();
            gameCanvas.intersectClip(bounds);

            int leftX = drawX;
            int rightX = drawX;
            boolean isSelected = false;
            int selectedX = leftX;
            int selectedRightX = rightX;
            // Shifting drawY up by the scroll offset moves every row; rows above the band fall
            // outside the clip.
            if (needsScroll)
            {
                drawY -= scrollOffset;
            }

            switch (layoutMode)
            {
                case 0:
                case 1:
                    // Menus 2, 3 and 4 place their rows from rectangle tables held by TouchUi and
                    // reset the clip to a fixed full-size rectangle, so rows are not limited to
                    // the menu band.
                    if (GameHost.gameState.getMenuId() == 2) {
                        submenuLeftOffset = leftIconWidth > 0 ? leftIconWidth + padding : 0;
                        submenuRightOffset = leftArrowWidth > 0 ? leftArrowWidth + padding : 0;
                        bounds.set(0, 0, 640, 360);
                        gameCanvas.applyClip(bounds);
                        TouchUi.getInstance().drawTimeSelect(gameCanvas, selectedIndex);
                        // The label line is centered vertically: row value [1] plus half of ([3]
                        // minus the highlight font's line height). The style flag comes from
                        // TaxiGame.specialMode for every row, not from the selection.
                        for (int i = firstVisibleIndex; i < itemCount; i++) {
                            isSelected = TaxiGame.specialMode;
                            TextMeasurer.drawStringAt(gameCanvas, Engine.getString(itemData[i * 7 + 2]),
                                    (selectedX + layoutInts[i * 5 + 0]) + submenuLeftOffset, TouchUi.getInstance().timeBounds[i][1] + ((GameHost.uiManager.timeBounds[i][3] - selectedFont.lineHeight) >> 1), isSelected ? 1 : 0);

                            if (layoutInts[i * 5 + 2] != -1) {
                                TextMeasurer.drawStringAt(gameCanvas, Engine.getString(itemData[i * 7 + 3] + itemData[i * 7 + 5]),
                                        (rightX + layoutInts[i * 5 + 2]) + submenuRightOffset, drawY + layoutInts[i * 5 + 1], isSelected ? 1 : 0);
                            }
                        }
                    }else if (GameHost.gameState.getMenuId() == 3) {
                        // The horizontal position (held in itemY) is optionBounds [0] plus one
                        // line height, and the text is centered vertically in the row. The value
                        // text sits half the row's [2] plus 40 further right.
                        bounds.set(0, 0, 640, 360);
                        gameCanvas.applyClip(bounds);
                        TouchUi.getInstance().drawStageSelect(gameCanvas, selectedIndex);
                        for (int i = firstVisibleIndex; i < itemCount; i++) {
                            isSelected = TaxiGame.specialMode;
                            int itemY = TouchUi.getInstance().optionBounds[i][0] + font.lineHeight;
                            int textY = TouchUi.getInstance().optionBounds[i][1] + ((TouchUi.getInstance().optionBounds[i][3] - font.lineHeight) >> 1);

                                if (i == itemCount - 1) {
                                    itemY = itemY + (TouchUi.getInstance().optionBounds[i][2] >> 2) ;
                                }
                            TextMeasurer.drawStringAt(gameCanvas, Engine.getString(itemData[i * 7 + 2]),
                                    itemY, textY, isSelected ? 1 : 0);

                            if (layoutInts[i * 5 + 2] != -1) {
                                itemData[12] = GameHost.gameState.settingValues[2];
                                TextMeasurer.drawStringAt(gameCanvas, Engine.getString(itemData[i * 7 + 3] + itemData[i * 7 + 5]),
                                        itemY + (TouchUi.getInstance().optionBounds[i][2] >> 1) + 10 + 30, textY, isSelected ? 1 : 0);
                            }

                        }
                    }
                    else if (GameHost.gameState.getMenuId() == 4) {
                        bounds.set(0, 0, 640, 360);
                        gameCanvas.applyClip(bounds);
                        TouchUi.getInstance().drawPauseSelect(gameCanvas, selectedIndex);
                        for (int i = firstVisibleIndex; i < itemCount; i++) {
                            isSelected = TaxiGame.specialMode;
                            int itemY = TouchUi.getInstance().pauseBounds[i][0] + font.lineHeight;
                            int textY = TouchUi.getInstance().pauseBounds[i][1] + ((TouchUi.getInstance().pauseBounds[i][3] - font.lineHeight) >> 1);

                            // Rows 0 and 3 shift right by a quarter of [2]. Row 4 shifts by a
                            // quarter of [2] less one line height, and the other rows keep the
                            // base position.
                            if (i == 0 || i == 3) {
                                itemY = itemY + (TouchUi.getInstance().pauseBounds[i][2] >> 2) ;

                            }
                            if(i == 4)
                            {
                                itemY = itemY + ((TouchUi.getInstance().pauseBounds[i][2] >> 2)  - font.lineHeight) ;
                            }
                            TextMeasurer.drawStringAt(gameCanvas, Engine.getString(itemData[i * 7 + 2]),
                                    itemY, textY, isSelected ? 1 : 0);

                            if (layoutInts[i * 5 + 2] != -1) {
                                itemData[12] = GameHost.gameState.settingValues[2];
                                TextMeasurer.drawStringAt(gameCanvas, Engine.getString(itemData[i * 7 + 3] + itemData[i * 7 + 5]),
                                        itemY + (TouchUi.getInstance().pauseBounds[i][2] >> 1) + 10, textY, isSelected ? 1 : 0);

                            }

                        }
                    } else {
                        // General list: the label column is pushed right past the left icon and
                        // the value column past the left arrow, each plus padding, when those
                        // icons have width.
                        submenuLeftOffset = leftIconWidth > 0 ? leftIconWidth + padding : 0;
                        submenuRightOffset = leftArrowWidth > 0 ? leftArrowWidth + padding : 0;
                        for (int i = firstVisibleIndex; i < itemCount; i++) {
                            // Slide-in: elapsed time is 750 minus animFrames, and row i moves
                            // during a 375-unit window starting at i*375/itemCount. Example with 3
                            // rows, row 1, elapsed 300, screen width 640:
                            // interpolate(320,0,175,375,1) gives 58, so the label draws 58 px left
                            // of drawX and the value 58 px right of it.
                            if (animating) {
                                int slideOffset;
                                int deltaSlide = i * 375 / itemCount;
                                int deltaSlide2 = deltaSlide + 375;
                                if ((750 - animFrames) < deltaSlide) {
                                    slideOffset = gameCanvas.getScreenWidth() >> 1;
                                } else if ((750 - animFrames) > deltaSlide2) {
                                    slideOffset = 0;
                                } else {
                                    slideOffset = interpolate(gameCanvas.getScreenWidth() >> 1, 0, (750 - animFrames) - deltaSlide, 375, 1);
                                }
                                leftX = drawX - slideOffset;
                                rightX = slideOffset + drawX;
                            }
                            isSelected = TaxiGame.specialMode;
                            // Both branches draw the same text. The selected branch also records
                            // the row's slid x positions so that the icons and arrows drawn below
                            // follow that row.
                            if (i != selectedIndex) {
                                TextMeasurer.drawStringAt(gameCanvas, Engine.getString(itemData[i * 7 + 2]),
                                        (leftX + layoutInts[i * 5 + 0]) + submenuLeftOffset, drawY + layoutInts[i * 5 + 1], isSelected ? 1 : 0);
                            } else {
                                TextMeasurer.drawStringAt(gameCanvas, Engine.getString(itemData[i * 7 + 2]),
                                        (leftX + layoutInts[i * 5 + 0]) + submenuLeftOffset, drawY + layoutInts[i * 5 + 1], isSelected ? 1 : 0);
                                selectedRightX = rightX;
                                selectedX = leftX;
                            }

                            // Items of types 3 to 5 get a value column from layoutItems; its text
                            // is the string at the base index plus the current option.
                            if (layoutInts[i * 5 + 2] != -1) {
                                TextMeasurer.drawStringAt(gameCanvas, Engine.getString(itemData[i * 7 + 3] + itemData[i * 7 + 5]),
                                        (rightX + layoutInts[i * 5 + 2]) + submenuRightOffset, drawY + layoutInts[i * 5 + 1], isSelected ? 1 : 0);
                            }
                        }

                        if (iconSet != null) {
                            if (leftIconId >= 0) {
                                int yOffset;
                                iconSet.setAnimation(leftIconId);
                                iconSet.advance(elapsedTime);
                                // Centers the icon on the selected row: the offset is half of
                                // (icon height minus row height), subtracted from the row's y.
                                yOffset = (leftIconHeight - layoutInts[selectedIndex * 5 + 4]) >> 1;
                                iconSet.draw(gameCanvas, selectedX + layoutInts[selectedIndex * 5 + 0], (drawY + layoutInts[selectedIndex * 5 + 1]) - yOffset);
                            }
                            if (rightIconId >= 0) {
                                int yOffset;
                                iconSet.setAnimation(rightIconId);
                                iconSet.advance(elapsedTime);
                                yOffset = (rightIconHeight - layoutInts[selectedIndex * 5 + 4]) >> 1;
                                iconSet.draw(gameCanvas, ((selectedX + layoutInts[selectedIndex * 5 + 0]) + layoutInts[selectedIndex * 5 + 3]) - rightIconWidth, (drawY + layoutInts[selectedIndex * 5 + 1]) - yOffset);
                            }
                            // The value arrows appear only when the selected item has options;
                            // they bracket the row width starting from the value column x.
                            if (itemData[selectedIndex * 7 + 4] > 0) {
                                if (leftArrowId >= 0) {
                                    iconSet.setAnimation(leftArrowId);
                                    int yOffset = (leftArrowHeight - layoutInts[selectedIndex * 5 + 4]) >> 1;
                                    iconSet.draw(gameCanvas, selectedRightX + layoutInts[selectedIndex * 5 + 2], (drawY + layoutInts[selectedIndex * 5 + 1]) - yOffset);
                                }
                                if (rightArrowId >= 0) {
                                    iconSet.setAnimation(rightArrowId);
                                    int yOffset = (rightArrowHeight - layoutInts[selectedIndex * 5 + 4]) >> 1;
                                    iconSet.draw(gameCanvas, ((selectedRightX + layoutInts[selectedIndex * 5 + 0]) + layoutInts[selectedIndex * 5 + 3]) - rightArrowWidth, (drawY + layoutInts[selectedIndex * 5 + 1]) - yOffset);
                                }
                            }
                        }
                    }


                    break;
                // Carousel: only the selected item is drawn, centered by layoutItems, with value
                // arrows showing whether the selection can move either way.
                case 2:
                    {
                        submenuLeftOffset = leftArrowWidth > 0 ? leftArrowWidth + padding : 0;
                        if (animFrames > 0) {
                            gameCanvas.pushClip();
                            Rect bounds = new Rect();
                            // Clip height rises from 0 to viewHeight as animFrames falls from 250
                            // to 125, then shrinks back to 0. Example with viewHeight 20 and
                            // animFrames 200: progress 50, clipHeight 8, so the visible band
                            // starts 4 px lower and is 12 px tall.
                            int animProgress = animFrames > 125 ? 250 - animFrames : animFrames;
                            int clipHeight = (animProgress * viewHeight) / 125;
                            bounds.set(drawX, drawY + (clipHeight >> 1), viewWidth, viewHeight - clipHeight);
                            gameCanvas.applyClip(bounds);
                        }
                        String text = Engine.getString(itemData[selectedIndex * 7 + 2]);
                        // While the band is closing (animFrames at least 125) the previous item's
                        // label is shown; once it reopens, the new selection is shown.
                        if (animating && animFrames > 0) {
                            if (animFrames < 125) {
                                TextMeasurer.drawStringAt(gameCanvas, text,
                                        ((drawX + layoutInts[selectedIndex * 5 + 0]) + submenuLeftOffset), drawY + layoutInts[selectedIndex * 5 + 1], 0);
                            } else {
                                String topText = Engine.getString(itemData[previousIndex * 7 + 2]);
                                TextMeasurer.drawStringAt(gameCanvas, topText,
                                        ((drawX + layoutInts[previousIndex * 5 + 0]) + submenuLeftOffset), drawY + layoutInts[previousIndex * 5 + 1], 0);
                            }
                        } else {
                            TextMeasurer.drawStringAt(gameCanvas, text,
                                    ((drawX + layoutInts[selectedIndex * 5 + 0]) + submenuLeftOffset), drawY + layoutInts[selectedIndex * 5 + 1], 0);
                        }
                        if (animFrames > 0) {
                            gameCanvas.popClip();
                        }

                        // Menus 0 and 6 never draw the carousel arrows. Elsewhere each arrow
                        // appears only if the selection can move that way, as in hasPrevious and
                        // hasNext, and takes its height from the current animation.
                        if ((iconSet != null) && (GameHost.gameState.getMenuId() != 0) && (GameHost.gameState.getMenuId() != 6))
                        {
                            if (selectedIndex > 0 || wrapAround)
                            {
                                if (leftArrowId >= 0)
                                {
                                    iconSet.setAnimation(leftArrowId);
                                    int yOffset =  (iconSet.getHeight() - layoutInts[selectedIndex * 5 + 4]) >> 1;
                                    iconSet.draw(gameCanvas, drawX + layoutInts[selectedIndex * 5 + 0], (drawY + layoutInts[selectedIndex * 5 + 1]) - yOffset);
                                }
                            }
                            if (selectedIndex < itemCount - 1 || wrapAround)
                            {
                                if (rightArrowId >= 0)
                                {
                                    iconSet.setAnimation(rightArrowId);
                                    int yOffset = (iconSet.getHeight() - layoutInts[selectedIndex * 5 + 4]) >> 1;
                                    iconSet.draw(gameCanvas, ((drawX + layoutInts[selectedIndex * 5 + 0]) + layoutInts[selectedIndex * 5 + 3]) - rightArrowWidth, (drawY + layoutInts[selectedIndex * 5 + 1]) - yOffset);
                                }
                            }
                        }


                    }
                    break;
            }

            // Uses bounds as set at the top (unscrolled band), since case 2 uses its own local
            // Rect.
            if (needsScroll && iconSet != null) {
                // Up icon only when scrolled below the top; down icon only while more rows remain
                // below.
                if (scrollUpIconId >= 0 && scrollOffset > 0) {
                    iconSet.setAnimation(scrollUpIconId);
                    iconSet.draw(gameCanvas, bounds.x + bounds.width - iconSet.getWidth(), bounds.y);
                }
                if (scrollDownIconId >= 0 && scrollOffset < maxScrollOffset) {
                    iconSet.setAnimation(scrollDownIconId);
                    iconSet.draw(gameCanvas, bounds.x + bounds.width - iconSet.getWidth(), bounds.y + bounds.height - iconSet.getHeight());
                }
            }

            // Matches the pushClip at the top of the drawing branch; the carousel's own push and
            // pop are balanced above.
            gameCanvas.popClip();
        }
    }

    /**
     * Advances elapsedTime on every call. animFrames counts down only while an animation runs and
     * scrolling is enabled with a valid layout; otherwise animating is cleared at once. Example:
     * animFrames 250 with fT 16 becomes 234, and a result below 0 ends the animation at 0.
     */
    final void advanceAnimation(int fT)
    {
        elapsedTime += fT;
        if (!animating || !scrollActive || !layoutValid)
        {
            animating = false;
            return;
        }
        animFrames -= fT;
        if (animFrames < 0)
        {
            animating = false;
            animFrames = 0;
        }
    }

    /**
     * Both need the matching arrow icon id to be set, so a menu without arrows reports no
     * neighbours even with wrapping on.
     */
    public final boolean hasPrevious() {
        return (selectedIndex > 0 || wrapAround) && leftArrowId >= 0;
    }

    public final boolean hasNext() {
        return (selectedIndex < itemCount - 1 || wrapAround) && rightArrowId >= 0;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Empties the menu without freeing the arrays and leaves selectedIndex at -1 until layoutItems
     * sets it to 0.
     */
    final void reset()
    {
        selectedIndex = -1;
        previousIndex = selectedIndex;
        itemCount = 0;
        pendingItemId = -1;
        layoutReady = false;
        layoutValid = false;
    }

    /**
     * positionX is the horizontal center used by both draw overloads, which subtract half of
     * viewWidth from it.
     */
    final void setY(int lY) {
        positionX = 320;
        positionY = lY;
    }

    /**
     * Returns -1 before a layout; afterwards, the id field of the selected item.
     */
    final int getSelectedId() {
        if (!layoutValid) {
            return -1;
        }
        return itemData[selectedIndex * 7 + 1];
    }

    /**
     * With duplicate ids the last match wins; an unknown id leaves the selection unchanged. The
     * scroll position is not updated.
     */
    final void selectById(int iId)
    {
        if (!layoutValid) {
            return;
        }
        for (int i = 0; i < itemCount; i++)
        {
            if (itemData[i * 7 + 1] == iId)
            {
                selectedIndex = i;
            }
        }
    }

    final void setPendingItem(int iId) {
        pendingItemId = iId;
    }

    final int getLayoutMode() {
        return layoutMode;
    }

    /**
     * Takes effect at the next layoutItems run because layoutValid is not cleared here.
     */
    final void setMaxSize(int maxW, int maxH) {
        maxWidth = maxW;
        maxHeight = maxH;
    }

    /**
     * Capacity is 11 items: 77 = 11*7 record ints and 55 = 11*5 geometry ints. Must run before
     * addItem, and it discards any earlier arrays.
     */
    final void allocate() {
        itemData = new int[77];
        layoutInts = new int[55];
        maxItems = 11;
        layoutValid = false;
    }

    /**
     * Layout is invalidated only when either font reference changes, so passing the same fonts
     * again keeps the current geometry.
     */
    final void setFonts(TextMeasurer normalFont, TextMeasurer highlightFont)
    {
        if ((font != normalFont) || (selectedFont != highlightFont)) {
            layoutValid = false;
        }
        font = normalFont;
        selectedFont = highlightFont;
    }

    final void resetMinSize() {
        minWidth = 0;
        minHeight = 0;
    }

    /**
     * Does not clear layoutValid, so it must be called before layoutItems to affect sizes.
     */
    final void setDefaultSpacing() {
        padding = 2;
        itemSpacing = 2;
        textPaddingX = 5;
    }

    final void setArrowIcons() {
        if (leftArrowId != 0 || rightArrowId != 1) {
            layoutValid = false;
        }
        leftArrowId = 0;
        rightArrowId = 1;
    }

    final void setScrollIcons() {
        if (scrollUpIconId != 23 || scrollDownIconId != 24) {
            layoutValid = false;
        }
        scrollUpIconId = 23;
        scrollDownIconId = 24;
    }

    final void setListener(TaxiGame newListener) {
        if (listener != newListener) {
            listener = newListener;
            layoutValid = false;
        }
    }

    final void setIconIds() {
        if (leftIconId != 11 || altIconId != -1 || rightIconId != -1) {
            layoutValid = false;
        }
        leftIconId = 11;
        altIconId = -1;
        rightIconId = -1;
    }

    final void setIconSet(Animation iconSet_arg) {
        if (iconSet != iconSet_arg) {
            iconSet = iconSet_arg;
            layoutValid = false;
        }
    }

    /**
     * Values outside 0..2 fall back to the carousel mode 2.
     */
    final void setLayoutMode(int iMode) {
        if (iMode < 0 || iMode >= 3) {
            iMode = 2;
        }
        if (layoutMode != iMode) {
            layoutMode = iMode;
            layoutValid = false;
        }
    }

    /**
     * Returns at once when already valid or when either font is missing. It runs in four passes:
     * size each item, fit the view to the min and max limits, detect scrolling, and position each
     * row. It then resets scroll, selection and animation.
     */
    final void layoutItems() {
        if (layoutValid || font == null || selectedFont == null) {
            return;
        }
        int itemHeight;
        int itemWidth;
        int maxHeight = 0;
        int maxWidth = 0;
        int layoutHeight = 0;
        // Icon sizes are measured again here and inside the loop; all the width formulas below
        // read these fields.
        measureIcons();
        for (int i = 0; i < itemCount; i++) {
            if (i < 0 || i >= itemCount) {
                itemHeight = 0;
            } else {
                itemHeight = 0;
                measureIcons();
                // Every text item is one font line tall; type 0 takes up no height.
                switch (itemData[i * 7 + 0]) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        itemHeight = font != null ? font.lineHeight : 0;
                        break;
                    case 0:
                        itemHeight = 0;
                        break;
                }
            }
            if (i < 0 || i >= itemCount) {
                itemWidth = 0;
            } else {
                itemWidth = 0;
                measureIcons();
                // Example for type 1 with 10 px arrows, padding 5 and a 60 px label: 10+10+10+60 =
                // 90.
                switch (itemData[i * 7 + 0]) {
                    case 0:
                        itemWidth = 0;
                        break;
                    case 1:
                    case 2:
                        itemWidth = leftArrowWidth + rightArrowWidth + (padding * 2) + (font != null ? font.measureWidth(Engine.getString(itemData[i * 7 + 2])) : 0);
                        break;
                    // Types 4 and 5 start with the arrow widths and then fall into the type 3 sum.
                    // Example with arrows 0, left icon 8, padding 5: 10 for the arrow padding plus
                    // 18 for the icons, then label plus textPaddingX plus the widest value.
                    case 4:
                    case 5:
                        itemWidth = leftArrowWidth + rightArrowWidth + (padding * 2);
                        // falls through to add the icon, label and widest value widths
                    case 3:
                        itemWidth += (leftIconWidth + rightIconWidth) + (padding * 2);
                        int colWidth;
                        if (font != null) {
                            colWidth = font.measureWidth(Engine.getString(itemData[i * 7 + 2])) + textPaddingX;
                            int maxValWidth = font.measureWidth(Engine.getString(itemData[i * 7 + 3]));
                            // The widest value starts at the unpadded width of option 0; each
                            // option j, including 0, is then measured with textPaddingX added.
                            for (int j = 0; j < itemData[i * 7 + 4]; j++) {
                                int valWidth = font.measureWidth(Engine.getString(itemData[i * 7 + 3] + j)) + textPaddingX;
                                if (maxValWidth < valWidth) {
                                    maxValWidth = valWidth;
                                }
                            }
                            colWidth += maxValWidth;
                        } else {
                            colWidth = 0;
                        }
                        itemWidth += colWidth;
                        break;
                }
            }
            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
            if (itemHeight > maxHeight) {
                maxHeight = itemHeight;
            }
            layoutInts[i * 5 + 3] = itemWidth;
            layoutInts[i * 5 + 4] = itemHeight;
            // The carousel stacks every item at y 0 because only one is shown; the list modes give
            // each row the running height.
            if (layoutMode == 2) {
                layoutInts[i * 5 + 1] = 0;
            } else {
                layoutInts[i * 5 + 1] = layoutHeight;
            }
            layoutInts[i * 5 + 0] = 0;
            layoutHeight += itemHeight + itemSpacing;
        }
        // Removes the trailing gap. Example: three 16 px rows with spacing 5 give 63-5 = 58.
        if (layoutHeight > 0) {
            layoutHeight -= itemSpacing;
        }
        viewWidth = maxWidth;
        // The carousel gets 8*padding of extra width, which leaves room for the arrows on both
        // sides.
        if (layoutMode == 2) {
            viewWidth += padding << 3;
        }
        // The minimum is applied after the maximum, so it wins when the two conflict.
        if (viewWidth > this.maxWidth) {
            viewWidth = this.maxWidth;
        }
        if (viewWidth < minWidth) {
            viewWidth = minWidth;
        }
        if (layoutMode == 2) {
            viewHeight = maxHeight;
        } else {
            viewHeight = layoutHeight;
        }
        if (viewHeight > this.maxHeight) {
            viewHeight = this.maxHeight;
        }
        if (viewHeight < minHeight) {
            viewHeight = minHeight;
        }
        int scrollArrowWidth;
        // Only list modes scroll. The width of the wider scroll icon is taken off while rows are
        // positioned and added back afterwards.
        if (layoutMode != 2 && viewHeight < layoutHeight) {
            if (iconSet != null) {
                if (scrollUpIconId >= 0) {
                    iconSet.setAnimation(scrollUpIconId);
                    scrollArrowWidth = iconSet.getWidth();
                } else {
                    scrollArrowWidth = 0;
                }
                if (scrollDownIconId >= 0) {
                    iconSet.setAnimation(scrollDownIconId);
                    if (iconSet.getWidth() > scrollArrowWidth) {
                        scrollArrowWidth = iconSet.getWidth();
                    }
                }
            } else {
                scrollArrowWidth = 0;
            }
            viewWidth -= scrollArrowWidth;
            needsScroll = true;
        } else {
            needsScroll = false;
            scrollArrowWidth = 0;
        }
        // Shrinks the view to end just above the row that crosses maxHeight. Example: rows at 0,
        // 21 and 42, each 16 tall, spacing 5, maxHeight 30: row 1 spans 21..37, so viewHeight
        // becomes 16. If no row straddles the limit, the clamped height stays.
        if (needsScroll) {
            for (int i = 0; i < itemCount; i++) {
                int top = layoutInts[i * 5 + 1];
                int bottom = layoutInts[i * 5 + 4] + top;
                // Shrinks the view to end just above the first item that crosses maxHeight, so no
                // row is cut in half.
                if (this.maxHeight <= bottom && this.maxHeight >= top) {
                    viewHeight = layoutInts[i * 5 + 1] - itemSpacing;
                    break;
                }
            }
        }
        // Each value column is reset to -1 first, so only item types 3 to 5 end up with one.
        for (int i = 0; i < itemCount; i++) {
            layoutInts[i * 5 + 2] = -1;
            int x;
            if (layoutMode == 2) {
                x = (viewWidth - layoutInts[i * 5 + 3]) >> 1;
                layoutInts[i * 5 + 0] = x;
            } else {
                switch (itemData[i * 7 + 0]) {
                    case 1:
                    case 2:
                        x = 0;
                        // In mode 1 each row is also offset by columnWidth times its index before
                        // alignment.
                        if (alignMode == 0) {
                            if (layoutMode == 1) {
                                x = columnWidth * i;
                            }
                            x += (viewWidth - layoutInts[i * 5 + 3]) >> 1;
                        } else if (alignMode == 1) {
                            if (layoutMode == 1) {
                                x = columnWidth * i;
                            }
                        } else if (alignMode == 2) {
                            x = viewWidth - layoutInts[i * 5 + 3];
                        }
                        layoutInts[i * 5 + 0] = x;
                        break;
                    // Rows with values fill the whole view. The value column x leaves room for the
                    // current value's text plus both arrows and their padding, which keeps it
                    // right-aligned.
                    case 3:
                    case 4:
                    case 5:
                        layoutInts[i * 5 + 3] = viewWidth;
                        layoutInts[i * 5 + 0] = 0;
                        layoutInts[i * 5 + 2] = (viewWidth - font.measureWidth(Engine.getString(itemData[i * 7 + 3] + itemData[i * 7 + 5]))) - (leftArrowWidth + rightArrowWidth + (padding * 2));
                        break;
                }
            }
        }
        // Each layout starts at the top with the first item selected, whatever was selected
        // before.
        scrollOffset = 0;
        firstVisibleIndex = 0;
        if (needsScroll) {
            viewWidth += scrollArrowWidth;
        }
        if (needsScroll) {
            // With the example rows, 58 - 16 = 42 px of travel.
            maxScrollOffset = layoutHeight - viewHeight;
        }
        selectedIndex = 0;
        // Starts the 750-unit slide-in for lists when animated scrolling is enabled; the carousel
        // animates only when the selection changes.
        if (scrollActive && scrollMode == 5 && layoutMode != 2) {
            animFrames = 750;
            animating = true;
        }
        layoutValid = true;
        layoutReady = true;
    }

    /**
     * Scrolls by the smallest amount that brings the selected row fully into view. Example with
     * viewHeight 16: selecting the row at 42 with height 16 gives scrollOffset 58-16 = 42, then it
     * is clamped to 0..maxScrollOffset.
     */
    private void ensureSelectedVisible() {
        if (needsScroll) {
            if (layoutInts[selectedIndex * 5 + 1] < scrollOffset) {
                firstVisibleIndex = selectedIndex;
                scrollOffset = layoutInts[selectedIndex * 5 + 1];
            }
            if ((layoutInts[selectedIndex * 5 + 1] + layoutInts[selectedIndex * 5 + 4]) > (viewHeight + scrollOffset)) {
                scrollOffset = (layoutInts[selectedIndex * 5 + 1] + layoutInts[selectedIndex * 5 + 4]) - viewHeight;
            }
            if (scrollOffset < 0) {
                scrollOffset = 0;
            } else if (scrollOffset > maxScrollOffset) {
                scrollOffset = maxScrollOffset;
            }
        }
    }

    /**
     * Clears all eight size fields and then reads the size of each configured icon from the shared
     * Animation; unset ids (negative) stay at 0.
     */
    private void measureIcons() {
        leftIconHeight = 0;
        leftIconWidth = leftIconHeight;
        rightIconHeight = leftIconWidth;
        rightIconWidth = rightIconHeight;
        leftArrowHeight = rightIconWidth;
        leftArrowWidth = leftArrowHeight;
        rightArrowHeight = leftArrowWidth;
        rightArrowWidth = leftArrowWidth;
        if (iconSet != null) {
            if (leftIconId >= 0) {
                iconSet.setAnimation(leftIconId);
                leftIconWidth = iconSet.getWidth();
                leftIconHeight = iconSet.getHeight();
            }
            if (rightIconId >= 0) {
                iconSet.setAnimation(rightIconId);
                rightIconWidth = iconSet.getWidth();
                rightIconHeight = iconSet.getHeight();
            }
            if (leftArrowId >= 0) {
                iconSet.setAnimation(leftArrowId);
                leftArrowWidth = iconSet.getWidth();
                leftArrowHeight = iconSet.getHeight();
            }
            if (rightArrowId >= 0) {
                iconSet.setAnimation(rightArrowId);
                rightArrowWidth = iconSet.getWidth();
                rightArrowHeight = iconSet.getHeight();
            }
        }
    }


    /**
     * Centers horizontally on positionX and uses the given y as the top; the overload below
     * centers on both positionX and positionY.
     */
    final void drawAtY(ClipPainter canvas, int drawY) {
        draw(canvas, positionX - (viewWidth >> 1), drawY);
    }
    final void draw(ClipPainter canvas) {
        draw(canvas, positionX - (viewWidth >> 1), positionY - (viewHeight >> 1));

    }


    /**
     * Does nothing until a layout exists. Commands: 0 confirm, 1 next, 2 previous, 3 step value
     * up, 4 step value down, 5 report the pending item. The loop repeats only when a confirm on a
     * type 4 item is turned into command 3.
     */
    final void handleInput(int command) throws IOException {
        while (layoutValid) {
            lastCommand = command;
            // With no items only command 5 goes through, because the others read the selected
            // item's record.
            if (itemCount <= 0 && command != 5) {
                return;
            }
            String text = "&&&&&&&&&&&&&&[UIMenu][onInput]: m_iCurrentSelection = " + selectedIndex + "   iCommandCode = " + command;
            switch (command) {
                case 0:
                    // Listener codes sent: 0 with the current option for type 2 items, and 1 with
                    // option -1 for other items.
                    if (itemData[selectedIndex * 7 + 0] == 2 && listener != null) {
                        listener.handleMenuCommand(0, itemData[selectedIndex * 7 + 1], itemData[selectedIndex * 7 + 5]);
                        return;
                    } else if (itemData[selectedIndex * 7 + 0] == 4 && listener != null) {
                        // confirming an option item steps its value like command 3
                        command = 3;
                        continue;
                    } else {
                        if (listener != null) {
                            listener.handleMenuCommand(1, itemData[selectedIndex * 7 + 1], -1);
                            return;
                        }
                        return;
                    }
                // Moves up one row, wrapping or clamping. Listener code 2 means the selection
                // changed and 3 means it stayed at an edge.
                case 2:
                    previousIndex = selectedIndex;
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        if (wrapAround) {
                            selectedIndex = itemCount - 1;
                        } else {
                            selectedIndex = 0;
                        }
                    }
                    if (previousIndex != selectedIndex && listener != null) {
                        listener.handleMenuCommand(2, itemData[selectedIndex * 7 + 1], -1);
                    } else if (listener != null) {
                        listener.handleMenuCommand(3, itemData[selectedIndex * 7 + 1], -1);
                    }
                    ensureSelectedVisible();
                    // In the carousel, an actual change starts the 250-unit clip transition that
                    // draw uses to switch between the old and new labels.
                    if (scrollMode == 5 && layoutMode == 2 && selectedIndex != previousIndex) {
                        animFrames = 250;
                        animating = true;
                        lastCommand = command;
                        return;
                    }
                    return;
                case 1:
                    previousIndex = selectedIndex;
                    selectedIndex++;
                    // Past the last row the selection either wraps to 0 or stays on the last row.
                    if (selectedIndex >= itemCount) {
                        if (wrapAround) {
                            selectedIndex = 0;
                        } else {
                            selectedIndex = itemCount - 1;
                        }
                    }
                    if (previousIndex != selectedIndex && listener != null) {
                        listener.handleMenuCommand(2, itemData[selectedIndex * 7 + 1], -1);
                    } else if (listener != null) {
                        listener.handleMenuCommand(3, itemData[selectedIndex * 7 + 1], -1);
                    }
                    ensureSelectedVisible();
                    if (scrollMode == 5 && layoutMode == 2 && selectedIndex != previousIndex) {
                        animFrames = 250;
                        animating = true;
                        lastCommand = command;
                        return;
                    }
                    return;
                // Value steps apply only to unlocked items of type 4 or 5; other types ignore
                // commands 3 and 4.
                case 3:
                    if (!locked && (itemData[selectedIndex * 7 + 0] == 4 || itemData[selectedIndex * 7 + 0] == 5)) {
                        adjustValue(selectedIndex, 3);
                        return;
                    }
                    return;
                case 4:
                    if (!locked && (itemData[selectedIndex * 7 + 0] == 4 || itemData[selectedIndex * 7 + 0] == 5)) {
                        adjustValue(selectedIndex, 4);
                        return;
                    }
                    return;
                // Sends the pending id with listener code 0, the same code a type 2 confirm sends.
                case 5:
                    if (pendingItemId >= 0) {
                        listener.handleMenuCommand(0, pendingItemId, -1);
                        return;
                    }
                    return;
            }
            return;
        }
    }

    /**
     * Direction 4 lowers the option and anything else raises it. Example with 3 options at option
     * 2 stepping up: 3 wraps to 0 when cycleValues is set and otherwise clamps to 2. handleInput
     * always passes selectedIndex, which the width and listener lines below rely on.
     */
    private void adjustValue(int i, int direction) throws IOException {
        if (i < 0) {
            return;
        }
        int newIndex = itemData[i * 7 + 5];
        if (direction == 4) {
            newIndex--;
        } else {
            newIndex++;
        }
        if (cycleValues) {
            if (newIndex < 0) {
                newIndex = itemData[i * 7 + 4] - 1;
            } else if (newIndex >= itemData[i * 7 + 4]) {
                newIndex = 0;
            }
        } else if (newIndex < 0) {
            newIndex = 0;
        } else if (newIndex >= itemData[i * 7 + 4]) {
            newIndex = itemData[i * 7 + 4] - 1;
        }
        // Listener code 4 reports a change with the new option; code 5 reports a step that hit a
        // clamp.
        if (itemData[i * 7 + 5] != newIndex) {
            // shift the value column so the new value stays right-aligned
            int txt5And6 = font.measureWidth(Engine.getString(itemData[selectedIndex * 7 + 3] + itemData[selectedIndex * 7 + 5]));
            // The old width must be measured before the record changes. Moving the column by old
            // width minus new width keeps the right edge of the value text in place.
            int txt4And6 = font.measureWidth(Engine.getString(itemData[selectedIndex * 7 + 3] + newIndex));
            layoutInts[selectedIndex * 5 + 2] += txt5And6 - txt4And6;
            itemData[i * 7 + 5] = newIndex;
            if (listener != null) {
                listener.handleMenuCommand(4, itemData[selectedIndex * 7 + 1], itemData[selectedIndex * 7 + 5]);
            }
        } else if (listener != null) {
            listener.handleMenuCommand(5, itemData[selectedIndex * 7 + 1], itemData[selectedIndex * 7 + 5]);
        }
    }

    /**
     * Locked items ignore value steps; unlocking also forces a new layout.
     */
    final void unlock() {
        if (locked) {
            locked = false;
            layoutValid = false;
        }
    }

        /**
         * wrapAround affects moving between items and cycleValues affects stepping values; neither
         * invalidates the layout.
         */
        final void setWrapping(boolean wrap, boolean cycleVals) {
            wrapAround = wrap;
            cycleValues = cycleVals;
        }

        /**
         * Adds silently only below capacity, so extra items are dropped, and the menu must be laid
         * out again before they show.
         */
        final void addItem(int type, int id, int textId, int iconId, int optionCount, int currentOption)
        {
            if(itemCount < maxItems)
            {
                itemData[itemCount * 7 + 0] = type;
                itemData[itemCount * 7 + 1] = id;
                itemData[itemCount * 7 + 2] = textId;
                itemData[itemCount * 7 + 3] = iconId;
                itemData[itemCount * 7 + 4] = optionCount;
                itemData[itemCount * 7 + 5] = currentOption;
                itemData[itemCount * 7 + 6] = 0;
                itemCount++;
                layoutValid = false;
            }
        }

        /**
         * Reports whether any item has id 9, and only once a layout exists; before that it returns
         * false.
         */
        final boolean hasSpecialItem()
        {
            if(layoutValid)
            {
                for(int i = 0; i < itemCount; i++)
                {
                    if(itemData[i * 7 + 1] == 9)
                    {
                        return true;
                    }
                }

            }
        return false;
        }

        /**
         * Turns on animation mode 5 and clears both layout flags, so nothing is drawn until
         * layoutItems runs again and starts the list slide-in.
         */
        final void enableAnimatedScroll()
        {
            scrollMode = 5;
            scrollActive = true;
            animDuration = 1000;
            animFrames = 0;
            animRestFrames = 250;
            layoutReady = false;
            layoutValid = false;
            elapsedTime = 0;
        }
}
