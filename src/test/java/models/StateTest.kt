package models

import datastore.DefaultValueState
import datastore.SuppliedState
import org.junit.Assert.assertEquals
import org.junit.Test

class StateTest {

    @Test
    fun listenersHearOnlyRealChanges() {
        val state = DefaultValueState(0)
        val heard = mutableListOf<Int>()
        state.addListener { heard.add(it) }
        state.value = 0
        state.value = 3
        state.value = 3
        state.setValue(4)
        assertEquals(listOf(3, 4), heard)
        assertEquals(4, state.currentValue)
    }

    @Test
    fun suppliedStateLoadsWhileDefaultAndResets() {
        var source = 7
        val state = SuppliedState(0) { source }
        assertEquals(7, state.value)
        source = 9
        assertEquals(7, state.value)
        val heard = mutableListOf<Int>()
        state.addListener { heard.add(it) }
        state.reset()
        assertEquals(9, state.value)
        assertEquals(listOf(9), heard)
    }
}
