// Stand-in for Realm Java's Kotlin extensions (io.realm:realm-android-library): the real library
// needs its native librealm-jni.so, annotation processor and bytecode transformer, none of which
// run on a desktop JVM. This in-memory version keeps only the members the app calls.
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery

/**
 * Starts a query over the stored objects of type [E].
 */
inline fun <reified E : RealmModel> Realm.where(): RealmQuery<E> = this.where(E::class.java)
