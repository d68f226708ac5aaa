/*
 * Empty contract, present only so the screen and presenter have a view type.
 */
package ru.velnevan.app.ui.telecheckup.steps.researches.analyses_description

interface View
