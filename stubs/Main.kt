/*
 * The start: a plain stand-in for the host's part. It makes a Swift peer and a HomeView on it, as
 * the Swift runtime would, and composes the view under a SaveableStateRegistry, as an activity
 * would, with the Compose runtime driven by a Recomposer. It then reads events from standard
 * input, one a line, and prints the screen after each:
 *   env KEY VALUE    the host changes an environment value
 *   set FIELD VALUE  the Swift side writes one of the view's state fields
 *   recreate         the activity is recreated: state saved, composition disposed, view released,
 *                    a new view on a new peer composed from the restored state
 */
import androidx.compose.runtime.AbstractApplier
import androidx.compose.runtime.Composition
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.runtime.snapshots.Snapshot
import fein.solitaire.HomeView
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import skip.ui.ComposeContext
import skip.ui.EnvironmentValues
import swift.HomeViewPeer

/** No renderer here: the composition holds no nodes. */
object NoNodes : AbstractApplier<Unit>(Unit) {
    override fun insertTopDown(index: Int, instance: Unit) {}
    override fun insertBottomUp(index: Int, instance: Unit) {}
    override fun remove(index: Int, count: Int) {}
    override fun move(from: Int, to: Int, count: Int) {}
    override fun onClear() {}
}

/** A frame is due as soon as the Recomposer asks for one. */
object ImmediateFrameClock : MonotonicFrameClock {
    override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R = onFrame(System.nanoTime())
}

/** An activity showing a HomeView on a new Swift peer, composed from the state it restores. */
class Activity(recomposer: Recomposer, restored: Map<String, List<Any?>>?, context: ComposeContext = ComposeContext()) {
    val view = HomeView(HomeViewPeer.make(), null)
    val registry = SaveableStateRegistry(restored) { true }
    val composition = Composition(NoNodes, recomposer).apply {
        setContent { CompositionLocalProvider(LocalSaveableStateRegistry provides registry) { view.Compose(context) } }
    }

    /** Saves the state, disposes the composition and releases the view; returns the saved state. */
    fun destroy(): Map<String, List<Any?>> {
        val saved = registry.performSave()
        composition.dispose()
        view.finalize()
        return saved
    }
}

/** Lets the Recomposer apply every change made so far. */
suspend fun Recomposer.settle() {
    Snapshot.sendApplyNotifications()
    awaitIdle()
}

/** Runs block with a Recomposer that recomposes as soon as a change is applied, and stops it after. */
fun host(block: suspend (Recomposer) -> Unit) = runBlocking {
    val recomposer = Recomposer(coroutineContext)
    launch(ImmediateFrameClock, CoroutineStart.UNDISPATCHED) { recomposer.runRecomposeAndApplyChanges() }
    block(recomposer)
    recomposer.cancel()
}

fun main() = host { recomposer ->
    EnvironmentValues.shared["colorScheme"] = "light"
    EnvironmentValues.shared["horizontalSizeClass"] = "compact"
    EnvironmentValues.shared["verticalSizeClass"] = "regular"
    var activity = Activity(recomposer, null)
    fun show() = HomeViewPeer.peers[activity.view.Swift_peer()]?.screen?.forEach(::println)
    fun close(): Map<String, List<Any?>> {
        val old = activity.view.Swift_peer()
        val saved = activity.destroy()
        println("released Swift peer $old: ${!HomeViewPeer.peers.containsKey(old)}")
        return saved
    }
    show()
    while (true) {
        val line = readLine() ?: break
        val words = line.trim().split(Regex("\\s+"), limit = 3)
        try {
            when {
                words[0] == "env" && words.size == 3 -> EnvironmentValues.shared[words[1]] = words[2]
                words[0] == "set" && words.size == 3 -> HomeViewPeer.write(activity.view.Swift_peer(), words[1], words[2])
                words == listOf("recreate") -> activity = Activity(recomposer, close())
                else -> throw IllegalArgumentException("unknown event")
            }
            recomposer.settle()
        } catch (e: Exception) {
            println("can't apply '$line': ${e.message}")
        }
        show()
    }
    close()
}
