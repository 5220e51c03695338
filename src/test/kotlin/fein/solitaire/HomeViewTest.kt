/*
 * Tests how HomeView, composed by the stub Activity under a host Recomposer, bridges to its Swift
 * peer. They check which environment values and state holders reach the peer, and that environment
 * changes and Swift writes recompose the body. They also check that saved holders survive a
 * recreation, and cover identity, release and projection. Each test reads the peer's synced maps
 * and last screen lines through HomeViewPeer.peers, keyed by the view's handle.
 */
package fein.solitaire

import Activity
import NoNodes
import androidx.compose.runtime.Composition
import androidx.compose.runtime.saveable.Saver
import host
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import settle
import skip.bridge.SwiftObjectNil
import skip.bridge.SwiftPeerBridged
import skip.ui.AppStorageSupport
import skip.ui.ComposeContext
import skip.ui.ComposeResult
import skip.ui.EnvironmentValues
import swift.HomeViewPeer

class HomeViewTest {
    /**
     * getValue throws once the peer is released, so this only works on a live activity.
     */
    private val Activity.peer get() = HomeViewPeer.peers.getValue(view.Swift_peer())

    @Test
    fun composingHandsSwiftEveryEnvironmentValueAndStateBeforeTheBody() = host { recomposer ->
        HomeViewPeer.environmentKeys.values.forEach { EnvironmentValues.shared[it] = "host's $it" }
        val peer = Activity(recomposer, null).peer

        assertEquals(HomeViewPeer.environmentKeys.keys, peer.environment.keys)
        HomeViewPeer.environmentKeys.forEach { (name, key) -> assertEquals("host's $key", peer.environment.getValue(name).value) }
        assertEquals(HomeViewPeer.initialStates.keys, peer.states.keys)
        peer.states.forEach { (field, holder) ->
            assertEquals(field in HomeViewPeer.appStorageFields, holder is AppStorageSupport, field)
            assertEquals(HomeViewPeer.initialStates[field], HomeViewPeer.value(holder))
        }
        assertTrue(peer.screen[1].contains("hSize=host's horizontalSizeClass"), peer.screen[1])
    }

    @Test
    fun anEnvironmentChangeRecomposesAndReachesSwiftWithTheSameHolders() = host { recomposer ->
        val activity = Activity(recomposer, null)
        // Copied because peer.states is the peer's live map, which later syncs overwrite.
        val holders = HashMap(activity.peer.states)

        EnvironmentValues.shared["colorScheme"] = "changed"
        // Without settle the snapshot write may not have recomposed yet, and the peer would still
        // hold the old support.
        recomposer.settle()

        assertEquals("changed", activity.peer.environment.getValue("colorScheme").value)
        assertTrue(activity.peer.screen[1].contains("colorScheme=changed"), activity.peer.screen[1])
        // The very same holders prove state is remembered across recomposition rather than made
        // anew by initState.
        holders.forEach { (field, holder) -> assertSame(holder, activity.peer.states[field], field) }
    }

    @Test
    fun aStateSwiftWritesRecomposesTheBody() = host { recomposer ->
        val activity = Activity(recomposer, null)
        // screen[2] is the state line the body writes.
        HomeViewPeer.write(activity.view.Swift_peer(), "selection", "FreeCell")
        recomposer.settle()
        assertTrue(activity.peer.screen[2].contains("selection=FreeCell"), activity.peer.screen[2])
    }

    @Test
    fun aNewViewOnANewPeerGetsTheRestoredHolders() = host { recomposer ->
        val first = Activity(recomposer, null)
        HomeViewPeer.write(first.view.Swift_peer(), "selection", "FreeCell")
        HomeViewPeer.write(first.view.Swift_peer(), "gridScrollY", 120.0)
        val holders = HashMap(first.peer.states)
        // destroy saves through the registry, disposes and releases the first peer; the default
        // Saver saves holders as they are, so the restore hands back the same objects.
        val second = Activity(recomposer, first.destroy())

        assertNotEquals(first.view, second.view)
        holders.forEach { (field, holder) -> assertSame(holder, second.peer.states[field], field) }
        assertEquals("FreeCell", HomeViewPeer.value(second.peer.states.getValue("selection")))
        assertEquals(120.0, HomeViewPeer.value(second.peer.states.getValue("gridScrollY")))
    }

    @Test
    fun aRestoreThatYieldsNullIsMadeAnewFromSwift() = host { recomposer ->
        val savesNothing = ComposeContext(Saver(save = { null }, restore = { it }))
        val first = Activity(recomposer, null, savesNothing)
        HomeViewPeer.write(first.view.Swift_peer(), "selection", "FreeCell")
        val holders = HashMap(first.peer.states)
        val second = Activity(recomposer, first.destroy(), savesNothing)

        holders.forEach { (field, holder) -> assertNotSame(holder, second.peer.states[field], field) }
        assertNull(HomeViewPeer.value(second.peer.states.getValue("selection")))
        assertTrue(second.peer.screen[2].contains("selection=null"), second.peer.screen[2])
    }

    @Test
    fun aBodySwiftDoesNotGiveComposesNothingAndIsOk() = host { recomposer ->
        val handle = 1L shl 40
        assertNull(HomeViewPeer.peers[handle])
        var result: ComposeResult? = null
        Composition(NoNodes, recomposer).setContent { result = HomeView(handle, null).Compose(ComposeContext()) }
        assertSame(ComposeResult.ok, result)
    }

    @Test
    fun identityIsTheHandle() {
        // 0x1_0000_0001 is 4294967297, above Int.MAX_VALUE, so equality must compare the whole
        // Long.
        val handle = 0x1_0000_0001L
        val view = HomeView(handle, null)
        val other = object : SwiftPeerBridged {
            override fun Swift_peer() = handle
        }
        assertEquals(view, HomeView(handle, null))
        // Equal to any SwiftPeerBridged with the same handle, not only another HomeView.
        assertEquals(view, other)
        assertEquals(HomeView(handle, null).hashCode(), view.hashCode())
        assertNotEquals(view, HomeView(handle + 1, null))
        assertNotEquals(view, null)
        assertNotEquals(view, handle)
    }

    @Test
    fun finalizeReleasesThePeer() {
        val handle = HomeViewPeer.make()
        val view = HomeView(handle, null)
        // finalize releases the peer and leaves the view holding SwiftObjectNil.
        view.finalize()
        assertTrue(!HomeViewPeer.peers.containsKey(handle))
        assertEquals(SwiftObjectNil, view.Swift_peer())
    }

    @Test
    fun projectionGivesTheSwiftObject() {
        val handle = HomeViewPeer.make()
        assertSame(HomeViewPeer.peers[handle], HomeView(handle, null).Swift_projection(0).invoke())
    }
}
