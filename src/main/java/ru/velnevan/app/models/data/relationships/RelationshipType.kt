/*
 * Two kinds a Relationship can take; Relationship starts as CHILD.
 */
package ru.velnevan.app.models.data.relationships

enum class RelationshipType {

    I,
    CHILD
}
