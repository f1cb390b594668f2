/*
 * Builds the touch-screen controls of the game and decides which of them receive touches. Fixed
 * rectangles become TouchRect buttons and TouchRectGroup panels, each with a binding or listener
 * object, and pressKey and releaseKey map a code and enqueue it on GameHost as a press or a
 * release event. Controls are switched on and off by registering them with GameCore: setState
 * fills page stack 0 with soft keys, changePage fills page stack 1 and shows a panel group, and
 * hidePanel and hidePanelNoAnim take groups away again. Most draw methods pick a normal or pressed
 * sprite region from a control's active flag or its group's changed flag, centering an image of
 * stored size inside the touch rectangle. The in-game controls, digit glyphs and tiled background
 * are drawn only after loadImages has loaded them, and unloadImages drops them.
 */
package app.board;

import java.lang.reflect.Array;
import java.util.Vector;

public final class TouchUi implements ButtonGroups {
  /**
   * Two stacks of registered buttons: index 0 holds the soft keys added by setState, index 1 the
   * page buttons added by changePage, so each can be cleared without touching the other.
   */
  private static Vector[] pageStacks;
  /**
   * Set by the constructor, so getInstance returns the most recently constructed object.
   */
  private static TouchUi instance;
  /**
   * Drawing rectangles {x, y, width, height} for the in-game images: row 0 pause, 1 left handle, 2
   * right handle, 3 forward button, 4 backward button, 5 hint. The array reference is final but
   * its contents are not; the constructor overwrites row 0's position with the viewport margins.
   */
  private static final int[][] baseRects = new int[][] { { 2, 2, 50, 43 }, { 10, 296, 82, 64 }, { 92, 296, 82, 64 }, { 551, 240, 85, 58 }, { 551, 295, 85, 59 }, { 582, 75, 48, 48 } };
  // Touch areas of the in-game controls, widened around the drawn images
  private static int[][] menuRects = new int[][] { { 2, 2, 70, 63 }, { baseRects[1][0] - 20, baseRects[1][1] - 20, baseRects[1][2] + 20, baseRects[1][3] + 40 }, { baseRects[2][0], baseRects[2][1] - 20, baseRects[2][2] + 20, baseRects[2][3] + 40 }, { baseRects[3][0] - 20, baseRects[3][1] - 20, baseRects[3][2] + 40, baseRects[3][3] + 20 }, { baseRects[4][0] - 20, baseRects[4][1], baseRects[4][2] + 40, baseRects[4][3] + 20 }, { baseRects[5][0] - 20, baseRects[5][1] - 20, baseRects[5][2] + 40, baseRects[5][3] + 40 } };
  /**
   * Three 72 by 72 letter cells for name entry, 68 pixels apart, used both as the name editor's
   * touch rows and as the letter positions in drawPageSelect.
   */
  private static int[][] nameRects = new int[][] { { 216, 144, 72, 72 }, { 284, 144, 72, 72 }, { 352, 144, 72, 72 } };
  /**
   * Static, so every instance shares it; drawDigitRegion returns -1 while it is null, that is
   * before loadImages or after unloadImages.
   */
  private static com.calvotor.mobile.framework.device.Image[] digitImages;
  private com.calvotor.mobile.framework.device.Image hintImage;
  private com.calvotor.mobile.framework.device.Image[] carImages;
  private com.calvotor.mobile.framework.device.Image[] charaImages;
  /**
   * Six digit strips, indexed by the digitSet argument of drawDigitRegion, which treats the odd
   * indices as half-size glyphs.
   */
  private static String[] digitImageNames = new String[] { "num1.png", "num2.png", "num1g.png", "num2g.png", "num1r.png", "num2r.png" };
  /**
   * Scratch offsets, overwritten by each draw method before it uses them, so their values carry no
   * meaning between calls.
   */
  private int offsetX;
  private int offsetY;
  /**
   * Static like pageStacks, so the name editor group built by the latest constructor replaces any
   * earlier one.
   */
  private static TouchRectGroup nameEditorGroup;
  private String label;
  private com.calvotor.mobile.framework.device.Image currentImage;
  private com.calvotor.mobile.framework.device.Image alphaImage;
  private TouchRectGroup yesNoGroup;
  private TouchRect extraBtnA;
  private TouchRect extraBtnB;
  /**
   * Written only by setState, which first copies the old value into previousState.
   */
  private int state;
  /**
   * Matches the case in setState that removes the driving buttons and shows both soft keys.
   */
  static final int stateGameOver = 8;
  private int previousState;
  private int[][] yesNoRects;
  private com.calvotor.mobile.framework.device.TouchArea fullScreenArea;
  private com.calvotor.mobile.framework.device.Image handleImage;
  private com.calvotor.mobile.framework.device.Image handleLrImage;
  private com.calvotor.mobile.framework.device.Image button1Image;
  private com.calvotor.mobile.framework.device.Image button2Image;
  private com.calvotor.mobile.framework.device.Image abcImage;
  private com.calvotor.mobile.framework.device.Image pauseImage;
  /**
   * Rows are {x, y, touch width, touch height, image width, image height} for the left arrow,
   * right arrow and main menu button; the draw code centers the image with (touch - image) >> 1,
   * e.g. row 2 gives (160 - 184) >> 1 = -12 across and (80 - 44) >> 1 = 18 down.
   */
  public final int[][] menuBounds = new int[][] { { 143, 224, 96, 80, 35, 37 }, { 399, 224, 96, 80, 35, 37 }, { 239, 224, 160, 80, 184, 44 } };
  /**
   * Four option rows, each 276 by 62 and 65 pixels apart vertically; drawStageSelect fills one of
   * them with a button image built from six slices.
   */
  public final int[][] optionBounds = new int[][] { { 182, 72, 276, 62 }, { 182, 137, 276, 62 }, { 182, 202, 276, 62 }, { 182, 267, 276, 62 } };
  private final int[][] charaIconBounds = new int[][] { { 14, 150, 88, 88 }, { 103, 150, 88, 88 }, { 192, 150, 87, 88 }, { 280, 150, 88, 88 } };
  /**
   * Row 0 is the name button in the same six-value layout as menuBounds; row 1 is only the
   * top-left position where drawCharaSelect draws the large car image.
   */
  public final int[][] charaBounds = new int[][] { { 100, 244, 200, 56, 184, 44 }, { 370, 120, 258, 184 } };
  /**
   * Four time rows 60 pixels apart, drawn at their full size by drawTimeSelect.
   */
  public final int[][] timeBounds = new int[][] { { 228, 80, 184, 44 }, { 228, 140, 184, 44 }, { 228, 200, 184, 44 }, { 228, 260, 184, 44 } };
  /**
   * Five pause menu rows 50 pixels apart, used both as the pause group's touch rows and by
   * drawPauseSelect.
   */
  public final int[][] pauseBounds = new int[][] { { 228, 70, 184, 44 }, { 228, 120, 184, 44 }, { 228, 170, 184, 44 }, { 228, 220, 184, 44 }, { 228, 270, 184, 44 } };
  /**
   * Row 0 and 1 hold the left and right soft keys in the six-value layout, rows 2 and 3 are the
   * text positions of their labels, and row 4 is the whole 640 by 360 screen used by the
   * full-screen button.
   */
  private final int[][] bounds;
  public final int[][] rankBounds;
  /**
   * Rows 0 and 1 are the page arrows, rows 2 and 3 the previous and next page buttons, all in the
   * six-value layout read by drawHelpButtons.
   */
  private int[][] helpBounds;
  /**
   * Rows 2 and 3 are the up and down arrows of name entry; their last two values are the size of
   * one arrow in the vertical arrow sprite.
   */
  private int[][] nameBounds;
  private Rect pageQueueA;
  private Rect pageQueueB;
  /**
   * Recorded by drawStageSelect from its page argument.
   */
  private int currentPage;
  private GameHost owner;
  private com.calvotor.mobile.framework.device.Image arrowImage;
  private com.calvotor.mobile.framework.device.Image arrowPressedImage;
  private com.calvotor.mobile.framework.device.Image arrowOriImage;
  private com.calvotor.mobile.framework.device.Image arrowPressedOriImage;
  private com.calvotor.mobile.framework.device.Image buttonImage;
  private com.calvotor.mobile.framework.device.Image softKeyImage;
  public com.calvotor.mobile.framework.device.Image barImage;
  private TouchRect leftArrowBtn;
  private TouchRect rightArrowBtn;
  private TouchRect mainMenuBtn;
  /**
   * Stays 0 unless the debug button is built, and drawButtons draws that button only while it is
   * above 0.
   */
  private int forumOffsetY;
  private TouchRect forumBtn;
  private TouchRect fullScreenBtn;
  private TouchRect softLeftBtn;
  private TouchRect softRightBtn;
  private TouchRect controlLeftBtn;
  private TouchRect controlRightBtn;
  private TouchRect controlForwardBtn;
  private TouchRect controlBackwardBtn;
  private TouchRect pauseBtn;
  private TouchRect tutorialBtn;
  private TouchRectGroup pauseMenuGroup;
  private TouchRectGroup optionGroup;
  private TouchRectGroup charaIconGroup;
  private TouchRect charaNameBtn;
  private TouchRectGroup timeSelGroup;
  private TouchRect rankLeftBtn;
  private TouchRect rankRightBtn;
  private TouchRect helpLeftBtn;
  private TouchRect helpRightBtn;
  private TouchRect helpUpBtn;
  private TouchRect helpDownBtn;
  private TouchRect nameUpBtn;
  private TouchRect nameDownBtn;

  /**
   * Builds every button and group once, with fixed rectangles and a binding bound to this object,
   * but registers none of them; registration happens later in setState, changePage, addButton and
   * the panel methods.
   */
  public TouchUi(GameHost owner) {
    this.bounds = new int[][] { { 0, 307, 197, 53, 197, 33 }, { 443, 307, 197, 53, 197, 33 }, { 70, 331, 40, 20 }, { 530, 331, 40, 20 }, { 0, 0, 640, 360 } };
    this.rankBounds = new int[][] { { 144, 8, 112, 55, 35, 37 }, { 380, 8, 112, 55, 35, 37 }, { 260, 17, 110, 30 } };
    this.helpBounds = new int[][] { { 149, 0, 112, 80, 35, 37 }, { 380, 0, 112, 80, 35, 37 }, { 64, 245, 206, 60, 184, 44 }, { 370, 245, 206, 60, 184, 44 } };
    this.nameBounds = new int[][] { { 140, 130, 100, 80, 35, 37 }, { 400, 130, 100, 80, 35, 37 }, { 250, 70, 140, 90, 37, 35 }, { 250, 220, 140, 90, 37, 35 } };
    this.pageQueueA = new Rect();
    this.pageQueueB = new Rect();
    this.currentPage = 0;
    // Published before any image is loaded, so getInstance already returns this object if a load
    // below fails.
    instance = this;
    this.owner = owner;
    // Both stacks start empty; clearPage indexes them by 0 and 1 only.
    pageStacks = new Vector[2];

    for(int i = 0; i < pageStacks.length; ++i) {
      pageStacks[i] = new Vector();
    }

    // Any exception ends the block and is swallowed, so the image that failed and every image
    // after it in the block stay null, including the car and character images.
    try {
      this.arrowImage = com.calvotor.mobile.framework.device.Image.load(com.calvotor.mobile.framework.device.GameCore.openAsset("/TouchUI/arrow.png"));
      this.arrowPressedImage = com.calvotor.mobile.framework.device.Image.load(com.calvotor.mobile.framework.device.GameCore.openAsset("/TouchUI/arrow2.png"));
      this.arrowOriImage = com.calvotor.mobile.framework.device.Image.load(com.calvotor.mobile.framework.device.GameCore.openAsset("/TouchUI/arrow_ori.png"));
      this.arrowPressedOriImage = com.calvotor.mobile.framework.device.Image.load(com.calvotor.mobile.framework.device.GameCore.openAsset("/TouchUI/arrow2_ori.png"));
      this.buttonImage = com.calvotor.mobile.framework.device.Image.load(com.calvotor.mobile.framework.device.GameCore.openAsset("/TouchUI/button.png"));
      this.softKeyImage = com.calvotor.mobile.framework.device.Image.load(com.calvotor.mobile.framework.device.GameCore.openAsset("/TouchUI/softkey.png"));
      this.barImage = com.calvotor.mobile.framework.device.Image.load(com.calvotor.mobile.framework.device.GameCore.openAsset("/TouchUI/bar1.png"));
      // Car and character images are loaded with the menu images because drawCharaSelect indexes
      // them without null checks.
      this.loadCarImages(true);
    } catch (Exception ignored) {
    }

    // The three menu controls are registered only by changePage case 0, directly and not through a
    // page stack.
    this.leftArrowBtn = new TouchRect(this.menuBounds[0][0], this.menuBounds[0][1], this.menuBounds[0][2], this.menuBounds[0][3], new LeftReleaseBinding(this));
    this.leftArrowBtn.setLabel("[leftArrow]");
    this.rightArrowBtn = new TouchRect(this.menuBounds[1][0], this.menuBounds[1][1], this.menuBounds[1][2], this.menuBounds[1][3], new RightReleaseBinding(this));
    this.rightArrowBtn.setLabel("[rightArrow]");
    this.mainMenuBtn = new TouchRect(this.menuBounds[2][0], this.menuBounds[2][1], this.menuBounds[2][2], this.menuBounds[2][3], new SelectReleaseBinding(this));
    this.mainMenuBtn.setLabel("[mainMenuBtn]");
    if (GameHost.debugEnabled) {
      // Places the debug button half a button image plus 34 pixels below the main menu button;
      // e.g. an image 88 pixels high gives 44 + 2 + 32 = 78. It reads buttonImage, so it depends
      // on the load above having reached that image.
      this.forumOffsetY = this.buttonImage.getHeight() / 2 + 2 + 32;
      this.forumBtn = new TouchRect(this.menuBounds[2][0], this.forumOffsetY + this.menuBounds[2][1], this.menuBounds[2][2], this.menuBounds[2][3], new ForumKeyBinding(this));
      this.forumBtn.setLabel("[论坛Btn]");
    }

    // Built from row 4 before the shift below, and row 4 is never shifted, so this button covers
    // the unshifted full screen.
    this.fullScreenBtn = new TouchRect(this.bounds[4][0], this.bounds[4][1], this.bounds[4][2], this.bounds[4][3], new SelectKeyBinding(this));
    this.fullScreenBtn.setLabel("[fullScreen]");
    // With an invalid viewport the soft key rows and their label positions are moved up by the top
    // margin before the soft key buttons are built from them, so touch areas and later drawing use
    // the same shifted values.
    if (TaxiGame.hasInvalidViewport()) {
      int shift = -com.calvotor.mobile.framework.device.GraphicsContext.getTopMargin();
      this.bounds[0][1] += shift;
      this.bounds[1][1] += shift;
      this.bounds[2][1] += shift;
      this.bounds[3][1] += shift;
    }

    this.softLeftBtn = new TouchRect(this.bounds[0][0], this.bounds[0][1], this.bounds[0][2], this.bounds[0][3], new SoftLeftKeyBinding(this));
    this.softLeftBtn.setLabel("[soft_Button_Left]");
    this.softRightBtn = new TouchRect(this.bounds[1][0], this.bounds[1][1], this.bounds[1][2], this.bounds[1][3], new SoftRightKeyBinding(this));
    this.softRightBtn.setLabel("[soft_Button_Right]");
    // The driving controls use the widened menuRects, while drawHandles draws their images at the
    // smaller baseRects; e.g. the left handle image sits at {10, 296, 82, 64} but is touched
    // anywhere in {-10, 276, 102, 104}.
    this.controlLeftBtn = new TouchRect(menuRects[1][0], menuRects[1][1], menuRects[1][2], menuRects[1][3], new LeftKeyBinding(this));
    this.controlLeftBtn.setLabel("[Control_action_left]");
    this.controlRightBtn = new TouchRect(menuRects[2][0], menuRects[2][1], menuRects[2][2], menuRects[2][3], new RightKeyBinding(this));
    this.controlRightBtn.setLabel("[Control_action_right]");
    this.controlForwardBtn = new TouchRect(menuRects[3][0], menuRects[3][1], menuRects[3][2], menuRects[3][3], new UpKeyBinding(this));
    this.controlForwardBtn.setLabel("[Control_action_Forward]");
    this.controlBackwardBtn = new TouchRect(menuRects[4][0], menuRects[4][1], menuRects[4][2], menuRects[4][3], new DownKeyBinding(this));
    this.controlBackwardBtn.setLabel("[Control_action_Backward]");
    // Row 0 of both tables is moved to the viewport's left and top margins before pauseBtn is
    // built, so the pause image and its touch area start at the corner of the visible area.
    baseRects[0][0] = com.calvotor.mobile.framework.device.GraphicsContext.getLeftMargin();
    baseRects[0][1] = com.calvotor.mobile.framework.device.GraphicsContext.getTopMargin();
    menuRects[0][0] = com.calvotor.mobile.framework.device.GraphicsContext.getLeftMargin();
    menuRects[0][1] = com.calvotor.mobile.framework.device.GraphicsContext.getTopMargin();
    this.pauseBtn = new TouchRect(menuRects[0][0], menuRects[0][1], menuRects[0][2], menuRects[0][3], new PauseKeyBinding(this));
    this.pauseBtn.setLabel("[Game_Pause_Button]");
    this.tutorialBtn = new TouchRect(menuRects[5][0], menuRects[5][1], menuRects[5][2], menuRects[5][3], new TutorialTipKeyBinding(this));
    this.tutorialBtn.setLabel("[Tutorial_tip_Button]");
    // Each group takes a whole bounds table as its touch rows and reports the touched row to its
    // listener.
    this.pauseMenuGroup = new TouchRectGroup(this.pauseBounds, new PauseMenuListener(this));
    this.pauseMenuGroup.setLabel("[Pause_Menu_Group]");
    this.optionGroup = new TouchRectGroup(this.optionBounds, new SlideKeyListener(this));
    this.optionGroup.setLabel("[Option_UI_Group]");
    this.charaIconGroup = new TouchRectGroup(this.charaIconBounds, new CharaIconListener(this));
    this.charaIconGroup.setLabel("[Chara_Icons_Select]");
    this.charaNameBtn = new TouchRect(this.charaBounds[0][0], this.charaBounds[0][1], this.charaBounds[0][2], this.charaBounds[0][3], new SelectPressBinding(this));
    this.charaNameBtn.setLabel("[chara_name_select]");
    this.timeSelGroup = new TouchRectGroup(this.timeBounds, new TimeSelectListener(this));
    this.timeSelGroup.setLabel("[Time Sel]");
    this.rankLeftBtn = new TouchRect(this.rankBounds[0][0], this.rankBounds[0][1], this.rankBounds[0][2], this.rankBounds[0][3], new LeftPressBinding(this));
    this.rankLeftBtn.setLabel("[rank_Arrow_Left]");
    this.rankRightBtn = new TouchRect(this.rankBounds[1][0], this.rankBounds[1][1], this.rankBounds[1][2], this.rankBounds[1][3], new RightPressBinding(this));
    this.rankRightBtn.setLabel("[rank_Arrow_Right]");
    this.helpLeftBtn = new TouchRect(this.helpBounds[0][0], this.helpBounds[0][1], this.helpBounds[0][2], this.helpBounds[0][3], new LeftPressAltBinding(this));
    this.helpLeftBtn.setLabel("[help_Arrow_Left]");
    this.helpRightBtn = new TouchRect(this.helpBounds[1][0], this.helpBounds[1][1], this.helpBounds[1][2], this.helpBounds[1][3], new RightPressAltBinding(this));
    this.helpRightBtn.setLabel("[help_Arrow_Right]");
    this.helpUpBtn = new TouchRect(this.helpBounds[2][0], this.helpBounds[2][1], this.helpBounds[2][2], this.helpBounds[2][3], new UpReleaseBinding(this));
    this.helpUpBtn.setLabel("[help_Button_Up]");
    this.helpDownBtn = new TouchRect(this.helpBounds[3][0], this.helpBounds[3][1], this.helpBounds[3][2], this.helpBounds[3][3], new DownReleaseBinding(this));
    this.helpDownBtn.setLabel("[help_Button_Down]");
    // Must run before placeYesNoDialog and hideYesNoDialog, which use the yes/no group and its
    // rows without null checks.
    this.initYesNoDialog();
    this.nameUpBtn = new TouchRect(this.nameBounds[2][0], this.nameBounds[2][1], this.nameBounds[2][2], this.nameBounds[2][3], new NullKeyBinding(this));
    this.nameUpBtn.setLabel("[name_Entry_Button_Up]");
    this.nameDownBtn = new TouchRect(this.nameBounds[3][0], this.nameBounds[3][1], this.nameBounds[3][2], this.nameBounds[3][3], new DownReleaseBinding(this));
    this.nameDownBtn.setLabel("[name_Entry_Button_Down]");
    // Created here although its rows are static; showing it is left to changePage case 10.
    nameEditorGroup = new TouchRectGroup(nameRects, new NameEditorListener(this));
    nameEditorGroup.setLabel("[Name_Editor_Group:ABC]");
  }

  /**
   * Draws one digit glyph from a horizontal strip and returns the x where the next glyph should
   * start, so callers can chain digits left to right; it returns -1 when the images are not
   * loaded, digitSet is outside 0 to 5 or digit is outside 0 to 10.
   */
  public static int drawDigitRegion(com.calvotor.mobile.framework.device.GraphicsContext graphics, int digitSet, int digit, int x, int y) {
    if(digitImages != null && digitSet >= 0 && digitSet < 6) {
      if(digit >= 0 && digit <= 10) {
        com.calvotor.mobile.framework.device.Image image = digitImages[digitSet];
        // odd sets hold half-size digits; glyph 10 is half as wide again
        boolean small = (digitSet & 1) != 0;
        System.out.println();
        // Full glyphs are 48 square; e.g. set 1, digit 10 gives 48 / 2 / 2 = 12 wide and high,
        // while set 0, digit 3 gives 48.
        int width = 48 / (small?2:1) / (digit == 10?2:1);
        int height = 48 / (small?2:1) / (digit == 10?2:1);
        // The source x steps by the full glyph width of the set, so glyph 10 starts right after
        // glyph 9; e.g. set 1 reads glyph 10 from x = 24 * 10 = 240, and set 0 reads digit 3 from
        // x = 144.
        graphics.drawImageRegion(image, 48 / (small?2:1) * digit, 0, width, height, 0, x, y, 0);
        return x + width;
      } else {
        System.out.println("eeeeeeeeeeeeeeeeeeeeeeeeeee   Error :DrawDigitImageRegion index");
        return -1;
      }
    } else {
      System.out.println("eeeeeeeeeeeeeeeeeeeeeeeeeee   Error :DrawDigitImageRegion DigitImageId");
      return -1;
    }
  }

  // action bit 4 shows the group, action 1 hides it
  private void applyGroupAction(int groupId, int action, int index) {
    // Group ids are 1 options, 2 time select, 3 character icons, 4 pause menu, 5 name editor and 6
    // yes/no; any other id leaves group null and the call does nothing. An action that has neither
    // bit 4 set nor equals 1 also does nothing.
    TouchRectGroup group = null;
    boolean show = false;
    boolean hide = false;
    if(groupId == 1) {
      if(this.optionGroup != null) {
        group = this.optionGroup;
        if((action & 4) > 0) {
          show = true;
        } else if(action == 1) {
          hide = true;
        }
      }
    } else if(groupId == 2) {
      // The time group is reset before it is shown, so a press left from an earlier visit is not
      // carried over.
      group = this.timeSelGroup;
      if((action & 4) > 0) {
        group.onReset();
        show = true;
      } else if(action == 1) {
        hide = true;
      }
    } else if(groupId == 3) {
      if(this.charaIconGroup != null) {
        group = this.charaIconGroup;
        if((action & 4) > 0) {
          show = true;
        } else if(action == 1) {
          hide = true;
        }
      }
    } else if(groupId == 4) {
      if(this.pauseMenuGroup != null) {
        group = this.pauseMenuGroup;
        if((action & 4) > 0) {
          show = true;
        } else if(action == 1) {
          hide = true;
        }
      }
    } else if(groupId == 5) {
      if(nameEditorGroup != null) {
        group = nameEditorGroup;
        if((action & 4) > 0) {
          show = true;
        } else if(action == 1) {
          hide = true;
        }
      }
    } else if(groupId == 6) {
      group = this.yesNoGroup;
      if((action & 4) > 0) {
        show = true;
      } else if(action == 1) {
        hide = true;
      }
    }

    if(group != null) {
      if(show) {
        com.calvotor.mobile.framework.device.GameCore.addTouchListener(group);
        // A negative index keeps the group's current selection, which is how switchPage and the
        // hide methods pass -1.
        if(index >= 0) {
          group.setSelectedIndex(index);
        }
      } else if(hide) {
        com.calvotor.mobile.framework.device.GameCore.removeTouchListener(group);
        // Hiding also returns the group to its default selection, so the next show starts from it
        // unless an index is given.
        group.resetToDefault();
      }
    }

  }

  /**
   * Buttons added here are deactivated and unregistered by the next clearPage(0), which setState
   * runs on every state change.
   */
  private static void addToPage(TouchRect button) {
    pageStacks[0].addElement(button);
    com.calvotor.mobile.framework.device.GameCore.addTouchListener(button);
  }

  public static TouchUi getInstance() {
    return instance;
  }

  /**
   * Ids go through addButton, so an id that getButton does not know is skipped.
   */
  private void addButtons(int[] ids) {
    if(ids != null && ids.length > 0) {
      // Ids are processed from last to first. removeButtons uses the same order.
      for(int i = ids.length - 1; i >= 0; --i) {
        this.addButton(ids[i]);
      }

    }
  }

  /**
   * Creates two rows of {218, 0, 204, 64}: both buttons share x and size, and their y values stay
   * 0 until placeYesNoDialog sets them. Rows and group are created only once, so repeated calls
   * keep the first ones.
   */
  private void initYesNoDialog() {
    if(this.yesNoRects == null) {
      int[] dims = new int[]{2, 4};
      // Array.newInstance with Integer.TYPE and dimensions {2, 4} yields an int[2][4].
      this.yesNoRects = (int[][])Array.newInstance(Integer.TYPE, dims);

      for(int i = 0; i < this.yesNoRects.length; ++i) {
        this.yesNoRects[i][0] = 218;
        this.yesNoRects[i][1] = 0;
        this.yesNoRects[i][2] = 204;
        this.yesNoRects[i][3] = 64;
      }
    }

    if(this.yesNoGroup == null) {
      this.yesNoGroup = new TouchRectGroup(this.yesNoRects, new YesNoListener(this));
      this.yesNoGroup.setLabel("[Yes/No Dialog]");
    }

  }

  public static void pressKey(int code) {
    // Touch input is dropped entirely while the game is paused, so neither a press nor its release
    // is queued.
    if(!GameHost.paused) {
      int keyCode = Engine.mapKeyCode(code);
      // The unmapped code is kept in TaxiGame.stateCode while the key is held and cleared by
      // releaseKey.
      TaxiGame.stateCode = code;
      GameHost.enqueueInput(keyCode);
    }

  }

  protected static void releaseKey(int code) {
    if(!GameHost.paused) {
      int keyCode = Engine.mapKeyCode(code);
      TaxiGame.stateCode = 0;
      // Bit 31 marks the event as a release, so the queue can tell it apart from the press that
      // pressKey enqueued for the same key code.
      GameHost.enqueueInput(-2147483648 | keyCode);
    }

  }

  /**
   * Each button's active flag is cleared as it is unregistered, so the draw methods show it
   * unpressed even if a touch was still held; the stack is emptied only after the loop, which
   * keeps the indices valid while iterating.
   */
  private static void clearPage(int page) {
    for(int i = 0; i < pageStacks[page].size(); ++i) {
      TouchRect button = (TouchRect)pageStacks[page].elementAt(i);
      button.active = false;
      com.calvotor.mobile.framework.device.GameCore.removeTouchListener(button);
    }

    pageStacks[page].removeAllElements();
  }

  /**
   * Every state change clears page 0 first, so a state not listed below leaves no soft keys
   * registered. States 3, 8 and 100 end with both soft keys, 9 and 81 with only the right one, and
   * 7 swaps the menu controls for the driving buttons.
   */
  public final void setState(int newState) {
    this.previousState = this.state;
    this.state = newState;
    clearPage(0);
    switch(this.state) {
    case 3:
      addToPage(this.softLeftBtn);
      break;
    case 7:
      // Page -1 clears page 1, the menu buttons and the main menu buttons before the driving
      // buttons are registered.
      this.changePage(-1, -1);
      this.addButtons(driveButtonsWithTip);
      return;
    // Case 8 falls through into case 100. It removes the driving buttons and then shows both
    // soft keys, the right one being added after the switch.
    case 8:
      this.removeButtons(driveButtonsWithTip);
    case 100:
      addToPage(this.softLeftBtn);
      break;
    case 9:
      addToPage(this.softRightBtn);
      return;
    case 81:
      break;
    default:
      return;
    }
    addToPage(this.softRightBtn);
  }

  /**
   * The dialog is placed and registered only while the HUD is hidden; otherwise the rows and
   * registration stay as they were. The yes row starts 34 pixels above yesY and the no row 4 above
   * noY, e.g. yesY 200 and noY 260 give rows at 166 and 256.
   */
  public final void placeYesNoDialog(int yesY, int noY) {
    if(!GameHost.gameState.isHudVisible()) {
      this.yesNoRects[0][1] = yesY - 4 - 30;
      this.yesNoRects[1][1] = noY - 4;
      this.yesNoGroup.setRects(this.yesNoRects);
      this.yesNoGroup.onReset();
      com.calvotor.mobile.framework.device.GameCore.addTouchListener(this.yesNoGroup);
    }

  }

  /**
   * Draws the main menu button, the debug button when present and the two menu arrows, each from
   * the normal or pressed part of its sprite.
   */
  public final void drawButtons(ClipPainter painter) {
    this.offsetX = this.menuBounds[2][2] - this.menuBounds[2][4] >> 1;
    this.offsetY = this.menuBounds[2][3] - this.menuBounds[2][5] >> 1;
    // The main menu button shows its pressed row, one image height (44) further down, when either
    // the button itself or the overlay of the game state is pressed.
    if(!this.mainMenuBtn.active && !GameHost.gameState.getOverlay().pressed) {
      painter.drawImageClipped(this.buttonImage, this.menuBounds[2][0] + this.offsetX, this.menuBounds[2][1] + this.offsetY, this.menuBounds[2][4], this.menuBounds[2][5], 0, 0);
    } else {
      painter.drawImageClipped(this.buttonImage, this.menuBounds[2][0] + this.offsetX, this.menuBounds[2][1] + this.offsetY, this.menuBounds[2][4], this.menuBounds[2][5], 0, this.menuBounds[2][5]);
    }

    if(GameHost.debugEnabled && this.forumOffsetY > 0) {
      painter.drawImageClipped(this.buttonImage, this.menuBounds[2][0] + this.offsetX, this.menuBounds[2][1] + this.offsetY + this.forumOffsetY - 15, this.menuBounds[2][4], this.menuBounds[2][5], 0, 0);
      // The label is placed half the button image's width right of the drawn image's left edge and
      // a quarter of its height down.
      painter.drawRedText("论坛", this.menuBounds[2][0] + this.offsetX + this.buttonImage.getWidth() / 2, this.menuBounds[2][1] + this.forumOffsetY - 15 + this.offsetY + this.buttonImage.getHeight() / 4);
    }

    // Rows 0 and 1 of menuBounds have the same sizes, so the offsets computed from row 0, (96 -
    // 35) >> 1 = 30 and (80 - 37) >> 1 = 21, serve both arrows.
    this.offsetX = this.menuBounds[0][2] - this.menuBounds[0][4] >> 1;
    this.offsetY = this.menuBounds[0][3] - this.menuBounds[0][5] >> 1;
    if(!this.leftArrowBtn.active) {
      painter.drawImageClipped(this.arrowImage, this.menuBounds[0][0] + this.offsetX, this.menuBounds[0][1] + this.offsetY, this.menuBounds[0][4], this.menuBounds[0][5], 0, 0);
    } else {
      painter.drawImageClipped(this.arrowPressedImage, this.menuBounds[0][0] + this.offsetX, this.menuBounds[0][1] + this.offsetY, this.menuBounds[0][4], this.menuBounds[0][5], 0, 0);
    }

    if(!this.rightArrowBtn.active) {
      // The right arrow is read from source x 35, one arrow width into the strip whose left arrow
      // starts at 0.
      painter.drawImageClipped(this.arrowImage, this.menuBounds[1][0] + this.offsetX, this.menuBounds[1][1] + this.offsetY, this.menuBounds[1][4], this.menuBounds[1][5], this.menuBounds[1][4], 0);
    } else {
      painter.drawImageClipped(this.arrowPressedImage, this.menuBounds[1][0] + this.offsetX, this.menuBounds[1][1] + this.offsetY, this.menuBounds[1][4], this.menuBounds[1][5], this.menuBounds[1][4], 0);
    }

  }

  /**
   * Builds one option button from six slices of the button image: slice 0 uses the first quarter
   * column, slice 5 the fourth and slices 1 to 4 the third, so the second column is not used. If
   * the image is 184 wide, each slice is 46 and the six span 276, the width of an optionBounds
   * row.
   */
  public final void drawStageSelect(ClipPainter painter, int page) {
    this.currentPage = page;
    if(this.buttonImage != null) {
      int pieceWidth = this.buttonImage.getWidth() / 4;
      int pieceHeight = this.buttonImage.getHeight() / 2;

      for(int piece = 0; piece < 6; ++piece) {
        int pieceX = pieceWidth * piece;
        // The lower half of the image is used while the option group reports a change, so the
        // whole row looks pressed.
        int pressedRow = this.optionGroup.changed?1:0;
        int sourceX = 0;
        switch(piece) {
        case 0:
          sourceX = 0;
          break;
        case 5:
          sourceX = pieceWidth * 3;
          break;
        default:
          sourceX = pieceWidth * 2;
        }

        painter.drawImageClipped(this.buttonImage, pieceX + this.optionBounds[page][0], this.optionBounds[page][1] + 9, pieceWidth, pieceHeight, sourceX, pressedRow * pieceHeight);
      }
    }

  }

  /**
   * Draws a soft key only when its text is not null. The offsets are not halved, so the image sits
   * at the bottom right of its touch area; e.g. row 0 gives 197 - 197 = 0 across and 53 - 33 = 20
   * down.
   */
  public final void drawSoftKeys(ClipPainter painter, String leftText, String rightText) {
    if(leftText != null) {
      this.offsetX = this.bounds[0][2] - this.bounds[0][4];
      this.offsetY = this.bounds[0][3] - this.bounds[0][5];
      painter.drawImageClipped(this.softKeyImage, this.bounds[0][0] + this.offsetX, this.bounds[0][1] + this.offsetY, this.bounds[0][4], this.bounds[0][5], 0, 0);
      painter.drawOutlinedText(leftText, this.bounds[2][0], this.bounds[2][1], 16777215);
    }

    if(rightText != null) {
      this.offsetX = this.bounds[1][2] - this.bounds[1][4];
      this.offsetY = this.bounds[1][3] - this.bounds[1][5];
      // The right key reads the second image row, starting at the left key's image height of 33.
      painter.drawImageClipped(this.softKeyImage, this.bounds[1][0] + this.offsetX, this.bounds[1][1] + this.offsetY, this.bounds[1][4], this.bounds[1][5], 0, this.bounds[0][5]);
      painter.drawOutlinedText(rightText, this.bounds[3][0], this.bounds[3][1], 16777215);
    }

  }

  /**
   * Draws the driving controls at their baseRects positions: the base images first, then the
   * pressed overlays only when showPressed is true and the matching button is active. Each image
   * is skipped while it is null, so nothing of these is drawn before loadImages.
   */
  public final void drawHandles(ClipPainter painter, boolean showPressed) {
    if(this.handleImage != null) {
      painter.drawImage(this.handleImage, baseRects[1][0], baseRects[1][1]);
    }

    if(this.handleLrImage != null && showPressed && this.controlLeftBtn.active) {
      painter.drawImageClipped(this.handleLrImage, baseRects[1][0], baseRects[1][1], baseRects[1][2], baseRects[1][3], 0, 0);
    }

    if(this.handleLrImage != null && showPressed && this.controlRightBtn.active) {
      // The right handle overlay is read from source x 82, the width of the left handle region in
      // row 1.
      painter.drawImageClipped(this.handleLrImage, baseRects[2][0], baseRects[2][1], baseRects[2][2], baseRects[2][3], baseRects[1][2], 0);
    }

    if(this.button1Image != null) {
      painter.drawImage(this.button1Image, baseRects[3][0], baseRects[3][1]);
    }

    if(this.button2Image != null && showPressed && this.controlForwardBtn.active) {
      painter.drawImageClipped(this.button2Image, baseRects[3][0], baseRects[3][1], baseRects[3][2], baseRects[3][3], 0, 0);
    }

    if(this.button2Image != null && showPressed && this.controlBackwardBtn.active) {
      // The backward overlay is read from source y 64 - 3 = 61, just below the forward overlay's
      // region.
      painter.drawImageClipped(this.button2Image, baseRects[4][0], baseRects[4][1], baseRects[4][2], baseRects[4][3], 0, baseRects[3][3] - 3);
    }

    // The clip is reset before the pause and hint images so that earlier clipped draws do not cut
    // them off.
    painter.canvas.clipToScreen();
    painter.resetClip();
    if(this.pauseImage != null) {
      if(this.pauseBtn.active) {
        // An active pause button reads the right half of the pause image, starting at the width of
        // 50.
        painter.drawImageClipped(this.pauseImage, baseRects[0][0], baseRects[0][1], baseRects[0][2], baseRects[0][3], baseRects[0][2], 0);
      } else {
        painter.drawImageClipped(this.pauseImage, baseRects[0][0], baseRects[0][1], baseRects[0][2], baseRects[0][3], 0, 0);
      }
    }

    // The hint button is drawn only when a session exists and its mode is 2.
    if(GameHost.gameState.session != null && GameHost.gameState.session.getMode() == 2 && this.hintImage != null) {
      if(!this.tutorialBtn.active) {
        painter.drawImageClipped(this.hintImage, baseRects[5][0], baseRects[5][1], baseRects[5][2], baseRects[5][3], 0, 0);
      } else {
        painter.drawImageClipped(this.hintImage, baseRects[5][0], baseRects[5][1], baseRects[5][2], baseRects[5][3], baseRects[5][2], 0);
      }
    }

  }

  /**
   * Draws the rank page arrows that the caller asks for; each is centered with (112 - 35) >> 1 =
   * 38 across and (55 - 37) >> 1 = 9 down, and the right one reads source x 35.
   */
  public final void drawRankArrows(ClipPainter painter, boolean showLeft, boolean showRight) {
    if(showLeft) {
      this.offsetX = this.rankBounds[0][2] - this.rankBounds[0][4] >> 1;
      this.offsetY = this.rankBounds[0][3] - this.rankBounds[0][5] >> 1;
      if(!this.rankLeftBtn.active) {
        painter.drawImageClipped(this.arrowImage, this.rankBounds[0][0] + this.offsetX, this.rankBounds[0][1] + this.offsetY, this.rankBounds[0][4], this.rankBounds[0][5], 0, 0);
      } else {
        painter.drawImageClipped(this.arrowPressedImage, this.rankBounds[0][0] + this.offsetX, this.rankBounds[0][1] + this.offsetY, this.rankBounds[0][4], this.rankBounds[0][5], 0, 0);
      }
    }

    if(showRight) {
      this.offsetX = this.rankBounds[1][2] - this.rankBounds[1][4] >> 1;
      this.offsetY = this.rankBounds[1][3] - this.rankBounds[1][5] >> 1;
      if(!this.rankRightBtn.active) {
        painter.drawImageClipped(this.arrowImage, this.rankBounds[1][0] + this.offsetX, this.rankBounds[1][1] + this.offsetY, this.rankBounds[1][4], this.rankBounds[1][5], this.rankBounds[1][4], 0);
      } else {
        painter.drawImageClipped(this.arrowPressedImage, this.rankBounds[1][0] + this.offsetX, this.rankBounds[1][1] + this.offsetY, this.rankBounds[1][4], this.rankBounds[1][5], this.rankBounds[1][4], 0);
      }
    }

  }

  /**
   * Draws the previous and next page buttons on every call and the page arrows only when asked. An
   * enabled button shows its pressed row while its button or the overlay is pressed, and a
   * disabled one shows the normal row with a different text color.
   */
  public final void drawHelpButtons(ClipPainter painter, boolean showLeft, boolean showRight, boolean upEnabled, boolean downEnabled) {
    this.offsetX = this.helpBounds[2][2] - this.helpBounds[2][4] >> 1;
    this.offsetY = this.helpBounds[2][3] - this.helpBounds[2][5] >> 1;
    this.label = "上一页";
    if(upEnabled) {
      if(!this.helpUpBtn.active && !GameHost.gameState.getOverlay().pressed) {
        painter.drawImageClipped(this.buttonImage, this.helpBounds[2][0] + this.offsetX, this.helpBounds[2][1] + this.offsetY, this.helpBounds[2][4], this.helpBounds[2][5], 0, 0);
      } else {
        painter.drawImageClipped(this.buttonImage, this.helpBounds[2][0] + this.offsetX, this.helpBounds[2][1] + this.offsetY, this.helpBounds[2][4], this.helpBounds[2][5], 0, this.helpBounds[2][5]);
      }

      // The label is centered assuming 24-pixel glyphs: three characters give x + (206 - 72) >> 1
      // = x + 67 and y + (60 - 24) >> 1 = y + 18.
      painter.drawOutlinedText(this.label, this.helpBounds[2][0] + (this.helpBounds[2][2] - this.label.length() * 24 >> 1), this.helpBounds[2][1] + (this.helpBounds[2][3] - 24 >> 1), 1);
    } else {
      painter.drawImageClipped(this.buttonImage, this.helpBounds[2][0] + this.offsetX, this.helpBounds[2][1] + this.offsetY, this.helpBounds[2][4], this.helpBounds[2][5], 0, 0);
      painter.drawOutlinedText(this.label, this.helpBounds[2][0] + (this.helpBounds[2][2] - this.label.length() * 24 >> 1), this.helpBounds[2][1] + (this.helpBounds[2][3] - 24 >> 1), 9928231);
    }

    this.offsetX = this.helpBounds[3][2] - this.helpBounds[3][4] >> 1;
    this.offsetY = this.helpBounds[3][3] - this.helpBounds[3][5] >> 1;
    this.label = "下一页";
    if(downEnabled) {
      if(!this.helpDownBtn.active && !GameHost.gameState.getOverlay().pressed) {
        painter.drawImageClipped(this.buttonImage, this.helpBounds[3][0] + this.offsetX, this.helpBounds[3][1] + this.offsetY, this.helpBounds[3][4], this.helpBounds[3][5], 0, 0);
      } else {
        painter.drawImageClipped(this.buttonImage, this.helpBounds[3][0] + this.offsetX, this.helpBounds[3][1] + this.offsetY, this.helpBounds[3][4], this.helpBounds[3][5], 0, this.helpBounds[3][5]);
      }

      painter.drawOutlinedText(this.label, this.helpBounds[3][0] + (this.helpBounds[3][2] - this.label.length() * 24 >> 1), this.helpBounds[3][1] + (this.helpBounds[3][3] - 24 >> 1), 1);
    } else {
      painter.drawImageClipped(this.buttonImage, this.helpBounds[3][0] + this.offsetX, this.helpBounds[3][1] + this.offsetY, this.helpBounds[3][4], this.helpBounds[3][5], 0, 0);
      painter.drawOutlinedText(this.label, this.helpBounds[3][0] + (this.helpBounds[3][2] - this.label.length() * 24 >> 1), this.helpBounds[3][1] + (this.helpBounds[3][3] - 24 >> 1), 9928231);
    }

    if(showLeft) {
      this.offsetX = this.helpBounds[0][2] - this.helpBounds[0][4] >> 1;
      this.offsetY = this.helpBounds[0][3] - this.helpBounds[0][5] >> 1;
      if(!this.helpLeftBtn.active) {
        painter.drawImageClipped(this.arrowImage, this.helpBounds[0][0] + this.offsetX, this.helpBounds[0][1] + this.offsetY, this.helpBounds[0][4], this.helpBounds[0][5], 0, 0);
      } else {
        painter.drawImageClipped(this.arrowPressedImage, this.helpBounds[0][0] + this.offsetX, this.helpBounds[0][1] + this.offsetY, this.helpBounds[0][4], this.helpBounds[0][5], 0, 0);
      }
    }

    if(showRight) {
      this.offsetX = this.helpBounds[1][2] - this.helpBounds[1][4] >> 1;
      this.offsetY = this.helpBounds[1][3] - this.helpBounds[1][5] >> 1;
      if(!this.helpRightBtn.active) {
        painter.drawImageClipped(this.arrowImage, this.helpBounds[1][0] + this.offsetX, this.helpBounds[1][1] + this.offsetY, this.helpBounds[1][4], this.helpBounds[1][5], this.helpBounds[1][4], 0);
      } else {
        painter.drawImageClipped(this.arrowPressedImage, this.helpBounds[1][0] + this.offsetX, this.helpBounds[1][1] + this.offsetY, this.helpBounds[1][4], this.helpBounds[1][5], this.helpBounds[1][4], 0);
      }
    }

  }

  /**
   * With true, loads four car images and two character icon strips, but only while carImages is
   * null, so repeated calls load nothing again; with false, drops both arrays.
   */
  public final void loadCarImages(boolean load) {
    if(load) {
      if(this.carImages == null) {
        this.carImages = new com.calvotor.mobile.framework.device.Image[4];
        this.charaImages = new com.calvotor.mobile.framework.device.Image[2];

        for(int i = 0; i < this.carImages.length; ++i) {
          this.carImages[i] = com.calvotor.mobile.framework.device.Image.load(com.calvotor.mobile.framework.device.GameCore.openAsset("/TouchUI/car" + i + ".png"));
          if(i < 2) {
            // Only the first two passes load a character strip, since charaImages has two slots.
            this.charaImages[i] = com.calvotor.mobile.framework.device.Image.load(com.calvotor.mobile.framework.device.GameCore.openAsset("/TouchUI/cha" + i + ".png"));
          }
        }
      }
    } else {
      if(this.carImages != null) {
        this.carImages = null;
      }

      if(this.charaImages != null) {
        this.charaImages = null;
      }
    }

  }

  /**
   * Each id is released through releaseButton, which skips ids that getButton does not know.
   */
  public final void removeButtons(int[] ids) {
    if(ids != null && ids.length > 0) {
      for(int i = ids.length - 1; i >= 0; --i) {
        this.releaseButton(ids[i]);
      }

    }
  }

  /**
   * The first call creates and registers the full-screen area through getButton, so it starts
   * receiving touches from then on; id 23 never yields null, so the fallback to false is not
   * reached for it.
   */
  public final boolean isFullScreenPressed() {
    com.calvotor.mobile.framework.device.TouchArea button = this.getButton(23);
    return button != null?button.isPressed():false;
  }

  /**
   * Maps a button id to its control; ids without a case return null, which addButton and
   * releaseButton treat as nothing to do.
   */
  protected final com.calvotor.mobile.framework.device.TouchArea getButton(int id) {
    com.calvotor.mobile.framework.device.TouchArea button = null;
    switch(id) {
    case 1:
      button = this.softLeftBtn;
      break;
    case 2:
      button = this.softRightBtn;
      break;
    case 3:
      button = this.charaNameBtn;
      break;
    case 4:
      button = this.leftArrowBtn;
      break;
    case 5:
      button = this.rightArrowBtn;
      break;
    case 6:
      button = this.controlForwardBtn;
      break;
    case 7:
      button = this.controlBackwardBtn;
      break;
    case 8:
      button = this.pauseBtn;
      break;
    case 9:
      button = this.tutorialBtn;
      break;
    case 10:
      button = this.controlLeftBtn;
      break;
    case 11:
      button = this.controlRightBtn;
      break;
    case 12:
      button = this.mainMenuBtn;
      break;
    case 13:
      button = this.rankLeftBtn;
      break;
    case 14:
      button = this.rankRightBtn;
      break;
    case 15:
      button = this.helpLeftBtn;
      break;
    case 16:
      button = this.helpRightBtn;
      break;
    case 17:
      button = this.helpUpBtn;
      break;
    case 18:
      button = this.helpDownBtn;
      break;
    case 19:
      button = this.extraBtnA;
      break;
    case 20:
      button = this.extraBtnB;
      break;
    case 21:
      button = this.nameUpBtn;
      break;
    case 22:
      button = this.nameDownBtn;
      break;
    case 23:
      // full-screen touch area, created on first use
      if(this.fullScreenArea == null) {
        // The full-screen area covers the viewport from its left and top margins to its right and
        // bottom edges. It is registered only on first creation.
        this.fullScreenArea = new com.calvotor.mobile.framework.device.TouchArea(com.calvotor.mobile.framework.device.GraphicsContext.getLeftMargin(), com.calvotor.mobile.framework.device.GraphicsContext.getTopMargin(), com.calvotor.mobile.framework.device.GraphicsContext.getRight(), com.calvotor.mobile.framework.device.GraphicsContext.getBottom());
        com.calvotor.mobile.framework.device.GameCore.addTouchListener(this.fullScreenArea);
      }

      button = this.fullScreenArea;
      break;
    default:
      break;
    }

    return button;
  }

  /**
   * Shows the given group with action 4; an index of 0 or more also selects that row.
   */
  public final void showPanel(int groupId, int index) {
    this.applyGroupAction(groupId, 4, index);
  }

  /**
   * Draws the name entry screen: the up and down arrows, the three letters of the current text and
   * the cursor marker. It needs abcImage, which changePage loads for page 10 and clears for page
   * 6.
   */
  public final void drawPageSelect(ClipPainter painter) {
    this.offsetX = this.nameBounds[2][2] - this.nameBounds[2][4] >> 1;
    this.offsetY = this.nameBounds[2][3] - this.nameBounds[2][5] >> 1;
    this.currentImage = this.nameUpBtn.active?this.arrowPressedOriImage:this.arrowOriImage;
    painter.drawImageClipped(this.currentImage, this.nameBounds[2][0] + this.offsetX, this.nameBounds[2][1] + this.offsetY, this.nameBounds[2][4], this.nameBounds[2][5], 0, 0);
    this.offsetX = this.nameBounds[3][2] - this.nameBounds[3][4] >> 1;
    this.offsetY = this.nameBounds[3][3] - this.nameBounds[3][5] >> 1;
    this.currentImage = this.nameDownBtn.active?this.arrowPressedOriImage:this.arrowOriImage;
    // The down arrow reads the lower part of the vertical arrow sprite, starting at the arrow
    // height of 37.
    painter.drawImageClipped(this.currentImage, this.nameBounds[3][0] + this.offsetX, this.nameBounds[3][1] + this.offsetY, this.nameBounds[3][4], this.nameBounds[3][5], 0, this.nameBounds[3][5]);
    String name = InitialsEditor.getInstance().getText();
    int count = nameRects.length;

    for(int i = 0; i < count; ++i) {
      int centerX = nameRects[i][0] + nameRects[i][2] / 2;
      int centerY = nameRects[i][1] + nameRects[i][3] / 2;
      // Letters are mapped from 'A' to column 0, each column 32 wide, e.g. 'C' reads from x 64;
      // the text must have at least three characters, one per cell.
      int letter = name.charAt(i) - 65;
      painter.canvas.drawImageRegion(this.abcImage, letter * 32, 0, 32, 32, 0, centerX, centerY, 3);
    }

    // cursor marker below the selected letter
    int cursor = InitialsEditor.getInstance().getCursor();
    int cursorX = nameRects[cursor][0] + nameRects[cursor][2] / 2;
    int cursorTop = nameRects[cursor][1];
    // The marker sits 21 pixels below the cell's center; e.g. cursor 1 gives x = 284 + 36 = 320
    // and y = 144 + 36 + 21 = 201.
    int cursorY = cursorTop + nameRects[cursor][3] / 2 + 32 - 11;
    painter.canvas.drawImageRegion(this.abcImage, 832, 0, 32, 32, 0, cursorX, cursorY, 33);
  }

  /**
   * Draws the car for the selected index and the four character icons, using the highlighted strip
   * for the selected icon and the plain strip for the rest. Both image arrays must have been
   * loaded by loadCarImages, and selected must be within the four cars.
   */
  public final void drawCharaSelect(ClipPainter painter, int selected) {
    painter.drawImage(this.carImages[selected], this.charaBounds[1][0], this.charaBounds[1][1]);
    this.offsetX = this.charaBounds[0][2] - this.charaBounds[0][4] >> 1;
    this.offsetY = this.charaBounds[0][3] - this.charaBounds[0][5] >> 1;
    if(!this.charaNameBtn.active) {
      painter.drawImageClipped(this.buttonImage, this.charaBounds[0][0] + this.offsetX, this.charaBounds[0][1] + this.offsetY, this.charaBounds[0][4], this.charaBounds[0][5], 0, 0);
    } else {
      painter.drawImageClipped(this.buttonImage, this.charaBounds[0][0] + this.offsetX, this.charaBounds[0][1] + this.offsetY, this.charaBounds[0][4], this.charaBounds[0][5], 0, this.charaBounds[0][5]);
    }

    for(int icon = 0; icon < this.charaIconBounds.length; ++icon) {
      if(icon == selected) {
        // Icons are square with the strip's height as their side, and icon n is read from x = n *
        // size.
        int size = this.charaImages[1].getHeight();
        this.offsetX = this.charaIconBounds[icon][2] - size >> 1;
        this.offsetY = this.charaIconBounds[icon][3] - size >> 1;
        painter.drawImageClipped(this.charaImages[1], this.charaIconBounds[icon][0] + this.offsetX, this.charaIconBounds[icon][1] + this.offsetY, size, size, icon * size, 0);
      } else {
        int size = this.charaImages[0].getHeight();
        this.offsetX = this.charaIconBounds[icon][2] - size >> 1;
        this.offsetY = this.charaIconBounds[icon][3] - size >> 1;
        painter.drawImageClipped(this.charaImages[0], this.charaIconBounds[icon][0] + this.offsetX, this.charaIconBounds[icon][1] + this.offsetY, size, size, icon * size, 0);
      }
    }

  }

  /**
   * Loads the in-game control images, the six digit strips and the background tile; the digit
   * strips are static and so shared with drawDigitRegion.
   */
  public final void loadImages() {
    this.handleImage = com.calvotor.mobile.framework.device.Image.load(com.calvotor.mobile.framework.device.GameCore.openAsset("/TouchUI/handle.png"));
    this.handleLrImage = com.calvotor.mobile.framework.device.Image.load(com.calvotor.mobile.framework.device.GameCore.openAsset("/TouchUI/handlelr.png"));
    this.button1Image = com.calvotor.mobile.framework.device.Image.load(com.calvotor.mobile.framework.device.GameCore.openAsset("/TouchUI/button1.png"));
    this.button2Image = com.calvotor.mobile.framework.device.Image.load(com.calvotor.mobile.framework.device.GameCore.openAsset("/TouchUI/button2.png"));
    this.hintImage = com.calvotor.mobile.framework.device.Image.load(com.calvotor.mobile.framework.device.GameCore.openAsset("/TouchUI/hint.png"));
    this.pauseImage = com.calvotor.mobile.framework.device.Image.load(com.calvotor.mobile.framework.device.GameCore.openAsset("/TouchUI/pause.png"));
    digitImages = new com.calvotor.mobile.framework.device.Image[6];

    for(int i = 0; i < 6; ++i) {
      digitImages[i] = com.calvotor.mobile.framework.device.Image.load(com.calvotor.mobile.framework.device.GameCore.openAsset("/TouchUI/" + digitImageNames[i]));
    }

    this.alphaImage = com.calvotor.mobile.framework.device.Image.load(com.calvotor.mobile.framework.device.GameCore.openAsset("/TouchUI/alpha.png"));
  }

  /**
   * Only registers the control; whatever page stack or state it belongs to is left unchanged.
   */
  public final void addButton(int id) {
    com.calvotor.mobile.framework.device.TouchArea button = this.getButton(id);
    if(button != null) {
      com.calvotor.mobile.framework.device.GameCore.addTouchListener(button);
    }

  }

  public final void changePage(int page, int index) {
    // Every page change first clears page 1, removes the main menu buttons and the debug
    // button. Only the new page's buttons are added back.
    clearPage(1);
    // The debug button is removed here as well because case 0 registers it directly.
    this.removeButtons(mainMenuButtons);
    if(GameHost.debugEnabled && this.forumBtn != null) {
      com.calvotor.mobile.framework.device.GameCore.removeTouchListener(this.forumBtn);
    }

    switch(page) {
    case -1:
      // Page -1 registers nothing and also removes the menu buttons, which is how setState clears
      // the menu before driving.
      this.removeButtons(menuButtons);
      break;
    case 0:
      com.calvotor.mobile.framework.device.GameCore.addTouchListener(this.leftArrowBtn);
      com.calvotor.mobile.framework.device.GameCore.addTouchListener(this.rightArrowBtn);
      com.calvotor.mobile.framework.device.GameCore.addTouchListener(this.mainMenuBtn);
      // The three menu controls above are registered directly and not placed on a page stack.
      this.addButtons(mainMenuButtons);
      if(GameHost.debugEnabled) {
        com.calvotor.mobile.framework.device.GameCore.addTouchListener(this.forumBtn);
      }
      break;
    case 1:
      // Page 1 pairs the name button, kept on page stack 1, with the character icon group, which
      // is not on a stack and so is removed only by hidePanel or hidePanelNoAnim.
      pageStacks[1].addElement(this.charaNameBtn);
      com.calvotor.mobile.framework.device.GameCore.addTouchListener(this.charaNameBtn);
      this.applyGroupAction(3, 4, index);
      break;
    case 2:
      // The time group is reset here and again in applyGroupAction before it is shown.
      this.timeSelGroup.onReset();
      this.applyGroupAction(2, 4, index);
      break;
    case 3:
      this.applyGroupAction(1, 4, index);
      break;
    case 4:
      this.applyGroupAction(4, 4, index);
      break;
    case 5:
    case 8:
    case 81:
      // Pages 5, 8 and 81 share the four help buttons; they sit on page stack 1, so the next page
      // change removes them.
      pageStacks[1].addElement(this.helpLeftBtn);
      pageStacks[1].addElement(this.helpRightBtn);
      pageStacks[1].addElement(this.helpUpBtn);
      pageStacks[1].addElement(this.helpDownBtn);
      com.calvotor.mobile.framework.device.GameCore.addTouchListener(this.helpLeftBtn);
      com.calvotor.mobile.framework.device.GameCore.addTouchListener(this.helpRightBtn);
      com.calvotor.mobile.framework.device.GameCore.addTouchListener(this.helpUpBtn);
      com.calvotor.mobile.framework.device.GameCore.addTouchListener(this.helpDownBtn);
      break;
    case 6:
      // Leaving name entry for the rank page drops the letter image, which page 10 reloads.
      this.abcImage = null;
      pageStacks[1].addElement(this.rankLeftBtn);
      pageStacks[1].addElement(this.rankRightBtn);
      com.calvotor.mobile.framework.device.GameCore.addTouchListener(this.rankLeftBtn);
      com.calvotor.mobile.framework.device.GameCore.addTouchListener(this.rankRightBtn);
      break;
    case 7:
      pageStacks[1].addElement(this.fullScreenBtn);
      com.calvotor.mobile.framework.device.GameCore.addTouchListener(this.fullScreenBtn);
      break;
    case 10:
      // The letter image is loaded only once, until page 6 clears it.
      if(this.abcImage == null) {
        this.abcImage = com.calvotor.mobile.framework.device.Image.load(com.calvotor.mobile.framework.device.GameCore.openAsset("/TouchUI/abc.png"));
      }

      this.addButtons(nameEntryButtons);
      this.applyGroupAction(5, 4, index);
      break;
    default:
      break;
    }

  }

  /**
   * Tiles the background image from the viewport's left and top margins, with the column and row
   * counts rounded up so a partial tile covers the last edge. For example a right edge of 640 with
   * 100-pixel tiles gives 6 full columns, and since 640 is more than 600, 7 columns.
   */
  public final void drawBackground(ClipPainter painter) {
    if(this.alphaImage != null) {
      com.calvotor.mobile.framework.device.Image image = this.alphaImage;
      int tileWidth = image.getWidth();
      int tileHeight = image.getHeight();
      int x = com.calvotor.mobile.framework.device.GraphicsContext.getLeftMargin();
      int top = com.calvotor.mobile.framework.device.GraphicsContext.getTopMargin();
      int right = com.calvotor.mobile.framework.device.GraphicsContext.getRight();
      int bottom = com.calvotor.mobile.framework.device.GraphicsContext.getBottom();
      painter.canvas.clipToScreen();
      painter.resetClip();
      int fullColumns = right / tileWidth;
      int columns = fullColumns;
      if(right > fullColumns * tileWidth) {
        columns = fullColumns + 1;
      }

      int fullRows = bottom / tileHeight;
      int rows = fullRows;
      if(bottom > fullRows * tileHeight) {
        rows = fullRows + 1;
      }

      for(int column = 0; column < columns; ++column) {
        for(int row = 0; row < rows; ++row) {
          painter.drawImage(image, x, top + tileHeight * row);
        }

        x += tileWidth;
      }

    }
  }

  /**
   * Draws only the selected time row, at its full 184 by 44 size, reading the pressed row 44
   * pixels down while the time group reports a change.
   */
  public final void drawTimeSelect(ClipPainter painter, int index) {
    if(this.buttonImage != null) {
      if(!this.timeSelGroup.changed) {
        painter.drawImageClipped(this.buttonImage, this.timeBounds[index][0], this.timeBounds[index][1], this.timeBounds[index][2], this.timeBounds[index][3], 0, 0);
      } else {
        painter.drawImageClipped(this.buttonImage, this.timeBounds[index][0], this.timeBounds[index][1], this.timeBounds[index][2], this.timeBounds[index][3], 0, this.timeBounds[index][3]);
      }
    }

  }

  /**
   * Clears every image that loadImages set, including the shared digit strips, after which
   * drawDigitRegion returns -1 and the null checks skip the in-game controls.
   */
  public final void unloadImages() {
    this.handleImage = null;
    this.handleLrImage = null;
    this.button1Image = null;
    this.button2Image = null;
    this.hintImage = null;
    this.pauseImage = null;
    if(digitImages != null) {
      for(int i = 0; i < 6; ++i) {
        digitImages[i] = null;
      }

      digitImages = null;
    }

    this.alphaImage = null;
  }

  /**
   * Unregisters the control and resets it, so it stops receiving touches and returns to its
   * default state.
   */
  public final void releaseButton(int id) {
    com.calvotor.mobile.framework.device.TouchArea button = this.getButton(id);
    if(button != null) {
      com.calvotor.mobile.framework.device.GameCore.removeTouchListener(button);
      button.onReset();
    }

  }

  /**
   * Draws the pressed or normal row of the button image over the selected pause menu row, the
   * pressed one being one row height (44) down.
   */
  public final void drawPauseSelect(ClipPainter painter, int index) {
    if(this.buttonImage != null) {
      int x = this.pauseBounds[index][0];
      int y = this.pauseBounds[index][1];
      int width = this.pauseBounds[index][2];
      int height = this.pauseBounds[index][3];
      painter.drawImageClipped(this.buttonImage, x, y, width, height, 0, (this.pauseMenuGroup.changed?1:0) * height);
    }

  }

  /**
   * This unloads the in-game images and removes the driving buttons. Car images and page buttons
   * are not touched.
   */
  public final void reset() {
    this.unloadImages();
    this.removeButtons(driveButtonsWithTip);
  }

  /**
   * Hides a group by its group id, not by page number, and returns it to its default selection.
   */
  public final void hidePanelNoAnim(int groupId) {
    this.applyGroupAction(groupId, 1, -1);
  }

  /**
   * The dialog is reset before it is unregistered; its rows keep the positions last set by
   * placeYesNoDialog.
   */
  public final void hideYesNoDialog() {
    this.yesNoGroup.onReset();
    com.calvotor.mobile.framework.device.GameCore.removeTouchListener(this.yesNoGroup);
  }

  /**
   * Undoes what changePage added for pages 1, 2, 3, 4 and 10; buttons of other pages are left
   * registered until the next changePage clears page stack 1.
   */
  public final void hidePanel(int page) {
    switch(page) {
    case 1:
      // The name button is taken off page stack 1 as well, so a later clearPage(1) does not
      // process it again.
      pageStacks[1].removeElement(this.charaNameBtn);
      com.calvotor.mobile.framework.device.GameCore.removeTouchListener(this.charaNameBtn);
      this.applyGroupAction(3, 1, -1);
      break;
    case 2:
      this.applyGroupAction(2, 1, -1);
      break;
    case 3:
      this.applyGroupAction(1, 1, -1);
      break;
    case 4:
      this.applyGroupAction(4, 1, -1);
      break;
    case 10:
      this.removeButtons(nameEntryButtons);
      this.applyGroupAction(5, 1, -1);
      break;
    default:
      break;
    }

  }

  /**
   * Passes index -1, so a group shown by the new page keeps its current selection.
   */
  public final void switchPage(int page) {
    this.changePage(page, -1);
  }
}
