/*
 * Builds, lays out, draws and drives a boxed menu with an optional wrapped title, optional wrapped
 * body text and a list of items. Callers fill itemData through addItem. layout() then measures
 * each item into itemLayout, wraps the text and sizes the box; on its first pass it centres the
 * box on a 640 by 360 screen and runs again before marking the box finalized and shown. Only once
 * finalized do handleInput and draw act. Input moves the cursor or scrolls the body and reports
 * choices to callback.handleMenuCommand, while draw slides the box in during the 500 ms intro that
 * advanceAnimation counts down. The caller must allocate itemData and itemLayout for maxItems
 * entries and set both fonts, or layout does nothing.
 */
package app.board;

import com.ct.MainActivity;
import com.calvotor.mobile.framework.device.GraphicsContext;

final class DialogBox {
   private int iconAWidth;
   private int iconBWidth;
   private int iconCWidth;
   private int iconDWidth;
   private int iconAHeight;
   private int iconBHeight;
   private int iconCHeight;
   private int iconDHeight;
   /**
    * Command id sent by input command 5 when it is 0 or more; reset sets it back to -1.
    */
   int selectedIndex;
   private int itemCount = 0;
   /**
    * Capacity for addItem, which ignores items past it; itemData needs maxItems * 3 ints and
    * itemLayout maxItems * 4.
    */
   int maxItems = 0;
   private int previousCursor = 0;
   int cursor = 0;
   /**
    * Four ints per item, filled by layout: x and y relative to the box origin, then width and
    * height.
    */
   int[] itemLayout = null;
   /**
    * Three ints per item: kind (0 measured as text, 1 as a sprite-sheet animation), the command id
    * reported to the callback, and a text id or animation index where a negative value means
    * nothing to show.
    */
   int[] itemData = null;
   TextMeasurer smallFont = null;
   TextMeasurer font = null;
   Animation spriteSheet = null;
   int scrollOffset = 0;
   /**
    * Set only at the end of layout, and cleared by reset and addItem so the next layout call
    * rebuilds everything; handleInput and draw do nothing while it is false.
    */
   boolean finalized = false;
   private boolean shown = false;
   /**
    * In layout, 0 places every item at the same y under the title and any other value stacks them;
    * in draw, 1 paints all labels and any other value paints only the cursor's item.
    */
   int layoutMode = 0;
   boolean wrapCursor = false;
   int itemSpacing = 5;
   int padding = 5;
   private int boxHeight = 0;
   private int boxWidth = 0;
   int offsetY = 0;
   int offsetX = 0;
   private int animTimerB = 0;
   private int animTimer = 0;
   private int contentBottom = 0;
   private int maxWidth = 0;
   int iconDIndex = -1;
   int iconCIndex = -1;
   int activeIndex = -1;
   int highlightIndex = -1;
   int choiceIndex = -1;
   int iconBIndex = -1;
   int iconAIndex = -1;
   int marginRight = 0;
   int marginLeft = 0;
   int titleRightMargin = 0;
   int titleLeftMargin = 0;
   int bodyStyle = 0;
   int titleStyle = 0;
   private int animOffset = 0;
   /**
    * Milliseconds left of the intro, set to 500 by layout and counted down by advanceAnimation;
    * input is ignored and the box is offset upwards while it is above 0.
    */
   private int introTimer = 0;
   /**
    * Width taken off the body rectangle when the body text does not fit its first wrap.
    */
   int bodyShrink = 0;
   String bodyText = null;
   String titleText = null;
   private WrappedTextCursor bodyLayout = null;
   private WrappedTextCursor titleLayout = null;
   int bottomMargin = 0;
   int topMargin = 0;
   int innerPadding = 0;
   int contentPadding = 0;
   TaxiGame callback = null;
   private int pendingState = 0;
   private Rect boxRect = new Rect();
   /**
    * False until layout has centred the box once; the second, recursive layout pass sees it true
    * and finalizes.
    */
   private boolean laidOut;

   public DialogBox() {
      this.boxRect.set(0, 0, 0, 0);
      this.reset();
      this.laidOut = false;
   }

   /**
    * When visible, finds the y of the first two items that have a text id and places the touch
    * yes/no buttons there. Offset is 4, or 4 - 33 = -29 on low resolution. An item without text
    * leaves its y at 0.
    */
   private void setSoftKeyLabels(boolean visible) {
      int secondItemY = 0;
      if (visible) {
         int offset = 4 - (MainActivity.lowResolution ? 33 : 0);
         int firstItemY = 0;

         for (int i = 0; i < this.itemCount; ++i) {
            int textId = this.itemData[i * 3 + 2];
            if (textId >= 0 && i == 0) {
               firstItemY = this.itemLayout[i * 4 + 1] + offset;
            }

            if (textId >= 0 && i == 1) {
               secondItemY = this.itemLayout[i * 4 + 1] + offset;
            }
         }

         TouchUi.getInstance().placeYesNoDialog(firstItemY, secondItemY);
         return;
      }

      TouchUi.getInstance().hideYesNoDialog();
   }

   /**
    * Zeroes all four icon sizes, then selects each icon index that is 0 or more on the sprite
    * sheet and reads its size. The sheet is left on the last animation selected, so callers must
    * select the animation they need again afterwards.
    */
   private void updateIconSizes() {
      this.iconAHeight = 0;
      this.iconAWidth = 0;
      this.iconBHeight = 0;
      this.iconBWidth = 0;
      this.iconCHeight = 0;
      this.iconCWidth = 0;
      this.iconDHeight = 0;
      this.iconDWidth = 0;
      if (this.spriteSheet != null) {
         if (this.iconAIndex >= 0) {
            this.spriteSheet.setAnimation(this.iconAIndex);
            this.iconAWidth = this.spriteSheet.getWidth();
            this.iconAHeight = this.spriteSheet.getHeight();
         }

         if (this.iconBIndex >= 0) {
            this.spriteSheet.setAnimation(this.iconBIndex);
            this.iconBWidth = this.spriteSheet.getWidth();
            this.iconBHeight = this.spriteSheet.getHeight();
         }

         if (this.iconCIndex >= 0) {
            this.spriteSheet.setAnimation(this.iconCIndex);
            this.iconCWidth = this.spriteSheet.getWidth();
            this.iconCHeight = this.spriteSheet.getHeight();
         }

         if (this.iconDIndex >= 0) {
            this.spriteSheet.setAnimation(this.iconDIndex);
            this.iconDWidth = this.spriteSheet.getWidth();
            this.iconDHeight = this.spriteSheet.getHeight();
         }
      }
   }

   /**
    * Clears the items and cursor so the caller must add items and lay out again, and hides the
    * touch yes/no buttons.
    */
   public final void reset() {
      this.previousCursor = -1;
      this.cursor = -1;
      this.itemCount = 0;
      this.selectedIndex = -1;
      this.shown = false;
      this.finalized = false;
      this.setSoftKeyLabels(false);
   }

   /**
    * Commands: 0 confirms the cursor item, 1 and 2 move the cursor down and up, 3 and 4 scroll the
    * body text, and 5 reports selectedIndex. Exceptions, including out-of-range array reads, are
    * caught and dropped per command.
    */
   public final void handleInput(int command) {
      if (this.finalized && this.introTimer <= 0) {
         switch (command) {
         case 0:
            try {
               // On an item with no text while the body still has lines below, confirm scrolls the
               // body one line through command 3 instead of choosing; otherwise it reports command
               // 0 with the item's command id.
               if (this.cursor >= 0 && this.itemData[this.cursor * 3 + 2] < 0 && this.bodyLayout != null && !this.bodyLayout.isLastLine()) {
                  this.handleInput(3);
               } else if (this.cursor >= 0) {
                  this.callback.handleMenuCommand(0, this.itemData[this.cursor * 3 + 1], -1);
               }
            } catch (Exception e) {
            }
            break;
         case 1:
            this.previousCursor = this.cursor;
            ++this.cursor;
            // Past the end, the cursor wraps to 0 or stays on the last item, or on 0 with no items.
            if (this.cursor >= this.itemCount) {
               if (this.wrapCursor) {
                  this.cursor = 0;
               } else {
                  this.cursor = Math.max(this.itemCount - 1, 0);
               }
            }

            try {
               // Reports move command 2 even when the cursor was clamped and did not change. For
               // example, with 3 items, cursor 2 and no wrapping, cursor becomes 3, is clamped
               // back to 2, and 2 is still sent.
               this.callback.handleMenuCommand(2, this.itemData[this.cursor * 3 + 1], -1);
            } catch (Exception e) {
            }
            break;
         case 2:
            this.previousCursor = this.cursor;
            --this.cursor;
            if (this.cursor < 0) {
               if (this.wrapCursor) {
                  this.cursor = Math.max(this.itemCount - 1, 0);
               } else {
                  this.cursor = 0;
               }
            }

            try {
               // Moving up from the top without wrapping leaves the cursor unchanged, and that is
               // reported as command 3 instead of 2. For example, cursor 0 goes to -1, is clamped
               // to 0, matches previousCursor and sends 3.
               if (this.cursor != this.previousCursor) {
                  this.callback.handleMenuCommand(2, this.itemData[this.cursor * 3 + 1], -1);
               } else {
                  this.callback.handleMenuCommand(3, this.itemData[this.cursor * 3 + 1], -1);
               }
            } catch (Exception e) {
            }
            break;
         case 3:
            if (this.bodyLayout != null) {
               this.bodyLayout.nextLine();
            }
            break;
         case 4:
            if (this.bodyLayout != null) {
               this.bodyLayout.prevLine();
            }
            break;
         case 5:
            try {
               if (this.selectedIndex >= 0) {
                  this.callback.handleMenuCommand(0, this.selectedIndex, -1);
               }
            } catch (Exception e) {
            }
         }
      }
   }

   /**
    * Appends a kind-0 item while there is room and clears finalized so layout must run again; a
    * full list drops the item silently.
    */
   public final void addItem(int commandId, int textId) {
      if (this.itemCount < this.maxItems) {
         int index = this.itemCount * 3;
         this.itemData[index + 0] = 0;
         this.itemData[index + 1] = commandId;
         this.itemData[index + 2] = textId;
         ++this.itemCount;
         this.finalized = false;
      }
   }

   /**
    * Paints nothing unless the box is shown, finalized and given a painter. The base y is 4, or
    * -31 on low resolution. x is offsetX, so only the vertical position moves.
    */
   public final void draw(ClipPainter painter) {
      int x = this.offsetX;
      int y;
      if (MainActivity.lowResolution) {
         y = -31;
      } else {
         y = 4;
      }

      if (this.shown && this.finalized && painter != null) {
         // Slide the box in while the intro timer runs
         if (this.introTimer > 0) {
            // Moves the box up by an amount UIMenu.interpolate derives from the box height and the
            // intro time left out of 500 ms.
            y -= UIMenu.interpolate(0, this.boxHeight, this.introTimer, 500, 0);
         }

         // On low resolution the panel is drawn with the clip set to the screen margins, and that
         // clip is popped before the box clip is pushed.
         if (MainActivity.lowResolution) {
            painter.pushClip();
            painter.setClip(
               new Rect(
                  GraphicsContext.getLeftMargin(),
                  GraphicsContext.getTopMargin(),
                  GraphicsContext.getRight(),
                  GraphicsContext.getBottom()
               )
            );
         }

         Rect panelRect = new Rect(x, y, this.boxWidth, this.boxHeight);

         try {
            this.callback.drawPanel(painter, panelRect);
         } catch (Exception e) {
         }

         if (MainActivity.lowResolution) {
            painter.popClip();
         }

         this.boxRect.set(x, y, this.boxWidth, this.boxHeight);
         painter.pushClip();
         // The box clip replaces the current clip on low resolution but only narrows it otherwise;
         // the matching popClip is at the end of this block.
         if (MainActivity.lowResolution) {
            painter.setClip(this.boxRect);
         } else {
            painter.intersectClip(this.boxRect);
         }

         int textIndent;
         // Item text is indented by icon A's width plus padding so the icon drawn at the item's x
         // sits to the left of the label.
         if (this.iconAWidth > 0) {
            textIndent = this.iconAWidth + this.padding;
         } else {
            textIndent = 0;
         }

         // Title and body rectangles were built at offsetX and offsetY, so the painter is shifted
         // by the gap between those and the current draw position, then shifted back after the
         // text is drawn.
         painter.translate(x - this.offsetX, y - this.offsetY);
         if (this.titleLayout != null) {
            this.titleLayout.draw(painter);
         }

         if (this.bodyLayout != null) {
            this.bodyLayout.draw(painter);
         }

         painter.translate(this.offsetX - x, this.offsetY - y);
         // Mode 1 draws every label, the cursor's outlined yellow; other modes draw only the cursor's item.
         if (this.layoutMode == 1) {
            for (int i = 0; i < this.itemCount; ++i) {
               int textId = this.itemData[i * 3 + 2];
               if (textId >= 0) {
                  int textX = this.itemLayout[i * 4 + 0] + x + textIndent;
                  int textY = this.itemLayout[i * 4 + 1] + y;
                  TextMeasurer.drawStringAt(painter, Engine.getString(textId), textX, textY, i == this.cursor ? 16776960 : 0);
               }
            }
         } else {
            // Relies on cursor being a valid item index, which layout sets to 0.
            int textId = this.itemData[this.cursor * 3 + 2];
            if (textId >= 0) {
               int textX = textIndent + (this.itemLayout[this.cursor * 4 + 0] + x);
               int textY = this.itemLayout[this.cursor * 4 + 1] + y;
               TextMeasurer.drawStringAt(painter, Engine.getString(textId), textX, textY, 0);
            }
         }

         if (this.spriteSheet != null) {
            if (this.iconAIndex >= 0) {
               this.spriteSheet.setAnimation(this.iconAIndex);
               this.spriteSheet.advance(this.animOffset);
               // Centres icon A vertically on the cursor item: the icon's extra height is halved
               // and drawn above the item top. For example, a 30 px icon on a 24 px item gives (30
               // - 24) >> 1 = 3. The subtraction runs before the shift.
               int offset = this.iconAHeight - this.itemLayout[this.cursor * 4 + 3] >> 1;
               this.spriteSheet.draw(painter, this.itemLayout[this.cursor * 4 + 0] + x, this.itemLayout[this.cursor * 4 + 1] + y - offset);
            }

            if (this.iconBIndex >= 0) {
               this.spriteSheet.setAnimation(this.iconBIndex);
               this.spriteSheet.advance(this.animOffset);
               // Icon B is centred the same way and right-aligned to the item's right edge, at
               // item x plus item width minus icon width.
               int offset = this.iconBHeight - this.itemLayout[this.cursor * 4 + 3] >> 1;
               this.spriteSheet.draw(
                  painter,
                  x + this.itemLayout[this.cursor * 4 + 0] + this.itemLayout[this.cursor * 4 + 2] - this.iconBWidth,
                  y + this.itemLayout[this.cursor * 4 + 1] - offset
               );
            }
         }

         painter.popClip();
      }
   }

   /**
    * Runs only when not finalized and both fonts are set. It rebuilds title and body wrapping,
    * measures items, then sizes the box from the result.
    */
   public final void layout() {
      if (!this.finalized && this.font != null && this.smallFont != null) {
         this.titleLayout = null;
         this.bodyLayout = null;
         this.updateIconSizes();
         Rect titleRect = new Rect(0, 0, 0, 0);
         int titleHeight;
         if (this.titleText != null) {
            titleRect.set(
               this.offsetX + this.titleLeftMargin + this.contentPadding,
               this.offsetY + this.topMargin,
               this.maxWidth - this.titleRightMargin - this.innerPadding,
               this.contentBottom - this.bottomMargin
            );
            this.titleLayout = new WrappedTextCursor(this.font, this.titleText, titleRect, this.titleStyle);
            // Takes the area the wrapped title actually uses, so titleHeight is that height plus
            // one itemSpacing.
            titleRect = this.titleLayout.getTargetArea();
            titleHeight = titleRect.height + this.itemSpacing;
         } else {
            titleHeight = 0;
         }

         boolean noVisibleItems = true;
         int itemsBottom = titleHeight;

         for (int i = 0; i < this.itemCount; ++i) {
            int itemHeight;
            if (i >= 0 && i < this.itemCount) {
               this.updateIconSizes();
               // Kind 0 items are one font line high; kind 1 items take the height of their sprite
               // animation; any other kind, or a missing font or sheet, gives 0.
               switch (this.itemData[i * 3 + 0]) {
               case 0:
                  if (this.font != null) {
                     itemHeight = this.font.lineHeight;
                  } else {
                     itemHeight = 0;
                  }
                  break;
               case 1:
                  if (this.spriteSheet != null && this.itemData[i * 3 + 2] >= 0) {
                     this.spriteSheet.setAnimation(this.itemData[i * 3 + 2]);
                     itemHeight = this.spriteSheet.getHeight();
                  } else {
                     itemHeight = 0;
                  }
                  break;
               default:
                  itemHeight = 0;
               }
            } else {
               itemHeight = 0;
            }

            int itemWidth;
            if (i >= 0 && i < this.itemCount) {
               this.updateIconSizes();
               // Width follows the same kinds: the measured string for text, the animation width
               // for sprites.
               switch (this.itemData[i * 3 + 0]) {
               case 0:
                  if (this.font != null && this.itemData[i * 3 + 2] >= 0) {
                     itemWidth = this.font.measureWidth(Engine.getString(this.itemData[i * 3 + 2]));
                  } else {
                     itemWidth = 0;
                  }
                  break;
               case 1:
                  if (this.spriteSheet != null && this.itemData[i * 3 + 2] >= 0) {
                     this.spriteSheet.setAnimation(this.itemData[i * 3 + 2]);
                     itemWidth = this.spriteSheet.getWidth();
                  } else {
                     itemWidth = 0;
                  }
                  break;
               default:
                  itemWidth = 0;
               }
            } else {
               itemWidth = 0;
            }

            this.itemLayout[i * 4 + 2] = itemWidth;
            this.itemLayout[i * 4 + 3] = itemHeight;
            // Mode 0 puts every item at the title's used height plus spacing, which is itemSpacing
            // when there is no title because titleRect stays empty.
            if (this.layoutMode == 0) {
               this.itemLayout[i * 4 + 1] = titleRect.height + this.itemSpacing;
            } else {
               this.itemLayout[i * 4 + 1] = itemsBottom;
            }

            // Centres the item across maxWidth, then moves it left by icon A's width because draw
            // adds that width plus padding before the text. For example, maxWidth 560, item width
            // 100 and icon width 20 give 280 - 50 - 20 = 210.
            this.itemLayout[i * 4 + 0] = (this.maxWidth >> 1) - (itemWidth >> 1) - this.iconAWidth;
            // Only items with both a width and a height advance the running bottom and count as
            // visible.
            if (itemHeight > 0 && itemWidth > 0) {
               itemsBottom += itemHeight + this.itemSpacing;
               noVisibleItems = false;
            }
         }

         // Two spacings are taken off a nonzero total. For example, a title 30 high and one 24 px
         // item with spacing 5 give itemsBottom 35 + 24 + 5 = 64 and itemsHeight 54.
         int itemsHeight = itemsBottom > 0 ? itemsBottom - (this.itemSpacing << 1) : itemsBottom;
         if (this.bodyText != null) {
            // contentBottom here is the height from setContentHeight on the first pass, and on the
            // recursive pass the value the first pass computed.
            int bodyHeight = this.contentBottom - itemsHeight - this.itemSpacing;
            Rect bodyRect = new Rect();
            bodyRect.set(
               this.offsetX + this.marginLeft + this.contentPadding,
               titleHeight + this.offsetY,
               this.maxWidth - this.marginRight - this.innerPadding,
               bodyHeight
            );
            this.bodyLayout = new WrappedTextCursor(this.font, this.bodyText, bodyRect, this.bodyStyle);
            // The body is first wrapped plainly and measured. If that leaves lines unshown, it is
            // rebuilt bodyShrink narrower with the sprite sheet and the highlight and active
            // indices passed in.
            this.bodyLayout.measure();
            // Body text does not fit: rebuild it narrower, with the sprite sheet
            if (!this.bodyLayout.isLastLine()) {
               bodyRect.width -= this.bodyShrink;
               this.bodyLayout = new WrappedTextCursor(this.font, this.bodyText, bodyRect, this.spriteSheet, this.highlightIndex, this.activeIndex, this.bodyStyle);
            }

            // Moves every item down below the body's used height plus one spacing.
            for (int i = 0; i < this.itemCount; ++i) {
               this.itemLayout[i * 4 + 1] += this.bodyLayout.getTargetArea().height + this.itemSpacing;
            }
         }

         // With no visible item, the content height is the body height plus the title height and a
         // spacing; otherwise it ends one spacing below the last item.
         if (noVisibleItems) {
            this.contentBottom = 0;
            if (this.bodyLayout != null) {
               this.contentBottom += this.bodyLayout.getTargetArea().height;
            }

            if (this.titleLayout != null) {
               this.contentBottom += this.titleLayout.getTargetArea().height + this.itemSpacing;
            }
         } else {
            this.contentBottom = this.itemLayout[(this.itemCount - 1) * 4 + 1] + this.itemLayout[(this.itemCount - 1) * 4 + 3] + this.itemSpacing;
         }

         this.boxWidth = this.maxWidth + this.innerPadding;
         this.boxHeight = this.contentBottom + this.bottomMargin;
         // Each layout puts the cursor back on the first item and restarts the 500 ms intro.
         this.cursor = 0;
         this.introTimer = 500;
         if (!this.laidOut) {
            // A nonzero pendingState ends the first pass here, leaving the box unfinalized and not
            // centred, so a later layout call starts over.
            if (this.pendingState != 0) {
               return;
            }

            // Centres on the 640 by 360 screen. For example, a 570 by 200 box gives offsetX 35 and
            // offsetY 80. The recursion works because finalized is still false.
            this.offsetX = 320 - (this.boxWidth >> 1);
            this.offsetY = 180 - (this.boxHeight >> 1);
            this.laidOut = true;
            // Lay out again now that the box is centred on the screen
            this.layout();
            return;
         }

         // Only the second pass gets here; it makes the box drawable and places the touch buttons
         // at the item positions.
         this.finalized = true;
         this.shown = true;
         this.setSoftKeyLabels(true);
      }
   }

   /**
    * animOffset keeps growing and is passed to the sprite sheet's advance for the icons.
    */
   public final void advanceAnimation(int elapsed) {
      this.animOffset += elapsed;
      if (this.introTimer > 0) {
         this.introTimer -= elapsed;
      }

      // Clamping at 0 ends the slide exactly and lets handleInput's check pass.
      if (this.introTimer < 0) {
         this.introTimer = 0;
      }
   }

   public final void resetTimers() {
      this.animTimer = 0;
      this.animTimerB = 0;
   }

   /**
    * Fixes the content width at 560, so the box is 560 plus innerPadding wide, and sets the height
    * that the body text may use in the next layout.
    */
   public final void setContentHeight(int height) {
      this.maxWidth = 560;
      this.contentBottom = height;
   }
}
