/*
 * An empty view contract that the range picker bottom sheet implements.
 */
package ru.velnevan.app.base.dialogs.range_picker

interface View
