package ru.velnevan.app

import backend.BackendServer
import java.io.File
import javax.net.ssl.SSLSocketFactory

/** The build's self-signed certificate for 127.0.0.1, which the test JVM trusts (see pom.xml's argLine). */
object LocalTls {
    fun serverSocketFactory(): SSLSocketFactory =
        BackendServer.serverSocketFactory(File(System.getProperty("backend.keyStore")), System.getProperty("javax.net.ssl.trustStorePassword"))
}
