/*
 * Holds one telecheckup: its title, an optional step count and current position, categories, the
 * current step with its type and completion status, and a required category string.
 */
package ru.velnevan.app.models.data.telecheckup

class Telechackup(val id: Long,
                  val title: String,
                  val description: String?,
                  val countSteps: Int?,
                  val currentStepInList: Int?,
                  val categories: List<TelechackupCategory>?,
                  val currentStep: TelecheckupStep?,
                  val type: TelecheckupStep.Type?,
                  val completeStatus: TelecheckupStep.CompleteStatus?,
                  val category: String)
