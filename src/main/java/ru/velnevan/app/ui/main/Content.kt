/*
 * Closed set of main-screen destinations; Shop may carry a category id, and Authorization carries
 * a toolbar title and text.
 */
package ru.velnevan.app.ui.main

sealed class Content {
	class Shop(val categoryId: Long? = null) : Content()
	object Dev : Content()
	class Authorization(val toolbarTitle: String, val text: String) : Content()
	object SignUp : Content()
	object MyNotes : Content()
	object Settings : Content()
	object Chat : Content()
}
