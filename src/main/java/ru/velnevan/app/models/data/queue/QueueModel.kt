/*
 * Pairs a string key with a Long value and holds no logic.
 */
package ru.velnevan.app.models.data.queue

class QueueModel(val key: String, val value: Long)
