// Stand-in for Realm Java (io.realm:realm-android-library): the real library needs its native
// librealm-jni.so, annotation processor and bytecode transformer, none of which run on a desktop
// JVM. This in-memory version keeps only the members the app calls: objects are held in memory,
// per class, shared by every instance in the process, and lost when the process ends.
package io.realm

import java.io.Closeable
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * A handle on the process-wide in-memory store. Writes must run inside [executeTransaction]; a
 * closed handle refuses further use.
 */
class Realm private constructor() : Closeable {

    /**
     * The work of one write transaction, run by [executeTransaction].
     */
    fun interface Transaction {
        fun execute(realm: Realm)
    }

    private var closed = false
    private var inTransaction = false

    /**
     * Runs [transaction] as one write: the writes it made are kept if it returns, and undone if it
     * throws (the exception is then rethrown).
     */
    fun executeTransaction(transaction: Transaction) {
        checkOpen()
        synchronized(InMemoryRealmStore) {
            val snapshot = InMemoryRealmStore.snapshot()
            inTransaction = true
            try {
                transaction.execute(this)
            } catch (e: Throwable) {
                InMemoryRealmStore.restore(snapshot)
                throw e
            } finally {
                inTransaction = false
            }
        }
    }

    /**
     * Removes every stored object of [clazz].
     */
    fun delete(clazz: Class<out RealmModel>) {
        checkInTransaction()
        InMemoryRealmStore.clear(clazz)
    }

    /**
     * Stores a copy of [obj]; later changes to [obj] do not reach the store.
     */
    fun insert(obj: RealmModel) {
        checkInTransaction()
        InMemoryRealmStore.add(InMemoryRealmStore.copy(obj))
    }

    /**
     * Stores a copy of each of [objects].
     */
    fun insert(objects: Collection<RealmModel>) {
        checkInTransaction()
        objects.forEach(::insert)
    }

    fun <E : RealmModel> where(clazz: Class<E>): RealmQuery<E> {
        checkOpen()
        return RealmQuery(this, clazz)
    }

    /**
     * Returns a detached copy of a stored object, safe to use after this Realm is closed.
     */
    fun <E : RealmModel> copyFromRealm(realmObject: E): E {
        checkOpen()
        return InMemoryRealmStore.copy(realmObject)
    }

    /**
     * Returns detached copies of the given stored objects, in the same order.
     */
    fun <E : RealmModel> copyFromRealm(realmObjects: Iterable<E>): List<E> {
        checkOpen()
        return realmObjects.map { InMemoryRealmStore.copy(it) }
    }

    override fun close() {
        closed = true
    }

    internal fun checkOpen() {
        check(!closed) { "This Realm instance has already been closed, making it unusable." }
    }

    private fun checkInTransaction() {
        checkOpen()
        check(inTransaction) { "Cannot modify managed objects outside of a write transaction." }
    }

    companion object {
        /**
         * Opens a new handle on the default (process-wide) store. The caller closes it.
         */
        @JvmStatic
        fun getDefaultInstance(): Realm = Realm()
    }
}

/**
 * The objects of every class, kept in insertion order. Access is synchronized on this object.
 */
internal object InMemoryRealmStore {
    private val tables = LinkedHashMap<Class<*>, MutableList<Any>>()

    @Synchronized
    fun objectsOf(clazz: Class<*>): List<Any> = tables[clazz]?.toList().orEmpty()

    @Synchronized
    fun add(obj: Any) {
        tables.getOrPut(obj.javaClass) { mutableListOf() }.add(obj)
    }

    @Synchronized
    fun clear(clazz: Class<*>) {
        tables.remove(clazz)
    }

    @Synchronized
    fun snapshot(): Map<Class<*>, List<Any>> = tables.mapValues { it.value.toList() }

    @Synchronized
    fun restore(snapshot: Map<Class<*>, List<Any>>) {
        tables.clear()
        snapshot.forEach { (clazz, objects) -> tables[clazz] = objects.toMutableList() }
    }

    /**
     * A new object of the same class with every field copied; stored models inside it are copied
     * too. The class needs a no-argument constructor, as Realm requires.
     */
    fun <E : Any> copy(obj: E): E {
        val clazz = obj.javaClass
        val constructor = clazz.getDeclaredConstructor().apply { isAccessible = true }
        val copy = constructor.newInstance()
        instanceFields(clazz).forEach { field ->
            val value = field.get(obj)
            field.set(copy, if (value is RealmModel) copy(value) else value)
        }
        return copy
    }

    fun findField(clazz: Class<*>, name: String): Field? =
        instanceFields(clazz).firstOrNull { it.name == name }

    private fun instanceFields(clazz: Class<*>): List<Field> {
        val fields = mutableListOf<Field>()
        var current: Class<*>? = clazz
        while (current != null && current != Any::class.java) {
            current.declaredFields
                .filter { !Modifier.isStatic(it.modifiers) }
                .forEach { it.isAccessible = true; fields.add(it) }
            current = current.superclass
        }
        return fields
    }
}
