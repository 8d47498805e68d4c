package com.dorrovio.yuge

/**
 * 判断某个 [Needle] 是否已移出可视区域：
 *
 * - [Needle.isStuck]、[Needle.isFlying] 或 [Needle.isWaiting] 任一为 true 时一律返回 false
 * - 纵向超出屏幕底部 200 以上：`headY > height + 200`
 * - 横向超出左右边界 200 以上：`headX < -200 || headX > width + 200`
 * - 其他情况返回 false
 *
 * @param gameView 游戏画布，用于读取实时 [GameView.width] 和 [GameView.height]。
 */
class OffScreenFilterLambda(
    private val gameView: GameView
) : (Needle) -> Boolean {
    /**
     * Width and height are read on each call, so a resized view is taken into account. Nothing is
     * removed for passing the top edge.
     */
    override fun invoke(needle: Needle): Boolean {
        if (needle.isStuck || needle.isFlying || needle.isWaiting) {
            return false
        }

        // For example, with a height of 1920 this is true only when headY is above 2120.
        if (needle.headY > gameView.height + 200) {
            return true
        }

        if (needle.headX < -200 || needle.headX > gameView.width + 200) {
            return true
        }

        return false
    }
}
