package com.dorrovio.yuge

/**
 * 判断某个 [TrailStyle] 是否已移出可视区域：
 *
 * - [TrailStyle.isSwiping]、[TrailStyle.isActive] 或 [TrailStyle.isPaused] 任一为 true 时一律返回 false
 * - 纵向超出屏幕底部 200 以上：`velocityY > height + 200`
 * - 横向超出左右边界 200 以上：`velocityX < -200 || velocityX > width + 200`
 * - 其他情况返回 false
 *
 * @param gameView 游戏画布，用于读取实时 [GameView.width] 和 [GameView.height]。
 */
class OffScreenFilterLambda(
    private val gameView: GameView
) : (TrailStyle) -> Boolean {
    /**
     * Width and height are read on each call, so a resized view is taken into account. Nothing is
     * removed for passing the top edge.
     */
    override fun invoke(style: TrailStyle): Boolean {
        if (style.isSwiping || style.isActive || style.isPaused) {
            return false
        }

        // For example, with a height of 1920 this is true only when velocityY is above 2120.
        if (style.velocityY > gameView.height + 200) {
            return true
        }

        if (style.velocityX < -200 || style.velocityX > gameView.width + 200) {
            return true
        }

        return false
    }
}
