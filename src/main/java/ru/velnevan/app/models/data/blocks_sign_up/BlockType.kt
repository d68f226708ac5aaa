/*
 * Maps block kinds to their lowercase string values.
 */
package ru.velnevan.app.models.data.blocks_sign_up

enum class BlockType(val value: String) {
    SHORT("short"),
    TALL("tall"),
    LONG("long")
}
