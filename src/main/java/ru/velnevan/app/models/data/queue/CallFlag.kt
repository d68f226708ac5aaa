/*
 * Lists the three call variants a CallSettings value can carry.
 */
package ru.velnevan.app.models.data.queue

enum class CallFlag {
    CALL, CALL_ANSWER, REJECT
}
