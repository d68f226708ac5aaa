/*
 * Keeps the screen's list of bank card presentation models in LiveData. It fills the list from the
 * repository when created, and reloads it whenever the bind service's card-added or refresh-list
 * subjects emit. Each load maps the server cards with only the last one flagged, and retries
 * through the crashlytics helper before reporting. Deletion removes the card from the current list
 * locally instead of reloading. Failures are shown through the dialogs manager as request errors.
 */
package ru.velnevan.app.ui.bank_cards

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import ru.velnevan.app.base.dialogs.DialogsManager
import ru.velnevan.app.base.mvvm.RxViewModel
import ru.velnevan.app.models.data.bank_cards.BankCard
import ru.velnevan.app.models.data.bank_cards.repository.BankCardsRepository
import ru.velnevan.app.models.data.message_string.StringCodes
import ru.velnevan.app.models.services.bind_bank_card.BindBankCardService
import ru.velnevan.app.models.services.delete_bank_card.DeleteBankCardService
import ru.velnevan.app.utils.sendCrashlyticsNonFatalOnErrorAndRetry
import ru.velnevan.app.widgets.bank_card.BankCardPresModel

class ViewModel(
    private val bankCardsRepository: BankCardsRepository,
    private val deleteBankCardService: DeleteBankCardService,
    private val dialogsManager: DialogsManager,
    private val bindBankCardService: BindBankCardService,
    private val bankCardToPresModelMapper: BankCardToPresModelMapper
) : RxViewModel() {

    /**
     * Starts as an empty list, so observers see an empty list until the first load completes.
     */
    private val _bankCards = MutableLiveData<List<BankCardPresModel>>(emptyList())
    val bankCards: LiveData<List<BankCardPresModel>> = _bankCards

    init {
        subscribeOnBankCardAdded()
        subscribeOnRefreshBankCardList()
        loadBankCardsFromServer()
    }

    fun deleteCard(id: Long) {
        launchRx {
            val completable = deleteBankCardService.deleteBankCard(id)

            // The filtered list is taken when deleteCard is called. For ids [1, 2, 3],
            // deleteCard(2) gives [1, 3], which is published only after the server deletion
            // completes.
            val list = _bankCards.value.orEmpty().filter { it.id != id }

            completable
                .andThen(Single.just(list))
                .compose(ioToMainComposer.single())
                .subscribe({ _bankCards.value = it }, {
                    // On failure the list is left unchanged and only the error is shown.
                    dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                }
            )
        }
    }

    /**
     * For three cards, indexes 0 to 2 are mapped and only index 2 gets true. A single card gets
     * true, and an empty response yields an empty list.
     */
    private fun loadBankCardsFromServer() {
        launchRx {
            bankCardsRepository.loadBankCardsFromServer()
                .map { bankCards ->
                    // Only the last card is mapped with the flag set
                    bankCards.mapIndexed { index, card: BankCard ->
                        bankCardToPresModelMapper.map(card, index == bankCards.size - 1)
                    }
                }
                .sendCrashlyticsNonFatalOnErrorAndRetry()
                .compose(ioToMainComposer.single())
                .subscribe(
                    { _bankCards.value = it },
                    {
                        dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                    },
                )
        }
    }

    /**
     * A newly added card triggers a full reload from the server rather than an insert into the
     * current list.
     */
    private fun subscribeOnBankCardAdded() {
        launchRx {
            bindBankCardService.onBankCardAddedSubject
                .compose(ioToMainComposer.observable())
                .subscribe { reloadBankCards() }
        }
    }

    /**
     * Each call starts its own request, so overlapping reloads each set the list, and the one that
     * finishes last wins.
     */
    private fun reloadBankCards() {
        launchRx {
            bankCardsRepository.loadBankCardsFromServer()
                .map { bankCards ->
                    // As in the initial load, only the last card is mapped with the flag set.
                    bankCards.mapIndexed { index, card: BankCard ->
                        bankCardToPresModelMapper.map(card, index == bankCards.size - 1)
                    }
                }
                .sendCrashlyticsNonFatalOnErrorAndRetry()
                .compose(ioToMainComposer.single())
                .subscribe(
                    {
                        _bankCards.value = it
                    },
                    {
                        dialogsManager.showMessageError(it, StringCodes.ERROR_REQUEST)
                    },
                )
        }
    }

    private fun subscribeOnRefreshBankCardList() {
        launchRx {
            bindBankCardService.onRefreshBankCardListSubject
                .compose(ioToMainComposer.observable())
                .subscribe {
                    // A refresh-list emission is handled the same way as a card-added one.
                    reloadBankCards()
                }
        }
    }
}
