// Stand-in for Realm Java (io.realm:realm-android-library): the real library needs its native
// librealm-jni.so, annotation processor and bytecode transformer, none of which run on a desktop
// JVM. This in-memory version keeps only the members the app calls.
package io.realm

/**
 * A query over the stored objects of one class. Conditions are kept and applied when
 * [findFirst] or [findAll] runs; fields are looked up by name through reflection.
 */
class RealmQuery<E> internal constructor(
    private val realm: Realm,
    private val clazz: Class<E>,
) {
    private val conditions = mutableListOf<(Any) -> Boolean>()

    /**
     * Keeps only objects whose field [fieldName] equals [value] (case-sensitive).
     */
    fun equalTo(fieldName: String, value: String?): RealmQuery<E> {
        val field = InMemoryRealmStore.findField(clazz, fieldName)
            ?: throw IllegalArgumentException("Invalid field name: '$fieldName' in ${clazz.simpleName}")
        conditions.add { obj -> field.get(obj) == value }
        return this
    }

    fun findFirst(): E? = matching().firstOrNull()

    fun findAll(): RealmResults<E> = RealmResults(matching())

    private fun matching(): List<E> {
        realm.checkOpen()
        return InMemoryRealmStore.objectsOf(clazz)
            .filter { obj -> conditions.all { it(obj) } }
            .map { clazz.cast(it) }
    }
}
