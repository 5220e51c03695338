/*
 * Plain stand-in for the skip.lib framework package: a Kotlin object that can hand out the Swift
 * object it projects.
 */
package skip.lib

interface SwiftProjecting {
    fun Swift_projection(options: Int): kotlin.jvm.functions.Function0<Any>
}
