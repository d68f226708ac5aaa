/*
 * Lists the selectable hosts, reads the active one and switches it.
 */
package ru.velnevan.app.models.data.hosts.repository

interface HostsRepository {

    fun getAllHosts(): List<String>

    fun getCurrentHost(): String

    fun changeCurrentHost(newHost: String)
}
