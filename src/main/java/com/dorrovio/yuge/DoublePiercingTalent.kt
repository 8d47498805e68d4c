/*
 * Defines the twin-needle talent: fixed id, name and description strings, a preview icon drawn on
 * demand, and apply and remove calls that only set GameView.twinNeedles, which makes GameView.fire
 * launch two needles.
 */
package com.dorrovio.yuge

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

class DoublePiercingTalent : Talent {
    
    override fun getId(): String = "double_piercing"
    
    override fun getName(): String = "双生穿刺"
    
    override fun getDescription(): String = "一次发射左右两根针"
    
    /**
     * A new bitmap is built on every call; everything scales with size, so at size 100 the needles
     * stand at x 35 and 65, run from y 75 up to 25, and are 10 px wide with heads of radius 8.
     */
    override fun getPreview(size: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        
        // 深灰色圆形背景
        val bgPaint = Paint().apply {
            color = Color.DKGRAY
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        val radius = size / 2f
        canvas.drawCircle(radius, radius, radius, bgPaint)
        
        // 两根青色的针
        val needlePaint = Paint().apply {
            color = Color.CYAN
            style = Paint.Style.STROKE
            strokeWidth = size / 10f
            isAntiAlias = true
        }
        
        // 左侧的针
        val leftX = radius - size * 0.15f
        val leftStartY = radius + size * 0.25f
        val leftEndY = radius - size * 0.25f
        
        canvas.drawLine(leftX, leftStartY, leftX, leftEndY, needlePaint)
        
        // 针头圆点
        val headPaint = Paint().apply {
            color = Color.CYAN
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        val headRadius = size * 0.08f
        canvas.drawCircle(leftX, leftEndY, headRadius, headPaint)
        
        // 右侧的针
        val rightX = radius + size * 0.15f
        val rightStartY = radius + size * 0.25f
        val rightEndY = radius - size * 0.25f
        
        canvas.drawLine(rightX, rightStartY, rightX, rightEndY, needlePaint)
        
        // 针头圆点
        canvas.drawCircle(rightX, rightEndY, headRadius, headPaint)
        
        return bitmap
    }
    
    override fun removeFromGame(gameView: GameView) {
        // Assigning false rather than toggling means this has no effect on a game that never had
        // the talent, which matters because startGame calls it for every registered talent.
        gameView.twinNeedles = false
    }
    
    override fun applyToGame(gameView: GameView) {
        gameView.twinNeedles = true
    }
}
