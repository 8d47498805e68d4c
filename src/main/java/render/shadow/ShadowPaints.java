/*
 * Keeps a reusable path, several paints and three colors derived from one base color, plus static
 * color and stop arrays shared by every instance. setBaseColor applies the most opaque derived
 * color to primaryPaint. The constructor calls it before the fill paints are created.
 */
package render.shadow;

import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class ShadowPaints {
   public final Path outlinePath;
   public final Paint transparentPaint;
   public final Paint primaryPaint;
   public int primaryColor;
   public int secondaryColor;
   public int tertiaryColor;
   public final Paint fillPaint;
   public final Paint shadowPaint;
   /**
    * Static and shared by all instances. The arrays start filled with zeros and their contents can
    * be changed, though the references are final.
    */
   public static final int[] shadowColors = new int[3];
   public static final float[] shadowStops = new float[]{0.0F, 0.5F, 1.0F};
   public static final int[] glowColors = new int[4];
   /**
    * The first two stops are both 0, so the first color band has zero width.
    */
   public static final float[] glowStops = new float[]{0.0F, 0.0F, 0.5F, 1.0F};

   public ShadowPaints() {
      this.outlinePath = new Path();
      this.transparentPaint = new Paint();
      this.primaryPaint = new Paint();
      // Must come after primaryPaint is created, because setBaseColor writes to it.
      this.setBaseColor(-16777216);
      this.transparentPaint.setColor(0);
      this.fillPaint = new Paint(4);
      this.fillPaint.setStyle(Paint.Style.FILL);
      // Copies fillPaint's settings as they are now, FILL style included. Later changes to either
      // paint do not carry over to the other.
      this.shadowPaint = new Paint(this.fillPaint);
   }

   // 由基础颜色派生出三种不同透明度的颜色
   public final void setBaseColor(int color) {
      // Keeps the input's RGB and replaces its alpha with 68, 20 or 0 out of 255, so the input's
      // own alpha is ignored and tertiaryColor is fully transparent.
      this.primaryColor = ColorUtils.setAlphaComponent(color, 68);
      this.secondaryColor = ColorUtils.setAlphaComponent(color, 20);
      this.tertiaryColor = ColorUtils.setAlphaComponent(color, 0);
      this.primaryPaint.setColor(this.primaryColor);
   }
}
