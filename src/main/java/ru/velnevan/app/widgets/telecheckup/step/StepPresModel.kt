/*
 * Carries one step's display data for binding into a step view.
 */
package ru.velnevan.app.widgets.telecheckup.step

import ru.velnevan.app.base.widgets.ItemData
import ru.velnevan.app.models.data.telecheckup.TelecheckupStep

class StepPresModel(
  val id: Long,
  val title: String,
  val completeStatus: TelecheckupStep.CompleteStatus,
  val position: Int,
  val selectStep: Boolean = false,
) : ItemData {
  /**
   * Defaults to a no-op, and the bound step view invokes it with this model on tap.
   */
  var onClick: ((StepPresModel) -> Unit) = {}
}
