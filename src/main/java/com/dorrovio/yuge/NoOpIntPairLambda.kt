/*
 * A two-Int callback that ignores both arguments and returns Unit.
 */
package com.dorrovio.yuge

/**
 * 空操作整型对 lambda。
 */
object NoOpIntPairLambda : Function2<Int, Int, Unit> {
    override fun invoke(p1: Int, p2: Int) = Unit
}
