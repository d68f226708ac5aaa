// Stand-in for Realm Java (io.realm:realm-android-library): the real library needs its native
// librealm-jni.so, annotation processor and bytecode transformer, none of which run on a desktop
// JVM. This in-memory version keeps only the members the app calls.
package io.realm

/**
 * The objects a [RealmQuery.findAll] matched, in insertion order. Unlike the real class it is a
 * snapshot taken when the query ran, not a live view.
 */
class RealmResults<E> internal constructor(private val items: List<E>) : AbstractList<E>() {
    override val size: Int get() = items.size

    override fun get(index: Int): E = items[index]
}
