/*
 * Empty interface: it declares no members, so implementers gain only the type itself.
 */
package ru.velnevan.app.ui.main.chat_assistant

interface IncomingMessage
