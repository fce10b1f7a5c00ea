/*
 * The four summary states that HomeState.headline picks between.
 */
package com.zenbefen.meshsync.feature.home.presentation

enum class Headline { ATTENTION, SYNCING, UP_TO_DATE, STOPPED }
