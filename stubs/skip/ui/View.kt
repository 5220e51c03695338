/*
 * Plain stand-in for the skip.ui framework package: views that evaluate to renderables and render
 * them in composition, the context that carries the state Saver, the environment values that the
 * host sets, and the holders of environment and state values handed to Swift. There is no
 * renderer: rendering is composing.
 */
package skip.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.setValue

interface Renderable {
    @Composable
    fun Render(context: ComposeContext)
}

interface View {
    fun body(): View

    @Composable
    fun Evaluate(context: ComposeContext, options: Int): List<Renderable> = body().Evaluate(context, options)

    @Composable
    fun Compose(context: ComposeContext): ComposeResult {
        Evaluate(context, 0).forEach { it.Render(context) }
        return ComposeResult.ok
    }
}

/** A view made of a composable lambda; it evaluates to itself, and rendering it runs the lambda. */
class ComposeBuilder(val view: @Composable (ComposeContext) -> ComposeResult) : View, Renderable {
    override fun body(): View = this

    @Composable
    override fun Evaluate(context: ComposeContext, options: Int): List<Renderable> = listOf(this)

    @Composable
    override fun Render(context: ComposeContext) {
        view(context)
    }
}

class ComposeResult {
    companion object {
        val ok = ComposeResult()
    }
}

/** stateSaver saves the state holders as they are, so a restore hands back the same holders. */
class ComposeContext(val stateSaver: Saver<Any?, Any> = Saver(save = { it }, restore = { it }))

class EnvironmentValues {
    private val values = mutableStateMapOf<String, Any?>()

    operator fun set(key: String, value: Any?) {
        values[key] = value
    }

    /** Reads the value in composition, so a later change of it recomposes the reader. */
    fun bridged(key: String): EnvironmentSupport = EnvironmentSupport(values[key])

    companion object {
        val shared = EnvironmentValues()
    }
}

class EnvironmentSupport(val value: Any?)

class StateSupport(value: Any?) {
    var value: Any? by mutableStateOf(value)
}

class AppStorageSupport(value: Any?) {
    var value: Any? by mutableStateOf(value)
}
