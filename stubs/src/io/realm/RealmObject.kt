// Stand-in for Realm Java (io.realm:realm-android-library): the real library needs its native
// librealm-jni.so, annotation processor and bytecode transformer, none of which run on a desktop
// JVM. This in-memory version keeps only the members the app calls.
package io.realm

/**
 * Open base class of the app's stored models; they extend it with a no-argument constructor.
 */
abstract class RealmObject : RealmModel
