/*
 * Marker interface with no members; implementers are tagged only by type.
 */
package ru.velnevan.app.ui.chat

interface IncomingMessage
