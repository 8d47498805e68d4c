/*
 * Builds one filled, anti-aliased polygon with 4 to 7 vertices at random distances from the center
 * of a width-by-height box. It keeps both the vertex list and a closed Path traced through them.
 * Everything is computed in the constructor. Position, rotation, velocity, spin and opacity are
 * public fields that other code updates; nothing here moves or draws the shape.
 */
package com.dorrovio.yuge;

import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.random.Random;

public final class RandomPolygon {
   public float velocityX;
   public float velocityY;
   public float rotationSpeed;
   public float opacity;
   public final Paint paint;
   /**
    * Pairs of Float x and y, in increasing angle order. The path is built from them once, so
    * editing this list later leaves path unchanged.
    */
   public final ArrayList vertices;
   public float centerX;
   public float centerY;
   public float rotation;
   public final Path path;

   public RandomPolygon(float x, float y, float width, float height, int paintColor, float rotation) {
      this.centerX = x;
      this.centerY = y;
      this.rotation = rotation;
      // Opacity starts at 1 but is not applied to paint here. Velocity and spin start at 0.
      this.opacity = 1.0F;
      this.path = new Path();
      Paint paint = new Paint();
      paint.setStyle(Paint.Style.FILL);
      paint.setAntiAlias(true);
      paint.setColor(paintColor);
      this.paint = paint;
      this.vertices = new ArrayList();
      // The upper bound is exclusive, so the count is 4, 5, 6 or 7.
      int vertexCount = Random.Default.nextInt(4, 8);
      float halfWidth = width / 2;
      float halfHeight = height / 2;
      ArrayList vertices = this.vertices;
      int i = 0;

      // 在椭圆范围内按等分角度生成随机半径的顶点
      while (i < vertexCount) {
         // Angles are equal steps, so 5 vertices sit at 0, 72, 144, 216 and 288 degrees.
         double angle = Math.toRadians(360.0 / vertexCount * i);
         // The cap is half the shorter side. With width 100 and height 60 it is 30, so each vertex
         // lands between 21 and just under 30 from the box center (50, 30), inside the box on both
         // axes.
         float maxDistance = Math.min(width, height) / 2;
         float distance = (Random.Default.nextFloat() * 0.3F + 0.7F) * maxDistance;
         // Vertices are in the width-by-height box's own coordinates; x, y and rotation play no
         // part in them.
         float vertexX = (float) Math.cos(angle) * distance + halfWidth;
         float vertexY = distance * (float) Math.sin(angle) + halfHeight;
         vertices.add(new Pair(Float.valueOf(vertexX), Float.valueOf(vertexY)));
         i++;
      }

      Path path = this.path;
      path.reset();
      if (!vertices.isEmpty()) {
         path.moveTo(
            ((Number) ((Pair) vertices.get(0)).getFirst()).floatValue(),
            ((Number) ((Pair) vertices.get(0)).getSecond()).floatValue()
         );
         int size = vertices.size();

         for (int j = 1; j < size; j++) {
            path.lineTo(
               ((Number) ((Pair) vertices.get(j)).getFirst()).floatValue(),
               ((Number) ((Pair) vertices.get(j)).getSecond()).floatValue()
            );
         }

         // Adds the edge from the last vertex back to the first.
         path.close();
      }
   }
}
