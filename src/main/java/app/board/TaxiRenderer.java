/*
 * Draws the taxi game's 3D scene and its 2D HUD, building a scene-graph World and keeping it in
 * step with the race world. load must be called again and again until it returns true; each call
 * does one slice of loading and returns false to yield. Each frame, render casts rays from the
 * camera over a grid addressed as x | y << 7 to find visible cells, and diffs that sorted cell
 * list against the previous frame's so it can reuse, recycle or fetch pooled tile nodes. It then
 * places vehicle and passenger nodes, turns a guide arrow along the board's cost field, renders
 * the World and paints the HUD. updateCamera supplies the camera position that render reads, and
 * updateFrame advances floating messages, the passenger animation state and world animation time.
 */
package app.board;

import android.os.Build;

import com.calvotor.mobile.framework.MFMain;
import com.calvotor.mobile.framework.device.GameCore;
import com.calvotor.mobile.framework.device.GraphicsContext;
import com.calvotor.mobile.framework.device.Image;

import java.io.IOException;
import java.util.Hashtable;

import graphics3d.AnimationController;
import graphics3d.AnimationTrack;
import graphics3d.Appearance;
import graphics3d.Background;
import graphics3d.Camera;
import graphics3d.Graphics3D;
import graphics3d.Group;
import graphics3d.Group2;
import graphics3d.Image2D;
import graphics3d.Light;
import graphics3d.M3gLoader;
import graphics3d.Mesh;
import graphics3d.SceneNode;
import graphics3d.SkinnedMesh;
import graphics3d.World;

public final class TaxiRenderer implements ModelResources {

   /**
    * Taxi body models, indexed by the race camera's getLevel() in loadVehicle; load uses entry 0
    * as the default.
    */
   private static final String[] taxiModels = new String[]{"/Taxi01.m3g", "/TaxiBDJoe.m3g", "/TaxiGena.m3g", "/TaxiGus.m3g"};
   /**
    * Brake-light models in the same order as taxiModels; loadVehicle gives their meshes the taxi
    * body's appearance.
    */
   private static final String[] brakeLightModels = new String[]{"/Taxi01BrakeLights.m3g", "/TaxiBDJoeBrakeLights.m3g", "/TaxiGenaBrakeLights.m3g", "/TaxiGusBrakeLights.m3g"};
   /**
    * Shadow models in the same order as taxiModels.
    */
   private static final String[] shadowModels = new String[]{"/Taxi01Shadow.m3g", "/TaxiBDJoeShadow.m3g", "/TaxiGenaShadow.m3g", "/TaxiGusShadow.m3g"};
   // number of pre-built nodes per tile type
   private static final int[] tileCounts = new int[]{25, 25, 20, 13, 4, 6, 6, 0, 0, 0, 4, 4, 8, 7, 9, 7, 0, 0, 12, 5, 7, 6, 10, 1, 15, 3, 10, 0, 20, 7, 1, 1, 9, 6, 21, 9, 2, 1, 4, 4, 4, 3, 6, 2, 2, 6, 2, 7, 0, 3, 5, 0, 4, 5, 0, 3, 4, 1, 2, 6, 1, 4, 4, 0, 4, 5, 0, 2, 1, 0, 3, 3, 0, 10, 3, 2, 2, 8, 9, 5};
   /**
    * Camera owned by this World; updateCamera copies another camera's pose onto it every frame.
    */
   private Camera camera;
   private World world;
   private SceneNode taxi;
   private SceneNode shadow;
   private SceneNode brakeLights;
   /**
    * One node per vehicle, indexed by vehicle id and sized to the board's unit count in load;
    * updateNodes attaches and detaches them as vehicles activate.
    */
   private SceneNode[] tileNodes;
   private SceneNode arrow;
   private SceneNode passenger;
   /**
    * Index of the passenger animation that currently has weight 1; updateFrame reads it to end
    * one-shot clips.
    */
   private int state;
   /**
    * Five message slots: render draws slots 0 to 2 for floating messages from showMessage slot 0,
    * and slots 3 and 4 for fixed lines from slots 1 and 2.
    */
   private String[] messages = new String[5];
   /**
    * Four ints per message slot at index slot << 2: x and y in 16.16 pixels, then x and y velocity
    * per millisecond, which updateFrame adds scaled by dt.
    */
   private int[] messageParams = new int[20];
   /**
    * Milliseconds left for each message; showMessage sets 1500, updateFrame counts down, and
    * drawMessages draws only while the value is positive.
    */
   private int[] messageTimers = new int[5];
   /**
    * Vehicle index that owns each of the two passenger models, or -1 when the slot is free; load
    * sets -1 as each model is created.
    */
   private int[] passengerSlots = new int[2];
   private SceneNode[] passengerModels = new SceneNode[2];
   /**
    * One run-animation controller per passenger slot; setPassengerVisible toggles its weight
    * between 0 and 1.
    */
   private AnimationController[][] passengerAnims = new AnimationController[2][1];
   /**
    * Controllers for the shared passenger node, in load order: run, ride, jumpIn, jumpIn_L,
    * getOut_good, getOut_bad, getOut_badStart; setState weights exactly one of them.
    */
   private AnimationController[] animations = new AnimationController[7];
   /**
    * Duration of the first track of each of those animations, which updateFrame compares with
    * frameTime.
    */
   private int[] animLengths = new int[7];
   private boolean debugEnabled = false;
   private Graphics3D graphics;
   private RaceWorld raceWorld;
   /**
    * Road tile models indexed by cell type, the low seven bits of a cell's flags.
    */
   private World[] tileModels = new World[80];
   /**
    * Object models: entries 0 to 22 by vehicle kind, 23 to 25 are kind-1 variants picked by id
    * bits, and 26+colour and 31+colour are fare markers.
    */
   private World[] partModels = new World[43];
   private TaxiGame game;
   private TaxiRideController session;
   private Image2D tileTexture;
   private float aspect;
   /**
    * Ray length in render, reset to 393216 (six cells in 16.16) every frame.
    */
   private int fogDistance;
   /**
    * Camera position in the race world's fixed-point units: the float translation's fixed form
    * shifted right by 3, undoing the factor 8 used when placing nodes. render reads cameraZ as its
    * grid x and cameraX as its grid y.
    */
   private int cameraX;
   private int cameraZ;
   private int cameraY;
   /**
    * Set until render first sizes the viewport and projection from the screen size.
    */
   private boolean needsViewport = true;
   private Rect viewport = new Rect();
   /**
    * Width of the ray fan in render; load sets 81920, or 114688 when getWidth() exceeds 300.
    */
   private int renderDistance = 81920;
   private float[] tmpFloats = new float[4];
   private int rotation;
   /**
    * Fixed-point heading from updateCamera; render centres its ray fan on it and scrolls the sky
    * by it.
    */
   private int cameraAngle;
   private int lastFrameMs = 0;
   private int fps = 0;
   /**
    * Pool of up to 25 detached nodes per tile type; entries below cacheCounts[type] are available,
    * acquireTile pops from the top and cacheNode pushes back.
    */
   private SceneNode[][] cachedModels = new SceneNode[80][25];
   /**
    * Available entries per tile type; load sets 25 for every type, which marks the pool full.
    */
   private int[] cacheCounts = new int[80];
   /**
    * Largest number of a type's pool entries in use at once, tracked by acquireTile and reset in
    * load.
    */
   private int[] cacheMaxUsed = new int[80];
   private int frameTime;
   private boolean roadsLoaded = false;
   private boolean tilesLoaded = false;
   private boolean partsLoaded = false;
   private boolean nodesLoaded = false;
   private boolean slotsLoaded = false;
   private int heading;
   /**
    * Count of tile nodes built on demand because the popped pool entry was null; shown in the
    * debug overlay.
    */
   private int tileAllocs = 0;
   private int tileAllocCount = 0;
   /**
    * Whether the session countdown was running at the previous render; a change makes render
    * refresh the marker visibility of every kind-1 vehicle.
    */
   private boolean policeActive;
   /**
    * Two visible-cell lists that render swaps every frame, so one holds this frame's keys and
    * nodes while the other keeps the previous frame's.
    */
   private SpriteSlots[] renderers = new SpriteSlots[2];
   private SpriteSlots renderA;
   private SpriteSlots renderB;
   private TextMeasurer font;
   private TextMeasurer mediumFont;
   private TextMeasurer smallFont;
   private Image needleImage;
   private Image dialImage;
   private Image blurImage;
   private Image timerImage;
   private Image bonusImage;
   private Image hudFont;
   private Animation gauge;

   /**
    * Creates the two visible-cell lists and takes the Graphics3D singleton; the World, models and
    * images stay null until load runs.
    */
   TaxiRenderer() {
      for(int i = 0; i < 2; ++i) {
         this.renderers[i] = new SpriteSlots();
      }

      this.renderA = this.renderers[0];
      this.renderB = this.renderers[1];
      this.graphics = Graphics3D.getInstance();
   }

   /**
    * Swaps the taxi, brake-light and shadow nodes for the models of the current level; load must
    * have created world and set raceWorld first.
    */
   public void loadVehicle() throws IOException {
      if(this.taxi != null) {
         this.world.removeChild(this.taxi);
         this.taxi = null;
      }

      if(this.brakeLights != null) {
         this.world.removeChild(this.brakeLights);
         this.brakeLights = null;
      }

      if(this.shadow != null) {
         this.world.removeChild(this.shadow);
         this.shadow = null;
      }

      // taxiNum indexes all three model arrays, so the level must be 0 to 3.
      int taxiNum = this.raceWorld.getCamera().getLevel();
      this.taxi = flattenGroup(loadRootGroup(taxiModels[taxiNum]), this.world);

      this.taxi.setTranslation(0.0F, 0.0F, 0.0F);
      this.taxi.setOrientation(90.0F, 0.0F, 1.0F, 0.0F);
      // The brake lights are attached before their material is changed; the walk below only swaps
      // the appearances of nodes that are already in the World.
      this.brakeLights = flattenGroup(loadRootGroup(brakeLightModels[taxiNum]), this.world);
      Group2 lightWalker = (Group2)this.brakeLights;
      Group2 taxiWalker = (Group2)this.taxi;
      Appearance refMaterial = null;

      int i;
      // Looks for the first Mesh, descending into the first Group2 child met before any Mesh;
      // setting i to -1 makes ++i restart at child 0 of that group, and siblings after it are
      // never visited.
      for(i = 0; i < taxiWalker.getChildCount(); ++i) {
         if(taxiWalker.getChild(i) instanceof Mesh) {
            refMaterial = ((Mesh)taxiWalker.getChild(i)).getAppearance();
            break;
         }

         if(taxiWalker.getChild(i) instanceof Group2) {
            taxiWalker = (Group2)taxiWalker.getChild(i);
            i = -1;
         }
      }

      if(refMaterial != null) {
         // Each plain Mesh met gets the taxi's appearance, a SkinnedMesh gets it and ends the
         // walk, and a Group2 child is descended into in the same restart-at-zero way.
         for(i = 0; i < lightWalker.getChildCount(); ++i) {
            if(lightWalker.getChild(i) instanceof Mesh) {
               ((Mesh)lightWalker.getChild(i)).getAppearance();
               ((Mesh)lightWalker.getChild(i)).setAppearance(refMaterial);
            } else {
               if(lightWalker.getChild(i) instanceof SkinnedMesh) {
                  ((SkinnedMesh)lightWalker.getChild(i)).getAppearance();
                  ((SkinnedMesh)lightWalker.getChild(i)).setAppearance(refMaterial);
                  break;
               }

               if(lightWalker.getChild(i) instanceof Group2) {
                  lightWalker = (Group2)lightWalker.getChild(i);
                  i = -1;
               }
            }
         }
      }

      // The shadow is added last, after the taxi and brake lights, so it is the last of the three
      // children appended to the World.
      this.shadow = flattenGroup(loadRootGroup(shadowModels[taxiNum]), this.world);
   }

   /**
    * Gives the vehicle the first free of the two passenger models: the slot number goes into
    * params[0], the model takes the vehicle's texture and becomes visible. When both slots are
    * taken params[0] becomes -1 and render keeps drawing the vehicle's own node.
    */
   public void assignPassenger(int vehicle) {
      Vehicle vh = this.raceWorld.spriteAt(vehicle);

      for(int i = 0; i < 2; ++i) {
         if(this.passengerSlots[i] == -1) {
            this.passengerSlots[i] = vehicle;
            vh.params[0] = i;
            this.applyTexture(vehicle, this.passengerModels[i]);
            this.passengerModels[i].setVisible(true);
            return;
         }
      }

      vh.params[0] = -1;
   }

   public SceneNode getPassengerNode() {
      return this.passenger;
   }

   /**
    * Frees the vehicle's passenger slot only when params[0] is 0 or 1 and that slot still names
    * this vehicle, so a stale or foreign id changes no slot; params[0] becomes -1 in every case.
    */
   public void releasePassenger(int vehicle) {
      Vehicle vh = this.raceWorld.spriteAt(vehicle);
      int passengerID = vh.params[0];
      if(passengerID >= 0 && passengerID < 2 && this.passengerSlots[passengerID] == vehicle) {
         // Must run before the slot is cleared, because setPassengerVisible checks that the slot
         // still belongs to the vehicle.
         this.setPassengerVisible(vehicle, -1);
         this.passengerSlots[passengerID] = -1;
         this.passengerModels[passengerID].setVisible(false);
      }

      vh.params[0] = -1;
   }

   /**
    * Loads an animation file, binds every AnimationTrack in it to the controller and adds each to
    * the node under root whose id is stored in the track's user data. Returns the duration of the
    * first track's sequence, or 0 when loadObjects returns null.
    */
   private static int loadAnimation(String file, Group2 root, AnimationController controller) throws IOException {
      Group[] list = loadObjects(file);
      if(list != null) {
         int cycle = 0;
         for(int n = 0; n < list.length; ++n) {
            if(list[n] instanceof AnimationTrack) {
               AnimationTrack track = (AnimationTrack)list[n];
               track.setController(controller);
               Hashtable userData = (Hashtable)track.getUserObject();
               byte[] node = (byte[])userData.get(134217727);
               // the target node id is stored as four little-endian bytes
               int id = node[0] >= 0?node[0]:node[0] + 256;
               // Each ternary maps a signed byte to 0..255 before shifting, so bytes {42, 1, 0, 0}
               // give 42 | 256 = 298.
               id |= (node[1] >= 0?node[1]:node[1] + 256) << 8;
               id |= (node[2] >= 0?node[2]:node[2] + 256) << 16;
               id |= (node[3] >= 0?node[3]:node[3] + 256) << 24;
               Group target = root.findById(id);
               // Only the first track sets the returned length; later tracks' durations are not
               // read.
               if(cycle == 0) {
                  cycle = ((AnimationTrack)list[n]).getSequence().getDuration();
               }

               target.addAnimationTrack(track);
            }
         }

         return cycle;
      } else {
         String dummy = "ERROR:  Load of " + file + " FAILED -------------------";
         return 0;
      }
   }

   /**
    * Build a vehicle's node from its part model. Kind 4 picks one of two variants at random. Kind
    * 1 picks a variant from the low two id bits, is scaled to 0.42, and gets extra marker parts
    * chosen by the fare marker colour in its unit's word6.
    */
   private SceneNode createTileNode(Vehicle vh) {
      // A null vehicle yields no node, and so does an unloaded part model or a kind outside the
      // partModels array, caught below.
      if(vh == null) {
         return null;
      } else {
         World node;
         try {
            // An index out of range throws inside the try, so such a kind returns null instead of
            // a node.
            node = this.partModels[vh.getKind()];
         } catch (Exception e) {
            return null;
         }

         float scale = 1.0F;
         if(vh.getKind() == 4) {
            // Kind 4 takes part 5 on a roll of 1 and keeps part 4 otherwise.
            if(Engine.nextRandom(2) == 1) {
               node = this.partModels[vh.getKind() + 1];
            }
         } else if(vh.getKind() == 1) {
            // Low id bits 1 to 3 select parts 23 to 25, while bits 0 keep part 1; for example id 6
            // gives 6 & 3 = 2 and part 24.
            if((vh.getVehicleId() & 3) != 0) {
               node = this.partModels[23 + (vh.getVehicleId() & 3) - 1];
            }

            // Kind-1 bodies are scaled to 0.42, the same scale load gives the passenger models.
            scale = 0.42F;
         }

         if(node == null) {
            return null;
         }

         World group = new World();
         copyLightNode(node, group, scale);
         // The vehicle being picked up gets no markers; for any other kind-1 vehicle the children
         // of the group are body, then the 26+colour marker when no countdown runs, then the
         // 31+colour marker, and updateNodes and render address them as children 0, 1 and 2.
         if(vh.getKind() == 1 && (this.session == null || vh.getVehicleId() != this.session.getPickupIndex())) {
            int markerColour = vh.getUnit().word6;
            if(this.session == null || this.session.getCountdown() <= 0) {
               copyLightNode(this.partModels[26 + markerColour], group, 1.0F);
            }

            copyLightNode(this.partModels[31 + markerColour], group, 1.0F);
         } else if(vh.getKind() == 12) {
            copyLightNode(this.partModels[26], group, 1.0F);
         }

         // flattenGroup attaches the result to the World; load detaches it again right away, while
         // updateNodes keeps it attached.
         SceneNode result = flattenGroup(group, this.world);
         // The vehicle's posY becomes scene x and posX becomes scene z, each times 8 minus 262144;
         // for posY 40000 that gives 320000 - 262144 = 57856. Height comes from the terrain at the
         // vehicle's position, times 8.
         result.setTranslation((float)(vh.getPosY() * 8 - 262144), (float)(this.raceWorld.getTileMap().heightAt(vh.getPosX(), vh.getPosY()) * 8), (float)(vh.getPosX() * 8 - 262144));
         return result;
      }
   }

   /**
    * Attaches node under into and returns what was attached. A World is not attached itself: its
    * children, minus cameras and lights, move into a new Group2 with the same user id, leaving the
    * World empty.
    */
   private static SceneNode flattenGroup(SceneNode node, Group2 into) {
      if(node instanceof World) {
         World old = (World)node;
         Group2 group = new Group2();
         group.setUserID(old.getUserID());

         // Always takes child 0, because removing a child shifts the rest down.
         while(old.getChildCount() > 0) {
            SceneNode toAdd = old.getChild(0);
            old.removeChild(toAdd);
            if(!(toAdd instanceof Camera) && !(toAdd instanceof Light)) {
               group.addChild(toAdd);
            }
         }

         into.addChild(group);
         return group;
      } else {
         into.addChild(node);
         return node;
      }
   }

   /**
    * Copies a body texture onto a passenger model: the reference part is chosen from the vehicle's
    * id bits the same way createTileNode picks kind-1 variants, and its first Mesh's texture is
    * set on texture unit 0 of the first SkinnedMesh found under node.
    */
   private void applyTexture(int tileIdx, SceneNode node) {
      Appearance mat = null;
      Vehicle v = this.raceWorld.spriteAt(tileIdx);
      Group2 tileRef = (v.getVehicleId() & 3) != 0?this.partModels[23 + (v.getVehicleId() & 3) - 1]:this.partModels[1];

      Group2 group;
      int i;
      // Same first-Mesh walk as in loadVehicle: a Group2 child met first is descended into and i
      // restarts at 0.
      for(i = 0; i < tileRef.getChildCount(); ++i) {
         if(tileRef.getChild(i) instanceof Mesh) {
            mat = ((Mesh)tileRef.getChild(i)).getAppearance();
            break;
         }

         if(tileRef.getChild(i) instanceof Group2) {
            tileRef = (Group2)tileRef.getChild(i);
            i = -1;
         }
      }

      group = (Group2)node;

      // Searches node the same way, descending into the first Group2 met before any SkinnedMesh.
      for(i = 0; i < group.getChildCount(); ++i) {
         if(group.getChild(i) instanceof SkinnedMesh) {
            ((SkinnedMesh)group.getChild(i)).getAppearance().setTexture(0, mat.getTexture());
            break;
         }

         if(group.getChild(i) instanceof Group2) {
            group = (Group2)group.getChild(i);
            i = -1;
         }
      }

   }

   /**
    * Draws the last two digits of a seconds value at x 308, y 335, colour region 3 normally and 5
    * in alert; the tens digit is skipped when it is 0. Digit regions hold 1 to 9 at indexes 0 to 8
    * and 0 at index 9, hence the minus one and the 0-to-9 mapping.
    */
   private static void drawDigitPair(ClipPainter gc, int time, boolean inAlert) {
      int color = !inAlert?3:5;
      int timeLeft = time % 100;
      int sx;
      int seconds;
      // For time 37, the tens digit 3 draws region 2, and the returned x less 10 becomes the
      // position of the units digit 7, drawn as region 6.
      if((seconds = timeLeft / 10) > 0) {
         sx = TouchUi.drawDigitRegion(gc.canvas, color, seconds - 1, 308, 335) - 10;
      } else {
         sx = 308;
      }

      if((seconds = timeLeft % 10) > 0) {
         --seconds;
      } else {
         seconds = 9;
      }

      TouchUi.drawDigitRegion(gc.canvas, color, seconds, sx, 335);
   }

   /**
    * Draws val with 12-pixel digit cells cut from sheet, after a 9-pixel cell from offset 129 at x
    * and, above 100000, another 9-pixel cell from offset 120 placed 45 pixels further left.
    */
   private static void drawNumber(ClipPainter gc, Image sheet, int x, int y, int val) {
      drawSprite(gc, sheet, 129, x, y, 9);
      if(val > 100000) {
         drawSprite(gc, sheet, 120, x - 9 - 36, y, 9);
      }

      // Digits are laid out right to left from x + 21. The lowest three are always drawn, so 5
      // shows as 005, with a 9-pixel gap between the second and third.
      x += 9 + 12;
      int digit = val % 10;
      drawSprite(gc, sheet, digit * 12, x, y, 12);
      val /= 10;
      x -= 12;
      drawSprite(gc, sheet, val % 10 * 12, x, y, 12);
      val /= 10;
      x -= 21;
      drawSprite(gc, sheet, val % 10 * 12, x, y, 12);

      // Higher digits stop at the first zero quotient and an extra 9-pixel gap comes before the
      // sixth; 1234 draws 4, 3, 2, then 1 at 45 pixels left of the first digit, then stops.
      for(int i = 0; i < 5; ++i) {
         x -= 12;
         if(i == 2) {
            x -= 9;
         }

         val /= 10;
         if(val == 0) {
            break;
         }

         drawSprite(gc, sheet, val % 10 * 12, x, y, 12);
      }

   }

   /**
    * Shows one w-by-14 cell of a sprite sheet: the clip limits drawing to the destination
    * rectangle, and the whole sheet is drawn shifted left by srcX so that column lands inside it.
    * pushClip and popClip restore the caller's clip.
    */
   private static void drawSprite(ClipPainter gc, Image sprite, int srcX, int destX, int destY, int w) {
      Rect clip = new Rect(destX, destY, w, 14);
      gc.pushClip();
      gc.applyClip(clip);
      gc.drawImage(sprite, destX - srcX, destY - 0);
      gc.popClip();
   }

   /**
    * Draws the m:ss:cc text built in render at y 22 with the hundredths at y 48, using the same
    * digit layout as drawDigitPair and region 10 for separators. Each call's return value gives
    * the next x. Colours are 0 and 1 normally, 4 and 5 in alert.
    */
   private static void drawTime(ClipPainter gc, String str, boolean inAlert) {
      int color = !inAlert?0:4;
      int len = str.length();
      // For "1:05:42": '1' draws region 0; charAt(1) is ':' so there is no second minute digit; a
      // separator follows, then '0' and '5' as regions 9 and 4, two separator regions, and '4' and
      // '2' as regions 3 and 1.
      int digit = str.charAt(0) - 48;
      --digit;
      if(digit == -1) {
         digit = 9;
      }

      int dx = TouchUi.drawDigitRegion(gc.canvas, color, digit, 38, 22);
      int idx = 1;
      // render always passes at least seven characters, so charAt(1) and the later reads are in
      // range.
      if(len > 0) {
         char val = str.charAt(1);
         if(val != ':') {
            digit = val - 48;
            --digit;
            if(digit == -1) {
               digit = 9;
            }

            dx -= 19;
            dx = TouchUi.drawDigitRegion(gc.canvas, color, digit, dx, 22);
            ++idx;
         }

         dx -= 14;
         dx = TouchUi.drawDigitRegion(gc.canvas, color, 10, dx, 22);
         // idx now points past the first separator; the seconds digits are read only when the
         // string reaches that far.
         if(++idx <= len) {
            dx -= 14;
            digit = str.charAt(idx++) - 48;
            --digit;
            if(digit == -1) {
               digit = 9;
            }

            dx = TouchUi.drawDigitRegion(gc.canvas, color, digit, dx, 22);
            digit = str.charAt(idx++) - 48;
            --digit;
            if(digit == -1) {
               digit = 9;
            }

            dx -= 19;
            dx = TouchUi.drawDigitRegion(gc.canvas, color, digit, dx, 22);
            // The hundredths are drawn only when characters remain after the seconds; the ++idx
            // below steps over the second ':'.
            if(idx <= len) {
               dx = TouchUi.drawDigitRegion(gc.canvas, color, 10, dx - 14, 22) - 13;
               dx = TouchUi.drawDigitRegion(gc.canvas, color, 10, dx, 22);
               // skip the separator before the hundredths
               ++idx;
               dx -= 28;
               color = !inAlert?1:5;
               digit = str.charAt(idx++) - 48;
               --digit;
               if(digit == -1) {
                  digit = 9;
               }

               dx = TouchUi.drawDigitRegion(gc.canvas, color, digit, dx, 48);
               digit = str.charAt(idx) - 48;
               --digit;
               if(digit == -1) {
                  digit = 9;
               }

               dx -= 10;
               TouchUi.drawDigitRegion(gc.canvas, color, digit, dx, 48);
            }
         }
      }

   }

   /**
    * Copies the first Mesh found under ref into newParent as a new Mesh with the same vertices,
    * indices and appearance, scaled when scale is not 1, and turns off two-sided lighting on that
    * appearance. At most one mesh is copied.
    */
   private static void copyLightNode(World ref, World newParent, float scale) {
      Group2 group = ref;
      int i = 0;

      while(i < group.getChildCount()) {
         if(group.getChild(i) instanceof Mesh) {
            Mesh oldMesh = (Mesh)group.getChild(i);
            Mesh mesh = new Mesh(oldMesh.getVertices(), oldMesh.getIndices(), oldMesh.getAppearance());
            SceneNode node = flattenGroup(mesh, newParent);
            if(scale != 1.0F) {
               node.setScale(scale, scale, scale);
            }

            // The loop ends after the first Mesh; when a Group2 is met first, i becomes -1 and the
            // ++i at the bottom restarts at 0 inside it.
            mesh.getAppearance().getPolygonMode().setTwoSidedLightingEnabled(false);
            break;
         }

         if(group.getChild(i) instanceof Group2) {
            group = (Group2)group.getChild(i);
            i = -1;
         }

         ++i;
      }

   }

   /**
    * Returns a tile node to its type's pool: the type comes from the cell's current flags, the
    * node leaves the World and is pushed at cacheCounts[type]. A null node is ignored.
    */
   private void cacheNode(SceneNode uD, int tileKey) {
      if(uD != null) {
         int cellFlags = this.raceWorld.getTileMap().getCellFlags(tileKey) & 127;
         this.world.removeChild(uD);
         this.cachedModels[cellFlags][this.cacheCounts[cellFlags]++] = uD;
      }
   }

   /**
    * Loads every object in an M3G resource through the app context; IOExceptions reach the caller.
    */
   private static Group[] loadObjects(String filePath) throws IOException {
      String dummy = "Load file : " + filePath;
      return M3gLoader.load(MFMain.getContext(), filePath);
   }

   /**
    * Returns the first World among the loaded objects, or null when there is none; a path given as
    * the "null" literal loads nothing and returns null.
    */
   private static World loadRootGroup(String filePath) throws IOException {
      World root = null;
      if(filePath != "null") {
         try {
            Group[] array = loadObjects(filePath);

            for(int n = 0; n < array.length; ++n) {
               if(array[n] instanceof World) {
                  root = (World)array[n];
                  break;
               }
            }

            return root;
         } catch (IOException e) {
            String dummy = "WARNING:  Load of " + filePath + " failed!";
            // The IOException is rethrown, so a missing file aborts the whole load call that asked
            // for it.
            throw e;
         }
      } else {
         return root;
      }
   }

   /**
    * Despite the parameter names, the first Mesh of tileModels[toTILE] gives its appearance to the
    * first Mesh of tileModels[fromTILE], so linkTileTexture(10, 2) makes type 10 use type 2's
    * material. Only direct children are checked, and nothing changes when either model is missing.
    */
   private void linkTileTexture(int fromTILE, int toTILE) {
      World fromNode = this.tileModels[toTILE];
      World toNode = this.tileModels[fromTILE];
      if(fromNode != null && toNode != null) {
         Appearance toMat = null;

         int i;
         for(i = 0; i < fromNode.getChildCount(); ++i) {
            if(fromNode.getChild(i) instanceof Mesh) {
               toMat = ((Mesh)fromNode.getChild(i)).getAppearance();
               break;
            }
         }

         if(toMat != null) {
            for(i = 0; i < toNode.getChildCount(); ++i) {
               if(toNode.getChild(i) instanceof Mesh) {
                  ((Mesh)toNode.getChild(i)).setAppearance(toMat);
                  break;
               }
            }

         }
      }
   }

   /**
    * Draws each slot with a live timer and text at its 16.16 position shifted down to pixels.
    */
   private void drawMessages(ClipPainter g) {
      for(int i = 0; i < 5; ++i) {
         if(this.messageTimers[i] > 0 && this.messages[i] != null) {
            TextMeasurer.drawStringAt(g, this.messages[i], this.messageParams[i << 2] >> 16, this.messageParams[(i << 2) + 1] >> 16, 16776960);
         }
      }

   }

   /**
    * Builds a new node for the cell tileSrc from its type model. Cell flags hold the type in bits
    * 0 to 6, quarter turns in bits 7 and 8, and height in bits 9 to 14. Returns null for flags 0,
    * type 80 or above, or a model without a direct Mesh child; the node is left attached to the
    * World.
    */
   private SceneNode createTile(int tileSrc) {
      int cellFlags = this.raceWorld.getTileMap().getCellFlags(tileSrc);
      // Types must stay below 80, the size of tileModels and of the pools.
      if(cellFlags != 0 && (cellFlags & 127) < 80) {
         World ref = this.tileModels[cellFlags & 127];

         for(int i = 0; i < ref.getChildCount(); ++i) {
            if(ref.getChild(i) instanceof Mesh) {
               Mesh aMesh = (Mesh)ref.getChild(i);
               Mesh mesh = new Mesh(aMesh.getVertices(), aMesh.getIndices(), aMesh.getAppearance());
               if(this.raceWorld.getTileMap().isMovable(tileSrc)) {
                  mesh.getAppearance().getPolygonMode().setTwoSidedLightingEnabled(true);
               } else {
                  mesh.getAppearance().getPolygonMode().setTwoSidedLightingEnabled(false);
               }

               SceneNode node = flattenGroup(mesh, this.world);
               // The row, tileSrc >> 7, becomes scene x and the column becomes z, each times 8;
               // the height field times 2 gives y, so a height of 3 puts the tile at y 6.
               node.setTranslation((float)((tileSrc >> 7) * 8), (float)((cellFlags >> 9 & 63) * 2), (float)((tileSrc & 127) * 8));
               node.setScale(1.01F, 1.01F, 1.01F);
               // Quarter turns 0, 1, 2 and 3 give 270, 360, 90 and 180 degrees; 360 is not above
               // 360, so it stays 360 and is still applied.
               int angle = (cellFlags >> 7 & 3) * 90 + 270;
               if(angle > 360) {
                  angle -= 360;
               }

               if(angle != 0) {
                  node.setOrientation((float)angle, 0.0F, 1.0F, 0.0F);
               }

               return node;
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Takes a pooled node for cell tileSrc and places it like createTile, or returns null when the
    * cell is empty, its type is 80 or more, or the type's pool is empty; render then draws nothing
    * for that cell.
    */
   private SceneNode acquireTile(int tileSrc) {
      int cellFlags = this.raceWorld.getTileMap().getCellFlags(tileSrc);
      int typeID = cellFlags & 127;
      if(cellFlags != 0 && typeID < 80) {
         // An empty pool is not refilled here; the cell stays without a node until cacheNode
         // returns one of that type.
         if(this.cacheCounts[typeID] <= 0) {
            return null;
         } else {
            // After load every pool reads 25, so the first pop uses index 24 and raises
            // cacheMaxUsed to 1.
            SceneNode uD = this.cachedModels[typeID][--this.cacheCounts[typeID]];
            if(this.cacheMaxUsed[typeID] < 25 - this.cacheCounts[typeID]) {
               this.cacheMaxUsed[typeID] = 25 - this.cacheCounts[typeID];
            }

            // Entries below the prebuilt ones are null; the node built for them is stored back in
            // the slot just popped, counted in tileAllocs, and left attached by createTile.
            if(uD == null) {
               uD = this.createTile(tileSrc);
               if(uD != null) {
                  this.cachedModels[typeID][this.cacheCounts[typeID]] = uD;
               }

               ++this.tileAllocs;
               ++this.tileAllocCount;
            } else {
               // A reused node is not a World, so flattenGroup just attaches it; position and turn
               // are reset for the new cell and the scale set when it was built is kept.
               uD = flattenGroup(uD, this.world);
               uD.setTranslation((float)((tileSrc >> 7) * 8), (float)((cellFlags >> 9 & 63) * 2), (float)((tileSrc & 127) * 8));
               int angle = (cellFlags >> 7 & 3) * 90 + 270;
               if(angle > 360) {
                  angle -= 360;
               }

               uD.setOrientation((float)angle, 0.0F, 1.0F, 0.0F);
            }

            return uD;
         }
      } else {
         return null;
      }
   }

   /**
    * Apply the race world's pending changes. Removed vehicles leave the world and added vehicles
    * reuse or build their node, indexed by vehicle id.
    */
   private void updateNodes() {
      // Nothing happens until the race world reports a change; the two counts are taken together,
      // so both lists are handled in the same call.
      if(this.raceWorld.consumeChanged()) {
         int added = this.raceWorld.takeActivatedCount();
         int removed = this.raceWorld.takeDeactivatedCount();

         // Detaches the nodes of the first removed vehicles walked from firstSprite, and marks
         // each vehicle as having no node.
         for(Vehicle v = this.raceWorld.firstSprite(); v != null && removed > 0; v = this.raceWorld.nextSprite(v), --removed) {
            int idx = v.getSelectedIndex();
            if(idx >= 0) {
               this.world.removeChild(this.tileNodes[idx]);
            }

            v.setSelectedIndex(-1);
         }

         // Walks from lastSprite over the added vehicles; one that already has a node is skipped,
         // otherwise its vehicle id becomes its node index.
         for(Vehicle v = this.raceWorld.lastSprite(); v != null && added > 0; v = this.raceWorld.nextSprite(v), --added) {
            if(v.getSelectedIndex() < 0) {
               int id = v.getVehicleId();
               v.setSelectedIndex(id);
               // A node is built on first use; a node made earlier is attached again.
               if(this.tileNodes[id] == null) {
                  this.tileNodes[id] = this.createTileNode(v);
               } else {
                  flattenGroup(this.tileNodes[id], this.world);
                  // Reattached kind-1 nodes get the same marker rules render applies, so session
                  // must be set before vehicles activate.
                  if(v.getKind() == 1) {
                     ((Group2)this.tileNodes[id]).getChild(0).setVisible(true);
                     ((Group2)this.tileNodes[id]).getChild(2).setVisible(v.getVehicleId() != this.session.getPickupIndex());
                     ((Group2)this.tileNodes[id]).getChild(1).setVisible(this.session.getCountdown() <= 0 && v.getVehicleId() != this.session.getPickupIndex());
                  }
               }
            }
         }
      }
   }

   /**
    * HUD layout size: 640 by 360 once setGame has supplied a game, 100 by 100 before; load reads
    * it to pick renderDistance, so setGame must come first for the wider range.
    */
   private int getWidth() {
      return this.game != null?640:100;
   }

   private int getHeight() {
      return this.game != null?360:100;
   }

   void updateScene() {
      this.updateNodes();
   }

   /**
    * Gives the chosen animation weight 1 and the other six weight 0, and resets frameTime so world
    * animation restarts from time 0. state must be 0 to 6 and all seven controllers must exist.
    */
   void setState(int state) {
      this.frameTime = 0;

      this.state = state;
      for(int i = 0; i < 7; ++i) {
         if(i == state) {
            this.animations[i].setWeight(1.0F);
         } else {
            this.animations[i].setWeight(0.0F);
         }
      }

   }

   /**
    * For a vehicle that owns a passenger slot, visible 0 plays that model's run animation at
    * weight 1 and any other value sets weight 0; other vehicles are ignored.
    */
   public void setPassengerVisible(int vehicle, int visible) {
      int passengerID = this.raceWorld.spriteAt(vehicle).params[0];
      if(passengerID >= 0 && passengerID < 2 && this.passengerSlots[passengerID] == vehicle) {
         for(int i = 0; i <= 0; ++i) {
            if(visible == 0) {
               this.passengerAnims[passengerID][0].setWeight(1.0F);
            } else {
               this.passengerAnims[passengerID][0].setWeight(0.0F);
            }
         }

      }
   }

   public SceneNode getTaxiNode() {
      return this.taxi;
   }

   public SceneNode getShadowNode() {
      return this.shadow;
   }

   public SceneNode getBrakeLightsNode() {
      return this.brakeLights;
   }

   void setSession(TaxiRideController session) {
      this.session = session;
   }

   void setGame(TaxiGame game) {
      this.game = game;
   }

   void setFont(TextMeasurer font) {
      this.font = font;
   }

   /**
    * The World's active camera, the one load created and updateCamera moves.
    */
   public Camera getCamera() {
      return this.world.getCamera();
   }

   /**
    * Gives the shared passenger model the texture of the given vehicle's body variant.
    */
   void applyPassengerTexture(int vehicle) {
      this.applyTexture(vehicle, this.passenger);
   }

   /**
    * Draws one frame: finds visible cells, updates tile and vehicle nodes, turns the arrow,
    * renders the World, then paints the HUD. Needs load to have returned true, setSession and
    * setGame called, and updateCamera run for this frame.
    */
   void render(ClipPainter g) {
      // After the swap renderA is filled with this frame's cells, while renderB still holds last
      // frame's keys and nodes for the diff below.
      SpriteSlots temp = this.renderA;
      this.renderA = this.renderB;
      this.renderB = temp;
      this.fogDistance = 393216;
      SearchBoard board = this.raceWorld.getTileMap();
      // The ray origin in 16.16 cells: cameraZ serves as grid x and cameraX as grid y, plus half a
      // cell.
      int originX = this.cameraZ + 32768;
      int originY = this.cameraX + 32768;
      int viewAngle = this.cameraAngle;
      // The fan covers three quarters of renderDistance: 81920 gives 61440.
      int spread = this.renderDistance - (this.renderDistance >> 2);
      int rayLength = this.fogDistance;
      SpriteSlots renderList = this.renderA;

      // rowMask is a 32-by-32 window of cells around the camera, one int of bits per row, and
      // markReachable sets the bits.
      for(int i = 0; i < 32; ++i) {
         board.rowMask[i] = 0;
      }

      // Dividing by 100.0 in 16.16 splits the fan into 100 steps: 61440 gives a step of 614.
      int angleStep = Engine.fixedDiv(spread, 6553600);
      // The offsets put the camera's cell at window column and row 16; the scan below maps bit b
      // and row r back to cell (b - offsetX) | (r - offsetY) << 7.
      int offsetX = -(originX >> 16) + 16;
      int offsetY = -(originY >> 16) + 16;
      // The four cells at and just below the camera cell in x and y are marked before any ray, so
      // they are drawn even when every ray stops at once.
      board.markReachable(15 - offsetX + (15 - offsetY << 7), offsetX, offsetY);
      board.markReachable(16 - offsetX + (15 - offsetY << 7), offsetX, offsetY);
      board.markReachable(15 - offsetX + (16 - offsetY << 7), offsetX, offsetY);
      board.markReachable(16 - offsetX + (16 - offsetY << 7), offsetX, offsetY);
      int stepX = 0;
      // The fan starts half a spread below the view angle, and each ray adds one step before it is
      // cast.
      int rayAngle = viewAngle - (spread >> 1);
      int xCrossX = 0;
      int heightFar = 0;
      int yCrossX = 0;
      int cell = 0;
      int xCrossY = 0;
      int heightNear = 0;
      int slopeY = 0;
      int deltaDistX = 0;
      int deltaDistY = 0;
      int slopeX = 0;
      int yCrossY = 0;
      int stepY = 0;

      // cast rays across the view cone and mark every grid cell they cross
      for(int ray = 0; ray <= 100; ++ray) {
         rayAngle += angleStep;
         int dirX = Engine.cos(rayAngle);
         int dirY = Engine.sin(rayAngle);
         int endX = Engine.fixedMul(rayLength, dirX) + originX;
         int endY = Engine.fixedMul(rayLength, dirY) + originY;
         int dirFlags;
         int sideDistX;
         // Direction flags: 4 means x rises, 1 means x falls, 2 means no x motion; 8, 0x20 and
         // 0x10 mean the same for y.
         if(endX == originX) {
            dirFlags = 2;
            sideDistX = 0;
         } else {
            if(endX > originX) {
               dirFlags = 4;
            } else {
               dirFlags = 1;
            }

            // The first grid line crossed on x is found by rounding the origin to the next whole
            // cell in the ray's direction: 2.5 cells moving right gives 3.0. The y at that
            // crossing comes from the ray's slope.
            int invDX = Engine.fixedDiv(65536, endX - originX);
            if((0xffff & originX) != 0) {
               xCrossX = (endX > originX?65536:0) + originX & ~0xffff;
               xCrossY = Engine.fixedMul(Engine.fixedMul(xCrossX - originX, endY - originY), invDX) + originY;
            } else {
               xCrossY = originY;
               xCrossX = originX;
            }

            if(endX > originX) {
               stepX = 65536;
               slopeX = Engine.fixedMul(endY - originY, invDX);
            } else {
               stepX = -65536;
               slopeX = Engine.fixedMul(endY - originY, -invDX);
            }

            if(dirX < 0) {
               dirX = -dirX;
            }

            // Near-axis directions are clamped to 50 so fixedDiv(65536, dirX) stays bounded.
            if(dirX < 50) {
               dirX = 50;
            }

            // deltaDistX is ray length per whole x cell, and sideDistX is the ray length to the
            // first x crossing.
            deltaDistX = Engine.fixedDiv(65536, dirX);
            if(endX > originX) {
               sideDistX = Engine.fixedMul(65536 - (0xffff & originX), deltaDistX);
            } else {
               sideDistX = Engine.fixedMul(0xffff & originX, deltaDistX);
            }
         }

         int flags;
         int sideDistY;
         // The y axis repeats the x set-up with its own flags, slope and distances.
         if(originY == endY) {
            flags = dirFlags | 0x10;
            sideDistY = 0;
         } else {
            if(endY > originY) {
               flags = dirFlags | 8;
            } else {
               flags = dirFlags | 0x20;
            }

            int invDY = Engine.fixedDiv(65536, endY - originY);
            if((0xffff & originY) != 0) {
               yCrossY = (endY > originY?65536:0) + originY & ~0xffff;
               yCrossX = Engine.fixedMul(Engine.fixedMul(yCrossY - originY, endX - originX), invDY) + originX;
            } else {
               yCrossY = originY;
               yCrossX = originX;
            }

            if(endY > originY) {
               slopeY = Engine.fixedMul(endX - originX, invDY);
               stepY = 65536;
            } else {
               slopeY = Engine.fixedMul(endX - originX, -invDY);
               stepY = -65536;
            }

            if(dirY < 0) {
               dirY = -dirY;
            }

            if(dirY < 50) {
               dirY = 50;
            }

            deltaDistY = Engine.fixedDiv(65536, dirY);
            if(endY > originY) {
               sideDistY = Engine.fixedMul(65536 - (0xffff & originY), deltaDistY);
            } else {
               sideDistY = Engine.fixedMul(0xffff & originY, deltaDistY);
            }
         }

         boolean done = false;
         do {
            // Steps on y when the next y crossing is nearer and y moves, or when x cannot move;
            // otherwise steps on x.
            if(sideDistX > sideDistY && (flags & 0x10) == 0 || (flags & 2) != 0) {
               if(!done) {
                  if((flags & 8) != 0) {
                     // 8388608 is 128 cells in 16.16, so the ray stops at the grid edge or at 0.
                     if(yCrossY >= 8388608 || yCrossX <= 0 || yCrossX >= 8388608) {
                        break;
                     }

                     // Heights are sampled 1/16 cell either side of the crossing; adding half a
                     // cell before taking the row picks the cell being entered, and the falling-y
                     // branch subtracts it instead.
                     heightNear = board.heightAt(yCrossX, yCrossY - 4096);
                     heightFar = board.heightAt(yCrossX, yCrossY + 4096);
                     cell = (yCrossX >> 16 & 0x7f) + (32768 + yCrossY >> 9 & 0x3f80);
                  } else if((flags & 0x20) != 0) {
                     if(yCrossY <= 0 || yCrossX <= 0 || yCrossX >= 8388608) {
                        break;
                     }

                     heightNear = board.heightAt(yCrossX, yCrossY + 4096);
                     heightFar = board.heightAt(yCrossX, yCrossY - 4096);
                     cell = (yCrossX >> 16 & 0x7f) + (yCrossY - 32768 >> 9 & 0x3f80);
                  }

                  int cellFlags = board.getCellFlags(cell);
                  // A rise of more than half a cell into a cell without flag 0x8000, or an empty
                  // cell, ends the ray; that cell is still marked, so the blocking face is drawn.
                  if(heightFar - heightNear > 32768 && (0x8000 & cellFlags) == 0 || cellFlags == 0) {
                     done = true;
                  }

                  board.markReachable(cell, offsetX, offsetY);
                  yCrossX += slopeY;
                  yCrossY += stepY;
                  sideDistY += deltaDistY;
               }
            } else {
               if((flags & 4) != 0) {
                  if(xCrossX >= 8388608 || xCrossY <= 0 || xCrossY >= 8388608) {
                     break;
                  }

                  heightNear = board.heightAt(xCrossX - 4096, xCrossY);
                  heightFar = board.heightAt(xCrossX + 4096, xCrossY);
                  cell = (32768 + xCrossX >> 16 & 0x7f) + (xCrossY >> 9 & 0x3f80);
               } else if((flags & 1) != 0) {
                  if(xCrossX <= 0 || xCrossY <= 0 || xCrossY >= 8388608) {
                     break;
                  }

                  heightNear = board.heightAt(xCrossX + 4096, xCrossY);
                  heightFar = board.heightAt(xCrossX - 4096, xCrossY);
                  cell = (xCrossX - 32768 >> 16 & 0x7f) + (xCrossY >> 9 & 0x3f80);
               }

               int cellFlags = board.getCellFlags(cell);
               if(heightFar - heightNear > 32768 && (0x8000 & cellFlags) == 0 || cellFlags == 0) {
                  done = true;
               }

               board.markReachable(cell, offsetX, offsetY);
               xCrossX += stepX;
               xCrossY += slopeX;
               sideDistX += deltaDistX;
            }

            // A ray also ends once either side distance passes the ray length.
            if(sideDistX > rayLength || sideDistY > rayLength) {
               done = true;
            }
         } while(!done);
      }

      // Window positions that would map to negative cell coordinates are skipped through minBit
      // and minRow.
      int renderTiles = 0;
      int minBit = 0;
      int minRow = 0;
      if(offsetX > 0) {
         minBit = offsetX;
      }

      if(offsetY > 0) {
         minRow = offsetY;
      }

      // Scanning rows and bits from high to low yields keys in descending order, which the diff
      // and the binary search below depend on.
      for(int row = 31; row >= minRow; --row) {
         if(board.rowMask[row] != 0) {
            for(int bit = 31; bit >= minBit; --bit) {
               if((board.rowMask[row] & 1 << bit) != 0) {
                  renderList.indices[renderTiles] = bit - offsetX | row - offsetY << 7;
                  ++renderTiles;
               }
            }
         }
      }

      renderList.count = renderTiles;
      // Despite the names, lastFrame is this frame's list and currentFrame is the previous one.
      SpriteSlots lastFrame = this.renderA;
      SpriteSlots currentFrame = this.renderB;
      renderTiles = 0;
      int tile = 0;

      // both key lists are sorted, so reuse nodes that stay visible and recycle the rest
      while(renderTiles < lastFrame.count && tile < currentFrame.count) {
         if(lastFrame.indices[renderTiles] > currentFrame.indices[tile]) {
            lastFrame.nodes[renderTiles] = this.acquireTile(lastFrame.indices[renderTiles]);
            ++renderTiles;
         } else if(lastFrame.indices[renderTiles] < currentFrame.indices[tile]) {
            if(currentFrame.nodes[tile] != null) {
               this.cacheNode(currentFrame.nodes[tile], currentFrame.indices[tile]);
            }

            ++tile;
         } else {
            lastFrame.nodes[renderTiles] = currentFrame.nodes[tile];
            ++renderTiles;
            ++tile;
         }
      }

      // New keys left after the old list runs out are all newly visible.
      while(renderTiles < lastFrame.count) {
         lastFrame.nodes[renderTiles] = this.acquireTile(lastFrame.indices[renderTiles]);
         ++renderTiles;
      }

      // Old keys left after the new list runs out have left the view.
      while(tile < currentFrame.count) {
         if(currentFrame.nodes[tile] != null) {
            this.cacheNode(currentFrame.nodes[tile], currentFrame.indices[tile]);
         }

         ++tile;
      }

      // Marker visibility only changes when the countdown starts or stops, so the refresh runs on
      // that edge; it uses the same child order as createTileNode.
      boolean countdownActive = this.session.getCountdown() > 0;
      if(countdownActive != this.policeActive) {
         for(Vehicle v = this.raceWorld.lastSprite(); v != null; v = this.raceWorld.nextSprite(v)) {
            if(v.getKind() == 1) {
               int idx = v.getSelectedIndex();
               if(idx >= 0) {
                  ((Group2)this.tileNodes[idx]).getChild(0).setVisible(true);
                  ((Group2)this.tileNodes[idx]).getChild(2).setVisible(v.getVehicleId() != this.session.getPickupIndex());
                  ((Group2)this.tileNodes[idx]).getChild(1).setVisible(this.session.getCountdown() <= 0 && v.getVehicleId() != this.session.getPickupIndex());
               }
            }
         }
      }

      this.policeActive = countdownActive;
      this.updateNodes();
      // Hidden here so only the pick-up case below or an active fare shows it this frame.
      this.passenger.setVisible(false);

      // The walk stops at the first vehicle without a node, so vehicles after it are not placed
      // this frame.
      for(Vehicle v = this.raceWorld.lastSprite(); v != null && v.getSelectedIndex() >= 0; v = this.raceWorld.nextSprite(v)) {
         SceneNode selectedNode = this.tileNodes[v.getSelectedIndex()];
         // The key uses posX as column and posY as row, the same x | y << 7 form as the visible
         // list.
         int key = (v.getPosX() >> 16) + (v.getPosY() >> 16) * 128;
         int first = 0;
         int last = this.renderA.count - 1;
         boolean inView;
         // binary search in the descending key list
         search: {
            // Binary search over the descending list: for key 200 in [300, 250, 200], mid 1 holds
            // 250, first moves to 1 and then 2, and indices[2] matches. A list with fewer than two
            // entries counts as not in view.
            if(last > 0) {
               while(first != last) {
                  int mid = first + last >> 1;
                  if(this.renderA.indices[mid] == key) {
                     inView = true;
                     break search;
                  }

                  if(key < this.renderA.indices[mid]) {
                     if(first == mid) {
                        ++first;
                        continue;
                     }

                     first = mid;
                     continue;
                  }

                  if(last == mid) {
                     --last;
                     continue;
                  }

                  last = mid;
               }

               inView = this.renderA.indices[first] == key;
            } else {
               inView = false;
            }
         }

         selectedNode.setVisible(inView);
         boolean turned;
         // The vehicle being picked up in ride state 3 is drawn with the shared passenger model. A
         // kind-1 vehicle that owns a passenger slot is drawn with that slot's model. Such models
         // are turned an extra 11796480 (180 degrees in 16.16 fixed point).
         if(v.getVehicleId() == this.session.getPickupIndex() && this.session.getState() == 3) {
            selectedNode.setVisible(false);
            selectedNode = this.passenger;
            selectedNode.setVisible(true);
            turned = true;
         } else if(v.getKind() == 1 && v.params[0] != -1) {
            int passengerID = v.params[0];
            if(passengerID >= 0 && passengerID < 2 && this.passengerSlots[passengerID] == v.getVehicleId()) {
               selectedNode.setVisible(false);
               selectedNode = this.passengerModels[passengerID];
               turned = true;
            } else {
               turned = false;
            }
         } else {
            turned = false;
         }

         // Only vehicles with flag 256 are repositioned; the placement matches createTileNode,
         // with posZ for height.
         if(selectedNode.isVisible() && v.hasFlag(256)) {
            selectedNode.setTranslation(Engine.toFloat(v.getPosY() * 8 - 262144), Engine.toFloat(v.getPosZ() * 8), Engine.toFloat(v.getPosX() * 8 - 262144));
            // 11796480 is added to the heading, and turned passenger models get it twice.
            int yaw = v.getHeading() + 11796480;
            selectedNode.setOrientation(Engine.toFloat(turned?11796480 + yaw:yaw), 0.0F, 1.0F, 0.0F);
            // Then getMinAltitude tilts the node about x and the negated getMaxAltitude about z.
            selectedNode.rotateBy(Engine.toFloat(v.getMinAltitude()), 1.0F, 0.0F, 0.0F);
            selectedNode.rotateBy(-Engine.toFloat(v.getMaxAltitude()), 0.0F, 0.0F, 1.0F);
         }
      }

      if(this.session.hasFare()) {
         this.passenger.setVisible(true);
      }

      board = this.raceWorld.getTileMap();
      int camX = this.cameraZ + 32768;
      int camY = this.cameraX + 32768;
      // pathCell is the camera's cell in the x | y << 7 form.
      int pathCell = (camX >> 16) + (camY >> 16) * 128;
      boolean arrowWasVisible = this.arrow.isVisible();
      // Cost 32767 marks an unreachable cell. The arrow shows only when the camera cell has a path
      // and the ride is in state 2.
      if(board.getCost(pathCell & 127, pathCell >> 7) != 32767 && this.session.getState() == 2) {
         this.arrow.setVisible(true);
      } else {
         this.arrow.setVisible(false);
      }

      int diffY = 0;
      int pathY = camY;
      int pathX = camX;
      int diffX = 0;
      int travelled = 0;
      int steps = 0;

      // follow the falling cost field for a short distance to find where the arrow points
      while(true) {
         int w = pathCell & 127;
         int h = pathCell >> 7;
         short cost = board.getCost(w, h);
         // Passability of the 3-by-3 neighbourhood in row-major order, with the centre at index 4.
         boolean[] open = new boolean[]{board.canAdvance(w - 1, h - 1, w, h), board.canAdvance(w, h - 1, w, h), board.canAdvance(w + 1, h - 1, w, h), board.canAdvance(w - 1, h, w, h), board.canAdvance(w, h, w, h), board.canAdvance(w + 1, h, w, h), board.canAdvance(w - 1, h + 1, w, h), board.canAdvance(w, h + 1, w, h), board.canAdvance(w + 1, h + 1, w, h)};
         int next;
         // Each step moves to a neighbour with lower cost. Diagonals are tried first and need both
         // adjoining straight moves open, so corners are never cut. Then come left, right, up and
         // down; with no lower neighbour the cell repeats.
         if(board.getCost(w - 1, h - 1) < cost && open[0] && open[1] && open[3]) {
            next = w - 1 + (h - 1 << 7);
         } else if(board.getCost(w + 1, h - 1) < cost && open[2] && open[1] && open[5]) {
            next = w + 1 + (h - 1 << 7);
         } else if(board.getCost(w - 1, h + 1) < cost && open[6] && open[3] && open[7]) {
            next = w - 1 + (h + 1 << 7);
         } else if(board.getCost(w + 1, h + 1) < cost && open[8] && open[5] && open[7]) {
            next = w + 1 + (h + 1 << 7);
         } else if(board.getCost(w - 1, h) < cost && open[3]) {
            next = w - 1 + (h << 7);
         } else if(board.getCost(w + 1, h) < cost && open[5]) {
            next = w + 1 + (h << 7);
         } else if(board.getCost(w, h - 1) < cost && open[1]) {
            next = w + (h - 1 << 7);
         } else if(board.getCost(w, h + 1) < cost && open[7]) {
            next = w + (h + 1 << 7);
         } else {
            next = pathCell;
         }

         // The first step is measured from the camera point to the next cell's centre; later
         // diagonals count 92682 and straight moves 65536.
         ++steps;
         int stepLen;
         if(steps == 1) {
            diffY = pathY - (next >> 7 << 16) - 32768;
            diffX = pathX - ((next & 127) << 16) - 32768;
            stepLen = Engine.fixedSqrt(Engine.fixedMul(diffX, diffX) + Engine.fixedMul(diffY, diffY));
         } else if(next != pathCell - 1 && next != pathCell + 1 && next != pathCell + 128 && next != pathCell - 128) {
            stepLen = 92682;
         } else {
            stepLen = 65536;
         }

         // 262144 is four cells. A step that would pass it is cut at the exact remaining length,
         // and that point, subtracted from the camera position, gives the arrow's direction.
         if(travelled + stepLen > 262144) {
            int remain = 262144 - travelled;
            int pointX = Engine.fixedDiv(Engine.fixedMul(remain, ((next & 127) << 16) + 32768 - pathX), stepLen) + pathX;
            diffY = camY - (Engine.fixedDiv(Engine.fixedMul(remain, (next >> 7 << 16) + 32768 - pathY), stepLen) + pathY);
            diffX = camX - pointX;
            break;
         }

         travelled = stepLen + travelled;
         pathX = ((next & 127) << 16) + 32768;
         pathY = (next >> 7 << 16) + 32768;
         // The walk also stops at four cells or ten steps; in that case diffX and diffY keep the
         // first step's vector from the next cell's centre to the camera.
         if(travelled >= 262144 || steps >= 10) {
            break;
         }

         pathCell = next;
      }

      int targetHeight = 0;
      // The target is the first visible kind-2 vehicle with a node, walked from lastSprite.
      Vehicle hero = this.raceWorld.lastSprite();
      boolean hasTarget;
      while(true) {
         if(hero == null) {
            hasTarget = false;
            break;
         }

         if(hero.getKind() != 2 || hero.getSelectedIndex() < 0 || !this.tileNodes[hero.getSelectedIndex()].isVisible()) {
            hero = this.raceWorld.nextSprite(hero);
            continue;
         }

         // Farther than 4096 from the race camera object, the target replaces the path direction
         // with the vector from the target to that object.
         if(hero.isOutsideRange(this.raceWorld.getCamera().getPosX(), this.raceWorld.getCamera().getPosZ(), 4096)) {
            diffX = this.raceWorld.getCamera().getPosX() - hero.getPosX();
            diffY = this.raceWorld.getCamera().getPosZ() - hero.getPosY();
         }

         targetHeight = hero.getPosZ();
         hasTarget = true;
         break;
      }

      // The direction's angle is scaled by 3754936 into the units that setOrientation receives
      // through toFloat.
      int arrowAngle = Engine.fixedMul(Engine.fixedAngle(diffY, diffX), 3754936);
      if(arrowWasVisible) {
         // It is eased toward last frame's heading only while the arrow was already showing, so it
         // snaps into place when it first appears.
         arrowAngle = this.game.approachAngle(this.heading, arrowAngle, 32768000, false);
      }

      this.heading = arrowAngle;
      this.arrow.setOrientation(Engine.toFloat(arrowAngle), 0.0F, 1.0F, 0.0F);
      int maxPitch = this.game.getCameraPitch() - 655360;
      // The arrow pitches toward the target only when both offsets are below 131072, negative
      // values included.
      if(hasTarget && diffY < 131072 && diffX < 131072) {
         float[] pos = new float[3];
         this.arrow.getTranslation(pos);
         // 23592960 is twice the 180-degree value noted above; the elevation angle to the target
         // is subtracted from it, and results outside 0 to maxPitch fall back to the default tilt.
         int pitch = 23592960 - Engine.fixedMul(Engine.fixedAngle(Math.abs(targetHeight - (Engine.toFixed(pos[1]) >> 3)), Engine.fixedSqrt(Engine.fixedMul(diffX, diffX) + Engine.fixedMul(diffY, diffY))), 3754936);
         if(pitch < maxPitch && pitch > 0) {
            this.arrow.rotateHorizontal(Engine.toFloat(pitch), 1.0F, 0.0F);
         } else {
            hasTarget = false;
         }
      } else {
         hasTarget = false;
      }

      // The default tilt turns the arrow by maxPitch about the cross product of the camera offset
      // and the up axis.
      if(!hasTarget) {
         FixedVector up = new FixedVector(0, 65536, 0);
         FixedVector axis = new FixedVector();
         FixedVector offset = this.game.getCameraOffset();
         axis.x = Engine.fixedMul(offset.y, up.z) - Engine.fixedMul(offset.z, up.y);
         axis.y = Engine.fixedMul(offset.z, up.x) - Engine.fixedMul(offset.x, up.z);
         axis.z = Engine.fixedMul(offset.x, up.y) - Engine.fixedMul(offset.y, up.x);
         axis.normalize();
         this.arrow.rotateBy(Engine.toFloat(maxPitch), Engine.toFloat(axis.x), Engine.toFloat(axis.y), Engine.toFloat(axis.z));
      }

      // The sky scrolls with cameraAngle in proportion to the image width; the 1-by-1 placeholder
      // load makes on small old devices is skipped.
      if(this.blurImage != null && this.blurImage.getWidth() > 1 && this.blurImage.getHeight() > 1) {
         int scrollX = Engine.fixedDiv(Engine.fixedMul(this.blurImage.getWidth() << 16, this.cameraAngle), 411775) >> 16;
         this.world.getBackground().setScrollX(scrollX);
      }

      // Viewport and projection are set once from the screen size.
      if(this.needsViewport) {
         this.viewport.set(0, 0, GameCore.getScreenWidth(), GameCore.getScreenHeight());
         this.aspect = (float)this.viewport.width / this.viewport.height;
         Camera cam = this.world.getCamera();
         cam.getProjection(this.tmpFloats);
         // Only the field of view is forced to 55; the aspect comes from the screen, with near and
         // far planes at 0.25 and 64.
         this.tmpFloats[0] = 55.0F;
         cam.setPerspective(this.tmpFloats[0], this.aspect, 0.25F, 64.0F);
         this.needsViewport = false;
      }

      this.graphics.setViewport(this.viewport.x, this.viewport.y, this.viewport.width, this.viewport.height);
      this.graphics.render(this.world);
      TouchUi ui = TouchUi.getInstance();
      this.raceWorld.getCamera().getDisplaySpeed();
      ui.drawHandles(g, TaxiGame.getGameState() == 7);
      g.drawImage(this.needleImage, this.getWidth() - this.needleImage.getWidth(), 0);
      // Mode 2 shows no race timer.
      if(this.session.getMode() != 2) {
         int seconds = this.session.getRemainingTime() / 1000;
         int millis = this.session.getRemainingTime() % 1000;
         if(seconds <= 0) {
            seconds = 0;
            millis = 0;
         }

         // 65432 ms gives 65 seconds and 432 ms, so the text reads "1:05:43"; a negative remainder
         // shows "0:00:00".
         String text = "" + seconds / 60 + ":";
         int secs = seconds % 60;
         if(secs < 10) {
            text = text + "0";
         }

         text = text + secs + ":";
         int centis = millis / 10;
         if(centis < 10) {
            text = text + "0";
         }

         text = text + centis;
         // Under ten seconds the timer blinks, drawn in alert colours only during the first half
         // of each second.
         if(this.session.getRemainingTime() >= 10000) {
            drawTime(g, text, false);
         } else if(this.session.getRemainingTime() % 1000 < 500) {
            drawTime(g, text, true);
         }
      }

      // Countdowns of 5000 ms or more show steadily, shorter ones blink; the digit pair shows
      // whole seconds modulo 100.
      if(this.session.getCountdown() > 1) {
         if(this.session.getCountdown() >= 5000) {
            drawDigitPair(g, this.session.getCountdown() / 1000, false);
         } else if(this.session.getCountdown() % 1000 < 500) {
            drawDigitPair(g, this.session.getCountdown() / 1000, true);
         }

         if(this.session.statusText != null) {
            TextMeasurer.drawStringAt(g, this.session.statusText, 0, this.hudFont.getHeight() + 10, 16776960);
         }
      } else if(this.session.getMode() == 2 && this.session.statusText != null) {
         TextMeasurer.drawStringAt(g, this.session.statusText, 0, this.hudFont.getHeight() + 10, 16776960);
      }

      // Bonus and score are right-aligned with their own sprite sheets.
      drawNumber(g, this.bonusImage, this.getWidth() - 34, 4, this.session.getBonus());
      drawNumber(g, this.timerImage, this.getWidth() - 39, 34, this.session.getScore());
      // The gauge shows while statusTimer is positive, its frame chosen by tier, centred
      // horizontally and two gauge heights above the bottom.
      if(this.session.statusTimer > 0) {
         this.gauge.setAnimation((byte)this.session.tier);
         this.gauge.draw(g, this.getWidth() - this.gauge.getWidth() >> 1, this.getHeight() - (this.gauge.getHeight() << 1));
      }

      // Session state 7 draws string 150, centred.
      if(this.session.getState() == 7) {
         String pausedText = Engine.getString(150);
         TextMeasurer.drawStringAt(g, pausedText, this.getWidth() - this.font.measureWidth(pausedText) >> 1, this.getHeight() >> 1, 16776960);
      }

      // The debug overlay shows the camera cell, frame time and on-demand tile builds; fps updates
      // only on frames with a non-zero delta.
      if(this.debugEnabled) {
         int lineStep = this.font.lineHeight + 2;
         TextMeasurer.drawStringAt(g, "cell (" + (this.raceWorld.getCamera().getPosX() >> 16) + ", " + (this.raceWorld.getCamera().getPosZ() >> 16) + ")", 0, 20, 0);
         int lineY = this.hudFont.getHeight();
         if(this.game.getFrameDelta() != 0) {
            this.lastFrameMs = this.game.getFrameDelta();
            this.fps = 1000 / this.game.getFrameDelta();
         }

         TextMeasurer.drawStringAt(g, "FPS: " + this.fps + "  MSPF: " + this.lastFrameMs, 0, lineY, 0);
         TextMeasurer.drawStringAt(g, "TileAlloc: " + this.tileAllocs, 0, lineStep + lineY, 0);
      }

      this.drawMessages(g);
   }

   /**
    * Starts a message for 1500 ms. Slot 0 floats from screen centre; slots 1 and 2 are fixed lines
    * near the bottom, stored at indexes 3 and 4.
    */
   void showMessage(String message, int slot) {
      int i;
      // Slot 0 picks among indexes 0 to 2 the one with the smallest timer, ties going to the lower
      // index; the i == -1 test makes index 0 the first candidate.
      if(slot == 0) {
         i = -1;
         int min = 0;

         for(int j = 0; j < 3; ++j) {
            if(this.messageTimers[j] < min || i == -1) {
               min = this.messageTimers[j];
               i = j;
            }
         }
      } else {
         // slot + 2 maps slot 1 to index 3 and slot 2 to index 4.
         i = slot + 2;
      }

      if(i != -1) {
         this.messageTimers[i] = 1500;
         this.messages[i] = message;
         int p = i << 2;
         if(slot == 0) {
            // Shifting by 15 is half a pixel count in 16.16, so x is the centred position (width -
            // textWidth) / 2.
            this.messageParams[p] = (this.getWidth() << 15) - (this.font.measureWidth(message) << 15);
            this.messageParams[p + 1] = (this.getHeight() << 15) - (this.font.lineHeight << 15);
            // Floating text drifts sideways at a random speed around zero and rises at 7000 per
            // ms, about 160 pixels over its 1500 ms.
            this.messageParams[p + 2] = -Engine.nextRandom(8000) + 4000;
            this.messageParams[p + 3] = -7000;
         } else {
            this.messageParams[p] = (this.getWidth() << 15) - (this.font.measureWidth(message) << 15);
            // With height 360 and line height 20, slot 1 sits at 320 - 10 = 310 and slot 2 at 340
            // - 10 = 330.
            if(slot == 1) {
               this.messageParams[p + 1] = this.getHeight() - (this.font.lineHeight << 1) << 16;
            } else {
               this.messageParams[p + 1] = this.getHeight() - this.font.lineHeight << 16;
            }

            this.messageParams[p + 1] -= this.font.lineHeight << 15;
            this.messageParams[p + 2] = 0;
            this.messageParams[p + 3] = 0;
         }

      }
   }

   /**
    * Copies toSet's position and orientation onto this renderer's camera, records the fixed-point
    * position and heading that render uses, and places the arrow above the view. Needs load's
    * first call, for the arrow, and setGame.
    */
   void updateCamera(Camera toSet, int carAngle) {
      float[] fM = new float[4];
      this.camera.getTranslation(fM);
      toSet.getTranslation(fM);
      this.camera.setTranslation(fM[0], fM[1], fM[2]);
      // Dividing by 8 puts the camera in the same units as vehicle and cell positions.
      this.cameraZ = Engine.toFixed(fM[2]) >> 3;
      this.cameraY = Engine.toFixed(fM[1]) >> 3;
      this.cameraX = Engine.toFixed(fM[0]) >> 3;
      toSet.getOrientation(fM);
      this.camera.setOrientation(fM[0], fM[1], fM[2], fM[3]);
      // The car angle is turned half a circle and wrapped into 0 to 360: 270 becomes 90.
      carAngle += 180;
      while(carAngle > 360) {
         carAngle -= 360;
      }

      // Degrees are scaled by 1144 into the fixed-point angle form used by render.
      this.cameraAngle = Engine.fixedMul(carAngle << 16, 1144);
      this.rotation = 0;
      // The arrow sits at toSet's position plus four times the game's camera offset, raised one
      // more unit, pitched 18 degrees and scaled to 0.35; render replaces its orientation each
      // frame.
      toSet.getTranslation(fM);
      fM[0] += Engine.toFloat(this.game.getCameraOffset().x << 2);
      fM[1] += Engine.toFloat((this.game.getCameraOffset().y << 2) + 65536);
      fM[2] += Engine.toFloat(this.game.getCameraOffset().z << 2);
      this.arrow.setTranslation(fM[0], fM[1], fM[2]);
      this.arrow.setOrientation(18.0F, 1.0F, 0.0F, 0.0F);
      this.arrow.setScale(0.35F, 0.35F, 0.35F);
   }

   /**
    * Loads in slices and returns true only when everything is ready; the caller must keep calling
    * until then. The first call builds the World, camera, default taxi and arrow; later calls load
    * one HUD image each, then road and part models in batches, vehicle nodes, tile pools,
    * passenger models and animations, and finally fonts.
    */
   boolean load(RaceWorld raceWorld) throws IOException {
      this.raceWorld = raceWorld;
      // getWidth() depends on setGame, so the longer render distance needs the game set before the
      // first call.
      if(this.getWidth() <= 300) {
         this.renderDistance = 81920;
      } else {
         this.renderDistance = 114688;
      }

      this.heading = 0;

      // Creating the World returns false at the end, so HUD loading starts on the next call.
      if(this.world == null) {
         this.world = new World();
         Background background = new Background();
         background.setColorClearEnabled(true);
         background.setDepthClearEnabled(true);
         background.setColor(-12615681);
         this.world.setBackground(background);
         this.camera = new Camera();
         this.world.addChild(this.camera);
         this.world.setCamera(this.camera);
         World taxiRoot = loadRootGroup(taxiModels[0]);
         this.camera.setTranslation(16.0F, 0.0F, 16.0F);
         this.camera.setScale(1.0F, 1.0F, 1.0F);
         this.camera.setOrientation(18.0F, 0.0F, 1.0F, 0.0F);
         this.taxi = flattenGroup(taxiRoot, this.world);
         this.taxi.setTranslation(0.0F, 0.0F, 0.0F);
         this.taxi.setOrientation(5898240.0F, 0.0F, 65536.0F, 0.0F);
         this.brakeLights = flattenGroup(loadRootGroup(brakeLightModels[0]), this.world);
         this.shadow = flattenGroup(loadRootGroup(shadowModels[0]), this.world);
         this.arrow = flattenGroup(loadRootGroup("/arrow.m3g"), this.world);
      } else {
         // Each HUD image takes its own call, in this fixed order.
         if(this.needleImage == null) {
            this.needleImage = Engine.loadImage(518, false);
         } else if(this.dialImage == null) {
            this.dialImage = Engine.loadImage(519, false);
         } else if(this.blurImage == null) {
            // Screens up to 480 by 320 on SDK 8 or older get a 1-by-1 blank instead of a sky.
            if(GameCore.getScreenWidth() <= 480 && GameCore.getScreenHeight() <= 320 && Build.VERSION.SDK_INT <= 8) {
               this.blurImage = Image.createBlank(1, 1);
            } else {
               this.blurImage = Engine.loadImage(517, false);

               // the background texture needs power-of-two dimensions
               int texWidth;
               // The sky is stretched to the next powers of two no smaller than 2: width 300 gives
               // 512 and height 100 gives 128.
               for(texWidth = 2; texWidth < this.blurImage.getWidth(); texWidth *= 2) {
                  ;
               }

               int texHeight;
               for(texHeight = 2; texHeight < this.blurImage.getHeight(); texHeight *= 2) {
                  ;
               }

               // The scaled copy's pixels become the Image2D that the background uses as its sky.
               int[] pixels = new int[texWidth * texHeight];
               Image blPost = Image.createBlank(texWidth, texHeight);
               GraphicsContext g2 = blPost.getContext();
               g2.save();
               g2.scale((float)texWidth / this.blurImage.getWidth(), (float)texHeight / this.blurImage.getHeight());
               g2.drawImage(this.blurImage, 0, 0, 20);
               g2.restore();
               blPost.copyPixels(pixels, texWidth, 0, 0, texWidth, texHeight);
               this.blurImage = null;
               this.blurImage = blPost;
               this.tileTexture = new Image2D(texWidth, texHeight, pixels);
               this.world.getBackground().setSkyImage(this.tileTexture);
               this.world.getBackground().setColorClearEnabled(true);
            }
         } else if(this.bonusImage == null) {
            this.bonusImage = Engine.loadImage(514, false);
         } else if(this.timerImage == null) {
            this.timerImage = Engine.loadImage(515, false);
         } else if(this.gauge == null) {
            this.gauge = Engine.loadAnimation(512, 513, true);
         } else if(this.hudFont == null) {
            this.hudFont = Engine.loadImage(516, false);
         } else {
            int start;
            if(!this.roadsLoaded) {
               for(start = 0; start < 80; ++start) {
                  if(this.tileModels[start] == null) {
                     this.tileModels[start] = loadRootGroup(ModelResources.roadModelPaths[start]);
                     // The call yields after loading types 1, 19, 37, 55 and 73, so each call
                     // loads about 18 road models; types already loaded are skipped on the next
                     // call.
                     if(this.tileModels[start] != null && start % 18 == 1) {
                        return false;
                     }
                  }
               }

               this.roadsLoaded = true;
            }

            // Runs once after every road model has been tried, so each shared appearance comes
            // from a loaded model; for example types 10 to 17 and 79 take type 2's material.
            if(!this.tilesLoaded) {
               this.linkTileTexture(10, 2);
               this.linkTileTexture(11, 2);
               this.linkTileTexture(12, 2);
               this.linkTileTexture(13, 2);
               this.linkTileTexture(14, 2);
               this.linkTileTexture(15, 2);
               this.linkTileTexture(16, 2);
               this.linkTileTexture(17, 2);
               this.linkTileTexture(79, 2);
               this.linkTileTexture(46, 36);
               this.linkTileTexture(47, 36);
               this.linkTileTexture(48, 36);
               this.linkTileTexture(49, 37);
               this.linkTileTexture(50, 37);
               this.linkTileTexture(51, 37);
               this.linkTileTexture(52, 38);
               this.linkTileTexture(53, 38);
               this.linkTileTexture(54, 38);
               this.linkTileTexture(55, 39);
               this.linkTileTexture(56, 39);
               this.linkTileTexture(57, 39);
               this.linkTileTexture(58, 40);
               this.linkTileTexture(59, 40);
               this.linkTileTexture(60, 40);
               this.linkTileTexture(61, 41);
               this.linkTileTexture(62, 41);
               this.linkTileTexture(63, 41);
               this.linkTileTexture(64, 42);
               this.linkTileTexture(65, 42);
               this.linkTileTexture(66, 42);
               this.linkTileTexture(67, 43);
               this.linkTileTexture(68, 43);
               this.linkTileTexture(69, 43);
               this.linkTileTexture(70, 44);
               this.linkTileTexture(71, 44);
               this.linkTileTexture(72, 44);
               this.linkTileTexture(73, 45);
               this.linkTileTexture(74, 45);
               this.linkTileTexture(75, 45);
               this.linkTileTexture(19, 18);
               this.linkTileTexture(21, 20);
               this.linkTileTexture(23, 22);
               this.linkTileTexture(25, 24);
               this.linkTileTexture(26, 0);
               this.linkTileTexture(30, 29);
               this.linkTileTexture(31, 29);
               this.linkTileTexture(33, 32);
               this.linkTileTexture(34, 32);
               this.linkTileTexture(4, 3);
               this.linkTileTexture(5, 3);
               this.linkTileTexture(78, 77);
               this.tilesLoaded = true;
            }

            if(!this.partsLoaded) {
               start = 0;

               for(int part = 0; part < 43; ++part) {
                  if(this.partModels[part] == null) {
                     this.partModels[part] = loadRootGroup(ModelResources.objectModelPaths[part]);
                     if(this.partModels[part] != null) {
                        ++start;
                     }

                     // The call yields at parts 0, 16 and 32 once any part in the call has loaded;
                     // loaded parts are skipped when loading resumes.
                     if(start > 0 && part % 16 == 0) {
                        return false;
                     }
                  }
               }

               this.partsLoaded = true;
            }

            // Sized by the board's unit count and indexed by vehicle id, as updateNodes expects.
            if(this.tileNodes == null) {
               this.tileNodes = new SceneNode[this.raceWorld.getTileMap().getUnitCount()];
            }

            if(!this.nodesLoaded) {
               // createTileNode attaches each node, so it is detached here and updateNodes
               // attaches it when the vehicle becomes active; the call yields after each built
               // node at an index divisible by 9.
               for(start = 0; start < this.raceWorld.getTileMap().getUnitCount(); ++start) {
                  if(this.tileNodes[start] == null) {
                     this.tileNodes[start] = this.createTileNode(this.raceWorld.spriteAt(start));
                     if(this.tileNodes[start] != null) {
                        this.world.removeChild(this.tileNodes[start]);
                        if(start % 9 == 0) {
                           return false;
                        }
                     }
                  }
               }

               this.nodesLoaded = true;
            }

            // Fills each type's pool: the count is set to 25, prebuilt nodes fill the top
            // tileCounts[type] entries from index 24 down, and lower entries stay null for
            // acquireTile to build on demand.
            if(!this.slotsLoaded) {
               for(start = 0; start < 80; ++start) {
                  if(this.cacheCounts[start] != 25) {
                     this.cacheCounts[start] = 25;
                     this.cacheMaxUsed[start] = 0;
                     // Cell 0 is borrowed to build nodes of this type and is set back to its saved
                     // flags afterwards.
                     int savedHeader = this.raceWorld.getTileMap().getCellFlags(0);
                     // build the nodes of this tile type by temporarily rewriting cell 0
                     this.raceWorld.getTileMap().setHeader(start | 512);

                     // Nodes built on cell 0 sit at x 0 and z 0; acquireTile sets their real
                     // position when they are used.
                     for(int n = 0; n < tileCounts[start]; ++n) {
                        this.cachedModels[start][24 - n] = this.createTile(0);
                        if(this.cachedModels[start][24 - n] != null) {
                           this.world.removeChild(this.cachedModels[start][24 - n]);
                           int cellFlags = this.raceWorld.getTileMap().getCellFlags(0);
                           SceneNode overlay;
                           build: {
                              if(cellFlags != 0 && (cellFlags & 127) < 80) {
                                 World base;
                                 // Types 18, 19 and 22 to 25 get a copy of type 0's mesh under the
                                 // tile, and type 76 gets a copy of type 2's mesh turned a further
                                 // 180 degrees; every other type has no overlay.
                                 switch(cellFlags & 127) {
                                 case 18:
                                 case 19:
                                 case 22:
                                 case 23:
                                 case 24:
                                 case 25:
                                    base = this.tileModels[0];
                                    break;
                                 case 76:
                                    base = this.tileModels[2];
                                    break;
                                 default:
                                    overlay = null;
                                    break build;
                                 }

                                 int child = 0;
                                 while(true) {
                                    if(child >= base.getChildCount()) {
                                       overlay = null;
                                       break;
                                    }

                                    if(base.getChild(child) instanceof Mesh) {
                                       Mesh baseMesh = (Mesh)base.getChild(child);
                                       Mesh mesh = new Mesh(baseMesh.getVertices(), baseMesh.getIndices(), baseMesh.getAppearance());
                                       if(this.raceWorld.getTileMap().isMovable(0)) {
                                          mesh.getAppearance().getPolygonMode().setTwoSidedLightingEnabled(true);
                                       } else {
                                          mesh.getAppearance().getPolygonMode().setTwoSidedLightingEnabled(false);
                                       }

                                       overlay = flattenGroup(mesh, this.world);
                                       overlay.setTranslation(0.0F, (float)((cellFlags >> 9 & 63) * 2), 0.0F);
                                       overlay.setScale(1.01F, 1.01F, 1.01F);
                                       int angle = (cellFlags >> 7 & 3) * 90 + 270;
                                       if((cellFlags & 127) == 76) {
                                          angle -= 180;
                                       }

                                       if(angle > 360) {
                                          angle -= 360;
                                       }

                                       if(angle != 0) {
                                          overlay.setOrientation((float)angle, 0.0F, 1.0F, 0.0F);
                                       }
                                       break;
                                    }

                                    ++child;
                                 }
                              } else {
                                 overlay = null;
                              }
                           }

                           // Overlay and tile join in a fresh Group2 with their own transforms
                           // reset, so acquireTile's position and turn apply to the whole group.
                           if(overlay != null) {
                              Group2 combined = new Group2();
                              this.world.removeChild(overlay);
                              overlay.resetTransform();
                              this.cachedModels[start][24 - n].resetTransform();
                              overlay.setOrientation(start == 76?180.0F:0.0F, 0.0F, 1.0F, 0.0F);
                              this.cachedModels[start][24 - n].setOrientation(0.0F, 0.0F, 1.0F, 0.0F);
                              combined.addChild(overlay);
                              combined.addChild(this.cachedModels[start][24 - n]);
                              this.cachedModels[start][24 - n] = combined;
                           }
                        }
                     }

                     this.raceWorld.getTileMap().setHeader(savedHeader);
                     // Yields after each type whose index is divisible by 8; finished types
                     // already read 25 and are skipped.
                     if(start % 8 == 0) {
                        return false;
                     }
                  }
               }

               this.slotsLoaded = true;
            }

            // The shared passenger model is scaled like kind-1 bodies and animated by the seven
            // controllers below.
            if(this.passenger == null) {
               this.passenger = flattenGroup(loadRootGroup("/passenger.m3g"), this.world);
               this.passenger.setScale(0.42F, 0.42F, 0.42F);
            }

            // The seven animations load over two calls; setState(0) and then setState(4) leave
            // state 4 at weight 1 with frameTime at 0.
            if(this.animations[0] == null) {
               this.animations[0] = new AnimationController();
               this.animLengths[0] = loadAnimation("/run.m3g", (Group2)this.passenger, this.animations[0]);
               this.animations[1] = new AnimationController();
               this.animLengths[1] = loadAnimation("/ride.m3g", (Group2)this.passenger, this.animations[1]);
               this.animations[2] = new AnimationController();
               this.animLengths[2] = loadAnimation("/jumpIn.m3g", (Group2)this.passenger, this.animations[2]);
            } else if(this.animations[3] == null) {
               this.animations[3] = new AnimationController();
               this.animLengths[3] = loadAnimation("/jumpIn_L.m3g", (Group2)this.passenger, this.animations[3]);
               this.animations[4] = new AnimationController();
               this.animLengths[4] = loadAnimation("/getOut_good.m3g", (Group2)this.passenger, this.animations[4]);
               this.animations[5] = new AnimationController();
               this.animLengths[5] = loadAnimation("/getOut_bad.m3g", (Group2)this.passenger, this.animations[5]);
               this.animations[6] = new AnimationController();
               this.animLengths[6] = loadAnimation("/getOut_badStart.m3g", (Group2)this.passenger, this.animations[6]);
               this.setState(0);
               this.setState(4);
            } else {
               // One slot model per call, each hidden with its own run controller at weight 0 and
               // its slot marked free.
               for(start = 0; start < 2; ++start) {
                  if(this.passengerModels[start] == null) {
                     this.passengerModels[start] = flattenGroup(loadRootGroup("/passenger.m3g"), this.world);
                     this.passengerModels[start].setScale(0.42F, 0.42F, 0.42F);
                     this.passengerModels[start].setVisible(false);
                     this.passengerAnims[start][0] = new AnimationController();
                     loadAnimation("/run.m3g", (Group2)this.passengerModels[start], this.passengerAnims[start][0]);
                     this.passengerAnims[start][0].setWeight(0.0F);
                     this.passengerSlots[start] = -1;
                     return false;
                  }
               }

               // Fonts load last, and only this branch returns true.
               this.smallFont = Engine.loadFont(260, 262);
               this.mediumFont = Engine.loadFont(261, 262);
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Advances frame time by dt milliseconds, moves messages, ends one-shot passenger animations
    * and animates the World at frameTime.
    */
   void updateFrame(int dt) throws IOException {
      this.frameTime += dt;

      // Velocities are in 16.16 pixels per millisecond, so position gains velocity times dt.
      for(int idx = 0; idx < 5; ++idx) {
         if(this.messageTimers[idx] > 0) {
            int p = idx << 2;
            this.messageParams[p] += this.messageParams[p + 2] * dt;
            this.messageParams[p + 1] += this.messageParams[p + 3] * dt;
            this.messageTimers[idx] -= dt;
         }
      }

      // States 2 to 5 play once: when frameTime reaches the clip's length the passenger switches
      // to state 1, ride, and the session is told; states 0, 1 and 6 are left running.
      switch(this.state) {
      case 2:
      case 3:
      case 4:
      case 5:
         if(this.frameTime >= this.animLengths[this.state]) {
            this.setState(1);
            this.session.handleState();
         }
         break;
      default:
         break;
      }

      // frameTime is reset by setState, so the World is animated from the start of the active
      // clip.
      this.world.animate(this.frameTime);
   }
}
