package ru.velnevan.app

import java.io.File
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

/** The build's self-signed certificate for 127.0.0.1, which the test JVM trusts (see pom.xml's argLine). */
object LocalTls {
    fun serverSocketFactory(): SSLSocketFactory {
        val trustStore = File(System.getProperty("javax.net.ssl.trustStore"))
        val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        File(trustStore.parentFile, "server.p12").inputStream().use { keyStore.load(it, password) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, password) }.keyManagers
        return SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }.socketFactory
    }
}
