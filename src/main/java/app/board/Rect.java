/*
 * A mutable integer rectangle with (x, y) as its top-left corner. set and copyFrom overwrite all
 * four fields, contains tests a point, and intersect clips the rectangle in place.
 */
package app.board;

public final class Rect {
   public int width;
   public int height;
   public int x;
   public int y;

   public Rect() {
   }

   public Rect(int px, int py, int pw, int ph) {
       this.x = px;
       this.y = py;
       this.width = pw;
       this.height = ph;
   }

   public final void set(int px, int py, int pw, int ph) {
       this.x = px;
       this.y = py;
       this.width = pw;
       this.height = ph;
   }

   /**
    * Right and bottom edges are exclusive, so (x + width, y) is outside, and a zero-width
    * rectangle contains nothing.
    */
   public final boolean contains(int px, int py) {
       return px >= this.x && py >= this.y && px < this.x + this.width && py < this.y + this.height;
   }

   /**
    * Clips this rectangle to its overlap with other and returns whether any area remains; if they
    * do not overlap at all, it is reset to 0,0,0,0. Example: this (0,0,10,10) and other
    * (5,5,10,10) give (5,5,5,5) and true. Only this rectangle changes; other is left as it was.
    */
   public final boolean intersect(Rect other) {
       boolean intersects;
       if(other.x < this.x + this.width &&
          other.y < this.y + this.height &&
          this.x < other.x + other.width &&
          this.y < other.y + other.height) {
           if(this.x < other.x) {
               this.width -= other.x - this.x;
               this.x = other.x;
           }

           if(this.y < other.y) {
               this.height -= other.y - this.y;
               this.y = other.y;
           }

           if(this.x + this.width > other.x + other.width) {
               this.width = other.x + other.width - this.x;
           }

           if(this.y + this.height > other.y + other.height) {
               this.height = other.y + other.height - this.y;
           }

           if(this.width > 0 && this.height > 0) {
               intersects = true;
           } else {
               intersects = false;
           }
       } else {
           intersects = false;
           this.x = 0;
           this.y = 0;
           this.width = 0;
           this.height = 0;
       }

       return intersects;
   }

   @Override
   public final String toString() {
       return "(vRect):[" + this.x + "," + this.y + "," + this.width + "," + this.height + "]";
   }

   public final void copyFrom(Rect rect) {
       this.x = rect.x;
       this.y = rect.y;
       this.width = rect.width;
       this.height = rect.height;
   }
}
