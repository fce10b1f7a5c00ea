/*
 * Turns carousel actions into page moves, a storage-access flag and a one-time finish event. Every
 * page move is clamped to 0..LAST_PAGE and written to SavedStateHandle before the StateFlow
 * changes, so a recreated instance resumes on that page. Finishing, by skip or by choice, marks
 * onboarding completed and then sends Finished through a channel to the collecting screen.
 */
package com.zenbefen.meshsync.feature.onboarding.presentation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenbefen.meshsync.core.domain.preferences.AppPreferences
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * Owns the onboarding carousel's page position and the decision at the end of it.
 *
 * @param preferences Marks onboarding as completed when the user finishes.
 * @param savedState Process-death checkpoint for the page position.
 */
public class OnboardingViewModel(
    private val preferences: AppPreferences,
    private val savedState: SavedStateHandle,
) : ViewModel() {

    /**
     * A saved page outside 0..LAST_PAGE is clamped, and a missing one starts at 0. storageGranted
     * is never saved, so it starts as false again after process death.
     */
    private val _state = MutableStateFlow(
        OnboardingState(page = savedState.get<Int>(KEY_PAGE)?.coerceIn(0, LAST_PAGE) ?: 0),
    )
    public val state: StateFlow<OnboardingState> = _state

    /**
     * This is a rendezvous channel, so each event reaches a single collector. An event sent while
     * nothing collects waits rather than being dropped.
     */
    private val events = Channel<OnboardingEvent>()
    public val eventFlow: Flow<OnboardingEvent> = events.receiveAsFlow()

    /**
     * Applies a [OnboardingAction] from the carousel.
     *
     * @param action Page navigation, a permission-status update, or the final destination
     * choice; see [OnboardingAction].
     */
    public fun onAction(action: OnboardingAction) {
        when (action) {
            // Next on page 4 clamps back to 4, and Back on page 0 clamps to 0, so extra presses
            // leave the page unchanged.
            OnboardingAction.OnNextClick -> goTo(_state.value.page + 1)
            OnboardingAction.OnBackClick -> goTo(_state.value.page - 1)
            OnboardingAction.OnSkipClick -> finish(OnboardingDestination.Home)
            is OnboardingAction.OnStorageAccessChecked -> _state.value =
                _state.value.copy(storageGranted = action.granted)
            is OnboardingAction.OnChoose -> finish(action.destination)
        }
    }

    private fun goTo(page: Int) {
        val clamped = page.coerceIn(0, LAST_PAGE)
        savedState[KEY_PAGE] = clamped
        _state.value = _state.value.copy(page = clamped)
    }

    private fun finish(destination: OnboardingDestination) {
        // This is set before the event is sent, so completion is recorded even if the screen never
        // collects the event. Each finish call launches another send.
        preferences.setOnboardingCompleted(true)
        // Channel.send suspends until the screen collects the event.
        viewModelScope.launch {
            events.send(OnboardingEvent.Finished(destination))
        }
    }

    public companion object {
        /**
         * Zero-based index of the page that asks for storage access.
         */
        public const val PERMISSION_PAGE = 3

        /**
         * Zero-based index of the final page.
         */
        public const val LAST_PAGE = 4

        private const val KEY_PAGE = "page"
    }
}
