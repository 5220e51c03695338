/*
 * Plain stand-in for the Swift peer of fein.solitaire.HomeView: the native library built from
 * homeview.c hands each of HomeView's external calls to call() here, which does the Swift side's
 * work. It keeps the live peers by handle; each peer keeps the environment supports and state
 * holders synced to it, and its body composes the home screen from them as text lines.
 */
package swift

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import skip.bridge.SwiftPeerBridged
import skip.ui.AppStorageSupport
import skip.ui.ComposeBuilder
import skip.ui.ComposeResult
import skip.ui.EnvironmentSupport
import skip.ui.StateSupport
import skip.ui.View

object HomeViewPeer {
    /** The Swift object behind a view: what was synced to it, and the screen its body composed last. */
    class Peer(val handle: Long) {
        val environment = ConcurrentHashMap<String, EnvironmentSupport>()
        val states = ConcurrentHashMap<String, Any>()
        var screen: List<String> = emptyList()
    }

    /** Each environment value HomeView syncs, and the key under which EnvironmentValues holds it. */
    val environmentKeys = linkedMapOf(
        "colorScheme" to "colorScheme", "hSize" to "horizontalSizeClass", "vSize" to "verticalSizeClass",
        "rules" to "rules", "scoreboard" to "scoreboard", "layout" to "layout", "gc" to "gc",
        "dailyStatus" to "dailyStatus", "cmdSettings" to "cmdSettings", "storefront" to "storefront",
        "openURL" to "openURL",
    )

    /** Each state field with its initial value. */
    val initialStates = linkedMapOf<String, Any?>(
        "selectedLanguage" to "en", "selection" to null, "showDetails" to false, "gridBannerDone" to false,
        "gridBannerShows" to 0, "previewSize" to 0.0, "showPreview" to false, "barHeight" to 0.0,
        "showFilters" to false, "starFilter" to 0, "gameRatings" to emptyMap<String, Int>(), "tabSelection" to 0,
        "tip" to null, "showSections" to true, "menuResetID" to 0, "didLogInitialSelect" to false,
        "updateOffer" to null, "showPopular" to false, "restoringSelection" to false, "gridScrollY" to 0.0,
    )

    val appStorageFields = setOf("selectedLanguage", "showDetails", "gridBannerDone", "gridBannerShows", "gridScrollY")

    val peers = ConcurrentHashMap<Long, Peer>()
    private val lastHandle = AtomicLong()

    init {
        System.load(File(HomeViewPeer::class.java.getResource("/libhomeview.so")!!.toURI()).path)
    }

    /** Makes a new Swift peer and returns its handle. */
    fun make(): Long {
        val handle = lastHandle.incrementAndGet()
        peers[handle] = Peer(handle)
        return handle
    }

    /** Swift writes one state field through the holder that Compose passed it. */
    fun write(handle: Long, field: String, value: Any?) {
        when (val holder = peers.getValue(handle).states[field] ?: throw IllegalArgumentException("no state $field")) {
            is StateSupport -> holder.value = value
            is AppStorageSupport -> holder.value = value
        }
    }

    /**
     * Called from homeview.c for each external function of HomeView, named without its "Swift_";
     * what a sync or the release gives back is not read.
     */
    @JvmStatic
    fun call(function: String, view: Any, handle: Long, argument: Any?): Any? {
        val name = function.substringAfter('_')
        return when (function.substringBefore('_')) {
            "initEnvironment" -> environmentKeys.getValue(name)
            "syncEnvironment" -> peers[handle]?.environment?.put(name, argument as EnvironmentSupport)
            "initState" -> if (name in appStorageFields) AppStorageSupport(initialStates[name]) else StateSupport(initialStates[name])
            "syncState" -> peers[handle]?.states?.put(name, argument!!)
            "composableBody" -> peers[handle]?.let { body(it) }
            "projectionImpl" -> peers.getValue((view as SwiftPeerBridged).Swift_peer()).let { peer -> { peer } }
            "release" -> peers.remove(handle)
            else -> throw UnsatisfiedLinkError(function)
        }
    }

    private fun body(peer: Peer): View = ComposeBuilder { _ ->
        peer.screen = listOf(
            "home screen of Swift peer ${peer.handle}",
            "environment: " + environmentKeys.keys.joinToString(" ") { "$it=${peer.environment[it]?.value}" },
            "state: " + initialStates.keys.joinToString(" ") { "$it=${value(peer.states[it])}" },
        )
        ComposeResult.ok
    }

    /** The value a state holder carries. */
    fun value(holder: Any?): Any? = when (holder) {
        is StateSupport -> holder.value
        is AppStorageSupport -> holder.value
        else -> holder
    }
}
