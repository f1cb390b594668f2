/*
 * Holds the game's screen state machine and the shared objects it wires together. init must run
 * first, since it fetches the touch UI and font that setMenu, render and the menus use; it also
 * loads text, settings and rankings and leaves the game on the title screen. After that, update
 * advances the ride only while driving and not paused, onKeyPressed and onKeyReleased route input
 * by state, and render draws the matching screen. handleMenuCommand acts on MENUS text ids, and
 * settings, rankings and the saved ride are three byte records kept through Engine. Paid time
 * passes from startCharge through UI-thread prompts to onDialogChoice, or to onChargeCommit and
 * then updateCharge.
 */
package app.board;

import app.sdk.GameSdkFacade;

import com.calvotor.mobile.framework.MFMain;
import com.calvotor.mobile.framework.device.GameCore;
import com.calvotor.mobile.framework.device.GraphicsContext;
import com.calvotor.mobile.framework.device.SoundManager;

import graphics3d.Camera;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The game's central state, made by GameHost on the first frame. It creates and joins the world,
 * the ride, the renderer, the menus, the dialog and the name entry, and runs the screens: title
 * (1), menus (3), driving and pause (7), name entry (8), help (100) and rankings (101).
 */
public final class TaxiGame implements SoundPaths {
   public static int stateCode;
   public static boolean nameEditing;
   public static String playerName = "";
   public static boolean specialMode;
   public static boolean altKeyMode;
   public static boolean menuOpen;
   /**
    * Current screen, static so that getGameState, setGameState and changeState all see one value.
    * The values used are 1, 3, 7, 8, 100 and 101.
    */
   private static int state;

   public TaxiRideController session = new TaxiRideController();
   public TaxiRenderer renderer = new TaxiRenderer();
   /** Slot 1 and 2: sound level 0..3 (1 loudest, 0 mute); slot 3: sound switch. */
   public int[] settingValues = {0, 1, 1, 1};
   /**
    * Nonzero while a paid-time prompt is open, and onKeyPressed ignores every key until
    * onDialogChoice or updateCharge sets it back to 0. In updateCharge, step 1 takes its point
    * from pendingKey and step 2 grants 90 s and writes the record.
    */
   public int chargeStep;
   /**
    * Holds 65 or 67. processPendingKey turns 65 into point 4 and anything else into point 5, and
    * updateCharge does the same when chargeStep is 1.
    */
   public int pendingKey;
   public boolean inputLocked;
   public boolean pressed;
   private GameHost host;
   private RaceWorld world = new RaceWorld();
   UIMenu menu = new UIMenu();
   private DialogBox dialog = new DialogBox();
   private NameEntry nameEntry;
   private TouchUi touchUi;
   private TextMeasurer font;
   private WrappedTextCursor help;
   private Camera chaseCamera = new Camera();
   /**
    * 16.16 offset from the taxi to the camera, initially (0, 1.0, -4.0). updateCamera overwrites
    * it every driving frame.
    */
   private FixedVector cameraOffset = new FixedVector(0, 65536, -262144);
   private int menuId;
   /**
    * Mode 1 changes both the heading and the pitch, mode 2 only the camera distance, and 0 and 3
    * use the defaults.
    */
   private int cameraMode;
   private int chaseIndex = -1;
   /**
    * A value of 0 means there was no earlier frame, so the first update gets a frameDelta of 0.
    */
   private int lastTime;
   private int frameDelta;
   private int pickupTime;
   private int lastRideState;
   private int driver;
   private boolean paused;
   private boolean confirming;
   private boolean flag;
   private boolean chargeDone;
   /**
    * endName keeps these in descending score order, and names and scores share indexes.
    */
   String[] rankNames = {"AAA", "AAA", "AAA", "AAA", "AAA"};
   private int[] rankScores = new int[5];

   private static final String SAVEGAME = "crazytaxi_savegame.dat";
   private static final String SETTINGS = "taxi_settings.dat";
   private static final String RANKING = "taxi_ranking.dat";
   /** Time limits offered on the time select page, in ms. */
   private static final int[] TIME_LIMITS = {180000, 300000, 480000, 600000};
   /** Text ids in str.pak: menu items from 1, option values from 20, tips from 151, continue 229. */
   private static final int[][] MENUS = {
      {229, 1, 2, 3, 4, 5, 6}, null, {7, 8, 9, 10}, {11, 12, 13}, {14, 12, 11, 15, 16}, null, null, {17}};

   TaxiGame(GameHost host) {
      this.host = host;
   }

   public static int getGameState() {
      return state;
   }

   public static void setGameState(int s) {
      state = s;
   }

   static boolean hasInvalidViewport() {
      return GraphicsContext.getTopMargin() != 0;
   }

   public static void stopSound() {
      SoundManager.stop();
   }

   public static void playSoundId(int id) {
      // id indexes bgmFiles from SoundPaths.
      SoundManager.play(bgmFiles[id]);
   }

   /** Heading in 16.16 degrees, 0 up to 360, of the direction (dx, dz). */
   static int angleOf(int dx, int dz) {
      // 3754936 is 180/pi in 16.16, so fixedAngle's result is treated as radians and scaled to
      // degrees; 23592960 is 360.0. Example: -90.0 becomes 270.0 after one pass of the loop.
      int a = Engine.fixedMul(Engine.fixedAngle(dx, dz), 3754936);
      while (a < 0) {
         a += 23592960;
      }
      return a % 23592960;
   }

   final void init() throws IOException {
      // Strings and the font are loaded before the menu and dialog are set up, because both use
      // the font.
      Engine.loadStrings();
      touchUi = TouchUi.getInstance();
      font = Engine.loadFont(260, 262);
      menu.setFonts(font, font);
      menu.allocate();
      menu.setListener(this);
      menu.setMaxSize(640, 360);
      dialog.font = dialog.smallFont = font;
      dialog.itemData = new int[6];
      dialog.itemLayout = new int[8];
      dialog.maxItems = 2;
      dialog.callback = this;
      dialog.setContentHeight(200);
      dialog.layoutMode = 1;
      dialog.titleStyle = 1;
      dialog.topMargin = 6;
      dialog.itemSpacing = 10;
      // The world is initialized before session.bind and setCamera, which take the world and its
      // camera.
      world.initialize(this, session);
      session.bind(host, this, world, renderer);
      session.setCamera(world.getCamera());
      renderer.setSession(session);
      renderer.setGame(this);
      renderer.setFont(font);
      // load is polled until it returns true, so init does not continue until the renderer reports
      // it is ready.
      while (!renderer.load(world)) {
      }
      loadSettings();
      // The ranking record is five writeUTF name and writeInt score pairs, the same layout endName
      // writes. With no record, the AAA and 0 defaults stay.
      byte[] data = Engine.readCached(RANKING);
      if (data != null) {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
         for (int i = 0; i < 5; ++i) {
            rankNames[i] = in.readUTF();
            rankScores[i] = in.readInt();
         }
      }
      // state is set directly rather than through changeState, so none of changeState's side
      // effects run here, and the title page is chosen with changePage(7, -1).
      state = 1;
      touchUi.changePage(7, -1);
      playSoundId(0);
   }

   private void loadSettings() {
      byte[] data = Engine.readCached(SETTINGS);
      if (data != null) {
         // At most four bytes are copied, so a shorter record leaves the later slots at their
         // defaults.
         for (int i = 0; i < 4 && i < data.length; ++i) {
            settingValues[i] = data[i];
         }
      }
      // Sound stays on while either slot 2 or slot 3 is nonzero.
      GameHost.setSoundOn(settingValues[2] != 0 || settingValues[3] != 0);
   }

   public final void saveSettings() {
      byte[] data = new byte[4];
      for (int i = 0; i < 4; ++i) {
         data[i] = (byte) settingValues[i];
      }
      Engine.saveData(SETTINGS, data);
   }

   /** Opens menu id on its TouchUi page, rebuilding the items from MENUS. */
   final void setMenu(int id) {
      // The previous menu's panel is hidden before menuId changes, since hidePanel needs the old
      // id.
      touchUi.hidePanel(menuId);
      menuId = id;
      menu.reset();
      // Menus 0 and 7 use layout 2 and sit lower, at y 264; the others use layout 0 at y 180.
      menu.setLayoutMode(id == 0 || id == 7 ? 2 : 0);
      menu.setWrapping(id == 0, false);
      int[] items = MENUS[id];
      for (int i = 0; items != null && i < items.length; ++i) {
         if (items[i] == 229 && !Engine.assetExists(SAVEGAME)) {
            continue;
         }
         // Only items 11 and 12 in menus 3 and 4 carry a value: 12 uses slot 2 with four options,
         // and 11 uses slot 3 with two. Example: item 12 with settingValues[2] = 1 becomes
         // addItem(4, 12, 12, 20, 4, 1); every other item becomes type 1 with a count and value of
         // 0.
         boolean value = (id == 3 || id == 4) && (items[i] == 11 || items[i] == 12);
         int slot = items[i] == 12 ? 2 : 3;
         // Type 4 items step a value through its option texts: sound level 0..3 from id 20, the
         // switch off/on from id 24.
         menu.addItem(value ? 4 : 1, items[i], items[i], slot == 2 ? 20 : 24, value ? (slot == 2 ? 4 : 2) : 0, value ? settingValues[slot] : 0);
      }
      menu.layoutItems();
      menu.setY(id == 0 || id == 7 ? 264 : 180);
      // changePage(-1, -1) clears the current page before the menu's own page opens, and menu 7
      // shares page 0.
      touchUi.changePage(-1, -1);
      touchUi.changePage(id == 7 ? 0 : id, 0);
   }

   final void changeState(int s) {
      state = s;
      paused = false;
      // Only the driving state marks the core as in game, and the title state maps to touch UI
      // state 0.
      GameCore.setInGame(s == 7);
      touchUi.setState(s == 1 ? 0 : s);
      if (s == 3) {
         playSoundId(0);
      }
   }

   final int getMenuId() {
      return menuId;
   }

   final boolean isHudVisible() {
      return state == 7 && !paused;
   }

   final TaxiGame getOverlay() {
      return this;
   }

   final TaxiGame getRace() {
      return this;
   }

   final RaceWorld getWorld() {
      return world;
   }

   final TaxiRenderer getRenderer() {
      return renderer;
   }

   final FixedVector getCameraTarget() {
      return world.getCamera().getPosition();
   }

   /** A stunt of VehicleController (0 drift, 1 hop, 2 near miss, 3 brake, 4 jump) pays its fare. */
   final void playEvent(int sfx, int volume) {
      session.addFare(sfx, volume);
      // Only a jump (4), and only while slot 3 is nonzero, starts a 500 ms vibration.
      if (sfx == 4 && settingValues[3] != 0) {
         GameHost.startVibration(500);
      }
   }

   final int getTrackIndex() {
      return session.getMode();
   }

   final void setImpact(boolean impact) {
      // A false argument leaves the current mode unchanged.
      cameraMode = impact ? 3 : cameraMode;
   }

   final void resetCameraMode() {
      cameraMode = 0;
   }

   final void startChase(int vehicleIdx) {
      cameraMode = 1;
      chaseIndex = vehicleIdx;
   }

   final void followPlayer() {
      cameraMode = 2;
   }

   final void setCameraToStart() {
      cameraMode = 2;
   }

   /** Steps cur toward target by rate (16.16 degrees per second), the short way round. */
   final int approachAngle(int cur, int target, int rate, boolean wrap) {
      // 11796480 is 180.0, so diff is folded into -180..180 and the turn takes the shorter side.
      // Example: cur 350 and target 10 give -340, which folds to +20; at 90 per second and a 100
      // ms frame the step is 9, so the result is 359.
      int diff = (target - cur) % 23592960;
      if (diff > 11796480) {
         diff -= 23592960;
      } else if (diff < -11796480) {
         diff += 23592960;
      }
      // The long product keeps rate times frameDelta from overflowing int. A rate of 90 degrees
      // per second is 5898240, which passes the int range after about 364 ms.
      int step = (int) ((long) rate * frameDelta / 1000);
      // The exact target is returned once it lies within one step, so the angle does not oscillate
      // around it. Otherwise the result is cur plus or minus step and is not wrapped to 0..360.
      return Math.abs(diff) <= step ? target : cur + (diff > 0 ? step : -step);
   }

   final int getCameraPitch() {
      // 30.0 degrees while chasing a vehicle, 18.0 otherwise.
      return cameraMode == 1 ? 1966080 : 1179648;
   }

   final FixedVector getCameraOffset() {
      return cameraOffset;
   }

   final int getFrameDelta() {
      return frameDelta;
   }

   final boolean isFreeRide() {
      return !GameSdkFacade.isReady();
   }

   final void selectStage(int msgId) {
      // Stages 4, 7 and 9 start the drift, hop and near miss quests that stages 5, 8 and 10 check.
      if (msgId == 12 || msgId == 15 || msgId == 18) {
         // (msgId - 12) / 3 maps 12, 15 and 18 to quest levels 0, 1 and 2.
         session.startLevel((msgId - 12) / 3);
      }
      // Each stage shows tip 151 + msgId, while showIntro shows tip 151 itself.
      renderer.showMessage(Engine.getString(151 + msgId), 1);
   }

   final void showIntro() {
      renderer.showMessage(Engine.getString(151), 0);
   }

   final void setFlag() {
      flag = true;
   }

   final void clearFlag() {
      flag = false;
   }

   final boolean isFlagSet() {
      return flag;
   }

   /** Writes the ride after a drop-off. */
   final void saveGame(int id) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      try {
         // Seven ints are written in this order, and the continue item (229) in handleMenuCommand
         // reads them back in the same order.
         out.writeInt(session.getMode());
         out.writeInt(driver);
         out.writeInt(session.getRemainingTime());
         out.writeInt(session.getTotalTime());
         out.writeInt(session.getDistance());
         out.writeInt(session.getHits());
         out.writeInt(session.getCount());
      } catch (IOException e) {
      }
      Engine.saveData(SAVEGAME, bytes.toByteArray());
   }

   private void startRide(int mode, int timeLimit) throws IOException {
      session.setMode(mode);
      world.getCamera().setLevel(driver);
      session.setBaseTime(timeLimit);
      world.initState();
      session.reset();
      session.setTimeLimit(timeLimit);
      session.startLevel(-1);
      session.setState(2);
      touchUi.hidePanel(menuId);
      touchUi.changePage(-1, -1);
      touchUi.loadImages();
      changeState(7);
      renderer.loadVehicle();
      // Mode 1 plays track 2 and every other mode track 1, and onResume picks the same track.
      playSoundId(mode == 1 ? 2 : 1);
   }

   private void endName() {
      int score = session.getDistance();
      // The new score takes the first slot it strictly beats, the entries below shift down one,
      // and the fifth drops off. Example: 500, 300, 200, 100, 50 with a new 250 gives 500, 300,
      // 250, 200, 100; a tie lands below the existing entry.
      for (int i = 0; i < 5; ++i) {
         if (score > rankScores[i]) {
            System.arraycopy(rankScores, i, rankScores, i + 1, 4 - i);
            System.arraycopy(rankNames, i, rankNames, i + 1, 4 - i);
            rankScores[i] = score;
            rankNames[i] = InitialsEditor.getInstance().getText();
            break;
         }
      }
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      try {
         for (int i = 0; i < 5; ++i) {
            out.writeUTF(rankNames[i]);
            out.writeInt(rankScores[i]);
         }
      } catch (IOException e) {
      }
      Engine.saveData(RANKING, bytes.toByteArray());
      nameEditing = false;
      touchUi.hidePanel(10);
      showPage(101, 6);
   }

   private void showPage(int s, int page) {
      touchUi.hidePanel(menuId);
      changeState(s);
      touchUi.changePage(page, -1);
   }

   /** ev 0/1 select an item, 4 changes an option value; the ids are the MENUS text ids. */
   final void handleMenuCommand(int ev, int itemId, int value) throws IOException {
      if (ev == 4) {
         if (itemId == 12) {
            // Slots 1 and 2 both get the level, and setMenu reads slot 2.
            settingValues[1] = settingValues[2] = value;
            // Level 1 gives volume 100, level 2 gives 67, level 3 gives 34, and level 0 mutes.
            SoundManager.setVolume(value == 0 ? 0 : 100 - (value - 1) * 33);
         } else {
            settingValues[3] = value;
         }
         GameHost.setSoundOn(settingValues[2] != 0 || settingValues[3] != 0);
         // Each option change is saved immediately.
         saveSettings();
      } else if (ev <= 1) {
         switch (itemId) {
         case 1: // arcade
         case 2: // timed mode
            // Item 1 sets mode 0 and item 2 mode 1. Menu 1 is the driver select page, which opens
            // with the current driver and no menu items.
            session.setMode(itemId - 1);
            touchUi.hidePanel(menuId);
            menuId = 1;
            touchUi.changePage(-1, -1);
            touchUi.changePage(1, driver);
            break;
         case 3: // quest mode, open from licence rank A
            if (TaxiRideController.getLevelIndex(rankScores[0]) < 4) {
               MFMain.getContext().runOnUiThread(new FriendlyTipRunnable(this));
            } else {
               startRide(2, 0);
            }
            break;
         case 4:
            setMenu(3);
            break;
         case 5:
            help = new WrappedTextCursor(font, Engine.getString(29), new Rect(40, 90, 560, 96), 0);
            // A touch sends no release, so the press that opens help is not left held.
            pressed = false;
            showPage(100, 5);
            break;
         case 6:
            showPage(101, 6);
            break;
         case 7: case 8: case 9: case 10:
            // Items 7 to 10 index TIME_LIMITS, so item 9 starts a 480 s ride.
            startRide(session.getMode(), TIME_LIMITS[itemId - 7]);
            break;
         case 229: // continue the saved ride
            // startRide resets the session, so the remaining time, distance, hits and count are
            // restored after it; the saved total time is passed as the time limit.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(Engine.readCached(SAVEGAME)));
            int mode = in.readInt();
            driver = in.readInt();
            int remaining = in.readInt();
            startRide(mode, in.readInt());
            session.setRemainingTime(remaining);
            session.setDistance(in.readInt());
            session.setHits(in.readInt());
            session.setCount(in.readInt());
            break;
         case 13: // back
            setMenu(0);
            break;
         case 14: // resume; 否 in the quit dialog goes back to the pause menu
            dialog.reset();
            // While the quit dialog is open, 14 only closes it and reopens the pause panel at the
            // selected item.
            if (confirming) {
               confirming = false;
               touchUi.showPanel(4, menu.getSelectedIndex());
               break;
            }
            paused = false;
            touchUi.hidePanel(4);
            touchUi.setState(7);
            break;
         case 15: // restart
            paused = false;
            startRide(session.getMode(), session.getTotalTime());
            break;
         case 16: // quit to the main menu, once the dialog confirms it
            // The first selection of 16 opens the dialog and sets confirming. Choosing 16 in that
            // dialog flips confirming back to false and goes on to quit, which deletes the saved
            // ride.
            confirming = !confirming;
            dialog.reset();
            if (confirming) {
               touchUi.hidePanel(4);
               dialog.titleText = Engine.getString(28);
               dialog.addItem(16, 26);
               dialog.addItem(14, 27);
               dialog.layout();
               break;
            }
            Engine.deleteData(SAVEGAME);
            changeState(3);
            setMenu(0);
            break;
         case 17: // result: name entry when the money earned makes the rankings
            touchUi.hidePanel(0);
            // Only a score above fifth place leads to name entry; an equal score goes straight to
            // the rankings.
            if (session.getDistance() <= rankScores[4]) {
               showPage(101, 6);
               break;
            }
            nameEntry = new NameEntry(this, "AAA", new Rect(216, 144, 208, 72));
            InitialsEditor.getInstance().attach(nameEntry);
            changeState(8);
            touchUi.changePage(10, 0);
            break;
         }
      }
   }

   final void drawPanel(ClipPainter g, Rect r) {
      g.fillRegion(r, 0xD8E0F0);
   }

   final void onKeyPressed(int action) throws IOException {
      // pressed tracks only action 14. Everywhere here, 1 and 14 are handled alike, as are the
      // pairs 2/3 and 4/5, and 13 backs out.
      pressed = action == 14;
      if (chargeStep != 0) {
         return;
      }
      switch (state) {
      case 1:
         if (action == 14 || action == 1) {
            touchUi.changePage(-1, -1);
            changeState(3);
            setMenu(0);
         }
         break;
      case 3:
         if (menuId == 1) {
            if (action == 4 || action == 5) {
               // The four drivers form a ring: action 4 adds 3, which is one step back, and action
               // 5 adds 1. Example: driver 0 with action 4 becomes 3.
               driver = (driver + (action == 4 ? 3 : 1)) % 4;
            } else if (action == 14 || action == 1) {
               // Driver 0 can always be picked. Any other driver needs checkFlag; otherwise
               // isUnlocked is called and the page stays.
               if (driver > 0 && !GameSdkFacade.checkFlag(driver)) {
                  GameSdkFacade.isUnlocked(driver);
               } else {
                  touchUi.hidePanel(1);
                  setMenu(2);
               }
            } else if (action == 13) {
               touchUi.hidePanel(1);
               setMenu(0);
            }
         } else if (action == 13 && menuId != 0) {
            setMenu(0);
         } else {
            menuInput(action);
         }
         break;
      case 7:
         // While the ride is in state 7, only select is passed on, to handleState.
         if (session.getState() == 7) {
            if (action == 14 || action == 1) {
               session.handleState();
            }
         } else if (confirming) {
            // This uses the same mapping as menuInput: select gives 0, 2 gives 2, 3 gives 1, and
            // anything else gives -1.
            dialog.handleInput(action == 14 || action == 1 ? 0 : action == 2 ? 2 : action == 3 ? 1 : -1);
         } else if (paused) {
            menuInput(action);
         } else if (action == 13) {
            paused = true;
            touchUi.setState(3);
            setMenu(4);
         } else {
            VehicleController car = world.getCamera();
            if (action == 2 || action == 3) {
               // Drive input is 1 or -1 from the 2/3 pair and 3 from select; steering is -1 or 1
               // from the 4/5 pair. onKeyReleased sets both back to 0.
               car.setDriveInput(action == 2 ? 1 : -1);
            } else if (action == 4 || action == 5) {
               car.setSteer(action == 4 ? -1 : 1);
            } else if (action == 1 || action == 14) {
               car.setDriveInput(3);
            }
         }
         break;
      case 8:
         if (action == 14 || action == 1) {
            endName();
         } else if (action >= 2 && action <= 5) {
            // Maps 2 to 3, 3 to 2, 4 to 0 and 5 to 1 for the editor.
            InitialsEditor.getInstance().handleKey(action == 2 ? 3 : action == 3 ? 2 : action - 4);
         }
         break;
      default:
         // Help scrolls with 2 and 3. Every screen in this branch, the rankings included, returns
         // to the main menu on 13 or select.
         if (state == 100 && (action == 2 || action == 3)) {
            if (action == 2) {
               help.prevLine();
            } else {
               help.nextLine();
            }
         } else if (action == 13 || action == 14 || action == 1) {
            touchUi.changePage(-1, -1);
            changeState(3);
            setMenu(0);
         }
      }
   }

   private void menuInput(int action) throws IOException {
      int command = action == 14 || action == 1 ? 0 : action == 2 ? 2 : action == 3 ? 1 : -1;
      if (action == 4 || action == 5) {
         // On menus 0 and 7, left and right become the same commands as 2 and 3; on the other
         // menus they become commands 4 and 3.
         command = menuId == 0 || menuId == 7 ? (action == 4 ? 2 : 1) : (action == 4 ? 4 : 3);
      }
      if (command >= 0) {
         menu.handleInput(command);
      }
   }

   final void onKeyReleased(int action) {
      pressed = false;
      if (state == 7 && !paused) {
         if (action >= 2 && action <= 3 || action == 1 || action == 14) {
            world.getCamera().setDriveInput(0);
         } else if (action == 4 || action == 5) {
            world.getCamera().setSteer(0);
         }
      }
   }

   final void update(int now) throws IOException {
      frameDelta = lastTime == 0 ? 0 : now - lastTime;
      lastTime = now;
      dialog.advanceAnimation(frameDelta);
      if (state == 7 && !paused) {
         world.update(frameDelta);
         session.update(frameDelta);
         renderer.updateFrame(frameDelta);
         // The passenger runs to the taxi for a second, then jumps in; at a drop-off (5) or a
         // failed fare (6) the passenger gets out, and the animation's end hands on the ride.
         int rideState = session.getState();
         // pickupTime counts only while the ride stays in state 3 and resets on any other state.
         // Example: ten 100 ms frames reach 1000 and call handleState.
         pickupTime = rideState == 3 ? pickupTime + frameDelta : 0;
         if (pickupTime >= 1000) {
            session.handleState();
         } else if (rideState != lastRideState && (rideState == 5 || rideState == 6)) {
            renderer.setState(rideState - 1);
         }
         lastRideState = rideState;
         updateCamera();
         renderer.updateScene();
      } else if (state == 8 && nameEntry != null) {
         nameEntry.updateMode();
      }
   }

   /** Places the chase camera behind the taxi, or behind it looking at the picked-up passenger. */
   private void updateCamera() {
      VehicleController car = world.getCamera();
      FixedVector p = car.getPosition();
      int heading = car.getAngle();
      // Only chase mode with a vehicle at chaseIndex turns the heading toward that vehicle;
      // otherwise the taxi's own heading is used.
      Vehicle target = cameraMode == 1 ? world.spriteAt(chaseIndex) : null;
      if (target != null) {
         heading = angleOf(target.getPosX() - p.z, target.getPosY() - p.x);
      }
      // 1144 is pi/180 in 16.16, turning the heading into radians for sin and cos. The offset lies
      // at distance 6.0 in mode 2 and 4.0 otherwise.
      int rad = Engine.fixedMul(heading, 1144);
      int back = cameraMode == 2 ? 393216 : 262144;
      cameraOffset.set(-Engine.fixedMul(Engine.sin(rad), back), 65536, -Engine.fixedMul(Engine.cos(rad), back));
      // Half a tile (4.0) back on both ground axes, as TaxiRenderer places every other vehicle.
      chaseCamera.setTranslation(Engine.toFloat(p.x + cameraOffset.x << 3) - 4.0F, Engine.toFloat(p.y + cameraOffset.y << 3), Engine.toFloat(p.z + cameraOffset.z << 3) - 4.0F);
      chaseCamera.setOrientation(Engine.toFloat(heading) + 180.0F, 0.0F, 1.0F, 0.0F);
      chaseCamera.rotateBy(-Engine.toFloat(getCameraPitch()), 1.0F, 0.0F, 0.0F);
      renderer.updateCamera(chaseCamera, heading >> 16);
      // Positions are shifted left by 3, which scales them by 8, before toFloat. In the camera
      // line above, + binds tighter than <<, so the offset is added before the shift.
      renderer.getTaxiNode().setTranslation(Engine.toFloat(p.x << 3) - 4.0F, Engine.toFloat(p.y << 3), Engine.toFloat(p.z << 3) - 4.0F);
      renderer.getTaxiNode().setOrientation(Engine.toFloat(heading), 0.0F, 1.0F, 0.0F);
   }

   final void render(ClipPainter g) {
      // While driving, the touch background is not drawn, and the pause menu and dialog are drawn
      // over the scene only when paused.
      if (state == 7) {
         renderer.render(g);
         if (paused) {
            menu.draw(g);
            dialog.draw(g);
         }
         return;
      }
      touchUi.drawBackground(g);
      switch (state) {
      case 1:
         // Text 0 is drawn at x 320, half a line above y 180.
         g.drawText(Engine.getString(0), Engine.getString(0).length(), 320, 180 - (font.lineHeight >> 1));
         break;
      case 3:
         if (menuId == 1) {
            touchUi.drawCharaSelect(g, driver);
         } else {
            if (menuId == 0 || menuId == 7) {
               touchUi.drawButtons(g);
            }
            menu.draw(g);
         }
         touchUi.drawSoftKeys(g, Engine.getString(18), menuId == 0 ? null : Engine.getString(19));
         break;
      case 8:
         touchUi.drawPageSelect(g);
         break;
      case 101:
         for (int i = 0; i < 5; ++i) {
            // Rows start at y 80 and are 40 apart.
            TextMeasurer.drawStringAt(g, (i + 1) + ". " + rankNames[i] + "  " + rankScores[i], 200, 80 + i * 40, 0);
         }
         touchUi.drawRankArrows(g, false, false);
         break;
      case 100:
         help.draw(g);
         touchUi.drawHelpButtons(g, false, false, true, !help.isLastLine());
      }
   }

   final void onPause() {
      SoundManager.stop();
      // Sound stops in every case, but pausing is skipped on ride state 7 and when the game is
      // already paused.
      if (state == 7 && session.getState() != 7 && !paused) {
         paused = true;
         touchUi.setState(3);
         setMenu(4);
      }
   }

   final void onResume() {
      if (settingValues[2] != 0 || settingValues[3] != 0) {
         // The track matches startRide and changeState: 2 for mode 1 while driving, 1 for other
         // modes while driving, and 0 elsewhere.
         playSoundId(state == 7 ? (session.getMode() == 1 ? 2 : 1) : 0);
      }
   }

   /** Charge codes from the ride: 16 extend the time, 64 buy revivals, 512 use a free revival. */
   final void startCharge(int code) {
      session.setState(8);
      chargeStep = 3;
      // Code 512 opens the revival prompt, 64 the revival info, and any other code the time
      // extension.
      Runnable prompt = code == 512 ? new ResurrectionPromptRunnable(this) : code == 64 ? new ResurrectionInfoRunnable(this) : (Runnable) new ExtendTimeDialogRunnable(this);
      MFMain.getContext().runOnUiThread(prompt);
   }

   /** Key 65 buys 2 more minutes (point 4), key 67 ten (point 5). */
   final void processPendingKey() {
      GameSdkFacade.isUnlocked(pendingKey == 65 ? 4 : 5);
   }

   final void handleChargeDialog() {
      processPendingKey();
   }

   final void onDialogChoice(int choice) {
      // Choice 1 lowers the first byte of the stored record by one and adds 90 s; any other choice
      // sends the ride to state 7. Both paths clear chargeStep.
      if (choice == 1) {
         byte[] data = GameCore.readRecord("er_V_5_9_R_H_S");
         data[0]--;
         GameCore.writeRecord("er_V_5_9_R_H_S", data);
         session.addTime(90000);
         session.setState(2);
      } else {
         session.setState(7);
      }
      chargeStep = 0;
   }

   public final void setAction(int action) {
      // Any nonzero action locks input, and updateCharge clears the lock.
      inputLocked = action != 0;
   }

   public final void onChargeCommit() {
      chargeDone = true;
   }

   /** Runs each frame: applies a finished charge, granting time only when the point is paid. */
   final void updateCharge() {
      if (chargeDone) {
         chargeDone = false;
         inputLocked = false;
         // Step 1 takes point 4 or 5 from pendingKey, and every other step checks point 5.
         int point = chargeStep == 1 ? (pendingKey == 65 ? 4 : 5) : 5;
         if (chargeStep != 0 && state == 7 && GameSdkFacade.checkFlag(point)) {
            if (chargeStep == 2) {
               GameCore.writeRecord("er_V_5_9_R_H_S", new byte[] {2});
            }
            // Step 2 writes a record of {2} and grants 90 s; otherwise point 4 grants 120 s and
            // point 5 grants 600 s. Example: step 1 with key 65 and point 4 paid adds 120000 ms.
            // An unpaid point while driving sends the ride to state 7.
            session.addTime(chargeStep == 2 ? 90000 : point == 4 ? 120000 : 600000);
            session.setState(2);
         } else if (chargeStep != 0 && state == 7) {
            session.setState(7);
         }
         // chargeStep and pendingKey are cleared whatever the outcome.
         chargeStep = 0;
         pendingKey = 0;
      }
   }
}
