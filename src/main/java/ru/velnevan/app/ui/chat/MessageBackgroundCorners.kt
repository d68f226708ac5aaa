package ru.velnevan.app.ui.chat

import android.content.Context
import ru.velnevan.app.utils.dp

/**
 * Класс, описывающий скругления углов фона сообщения
 * @param leftTop значение скругления в левом верхнем углу в dp
 * @param rightTop значение скругления в правом верхнем углу в dp
 * @param leftBottom значение скругления в левом нижнем углу в dp
 * @param rightBottom значение скругления в правом нижнем углу в dp
 */
class MessageBackgroundCorners(
    private val leftTop: Int,
    private val rightTop: Int,
    private val leftBottom: Int,
    private val rightBottom: Int,
) {
    /**Массив радиусов скругления в пикселях, по два значения на каждый угол*/
    fun getArray(context: Context): FloatArray = floatArrayOf(
            leftTop.dp(context).toFloat(), leftTop.dp(context).toFloat(), //top left
            rightTop.dp(context).toFloat(), rightTop.dp(context).toFloat(), //top right
            rightBottom.dp(context).toFloat(), rightBottom.dp(context).toFloat(), //bottom right
            leftBottom.dp(context).toFloat(), leftBottom.dp(context).toFloat() //bottom left
    )
}
