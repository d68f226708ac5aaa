/*
 * Marker type for data bound into a Widget by list holders.
 */
package ru.velnevan.app.base.widgets

interface ItemData
