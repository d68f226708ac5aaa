/*
 * Describes a relationship option by id, name and optional sex code; relationshipType is mutable
 * and starts as CHILD. equals and hashCode use only id, so entries with the same id match whatever
 * their name or type.
 */
package ru.velnevan.app.models.data.relationships

class Relationship(val id: Long, val name: String, val sex: String?) {

    var relationshipType: RelationshipType = RelationshipType.CHILD

    companion object {
        const val ID_I: Long = 1
    }

    override fun toString(): String {
        return "Relationship(id=$id, name='$name', sex='$sex')"
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Relationship

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
