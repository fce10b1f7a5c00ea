/*
 * Orders indexed devices by whether each id equals the state's selectedId; since false sorts
 * before true, an ascending sort puts the match last.
 */
package com.zenbefen.meshsync.feature.sharing.presentation

import kotlin.collections.IndexedValue

internal class SelectedFirstComparator(
	private val state: SharingState,
) : Comparator<IndexedValue<ShareDeviceUi>> {

	/**
	 * The index is ignored, so unselected devices compare equal and keep their order in a stable
	 * sort.
	 */
	override fun compare(
		a: IndexedValue<ShareDeviceUi>,
		b: IndexedValue<ShareDeviceUi>,
	): Int =
		compareValues(
			a.value.id == state.selectedId,
			b.value.id == state.selectedId,
		)
}
