/*
 * Keeps the latest typed message, enables the button only while that text is non-blank, and hands
 * whatever message remains to onMessageSaved when cleared; resetMessage blanks it beforehand.
 */
package ru.velnevan.app.ui.complete_consultation_review

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ru.velnevan.app.base.mvvm.RxViewModel

class ViewModel : RxViewModel() {

    private val _buttonEnable: MutableLiveData<Boolean> = MutableLiveData(false)
    val buttonEnable: LiveData<Boolean> = _buttonEnable

    var onMessageSaved: (String) -> Unit = {}

    private var message: String = ""

    fun onMessageChanged(newMessage: String) {
        this.message = newMessage
        // postValue delivers the change to observers later on the main thread, not at once.
        _buttonEnable.postValue(newMessage.isNotBlank())
    }

    fun resetMessage() {
        message = ""
    }

    override fun onCleared() {
        onMessageSaved(message)
        super.onCleared()
    }
}
